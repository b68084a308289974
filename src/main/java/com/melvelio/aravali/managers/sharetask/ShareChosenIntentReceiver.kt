/*
 * Handles the broadcast sent after the user picks a target in a share chooser, reading the chosen
 * app from Intent.EXTRA_CHOSEN_COMPONENT and the shared item's ids from the extras. For app
 * invites, it logs an invite event and publishes a bus event that dismisses the fullscreen invite.
 * For content shares, it records the package as the sharing medium and logs an analytics event
 * with whatever ids are present. For positive episode ids, it also reports the share to the
 * server. Any exception is printed and swallowed, so a malformed intent never crashes the
 * receiver.
 */
package com.melvelio.aravali.managers.sharetask

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.scanshop.assists.RxBus
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.response.ShareEpisodeResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.utils.CommonUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ShareChosenIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            // The chosen component is delivered only from API 22. Below that it stays null and
            // nothing is logged. The !! and the cast throw on missing extras or a wrong type, and
            // the catch at the end absorbs that.
            val clickedComponent: ComponentName? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent.extras!!.get(Intent.EXTRA_CHOSEN_COMPONENT) as ComponentName
            } else {
                null
            }

            // Only the presence of the "app_share" key matters here, not its value.
            val appShare = intent.extras?.containsKey("app_share") ?: throw NullPointerException()
            // -1 marks "no episode"; logSharePopupMediumClicked acts only on positive ids.
            val episodeId = if (intent.extras?.containsKey("episode_id") ?: throw NullPointerException()) {
                intent.getIntExtra("episode_id", -1)
            } else -1
            val channelId = if (intent.extras?.containsKey("channel_id") ?: throw NullPointerException()) {
                // The channel id is read through get().toString(), so it may be stored as any
                // type: an Int 42 becomes "42".
                intent.extras?.get("channel_id")?.toString() ?: ""
            } else ""
            val channelSlug = if (intent.extras?.containsKey("channel_slug") ?: throw NullPointerException()) {
                intent.getStringExtra("channel_slug") ?: ""
            } else ""
            val episodeSlug = if (intent.extras?.containsKey("episode_slug") ?: throw NullPointerException()) {
                intent.getStringExtra("episode_slug") ?: ""
            } else ""
            val channelLang = if (intent.extras?.containsKey("channel_language") ?: throw NullPointerException()) {
                intent.getStringExtra("channel_language") ?: ""
            } else ""

            if (clickedComponent != null) {
                val packageName = clickedComponent.packageName
                if (appShare) {
                    Log.d("App sharinging", packageName)
                    EventsManager.setEventName("invite_options_popup_clicked")
                        .addProperty("invite_medium", packageName)
                        .send()
                    RxBus.publish(RxEvent.Action(RxEventType.DISMISS_FULLSCREEN_INVITE))
                } else {
                    CommonUtil.updateDefaultSharingMedium(packageName)
                    logSharePopupMediumClicked(
                        context,
                        packageName,
                        episodeId,
                        channelId,
                        channelSlug,
                        episodeSlug,
                        channelLang
                    )
                }
            }
        } catch (e: Exception) {
            // This catch absorbs every exception, including the NullPointerExceptions thrown above
            // for missing extras.
            e.printStackTrace()
        }
    }

    @SuppressLint("CheckResult")
    private fun logSharePopupMediumClicked(
        context: Context?,
        packageType: String,
        episodeId: Int,
        channelId: String?,
        channelSlug: String?,
        episodeSlug: String?,
        channelLang: String?
    ) {
        // Properties are added to this builder step by step, and the event goes out once with the
        // final send.
        val eventBuilder = EventsManager.setEventName("share_popup_medium_clicked")
        // user_id is added only when a Firebase user is signed in.
        FirebaseAuth.getInstance().currentUser?.apply {
            eventBuilder.addProperty("user_id", uid)
        }
        eventBuilder.addProperty("package_type", packageType)
        // The check filters out both the -1 default and 0.
        if (episodeId > 0) {
            eventBuilder.addProperty("episode_id", episodeId)
            // The server call runs on its own and does not hold back the analytics event sent
            // below.
            KukuFMApplication.instance.aPIService.shareEpisode(episodeId, packageType)
                ?.observeOn(Schedulers.io())
                ?.subscribeOn(AndroidSchedulers.mainThread())
                ?.subscribeWith(object : CallbackWrapper<Response<ShareEpisodeResponse>>() {
                    override fun onSuccess(t: Response<ShareEpisodeResponse>) {

                    }

                    override fun onFailure(code: Int, message: String) {

                    }
                })
        }
        // Empty strings, which are the defaults set in onReceive, are left out of the event.
        if (!CommonUtil.textIsEmpty(channelId)) eventBuilder.addProperty("channel_id", channelId)
        if (!CommonUtil.textIsEmpty(channelSlug)) {
            eventBuilder.addProperty("channel_slug", channelSlug)
        }
        if (!CommonUtil.textIsEmpty(episodeSlug)) {
            eventBuilder.addProperty("episode_slug", episodeSlug)
        }
        if (!CommonUtil.textIsEmpty(channelLang)) {
            eventBuilder.addProperty("channel_language", channelLang)
        }
        eventBuilder.send()
    }
}
