/*
 * Ignores every dialog dismissal, giving a dismiss listener that takes no action.
 */
package com.melvelio.aravali.views.fragments

import android.content.DialogInterface

internal object EpisodeConfirmDeleteNoOpDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialogInterface: DialogInterface) {
    }
}
