/*
 * Turns launch intents and deferred install links into in-app destinations. On a launch where the
 * stored flag says no deferred link has been processed, startFilteringIntent asks the Facebook SDK
 * for a deferred app link and falls back to the intent's own data; otherwise it goes straight to
 * checkIntentData, which logs an analytics event for the action and forwards the data. Links on
 * either dynamic-link host are resolved through Firebase Dynamic Links, and links on the kuku host
 * are first rewritten onto the Firebase host. process maps the resolved path segments to a single
 * IntentReceiverListener callback, or to onfailed.
 */
package com.melvelio.aravali.managers

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger

class IntentReceiverManager(var fragmentActivity: FragmentActivity) {

    private val TAG = IntentReceiverManager::class.java.simpleName
    /**
     * Read from shared preferences in init; false means the deferred-link fetch still has to run.
     */
    private var isNotFirstLaunch = true

    init {
        isNotFirstLaunch = SharedPreferenceManager.isFbLinkProcessed()
    }

    /**
     * The listener only receives URIs that have path segments, because everything is routed
     * through processUri.
     */
    fun startFilteringIntent(intent: Intent?, listener: (uri: Uri) -> Unit) {
        if (!isNotFirstLaunch) {
            // for android app install
            DebugLogger.d(TAG, "-isFirstLaunch")
            // The flag is stored before the asynchronous fetch starts, not after it completes.
            SharedPreferenceManager.setfbLinkProcessed(true)
            SharedPreferenceManager.isLanguagePopupShown(false)

            // The callback runs asynchronously; when a deferred link exists it wins, and the
            // launch intent's data is not handled.
            AppLinkData.fetchDeferredAppLinkData(
                fragmentActivity
            ) { appLinkData: AppLinkData? ->
                if (appLinkData != null && appLinkData.targetUri != null) {
                    var targetUriStr = appLinkData.targetUri.toString()
                    val properties = EventsManager
                        .setEventName("fb_applink_processed")
                        .addProperty("fb_applink_processed_uri", targetUriStr)
                        .send()

                    if (appLinkData.targetUri != null)
                        appLinkData.targetUri?.let { processUri(it, listener) }
                } else {
                    // With no deferred link, the launch intent is handled as on a normal open and
                    // is also logged as a first open.
                    checkIntentData(intent, listener)
                    if (intent != null && intent.data != null) {
                        val data = intent.data
                        val properties = EventsManager
                            .setEventName("dynamic_link_first_open")
                            .addProperty("dynamic_link", data?.toString() ?: "")
                            .send()
                    }
                }
            }
        } else {
            checkIntentData(intent, listener)
            DebugLogger.d(TAG, "-isNotFirstLaunch")
        }
    }

    /**
     * Acts only on intents with data and one of three actions: ACTION_VIEW and "notification_uri"
     * log an event before forwarding, while "navigate_to_channel" forwards without logging; any
     * other action is dropped.
     */
    private fun checkIntentData(intent: Intent?, listener: (uri: Uri) -> Unit) {
        if (intent != null && intent.data != null) {
            var action = intent.action
            var data = intent.data

            if (!CommonUtil.textIsEmpty(action) && action == Intent.ACTION_VIEW) {
                // for android app open
                EventsManager
                    .setEventName("dynamic_link_app_open")
                    .addProperty("dynamic_link", data.toString())
                    .send()

                data?.let {
                    processUri(it, listener)
                }
            } else if (!CommonUtil.textIsEmpty(action) && action == "notification_uri") {
                // for any notification opened
                val notificationBundle = intent.getBundleExtra(
                    "notification_tapped"
                )

                val properties = EventsManager
                    .setEventName("notification_opened")

                // Each bundle key is copied only when present, so the event carries just the
                // fields the notification supplied; a missing bundle still sends a bare
                // "notification_opened".
                if (notificationBundle != null) {
                    if (notificationBundle.get("notification_id") != null)
                        properties
                            .addProperty(
                                "notification_id",
                                notificationBundle.get("notification_id")
                            )

                    if (notificationBundle.get("notification_uri") != null)
                        properties
                            .addProperty(
                                "notification_uri",
                                notificationBundle.get("notification_uri")
                            )

                    if (notificationBundle.get("delivery_medium") != null)
                        properties
                            .addProperty(
                                "delivery_medium",
                                notificationBundle.get("delivery_medium")
                            )
                }

                properties.send()

                data?.let {
                    processUri(it, listener)
                }
            } else if (!CommonUtil.textIsEmpty(action) && action == "navigate_to_channel" && data != null) {
                processUri(data, listener)
            }
        }
    }

