/*
 * Watches layout passes of the comment bottom sheet and closes the sheet once it has been pushed
 * down near the screen bottom. On each pass it reads the sheet's on-screen position and the
 * display height. It then compares the sheet's bottom edge with that height minus a fixed
 * dimension. It acts only while the fragment's isCommentDialogShown flag is set.
 */
package com.melvelio.aravali.views.fragments

import android.app.Dialog
import android.graphics.Point
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.EditText
import com.melvelio.aravali.R

class CommentViewVisibilityListener(
    val fragment: EpisodeInfoFragment,
    private val sheetView: View,
    private val dialog: Dialog,
    private val input: EditText?
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val coOrd = IntArray(2)
        sheetView.getLocationOnScreen(coOrd)
        // Without an attached activity there is no window manager, so the pass is skipped before
        // the non-null assertions below.
        if (fragment.activity == null) return
        val display = fragment.activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // Example: height 2000 px and dp_70 resolving to 210 px gives a threshold of 1790, so a
        // sheet whose top is 1600 and height 200 reaches 1800 and is dismissed.
        val height = size.y

        // Dismiss the comment sheet once it has been pushed down to the bottom of the screen
        if (fragment.isCommentDialogShown && coOrd[1] + sheetView.height >= height - fragment.resources.getDimensionPixelSize(R.dimen.dp_70)) {
            // The flag is cleared first, so later layout passes fail the check and do not dismiss
            // again.
            fragment.isCommentDialogShown = false
            // The keyboard is forced hidden and the input loses focus before the dialog is
            // dismissed.
            dialog.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
            input?.clearFocus()
            dialog.dismiss()
            sheetView.viewTreeObserver?.removeOnGlobalLayoutListener(
                CommentViewVisibilityObserver(this)
            )
            // Clears the fragment's observer reference once the sheet is closed.
            fragment.writeCommentViewObserver = null
        }
    }
}
