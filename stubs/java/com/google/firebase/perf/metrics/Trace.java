// Stand-in for Firebase Performance Monitoring's Trace: measures the time from start() to stop() and writes it to the log (tag FirebasePerformance).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startMillis = -1;
    private long durationMillis = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        if (startMillis >= 0) {
            Log.w("FirebasePerformance", "Trace '" + name + "' has already started, should not start again!");
            return;
        }
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis < 0 || durationMillis >= 0) {
            Log.w("FirebasePerformance", "Trace '" + name + "' has not been started or has already stopped.");
            return;
        }
        durationMillis = SystemClock.elapsedRealtime() - startMillis;
        Log.i("FirebasePerformance", "Trace '" + name + "' took " + durationMillis + " ms");
    }
}
