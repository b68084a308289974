// Stand-in for the Instabug SDK's InstabugTrackingDelegate: turns the taps an activity passes on into user steps for a bug report.
package com.instabug.library;

import android.app.Activity;
import android.view.MotionEvent;

public class InstabugTrackingDelegate {
    public static void notifyActivityGotTouchEvent(MotionEvent event, Activity activity) {
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Instabug.addStep("Tap in " + activity.getClass().getSimpleName() + " at (" + (int) event.getX() + ", " + (int) event.getY() + ")");
        }
    }
}
