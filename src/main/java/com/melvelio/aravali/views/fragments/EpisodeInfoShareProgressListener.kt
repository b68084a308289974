/*
 * Sends share task progress to the episode info fragment. It opens the progress dialog when the
 * task starts and updates that dialog's percentage. On completion it hides the toolbar progress
 * and dismisses the dialog.
 */
package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.managers.ShareManager

class EpisodeInfoShareProgressListener(val shareCallback: EpisodeInfoShareCallback) :
    ShareManager.ShareListener {
    override fun onUpdateSharePercentage(per: Int) {
        shareCallback.fragment.shareDialog?.updateDownloadingPercentage(per)
    }

    override fun onShareTaskInitiated() {
        shareCallback.fragment.shareTaskProgressDialog()
    }

    override fun onShareTaskCompleted() {
        shareCallback.fragment.toggleToolbarProgressVisible(false)
        // The reference is cleared after dismissal, so later percentage updates find no dialog and
        // are skipped.
        if (shareCallback.fragment.shareDialog != null) {
            shareCallback.fragment.shareDialog?.dismiss()
            shareCallback.fragment.shareDialog = null
        }
    }

}
