/*
 * ShareManager callbacks that forward progress to the player fragment: percentages go to the share
 * dialog, start opens the progress dialog, and completion dismisses and clears that dialog.
 */
package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.managers.ShareManager

class PlayerFragmentShareListener(
    private val outer: PlayerFragmentShareDexterListener
) : ShareManager.ShareListener {
    override fun onUpdateSharePercentage(per: Int) {
        outer.fragment.shareDialog?.updateDownloadingPercentage(per)
    }

    override fun onShareTaskInitiated() {
        outer.fragment.shareTaskProgressDialog()
    }

    override fun onShareTaskCompleted() {
        // When the fragment is detached, completion does nothing and shareDialog keeps its
        // reference.
        if (outer.fragment.isAdded && outer.fragment.activity != null) {
            outer.fragment.shareDialog?.dismiss()
            outer.fragment.shareDialog = null
        }
    }
}
