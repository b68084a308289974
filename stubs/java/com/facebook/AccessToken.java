// Stand-in for the Facebook SDK's AccessToken (Facebook Login is a sign-in service, not rebuilt): the token of the signed-in Facebook user, kept in the app's preferences until it expires.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class AccessToken {
    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = storage();
        String token = prefs.getString("token", null);
        return token == null ? null : new AccessToken(token, prefs.getString("user_id", null), new Date(prefs.getLong("expires", 0)));
    }

    /** Makes token the current one; null signs the user out. */
    public static void setCurrentAccessToken(AccessToken token) {
        SharedPreferences.Editor editor = storage().edit().clear();
        if (token != null) editor.putString("token", token.token).putString("user_id", token.userId).putLong("expires", token.expires.getTime());
        editor.apply();
    }

    private static SharedPreferences storage() {
        return FacebookSdk.getApplicationContext().getSharedPreferences("facebook_access_token_stand_in", Context.MODE_PRIVATE);
    }
}
