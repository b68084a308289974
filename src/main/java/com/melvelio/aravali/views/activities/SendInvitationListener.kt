/*
 * A share listener whose completion, start and progress callbacks are all empty, so share progress
 * for invitations is ignored.
 */
package com.melvelio.aravali.views.activities

import com.melvelio.aravali.managers.ShareManager

class SendInvitationListener() : ShareManager.ShareListener {

    override fun onShareTaskCompleted() {
        // no op
    }

    override fun onShareTaskInitiated() {
        // no op
    }

    override fun onUpdateSharePercentage(per: Int) {
        // no op
    }
}
