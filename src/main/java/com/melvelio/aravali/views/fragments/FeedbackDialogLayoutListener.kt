/*
 * Shared global layout listener whose callback takes no action on any layout pass.
 */
package com.melvelio.aravali.views.fragments

import android.view.ViewTreeObserver

internal object FeedbackDialogLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
    }
}
