// Stand-in for Google Sign-In's GoogleSignInApi: the sign-in intent for a client built with Auth.GOOGLE_SIGN_IN_API.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return GoogleSignIn.getClient(client.getContext(), options != null ? options : GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
    }
}
