/*
 * Bottom sheet callback that holds the sheet expanded while the owner fragment's progress bar is
 * visible, and dismisses that fragment once the sheet reaches the hidden state.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.ProgressBar
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melvelio.aravali.R

class ChannelSheetKeepExpandedCallback(private val owner: ChannelSheetOnShowListener, val bottomSheetBehaviour: BottomSheetBehavior<*>) :
    BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // The progress bar is looked up again on every state change, and view!! throws if the
        // fragment has no view at that moment.
        val progressBar =
            owner.fragment.view!!.findViewById<ProgressBar>(R.id.progress)
        if (progressBar.visibility == View.VISIBLE) {
            // Keep the sheet expanded while an operation is in progress
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // This check still runs after the sheet has been forced back to expanded above.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            owner.fragment.dissmissFragment()
        }
    }

}
