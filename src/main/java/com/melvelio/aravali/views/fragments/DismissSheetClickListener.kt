/*
 * Click listener that closes the bottom sheet dialog it holds; when constructed with null, clicks
 * do nothing.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class DismissSheetClickListener(val feedbackBottomSheet: BottomSheetDialog?) : View.OnClickListener {

    override fun onClick(v: View) {
        feedbackBottomSheet?.dismiss()
    }
}
