// Stand-in for Firebase Authentication's FirebaseUser: the signed-in user, with a uid and an ID token that names it.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Keeps phone number, e-mail, name, photo and provider but, unlike the public class, has no
 * getters for them, so outside this package they show only in the ID token's claims.
 */
public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;
    private final String phoneNumber;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String providerId;

    FirebaseUser(String uid, boolean anonymous, String phoneNumber, String email, String displayName, String photoUrl, String providerId) {
        this.uid = uid;
        this.anonymous = anonymous;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /**
     * An unsigned JWT ("alg": "none") whose claims name this user (user_id, provider, phone_number, email)
     * and are valid for an hour from now; forceRefresh makes no difference, as each call issues a fresh one.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = toJson();
        try {
            // No iss or aud claim is set, which Firebase's own ID tokens carry for the project.
            claims.put("user_id", uid).put("sub", uid).put("iat", now).put("exp", now + 3600);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
        String token = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
        return Tasks.forResult(new GetTokenResult(token));
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    JSONObject toJson() {
        try {
            return new JSONObject().put("uid", uid).put("anonymous", anonymous).put("phone_number", phoneNumber)
                    .put("email", email).put("name", displayName).put("picture", photoUrl).put("provider", providerId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static FirebaseUser fromJson(JSONObject json) throws JSONException {
        return new FirebaseUser(json.getString("uid"), json.getBoolean("anonymous"), json.optString("phone_number", null),
                json.optString("email", null), json.optString("name", null), json.optString("picture", null),
                json.optString("provider", null));
    }
}