    /**
     * The listener fires on the UI thread with the resolved link, and only when it has at least one
     * path segment.
     */
    private fun processUri(uri: Uri, listener: (uri: Uri) -> Unit) {
        // Non-dynamic-link URIs pass straight through; a failed resolution comes back as
        // Uri.EMPTY, which the segment check filters out.
        processDynamicLink(uri) { deepLinkUri ->
            fragmentActivity.runOnUiThread {
                val pathSegments = deepLinkUri.pathSegments

                if (pathSegments != null && pathSegments.size > 0) {
                    listener.invoke(deepLinkUri)
                }
            }
        }
    }

    fun process(data: Uri, listener: IntentReceiverListener?) {
        if (!ConnectivityReceiver.isConnected(fragmentActivity) && listener != null)
            listener.onfailed()

        // Dynamic links are resolved first, and process is then re-entered with the deep link on
        // the UI thread; an empty result has no segments and no refer parameter, so the second
        // pass ends in onfailed.
        if (data.host != null && (data.host == fragmentActivity.getString(R.string.firebase_dynamic_link_host) ||
                    data.host == fragmentActivity.getString(R.string.kuku_dynamic_link_host))
        ) {
            processDynamicLink(data) { uri ->
                fragmentActivity.runOnUiThread {
                    process(uri, listener)
                }
            }
        } else {
            val pathSegments = data.pathSegments
            val referrerId = data.getQueryParameter(PATH_REFER)

            if (pathSegments != null && pathSegments.size > 0) {
                // For example, /genre/comedy/home gives source "home"; with fewer than three
                // segments it stays empty.
                var source = "" // bring from a segment like group type genre
                if (pathSegments.size > 2) {
                    source = pathSegments[2] ?: ""
                }
                // contains tests the whole segment list, so a keyword in any position selects a
                // branch; the order of checks is playlists, episodes, radios, user, then the
                // first-segment types.
                if (pathSegments.contains(PLAYLISTS)) {
                    // For example, /playlists/my-list/ep-5 gives
                    // showPlaylistEpisodeViaIntent("my-list", "ep-5"), /playlists/my-list gives
                    // showPlaylistViaIntent("my-list"), and a bare /playlists gives onfailed.
                    if (pathSegments.size > 2) {
                        if (listener != null)
                            listener.showPlaylistEpisodeViaIntent(
                                pathSegments[1],
                                pathSegments[pathSegments.size - 1]
                            )
                    } else {
                        if (listener != null)
                            if (pathSegments.size > 1) listener.showPlaylistViaIntent(pathSegments[1]) else listener.onfailed()
                    }
                } else if (pathSegments.contains(PATH_EPISODES)) {
                    if (listener != null)
                        // The episode is the last segment, so /episodes/ch/ep passes "ch" and
                        // "ep", while /episodes/x passes "x" for both.
                        if (pathSegments.size > 1) listener.playEpisodeViaIntent(pathSegments[1], pathSegments[pathSegments.size - 1]) else listener.onfailed()
                } else if (pathSegments.contains(PATH_RADIOS)) {
                    if (pathSegments.size > 1) {
                        if (listener != null)
                            // The second segment becomes typeValue and the radio label fills the
                            // other three arguments; a bare /radios opens radio with an empty
                            // slug.
                            listener.processNotificationViaIntent(SOURCE_RADIO, SOURCE_RADIO, pathSegments[1], SOURCE_RADIO)
                    } else {
                        if (listener != null)
                            listener.showRadioViaIntent("")
                    }
                } else if (pathSegments.contains(PATH_USER)) {
                    if (listener != null)
                        // A missing or non-numeric second segment is reported as failed.
                        pathSegments.getOrNull(1)?.toIntOrNull()?.let { listener.showOtherProfileViaIntent(it) } ?: listener.onfailed()
                } else {
                    // Here the first segment is tested with String.contains, so "genre-list" also
                    // matches; for example, /genre/42 gives processNotificationViaIntent("genre",
                    // "42", "", "grid").
                    if (pathSegments.size > 1 && pathSegments[0].contains(TYPE_GENRE)) {
                        if (listener != null)
                            listener.processNotificationViaIntent(TYPE_GENRE, pathSegments[1], source, SOURCE_GRID)
                    } else if (pathSegments.size > 1 && pathSegments[0].contains(TYPE_CONTENT)) {
                        if (listener != null)
                            listener.processNotificationViaIntent(TYPE_CONTENT, pathSegments[1], source, SOURCE_TYPES)
                    } else if (pathSegments.size > 1 && pathSegments[0].contains(TYPE_GROUP)) {
                        if (listener != null)
                            listener.processNotificationViaIntent(TYPE_GROUP, pathSegments[1], source, SOURCE_GROUP)
                    } else if (pathSegments.contains(PATH_LATEST_UPDATES)) {
                        if (listener != null)
                            listener.showLatestUpdatesViaIntent()
                    } else if (pathSegments.contains(PATH_REFER)) {
                        if (listener != null)
                            // The "refer" query parameter supplies the referrer; without it the
                            // link is reported as failed.
                            if (referrerId != null) listener.saveReferrerInfo(referrerId) else listener.onfailed()
                    } else if (pathSegments.contains(PATH_INVITE_FRIEND)) {
                        if (listener != null)
                            listener.showInvite()
                    } else {
                        if (listener != null)
                            // Any other path with two or more segments treats the second one as a
                            // channel slug, for example /show/my-channel gives
                            // showChannelViaIntent("my-channel").
                            if (pathSegments.size > 1) listener.showChannelViaIntent(pathSegments[1]) else listener.onfailed()
                    }
                }
            } else {
                // A link without path segments is still used when it carries a refer query, for
                // example ?refer=abc saves "abc".
                if (referrerId != null) {
                    if (listener != null)
                        listener.saveReferrerInfo(referrerId)
                } else {
                    if (listener != null)
                        listener.onfailed()
                }
            }
        }
    }

