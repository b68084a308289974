package com.melvelio.aravali.managers

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.melvelio.aravali.BuildConfig
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import io.reactivex.schedulers.Schedulers

/**
 * The signed-in Firebase user: whether one is signed in, the ID token the API calls carry, and the
 * FCM registration of the device for that user.
 */
object FirebaseAuthUserManager {

    /** A user who signed in with a phone, Google or Facebook, not anonymously. */
    fun isUserLoggedIn(): Boolean {
        val user = FirebaseAuth.getInstance().currentUser
        return user != null && !user.isAnonymous
    }

    fun isAnonymousLoggedIn(): Boolean = FirebaseAuth.getInstance().currentUser?.isAnonymous == true

    /**
     * Fetches the user's ID token and stores it for the API client, then runs [onDone] (also when
     * there is no user or no token).
     */
    fun retrieveIdToken(forceRefresh: Boolean, onDone: (() -> Unit)? = null) {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            onDone?.invoke()
            return
        }
        user.getIdToken(forceRefresh).addOnCompleteListener { task ->
            val token = if (task.isSuccessful) task.result?.token else null
            if (token != null) SharedPreferenceManager.storeFirebaseAuthToken(token)
            onDone?.invoke()
        }
    }

    /** Registers the device's FCM token with the server once per signed-in user, and again when the token changes. */
    fun registerFCMToken(tokenChanged: Boolean = false) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        if (!tokenChanged && SharedPreferenceManager.isFCMRegisteredOnserver(uid)) return
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result ->
            KukuFMApplication.getInstance().getAPIService().registerFCM(
                BuildConfig.APPLICATION_ID, "android", FirebaseInstanceId.getInstance().id,
                BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, result.token
            )
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response?.isSuccessful == true) SharedPreferenceManager.setFCMRegisteredOnserver(uid)
                }, { error -> Log.e("FirebaseAuthUserManager", "FCM registration failed", error) })
        }
    }
}
