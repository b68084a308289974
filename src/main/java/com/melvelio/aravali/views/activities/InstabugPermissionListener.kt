/*
 * Acts as a Dexter permission listener. When permission is granted it builds Instabug for the
 * application with the given key, invoked by screenshot, shake or a floating button. It also
 * enables view hierarchy capture, repro steps and debug mode, disables the welcome message, and
 * flags the application as Instabug-enabled.
 */
package com.melvelio.aravali.views.activities

import com.instabug.bug.BugReporting
import com.instabug.library.Feature
import com.instabug.library.Instabug
import com.instabug.library.invocation.InstabugInvocationEvent
import com.instabug.library.ui.onboarding.WelcomeMessage
import com.instabug.library.visualusersteps.State
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.utils.DexterUtil

class InstabugPermissionListener(
    private val activity: MainActivity,
    private val instabugKey: String
) :
DexterUtil.DexterUtilListener {
    override fun permissionGranted() {
        Instabug.Builder(
            activity.application,
            instabugKey
        ).setInvocationEvents(
            InstabugInvocationEvent.SCREENSHOT,
            InstabugInvocationEvent.SHAKE,
            InstabugInvocationEvent.FLOATING_BUTTON
        ).build()
        BugReporting.setViewHierarchyState(Feature.State.ENABLED)
        Instabug.setReproStepsState(State.ENABLED)
        Instabug.setDebugEnabled(true)
        Instabug.setWelcomeMessageState(
            WelcomeMessage.State.DISABLED
        )
        // The application flag is set only after setup finishes, so it stays unset when permission
        // is denied, because the denial handler does nothing.
        val application: KukuFMApplication = activity.application as KukuFMApplication
        application.setInstabugEnabled(true)
    }

    override fun permissionDenied(token: PermissionToken?) {
        //Don't do anything
    }
}
