/*
 * Sends app analytics events to both the Facebook app events logger and Firebase Analytics.
 * Callers get a fresh EventBuilder from setEventName, add properties into its Bundle and call
 * send, which goes through the synchronized sendEvent. sendEvent stamps the user id, login status
 * and app language on the bundle before logging to both SDKs. The player-screen helpers read the
 * playing episode and channel from MusicLibrary and append promotion, radio or episode fields
 * depending on what is playing; they send nothing when either is null. Both loggers are created
 * when the object is first accessed, and again if either is later found null.
 */
package com.melvelio.aravali.managers

import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import kotlin.math.min

object EventsManager {

    /**
     * Shared by every sender; written only inside the synchronized init, and volatile so a thread
     * reading them outside the lock sees the assigned instances.
     */
    @Volatile private var mAppEventsLogger: AppEventsLogger? = null
    @Volatile private var mFirebaseAnalytics: FirebaseAnalytics? = null

    init {
        init()
    }

    /**
     * Builds both loggers from the application instance and enables Firebase collection and
     * Facebook automatic event logging; the object lock serializes it with sendEvent.
     */
    @Synchronized private fun init() {
        val context = KukuFMApplication.getInstance()
        mAppEventsLogger = AppEventsLogger.newLogger(context)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        mFirebaseAnalytics!!.setAnalyticsCollectionEnabled(true)
        FacebookSdk.setAutoLogAppEventsEnabled(true)
    }

    /**
     * A new builder per call keeps properties from leaking between events; a null name becomes an
     * empty string.
     */
    fun setEventName(eventName: String?): EventBuilder {
        val eventBuilder = EventBuilder()
        eventBuilder.setEventName(eventName ?: "")
        return eventBuilder
    }

    /**
     * Entry point for callers that build their own bundle; the value is fixed at 1.0, the same as
     * the builder's default.
     */
    fun sendEvent(eventName: String, eventBundle: Bundle) {
        sendEvent(eventName, 1.0, eventBundle)
    }

    /**
     * The passed bundle is mutated in place, so the caller's Bundle keeps the added keys. Keys
     * added before the Facebook call reach both SDKs. extend_session is added afterwards and so
     * reaches Firebase only: for "minute_media_played", Facebook gets the bundle without it and
     * Firebase gets extend_session=1.
     */
    @Synchronized private fun sendEvent(eventName: String, value: Double, eventBundle: Bundle) {
        if (mAppEventsLogger == null || mFirebaseAnalytics == null) {
            init()
        }
        val firebaseAuth = FirebaseAuth.getInstance()
        val firebaseUser = firebaseAuth.currentUser
        // user_id is added only when a Firebase user is signed in, and the Firebase user id is
        // refreshed on every such event.
        firebaseUser?.let {
            eventBundle.putString("user_id", firebaseUser.uid)
            mFirebaseAnalytics?.setUserId(firebaseUser.uid)
        }
        eventBundle.putString("is_logged_in", FirebaseAuthUserManager.isUserLoggedIn().toString())
        eventBundle.putInt("app_language_id", SharedPreferenceManager.getAppLanguageEnum().id)
        mAppEventsLogger?.logEvent(eventName, value, eventBundle)
        val events = listOf("minute_media_played", "seconds_media_played")
        if (events.contains(eventName)) {
            eventBundle.putInt("extend_session", 1)
        }
        mFirebaseAnalytics?.logEvent(eventName, eventBundle)
    }

    /**
     * When the playing episode is a promotion, playback names are remapped, e.g.
     * "episode_play_paused" is sent as "promotion_play_paused"; names outside the map pass
     * unchanged. With nothing playing, no event is sent.
     */
    fun sendCommonPlayerScreenEvents(eventName: String) {
        val current = MusicLibrary.getPlayingEpisode()
        current?.run {
            // A null isPromotion counts as not a promotion.
            if (this.isPromotion != null && this.isPromotion!!) {
                sendCommonPlayerScreenEvents(setEventName(getPromotionEventName(eventName)))
            } else {
                sendCommonPlayerScreenEvents(setEventName(eventName))
            }
        }
    }

