/*
 * Implements the anonymous sign-in callback from AuthManager with an empty handler, so completion
 * triggers nothing.
 */
package com.melvelio.aravali.views.activities

import com.melvelio.aravali.managers.AuthManager

class SignInCallback : AuthManager.IAuthCredentialAnonymouslyLoginCallback {
    override fun onSignInAnonymously() {
    }
}
