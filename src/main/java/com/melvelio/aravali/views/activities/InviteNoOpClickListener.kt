/*
 * A shared click listener that deliberately does nothing when tapped.
 */
package com.melvelio.aravali.views.activities

import android.view.View

object InviteNoOpClickListener : View.OnClickListener {

    override fun onClick(view: View) {
        // No Op
    }
}
