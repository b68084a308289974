// Stand-in for the Facebook SDK's FacebookSdk (Facebook's services cannot be had here): the application context the Facebook stand-ins keep their state in, and the automatic app-events switch (the stand-in logs no automatic events).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean autoLogAppEventsEnabled = true;

    private FacebookSdk() {
    }

    /** The application running in this process. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application is running in this process", e);
        }
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }
}
