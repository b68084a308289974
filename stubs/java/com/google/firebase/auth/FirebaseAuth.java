// Stand-in for Firebase Authentication (a sign-in service, not rebuilt): signs in anonymously or with a phone, Google or Facebook credential that is well formed, keeps the signed-in user in the app's preferences, signs out.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private final SharedPreferences prefs;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
        this.prefs = app.getApplicationContext().getSharedPreferences("firebase_auth_stand_in", Context.MODE_PRIVATE);
        String stored = prefs.getString("user", null);
        if (stored != null) {
            try {
                currentUser = FirebaseUser.fromJson(new JSONObject(stored));
            } catch (JSONException e) {
                prefs.edit().remove("user").apply();
            }
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** As Firebase does, an anonymous user already signed in is signed in again, not replaced. */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser current = getCurrentUser();
        if (current != null && current.isAnonymous()) return Tasks.forResult(new AuthResult(current));
        return Tasks.forResult(signIn(new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28),
                true, null, null, null, null, "anonymous")));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // Resolves the credential right here, with no call to the Firebase servers that check
            // it in the public class.
            return Tasks.forResult(signIn(credential.toUser()));
        } catch (FirebaseAuthException e) {
            return Tasks.forException(e);
        }
    }

    public synchronized void signOut() {
        currentUser = null;
        prefs.edit().remove("user").apply();
    }

    private synchronized AuthResult signIn(FirebaseUser user) {
        currentUser = user;
        prefs.edit().putString("user", user.toJson().toString()).apply();
        return new AuthResult(user);
    }

    /** A stable 28-character user id for one provider's account key. */
    static String uidFor(String providerKey) {
        // The uid is derived locally from a SHA-256 of the key, so the same key always gives the
        // same uid, where Firebase assigns uids on its servers.
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(providerKey.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)
                    .replace("-", "a").replace("_", "b").substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
