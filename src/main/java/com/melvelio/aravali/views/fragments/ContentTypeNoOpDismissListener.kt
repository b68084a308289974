/*
 * Dismiss listener whose onDismiss does nothing, so dismissal has no side effects.
 */
package com.melvelio.aravali.views.fragments

import android.content.DialogInterface

object ContentTypeNoOpDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // no-op
    }
}
