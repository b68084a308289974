/*
 * Reverses the done-click spinner: it hides the progress overlay and shows the next button again.
 * It runs after a successful stop and after a recorder exception, and it needs the fragment's view
 * to exist.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R

class EditRecordingStopProgressRunnable(private val stopRunnable: EditRecordingStopRunnable) :
    Runnable {
    override fun run() {
        stopRunnable.stopListener.doneListener.fragment.view!!
            .findViewById<FrameLayout>(R.id.editNextProgressBar).visibility = View.GONE
        stopRunnable.stopListener.doneListener.fragment.view!!
            .findViewById<MaterialButton>(R.id.editNext).visibility = View.VISIBLE
    }
}
