/*
 * Handles the download-memory bottom sheet for one episode. Either button dismisses the dialog and
 * sends an event from the episode's event bundle, with one event name for OK and another for
 * dismissal.
 */
package com.melvelio.aravali.managers

import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog

class EpisodeInsufficientSpaceListener(private val episode: Episode) : CustomBottomSheetDialog.Listener {
    override fun onDone(view: CustomBottomSheetDialog) {
        view.dismiss()
        episode.getEventBundle("download_memory_popup_ok_clicked").send()
    }

    override fun onCancel(view: CustomBottomSheetDialog) {
        view.dismiss()
        episode.getEventBundle("download_memory_popup_dismissed").send()
    }
}
