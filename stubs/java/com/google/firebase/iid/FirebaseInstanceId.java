// Stand-in for Firebase Instance ID (its token server cannot be had): a random id for this install and a push token made for it here, both kept in the app's preferences; a new token is handed to the app's messaging service.
package com.google.firebase.iid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.List;

/**
 * Builds the id and push token on the device, the token being the id, a colon and random bytes,
 * and returns an already complete task; the real SDK gets its token from Firebase servers and
 * completes the task later.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final FirebaseApp app;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
        this.prefs = app.getApplicationContext().getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseInstanceId(app);
        return instance;
    }

    /** 11 URL-safe base64 characters of 8 random bytes, the first nibble 0111, as Instance IDs are. */
    public synchronized String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            byte[] bytes = random(8);
            bytes[0] = (byte) (0x70 + (0x0f & bytes[0]));
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING).substring(0, 11);
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    public Task<InstanceIdResult> getInstanceId() {
        String id = getId();
        String token;
        boolean created = false;
        synchronized (this) {
            token = prefs.getString("token", null);
            if (token == null) {
                token = id + ":" + Base64.encodeToString(random(105), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                prefs.edit().putString("token", token).apply();
                created = true;
            }
        }
        // Only a token first made here reaches the app, and only the first service in this package
        // that answers the messaging action gets it.
        if (created) sendNewToken(token);
        return Tasks.forResult(new InstanceIdResult(token));
    }

    private void sendNewToken(String token) {
        Context context = app.getApplicationContext();
        Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null || services.isEmpty()) return;
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token)
                .setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
        context.startService(intent);
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
