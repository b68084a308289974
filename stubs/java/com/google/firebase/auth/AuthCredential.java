// Stand-in for Firebase Authentication's AuthCredential: what a provider hands over to sign in with.
package com.google.firebase.auth;

public abstract class AuthCredential {
    /** The user this credential signs in, or the reason it is refused. */
    abstract FirebaseUser toUser() throws FirebaseAuthException;
}
