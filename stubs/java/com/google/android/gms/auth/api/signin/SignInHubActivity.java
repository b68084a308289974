// Stand-in for Google Sign-In's sign-in activity (declared in the manifest, as play-services-auth's manifest does): signs in with the first Google account on the device (AccountManager type com.google) and returns it; with none it returns RESULT_CANCELED.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignInHubActivity extends Activity {
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the first com.google account with no chooser, where Google's sign-in lets the user
        // pick one.
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent request = getIntent();
            String email = accounts[0].name;
            String id = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
            String clientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
            String idToken = clientId == null ? null : idToken(id, email, name, clientId);
            GoogleSignInAccount account = new GoogleSignInAccount(id, request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false) ? email : null,
                    name, null, idToken);
            GoogleSignIn.remember(this, account);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account.toBundle()));
        }
        finish();
    }

    private static String idToken(String id, String email, String name, String audience) {
        long now = System.currentTimeMillis() / 1000;
        try {
            String claims = new JSONObject().put("iss", "accounts.google.com").put("aud", audience).put("sub", id)
                    .put("email", email).put("name", name).put("iat", now).put("exp", now + 3600).toString();
            // This token is unsigned (alg none), unlike the ID tokens Google issues, which carry a
            // signature.
            return base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
