// Stand-in for Firebase Authentication's GoogleAuthProvider: turns a Google ID token (a JWT with three dot-separated parts) into a credential.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(final String idToken, final String accessToken) {
        if ((idToken == null || idToken.isEmpty()) && (accessToken == null || accessToken.isEmpty())) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential() {
            @Override
            FirebaseUser toUser() throws FirebaseAuthException {
                // The accessToken is ignored, so with no ID token sign-in fails, though the public
                // class accepts an access token alone.
                String[] parts = idToken == null ? new String[0] : idToken.split("\\.", -1);
                if (parts.length != 3) {
                    throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.");
                }
                try {
                    // Signature and expiry go unchecked.
                    JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
                    String sub = claims.getString("sub");
                    return new FirebaseUser(FirebaseAuth.uidFor("google:" + sub), false, null, claims.optString("email", null),
                            claims.optString("name", null), claims.optString("picture", null), PROVIDER_ID);
                } catch (JSONException | IllegalArgumentException e) {
                    throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.");
                }
            }
        };
    }
}
