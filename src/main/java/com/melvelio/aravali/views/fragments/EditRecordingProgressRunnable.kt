/*
 * Runs on the UI thread when a recording stop begins. It shows the progress overlay and hides the
 * next button, and it needs the fragment's view to exist.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R

class EditRecordingProgressRunnable(private val listener: EditRecordingDoneClickListener) : Runnable {
    override fun run() {
        listener.fragment.view!!.findViewById<FrameLayout>(R.id.editNextProgressBar).visibility =
            View.VISIBLE
        listener.fragment.view!!.findViewById<MaterialButton>(R.id.editNext).visibility =
            View.GONE
    }
}
