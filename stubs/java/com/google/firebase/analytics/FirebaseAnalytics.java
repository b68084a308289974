// Stand-in for Firebase Analytics (an analytics service, not rebuilt): checks each event as the real one does and writes it to the log (tag FA) instead of uploading it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final Context context;
    private boolean collectionEnabled = true;
    private String userId;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new FirebaseAnalytics(app);
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** Names are 1 to 40 letters, digits or underscores, start with a letter and use no reserved prefix; others are dropped. */
    public void logEvent(String name, Bundle params) {
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{0,39}") || name.startsWith("firebase_")
                || name.startsWith("google_") || name.startsWith("ga_")) {
            Log.w("FA", "Invalid event name, not logged: " + name);
            return;
        }
        if (!collectionEnabled) return;
        Log.i("FA", "Logging event: " + name + ", user " + userId + ", params " + params);
    }
}
