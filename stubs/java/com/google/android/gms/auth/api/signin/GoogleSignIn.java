// Stand-in for Google Sign-In (a sign-in service, not rebuilt): reads the sign-in activity's result and remembers the last signed-in account in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Reads this app's own preferences, not Play services' sign-in storage.
        SharedPreferences prefs = storage(context);
        Bundle bundle = new Bundle();
        for (String key : new String[]{"id", "email", "displayName", "photoUrl", "idToken"}) bundle.putString(key, prefs.getString(key, null));
        return GoogleSignInAccount.fromBundle(bundle);
    }

    /** The account that SignInHubActivity put in its result, or ApiException(SIGN_IN_CANCELLED) when it returned none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // Any missing account counts as a cancellation here, whereas Google Sign-In fails with the
        // status its result carries, such as a network error.
        GoogleSignInAccount account = data == null ? null : GoogleSignInAccount.fromBundle(data.getBundleExtra(SignInHubActivity.EXTRA_ACCOUNT));
        if (account == null) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        return Tasks.forResult(account);
    }

    static SharedPreferences storage(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    static void remember(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = storage(context).edit();
        Bundle bundle = account.toBundle();
        for (String key : bundle.keySet()) editor.putString(key, bundle.getString(key));
        editor.apply();
    }
}