    /**
     * Passes the URI through unchanged unless its host is one of the two dynamic-link hosts.
     */
    private fun processDynamicLink(uri: Uri, listener: (uri: Uri) -> Unit) {
        if (uri.host != null && (uri.host == fragmentActivity.getString(R.string.firebase_dynamic_link_host)
                    || uri.host == fragmentActivity.getString(R.string.kuku_dynamic_link_host))
        ) {
            var newUri = uri
            if (uri.host == fragmentActivity.getString(R.string.kuku_dynamic_link_host)) {
                newUri = Uri.parse("https://" + fragmentActivity.getString(R.string.firebase_dynamic_link_host) + "/" + uri.lastPathSegment)
            }

            DebugLogger.d(TAG, "uri host - " + newUri.host + ", path - " + newUri.path)

            // Each outcome calls the listener once: with the deep link, or with Uri.EMPTY when the
            // task fails or returns no data.
            FirebaseDynamicLinks.getInstance().getDynamicLink(newUri)
                .addOnCompleteListener { task: Task<PendingDynamicLinkData?> ->
                    if (task.isSuccessful && task.result != null) {
                        val dynamicLinkData = task.result
                        val deepLink: Uri? = dynamicLinkData!!.link

                        // A missing link is passed on as an empty uri, which has no path segments.
                        listener.invoke(deepLink ?: Uri.EMPTY)
                    } else {
                        listener.invoke(Uri.EMPTY)
                    }
                }
        } else {
            listener.invoke(uri)
        }
    }

    /**
     * Receives the routing result of process; onfailed covers malformed links and links with no
     * matching route.
     */
    interface IntentReceiverListener {
        fun showPlaylistEpisodeViaIntent(channelSlug: String, episodeSlug: String)
        fun showPlaylistViaIntent(slug: String)
        fun playEpisodeViaIntent(channelSlug: String, episodeSlug: String)
        fun showOtherProfileViaIntent(userId: Int)
        fun processNotificationViaIntent(type: String, typeValue: String, extraParam: String, source: String)
        fun showChannelViaIntent(channelSlug: String)
        fun showRadioViaIntent(radioSlug: String)
        fun showLatestUpdatesViaIntent()
        fun saveReferrerInfo(referrerId: String)
        fun showInvite()
        fun onfailed()
    }

    /**
     * Path keywords matched by process, plus the type and source labels passed to
     * processNotificationViaIntent.
     */
    companion object {
        const val PLAYLISTS = "playlists"
        const val PATH_EPISODES = "episodes"
        const val PATH_RADIOS = "radios"
        const val TYPE_CONTENT = "content-type"
        const val TYPE_GROUP = "group"
        const val TYPE_GENRE = "genre"
        const val PATH_LATEST_UPDATES = "latest-updates"
        const val PATH_REFER = "refer"
        const val PATH_INVITE_FRIEND = "invite-friend"
        const val TYPE_RADIO = "radio"
        const val SOURCE_TYPES = "types"
        const val SOURCE_GRID = "grid"
        const val SOURCE_GROUP = "group"
        const val SOURCE_RADIO = "radio"
        const val PATH_USER = "user"
    }
}
