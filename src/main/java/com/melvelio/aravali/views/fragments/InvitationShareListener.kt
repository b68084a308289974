/*
 * Receives ShareManager progress callbacks for start, percentage and completion, and takes no
 * action on any of them.
 */
package com.melvelio.aravali.views.fragments

import com.melvelio.aravali.managers.ShareManager

internal class InvitationShareListener : ShareManager.ShareListener {
    override fun onShareTaskInitiated() {
    }

    override fun onUpdateSharePercentage(per: Int) {
    }

    override fun onShareTaskCompleted() {
    }
}
