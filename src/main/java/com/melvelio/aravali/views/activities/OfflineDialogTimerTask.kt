/*
 * A timer task that, when fired, marks the offline dialog as dismissed and switches the bottom
 * navigation to the library tab.
 */
package com.melvelio.aravali.views.activities

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melvelio.aravali.R
import java.util.TimerTask

class OfflineDialogTimerTask(private val activity: MainActivity) : TimerTask() {

    override fun run() {
        // TimerTask runs on the Timer's background thread, so the flag and tab change are posted
        // to the UI thread.
        activity.runOnUiThread {
            activity.setOfflineDialogDismissedByUser(true)
            activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_library
        }
    }
}
