/*
 * Shows a layout whose bottomSheet view opens a bottom sheet holding the local audio player
 * layout, and reports touches to Instabug when the application enables it.
 */
package com.melvelio.aravali.views.activities

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.instabug.library.InstabugTrackingDelegate
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.R

class UIComponentsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ui_components)

        // The dialog is built once, so each click shows the same instance again.
        val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
        bottomSheetDialog.setContentView(layoutInflater.inflate(R.layout.bs_local_audio_player, null))
        // With cancelable set to false, back presses and taps outside the sheet do not dismiss it.
        bottomSheetDialog.setCancelable(false)

        findViewById<View>(R.id.bottomSheet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetDialog.show()
            }
        })
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if ((application as KukuFMApplication).instabugEnabled)
            InstabugTrackingDelegate.notifyActivityGotTouchEvent(event, this)
        return super.dispatchTouchEvent(event)
    }
}
