/*
 * Global-layout listener that dismisses the comment dialog once its sheet is dragged near the
 * screen bottom. On each layout pass it compares the sheet's bottom edge on screen with the
 * display height. When the dialog is flagged as shown and that edge is close enough, it clears the
 * flag, hides the keyboard, dismisses the dialog and unregisters itself.
 */
package com.melvelio.aravali.views.fragments

import android.app.Dialog
import android.graphics.Point
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import com.melvelio.aravali.R

internal class PlayerFragmentCommentViewVisibilityListener(
    internal val fragment: PlayerFragment,
    private val sheetView: View,
    private val dialog: Dialog,
    private val inputEt: EditText?
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val location = IntArray(2)
        this.sheetView.getLocationOnScreen(location)

        // activity!! throws if a layout pass arrives after the fragment is detached.
        val windowManager = this.fragment.activity!!.windowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height = size.y

        // Bottom edge in screen pixels: a sheet at top 1800 with height 200 gives 2000, and with a
        // 2000 px display and dp_70 resolving to 210 px, 2000 >= 1790 triggers dismissal.
        val y = location[1] + this.sheetView.height
        if (this.fragment.isCommentDialogShown && y >= height - this.fragment.resources.getDimensionPixelSize(R.dimen.dp_70)) {
            fragment.isCommentDialogShown = false
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            inputEt?.clearFocus()
            dialog.dismiss()
            // Clearing the flag above blocks a second dismissal if another layout pass runs before
            // this removal takes effect.
            fragment.view?.viewTreeObserver?.removeOnGlobalLayoutListener(
                this
            )
        }
    }
}
