package com.melvelio.aravali.managers

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import com.melvelio.aravali.KukuFMApplication
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Signs the user in (anonymously, or with a phone, Google or Facebook credential) and out. A
 * sign-in completes once the user's ID token is stored, so the next API call is made as that user.
 * It also keeps the activity in front, which phone verification and dialogs need.
 */
object AuthManager : Application.ActivityLifecycleCallbacks {

    private var currentActivity: Activity? = null

    /** The activity in front; there is one once the first activity has been created. */
    val activity: Activity
        @JvmName("activity") get() = currentActivity!!

    fun getActivity(): Activity = activity

    /** Tracks the activity in front (the Application registers this). */
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun signInAnonymously(callback: IAuthCredentialAnonymouslyLoginCallback) {
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener { task ->
            if (task.isSuccessful) onSignedIn { callback.onSignInAnonymously() }
        }
    }

    /** Sends a code to [phoneNumber] (E.164); an instant verification signs in at once. */
    fun signInWithPhone(phoneNumber: String, callback: IAuthCredentialCallback) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, activity,
            object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    signInWithPhoneCredential(credential, callback)
                }

                override fun onVerificationFailed(exception: FirebaseException) {
                    callback.onAuthError(exception.message ?: "Verification failed")
                }

                override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                    callback.onCodeSent(verificationId)
                }
            })
    }

    fun signInWithPhoneCredential(credential: PhoneAuthCredential, callback: IAuthCredentialCallback) {
        signInWithCredential(credential, callback)
    }

    fun signInWithGoogle(credential: AuthCredential, callback: IAuthCredentialCallback) {
        signInWithCredential(credential, callback)
    }

    /** The callback to hand to Facebook's login button: its token signs in to Firebase. */
    fun signInWithFacebook(callback: IAuthCredentialCallback): FacebookCallback<LoginResult> =
        object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                signInWithCredential(FacebookAuthProvider.getCredential(result.accessToken.token), callback)
            }

            override fun onCancel() {
                callback.onAuthError("Facebook login cancelled")
            }

            override fun onError(error: FacebookException) {
                callback.onAuthError(error.message ?: "Facebook login failed")
            }
        }

    /** Removes the device's FCM registration for this user from the server, then signs out. */
    fun logoutUser(activity: Activity, callback: IAuthCredentialLogoutCallback) {
        val signOut = {
            FirebaseAuth.getInstance().signOut()
            activity.runOnUiThread { callback.onUserSignedOutSuccessfully() }
        }
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result?.token else null
            if (token == null) {
                signOut()
            } else {
                KukuFMApplication.getInstance().getAPIService().unregisterFCM(token)
                    .subscribeOn(Schedulers.io())
                    .subscribe({ signOut() }, { signOut() })
            }
        }
    }

    private fun signInWithCredential(credential: AuthCredential, callback: IAuthCredentialCallback) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener { task: Task<AuthResult> ->
            if (task.isSuccessful) onSignedIn { callback.onAuthCompleted() }
            else callback.onAuthError(task.exception?.message ?: "Sign in failed")
        }
    }

    private fun onSignedIn(done: () -> Unit) {
        FirebaseAuthUserManager.retrieveIdToken(true) {
            FirebaseAuthUserManager.registerFCMToken()
            done()
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    interface IAuthCredentialCallback {
        fun onAuthCompleted()
        fun onCodeSent(verificationId: String)
        fun onAuthError(error: String)
    }

    interface IAuthCredentialAnonymouslyLoginCallback {
        fun onSignInAnonymously()
    }

    interface IAuthCredentialLogoutCallback {
        fun onUserSignedOutSuccessfully()
    }
}
