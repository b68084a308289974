// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in Google account, with an ID token (an unsigned JWT naming it) when one was asked for.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

/**
 * This class is not Parcelable, unlike Google Sign-In's account, so toBundle and fromBundle carry
 * it through intent extras and preferences instead.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getIdToken() {
        return idToken;
    }

    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("email", email);
        bundle.putString("displayName", displayName);
        bundle.putString("photoUrl", photoUrl);
        bundle.putString("idToken", idToken);
        return bundle;
    }

    static GoogleSignInAccount fromBundle(Bundle bundle) {
        if (bundle == null || bundle.getString("id") == null) return null;
        return new GoogleSignInAccount(bundle.getString("id"), bundle.getString("email"), bundle.getString("displayName"),
                bundle.getString("photoUrl"), bundle.getString("idToken"));
    }
}
