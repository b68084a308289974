/*
 * Checks that bug reporting starts only after the storage permission is granted through Dexter's
 * request screen, and that it then records taps as repro steps. startMainAndAnswer boots the app
 * with the permission denied, opens the main screen, waits for Dexter's activity and gives it the
 * answer. tap sends a synthetic press and release.
 */
package com.melvelio.aravali.views.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import com.instabug.library.Instabug
import com.karumi.dexter.DexterActivity
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.KukuFMApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Bug reporting: started from the main screen once storage is granted, then fed the activities' taps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InstabugPermissionListenerTest {

    /** The main screen, and the user's answer to the permission request it makes through Dexter's screen. */
    private fun startMainAndAnswer(grant: Boolean): Activity {
        AppHost.boot()
        // Denied first, so the app must ask, which opens Dexter's activity.
        shadowOf(AppHost.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = AppHost.show(Intent(AppHost.app, MainActivity::class.java))
        assertTrue(AppHost.runUntil { AppHost.activities.last() is DexterActivity })
        val dexter = AppHost.activities.last()
        val request = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The grant is set in the shadow before the result arrives, so later permission checks
        // match the answer.
        if (grant) shadowOf(AppHost.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // No system dialog runs here, so the result goes straight to Dexter's activity with the
        // request's own code and permissions.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        AppHost.run(500)
        return main
    }

    private fun tap(activity: Activity, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        // The release comes 50 ms after the press at the same point.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun onceStorageIsGrantedBugReportingStartsAndRecordsTheTaps() {
        val main = startMainAndAnswer(grant = true)
        assertTrue((AppHost.app as KukuFMApplication).instabugEnabled)
        tap(main, 40f, 300f)
        assertEquals("Tap in MainActivity at (40, 300)", Instabug.getReproSteps().last())
    }

    @Test
    fun withStorageDeniedBugReportingStaysOffAndNoTapIsRecorded() {
        val main = startMainAndAnswer(grant = false)
        assertFalse((AppHost.app as KukuFMApplication).instabugEnabled)
        // Snapshot before the tap; an unchanged list afterwards means nothing was recorded.
        val steps = Instabug.getReproSteps()
        tap(main, 41f, 301f)
        assertEquals(steps, Instabug.getReproSteps())
    }
}
