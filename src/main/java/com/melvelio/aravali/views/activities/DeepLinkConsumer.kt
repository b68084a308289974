/*
 * Consumes a Long tick whose value is ignored. If the activity is not finishing, it filters the
 * activity's current intent for a deep link, and on a match it shows the optional preloader and
 * opens the Uri.
 */
package com.melvelio.aravali.views.activities

import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.IntentReceiverManager
import io.reactivex.functions.Consumer

internal class DeepLinkConsumer(private val activity: MainActivity) : Consumer<Long> {
    override fun accept(aLong: Long?) {
        if (!activity.isFinishing) IntentReceiverManager(activity).startFilteringIntent(
            activity.intent
        ) { uri: Uri ->
            val miscPreloader = activity.findViewById<ProgressBar>(R.id.miscPreloader)
            if (miscPreloader != null) {
                miscPreloader.visibility = View.VISIBLE
            }
            activity.openedViaDeepLink(uri)
        }
    }

}
