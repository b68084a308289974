// Stand-in for the Facebook SDK's AppEventsLogger (Facebook's analytics service, not rebuilt): checks each event name as the real one does and writes the event to the log (tag AppEvents) instead of sending it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    /** Names are 2 to 40 letters, digits, '_', '-' or spaces, starting with a letter, digit or '_'; others are dropped. */
    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        if (eventName == null || !eventName.matches("[0-9a-zA-Z_][0-9a-zA-Z _-]{1,39}")) {
            Log.w("AppEvents", "Invalid app event name, not logged: " + eventName);
            return;
        }
        Log.i("AppEvents", packageName + " event " + eventName + " value " + valueToSum + " params " + parameters);
    }
}
