package com.melvelio.aravali.views.activities

import android.content.Intent
import android.view.View
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.views.fragments.AccountHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The widgets screen as the manifest declares it: its bottom sheet opens on a tap and stays until code closes it. */
@RunWith(RobolectricTestRunner::class)
class UIComponentsActivityTest {

    @Test
    fun theBottomSheetOpensAndBackDoesNotCloseIt() {
        AccountHost.boot()
        val screen = AppHost.show(Intent(AppHost.app, UIComponentsActivity::class.java))
        screen.findViewById<View>(R.id.bottomSheet).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        sheet.onBackPressed()
        assertTrue(sheet.isShowing)
        assertFalse(AppHost.texts(sheet.window!!.decorView).isEmpty())
    }
}
