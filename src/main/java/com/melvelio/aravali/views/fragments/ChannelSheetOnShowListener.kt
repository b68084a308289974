/*
 * Runs when the fragment's bottom sheet dialog appears. It finds the library's internal sheet
 * frame, expands it fully, and then installs ChannelSheetKeepExpandedCallback, which uses this
 * listener to reach the fragment.
 */
package com.melvelio.aravali.views.fragments

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.melvelio.aravali.R

class ChannelSheetOnShowListener(val fragment: CreateAndEditChannelFragment) :
    DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // The cast throws ClassCastException for any dialog that is not a BottomSheetDialog.
        val dialog = di as BottomSheetDialog
        // This is gotten from the library
        val bottomSheetInternal =
            dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheetInternal)
        // Expanding before the callback is attached means this first change is never seen by that
        // callback.
        bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehaviour.setBottomSheetCallback(
            ChannelSheetKeepExpandedCallback(this, bottomSheetBehaviour)
        )
    }

}
