/*
 * A singleton click listener whose handler ignores every click it receives.
 */
package com.melvelio.aravali.views.fragments

import android.view.View

internal object ChannelListNewlyReleasedClickListener1 : View.OnClickListener {
    override fun onClick(v: View?) {}
}
