/*
 * Single shared dialog dismiss listener whose handler takes no action when any dialog closes.
 */
package com.melvelio.aravali.views.fragments

import android.content.DialogInterface

internal object NotificationSettingsDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
    }
}