    /**
     * These fields are added before the shared player fields; a null btnText is stored as an empty
     * string by addProperty.
     */
    fun sendCommonPlayerScreenPromotionEvents(
        eventName: String,
        seekPosition: Int,
        totalDuration: Int,
        btnText: String?
    ) {
        sendCommonPlayerScreenEvents(
            setEventName(eventName)
                .addProperty("seek_position", seekPosition)
                .addProperty("total_duration", totalDuration)
                .addProperty("button_text", btnText)
        )
    }

    /**
     * Three shapes of event come out of this. A promotion gets promotion and channel fields plus
     * the promotion shown count. A radio channel reports the playing item under radio_channel keys
     * with no channel fields. Anything else gets episode and channel fields. Both non-promotion
     * shapes also carry error_value -1 and the play state as a "true"/"false" string.
     */
    fun sendCommonPlayerScreenEvents(eventBuilder: EventBuilder) {
        val current = MusicLibrary.getPlayingEpisode()
        val currentChannel = MusicLibrary.getPlayingChannel()
        if (current != null && currentChannel != null) {
            if (current.isPromotion != null && current.isPromotion!!) {
                // Promotion properties are added to the builder before the event is sent
                eventBuilder.addProperty("promotion_id", current.id)
                    .addProperty("promotion_slug", current.slug)
                    .addProperty("promotion_title", current.title)
                    .addProperty("promotion_uri", current.uri)
                    .addProperty("channel_slug", currentChannel.slug)
                    .addProperty("channel_id", currentChannel.id)
                    .addProperty("channel_title", currentChannel.title)
                    .addProperty("appearance", MusicLibrary.promotionShownCount())
                    .send()
            } else {
                eventBuilder.addProperty("error_value", -1)
                    .addProperty("episode_play_status", MusicPlayer.isPlaying().toString())
                // The radio check uses the channel's type, not the episode's.
                if (currentChannel.type == ChannelListType.RADIO) {
                    eventBuilder.addProperty("radio_channel_id", current.id)
                        .addProperty("radio_channel_slug", current.slug)
                        .addProperty("radio_channel_title", current.title)
                        .send()
                } else {
                    eventBuilder.addProperty("episode_slug", current.slug)
                        .addProperty("episode_id", current.id)
                        .addProperty("episode_title", current.title)
                        .addProperty("channel_slug", currentChannel.slug)
                        .addProperty("channel_id", currentChannel.id)
                        .addProperty("channel_title", currentChannel.title)
                        .send()
                }
            }
        }
    }

