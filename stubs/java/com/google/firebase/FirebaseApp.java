// Stand-in for Firebase's FirebaseApp (firebase-common): the default app is the running application, whose context the Firebase stand-ins work in.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The app of the application running in this process; a new application (a new process) gets a new one. */
    public static synchronized FirebaseApp getInstance() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application is running in this process", e);
        }
        if (application == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process: no application is running.");
        }
        if (defaultApp == null || defaultApp.applicationContext != application) defaultApp = new FirebaseApp(application);
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
