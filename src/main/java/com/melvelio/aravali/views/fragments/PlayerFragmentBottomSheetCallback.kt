/*
 * Bottom-sheet callback for the dialog set up by PlayerFragmentShowListener. It logs every slide
 * offset and state change under the fragment's tag, and when the sheet ends hidden or collapsed it
 * clears the fragment's episode comments list, then presses back if the host activity is a
 * MainActivity or SearchActivity.
 */
package com.melvelio.aravali.views.fragments

import android.util.Log
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity

internal class PlayerFragmentBottomSheetCallback(
    private val outer: PlayerFragmentShowListener
) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        Log.d(PlayerFragment.TAG, slideOffset.toString())
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        Log.d(PlayerFragment.TAG, newState.toString())
        when (newState) {
            // Hidden and collapsed are both treated as closing the sheet; a null comments list is
            // skipped by the safe call.
            BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED -> {
                outer.fragment.episodeCommentsList?.clear()
                // Any other host activity gets no back press, so the sheet closes without
                // navigating.
                if (outer.fragment.activity is MainActivity) {
                    outer.fragment.activity?.onBackPressed()
                }
                if (outer.fragment.activity is SearchActivity) {
                    outer.fragment.activity?.onBackPressed()
                }
            }
        }
    }
}
