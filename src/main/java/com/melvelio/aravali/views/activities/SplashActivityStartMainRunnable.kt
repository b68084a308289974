/*
 * Runs the same final step as SplashActivity.loadActivity: opens MainActivity once the
 * suggested-channel screen has been viewed and SuggestChannelActivity otherwise, then cancels the
 * splash's animation callbacks and finishes it.
 */
package com.melvelio.aravali.views.activities

import android.content.Intent
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager

internal class SplashActivityStartMainRunnable(private val activity: SplashActivity) : Runnable {

    override fun run() {

        if (SharedPreferenceManager.isSuggestedChannelScreenViewed()) {
            val intent = Intent(activity, MainActivity::class.java)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, SuggestChannelActivity::class.java)
            activity.startActivity(intent)
        }

        activity.clearHandlerMap()
        activity.finish()
    }
}
