/*
 * Show listener for the player's bottom-sheet dialog that, once the dialog appears, forces the
 * sheet to fully expanded and installs PlayerFragmentBottomSheetCallback so that a later hide or
 * collapse is handled.
 */
package com.melvelio.aravali.views.fragments

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvelio.aravali.R

internal class PlayerFragmentShowListener(
    internal val fragment: PlayerFragment
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        val dialog = di as BottomSheetDialog
        // The cast and !! throw if the dialog is not a BottomSheetDialog or has no
        // design_bottom_sheet frame.
        val bottomSheetInternal = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        BottomSheetBehavior.from(bottomSheetInternal).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            setBottomSheetCallback(PlayerFragmentBottomSheetCallback(this@PlayerFragmentShowListener))
        }
    }
}
