/*
 * Dismiss listener that logs an analytics event whenever the report-issue dialog closes, however
 * it was closed.
 */
package com.melvelio.aravali.views.fragments

import android.content.DialogInterface
import com.melvelio.aravali.managers.EventsManager

internal object PlayerFragmentReportIssuesDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(p0: DialogInterface?) {
        EventsManager.sendCommonPlayerScreenEvents("player_options_report_issue_dismissed")
    }
}
