/*
 * Dismiss listener that logs an analytics event whenever the options popup closes.
 */
package com.melvelio.aravali.views.fragments

import android.content.DialogInterface
import com.melvelio.aravali.managers.EventsManager

internal object PlayerFragmentShowOptionDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        EventsManager.sendCommonPlayerScreenEvents("player_options_popup_dismissed")
    }
}
