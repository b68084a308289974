// Stand-in for Firebase Authentication's FacebookAuthProvider: turns a Facebook access token into a credential.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(final String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new AuthCredential() {
            @Override
            FirebaseUser toUser() throws FirebaseAuthException {
                // Checks only the token's form, and the uid comes from the token itself, not the
                // Facebook account.
                if (!accessToken.matches("[A-Za-z0-9_\\-.]{16,}")) {
                    throw new FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.");
                }
                return new FirebaseUser(FirebaseAuth.uidFor("facebook:" + accessToken), false, null, null, null, null, PROVIDER_ID);
            }
        };
    }
}