    fun sendPlayerScreenReportIssueEvent(issues: String) {
        val eventBuilder = setEventName("player_options_report_submit_clicked")
        eventBuilder.addProperty("issues", issues)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    fun sendSubscribeEvent(eventName: String, subscribersCount: Int) {
        val eventBuilder = setEventName(eventName)
        eventBuilder.addProperty("subscriber_count", subscribersCount)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    fun sendShowMoreEvent(eventName: String) {
        sendCommonPlayerScreenEvents(setEventName(eventName))
    }

    fun sendPlayerLikeEvent(eventName: String, likeStatus: String) {
        val eventBuilder = setEventName(eventName)
        eventBuilder.addProperty("like_status", likeStatus)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    /**
     * Nothing is sent unless an episode is playing; the common path then reads the playing episode
     * again to add its own episode fields.
     */
    fun sendRecommendedEpisodeClicked(recommendationIndex: Int) {
        val eventBuilder = setEventName("player_reco_clicked")
        MusicLibrary.getPlayingEpisode()?.apply {
            eventBuilder.addProperty("last_episode_id", this.id)
            eventBuilder.addProperty("last_episode_slug", this.slug)
            eventBuilder.addProperty("recommendation_index", recommendationIndex)
            sendCommonPlayerScreenEvents(eventBuilder)
        }
    }

    fun sendCommentEvent(comment: String) {
        val eventBuilder = setEventName("player_comment_submitted")
        eventBuilder.addProperty("comment_text", comment)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    fun sendCommentLikeEvent(likeStatus: String, commentId: Int, comment: String) {
        val eventBuilder = setEventName("player_comment_like_clicked")
        eventBuilder.addProperty("like_status", likeStatus)
        eventBuilder.addProperty("comment_text", comment)
        eventBuilder.addProperty("comment_id", commentId)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    /**
     * Like the other comment helpers, this only fills the builder; the common player path adds the
     * playback context and sends it.
     */
    fun sendCommentReplyEvent(eventName: String, comment: String, commentId: Int, replyCount: Int) {
        val eventBuilder = setEventName(eventName)
        eventBuilder.addProperty("comment_text", comment)
        eventBuilder.addProperty("reply_count", replyCount)
        eventBuilder.addProperty("comment_id", commentId)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    fun sendCommentReplySendEvent(comment: String, commentId: Int, replyText: String) {
        val eventBuilder = setEventName("replies_reply_submitted")
        eventBuilder.addProperty("comment_text", comment)
        eventBuilder.addProperty("reply_text", replyText)
        eventBuilder.addProperty("comment_id", commentId)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    fun sendCommentReplyLikeEvent(eventName: String, replyId: Int, replyText: String, commentId: Int, comment: String, likeStatus: String) {
        val eventBuilder = setEventName(eventName)
        eventBuilder.addProperty("comment_id", commentId)
        eventBuilder.addProperty("comment_text", comment)
        eventBuilder.addProperty("reply_text", replyText)
        eventBuilder.addProperty("reply_id", replyId)
        eventBuilder.addProperty("like_status", likeStatus)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    fun sendCommentReplyClickEvent(eventName: String, replyId: Int, replyText: String, commentId: Int, comment: String) {
        val eventBuilder = setEventName(eventName)
        eventBuilder.addProperty("comment_id", commentId)
        eventBuilder.addProperty("comment_text", comment)
        eventBuilder.addProperty("reply_text", replyText)
        eventBuilder.addProperty("reply_id", replyId)
        sendCommonPlayerScreenEvents(eventBuilder)
    }

    /**
     * Only these five playback names have promotion equivalents.
     */
    private fun getPromotionEventName(eventName: String): String {
        return when (eventName) {
            "episode_play_started" -> "promotion_play_started"
            "episode_play_resumed" -> "promotion_play_resumed"
            "episode_play_paused" -> "promotion_play_paused"
            "episode_play_next" -> "promotion_play_next"
            "episode_play_prev" -> "promotion_play_prev"
            else -> eventName
        }
    }

    /**
     * Mutable accumulator for one event. sendEvent writes its common keys into this same bundle,
     * so calling send again resends them along with everything added so far.
     */
    class EventBuilder {
        private var eventName: String = ""
        /**
         * Passed only to the Facebook logger as the value to sum; Firebase receives no value.
         */
        private var extraValue = 1.0
        private val mBundle = Bundle()

        /**
         * Returns Unit, unlike the other setters, so it cannot be chained.
         */
        fun setEventName(eventName: String) {
            this.eventName = eventName
        }

        fun setExtraValue(value: Double): EventBuilder {
            this.extraValue = value
            return this
        }

        /**
         * Strings are cut to 100 characters, so a 150-character comment keeps its first 100. A
         * null value stores an empty string. Values of any type other than String, Int, Boolean,
         * Long or Float, such as Double, are not stored at all.
         */
        fun addProperty(key: String, value: Any?): EventBuilder {
            if (value != null) {
                if (value is String) {
                    var temp = value.toString()
                    temp = temp.substring(0, min(temp.length, 100))
                    mBundle.putString(key, temp)
                } else if (value is Int) {
                    mBundle.putInt(key, value)
                } else if (value is Boolean) {
                    mBundle.putBoolean(key, value)
                } else if (value is Long) {
                    mBundle.putLong(key, value)
                } else if (value is Float) {
                    mBundle.putFloat(key, value)
                }
            } else {
                mBundle.putString(key, "")
            }
            return this
        }

        /**
         * Stores the bundle nested under one key, unlike addBundle.
         */
        fun addProperty(key: String, bundle: Bundle): EventBuilder {
            mBundle.putBundle(key, bundle)
            return this
        }

        /**
         * Copies every entry to the top level, overwriting any existing keys of the same name.
         */
        fun addBundle(bundle: Bundle): EventBuilder {
            mBundle.putAll(bundle)
            return this
        }

        fun send() {
            sendEvent(eventName, extraValue, mBundle)
        }
    }

    val TAG: String = EventsManager::class.java.simpleName
}
