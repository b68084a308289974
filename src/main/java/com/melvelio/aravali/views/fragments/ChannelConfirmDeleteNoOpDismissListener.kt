/*
 * Stateless dismiss listener whose onDismiss does nothing, so dismissal has no side effects.
 */
package com.melvelio.aravali.views.fragments

import android.content.DialogInterface

object ChannelConfirmDeleteNoOpDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // no-op
    }

}
