/*
 * Persists app state as key/value entries through the KukuSharedPreferences object, using getter
 * and setter pairs keyed by the constants below. Scalars are stored directly, while objects and
 * lists are turned into JSON with Gson on write and parsed back on read. An empty string marks
 * "nothing stored", so readers answer with null or a new empty list. The channel helpers read the
 * whole list, change it in memory and write it all back through setMyChannels. clear() wipes the
 * store after first saving a set of language, popup, referrer and night-mode values, then writes
 * those values back.
 */
package com.melvelio.aravali.managers.sharedpreference

import android.text.TextUtils

import com.google.gson.Gson
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.appConfig.AWSConfig
import com.melvelio.aravali.model.feedback.FeedBackReason
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.utils.CommonUtil

import java.util.Timer

object SharedPreferenceManager {
    /**
     * Every read and write in this object, and in PlayingChannelTimerTask, goes through this one
     * reference.
     */
    val mKukuSharedPreferences: KukuSharedPreferences = KukuSharedPreferences
    /**
     * These strings are the stored names, so changing a value here strands data already saved
     * under the old string; LAST_RATING_POPUP_SHOWN and LAST_INVITE_POPUP_SHOWN keep their
     * "_dismiss" names for that reason.
     */
    private const val LANGUAGES_RESPONSE = "languages_response"
    private const val USER = "user"
    private const val AUTH_SKIPPED = "auth_skipped"
    private const val MY_CHANNELS = "my_channels"
    private const val TEMP_CHANNEL = "temp_channel"
    private const val APP_LANGAUGE = "app_language"
    private const val APP_LANGAUGE_POPUP_SHOWED = "app_langauge_popup_showed"
    private const val CREATOR_POLICY = "creator_policy"
    private const val SUGGESTED_CHANNEL_SCREEN_VIEWED = "suggested_channel_screen_viewed"
    private const val LANGUAGE_SELECTED = "language_selected"
    private const val LANGUAGE_CARD_SHOWN = "language_card_shown"
    private const val ACTIVE_CHANNEL = "active_channel"
    private const val LANGUAGE_SCREEN_SEEN = "language_screen_seen"
    /**
     * PlayingChannelTimerTask writes the literal "last_playing_channel" instead of this constant,
     * so the two strings must stay equal.
     */
    private const val LAST_PLAYING_CHANNEL = "last_playing_channel"
    private const val SORTED_EPISODES_CHANNELS_SLUG = "sorted_episodes_channels_slug"
    private const val SLEEP_TIMER_FUTURE_MILLISECONDS = "sleep_timer_future_milliseconds"
    private const val SLEEP_TIMER_SLUG = "sleep_timer_slug"
    private const val LAST_APP_UPDATE_SHOWN = "last_app_update_shown"
    private const val LAST_PLAYING_POSITION = "last_playing_position"
    private const val FEEDBACK_REASONS = "feedback_reasons"
    private const val FIREBASE_AUTH_TOKEN = "firebase_auth_token"
    private const val FB_LINK_PROCESSED = "fb_link_processed"
    private const val AWS_CONFIG = "aws_config"
    private const val RATING_POPUP_COUNT = "rating_popup_count"
    private const val LAST_RATING_POPUP_SHOWN = "last_rating_popup_dismiss"
    private const val INVITE_POPUP_COUNT = "invite_popup_count"
    private const val LAST_INVITE_POPUP_SHOWN = "last_invite_popup_dismiss"
    private const val REFERRER_ID_SENT = "referrer_id"
    private const val NUMBER_OF_TIMES_PROMPT_SHOWED = "number_of_times_prompt_showed"
    private const val FCM_REGISTERED_USER = "fcm_registered_user"
    private const val PAUSE_BEFORE_ONE_MIN_CASE_COUNTER = "pause_before_one_min_case_counter"
    private const val LAST_USED_SHARE_APP = "last_used_share_app"
    private const val PAUSE_AFTER_ONE_MIN_CASE_COUNTER = "pause_after_one_min_case_counter"
    private const val NO_OF_TIMES_APP_OPENED = "no_of_times_app_opened"
    private const val NUMBER_OF_TIME_INVITE_SHOWED = "number_of_time_invite_showed"
    private const val USER_CHANGED_LANGUAGE = "user_changed_language"
    private const val LAST_DATE_INVITE_SCREEN_SHOWN = "last_date_invite_screen_shown"
    private const val FULL_SCREEN_INVITE_SHOWN = "full_screen_invite_shown"
    private const val POLICY_LINK = "policy_link"
    private const val NOTIFICATION_SETTINGS_SUBTEXT = "notification_settings_subtext"
    private const val NIGHT_MODE = "night_mode"

    fun storeFirebaseAuthToken(firebaseAuthToken: String) {
        mKukuSharedPreferences.setString(FIREBASE_AUTH_TOKEN, firebaseAuthToken)
    }

    fun getFirebaseAuthToken(): String {
        // The elvis turns a null from getString into NullPointerException, so callers always
        // receive a non-null String.
        return mKukuSharedPreferences.getString(FIREBASE_AUTH_TOKEN, "")
            ?: throw NullPointerException()
    }

    fun isFCMRegisteredOnserver(userId: String?): Boolean {
        // The flag is kept per user by appending the id to the key, e.g. userId "42" reads
        // "fcm_registered_user42"; a null or empty id returns false without reading the store.
        return if (userId != null && !TextUtils.isEmpty(userId)) mKukuSharedPreferences.getBoolean(
            FCM_REGISTERED_USER + userId, false)
        else false
    }

    fun setFCMRegisteredOnserver(userId: String) {
        mKukuSharedPreferences.setBoolean(FCM_REGISTERED_USER + userId, true)
    }

    fun getLastUsedShareApp(): String? {
        return mKukuSharedPreferences.getString(LAST_USED_SHARE_APP, "")
    }

    fun setLastUsedShareApp(packageType: String) {
        mKukuSharedPreferences.setString(LAST_USED_SHARE_APP, packageType)
    }

    fun getAppLanguage(): String? {
        // "hi" is returned as the language code when no language has been saved.
        return mKukuSharedPreferences.getString(APP_LANGAUGE, "hi")
    }

    fun getAppLanguageEnum(): LanguageEnum {
        // Uses the same "hi" default as getAppLanguage, and a null read throws before
        // LanguageEnum.getLanguageByCode is called.
        return LanguageEnum.getLanguageByCode(mKukuSharedPreferences.getString(APP_LANGAUGE,
            "hi") ?: throw NullPointerException())
    }

    fun setAppLanguage(language: String) {
        mKukuSharedPreferences.setString(APP_LANGAUGE, language)
    }

    fun setPolicyLink(link: String) {
        mKukuSharedPreferences.setString(POLICY_LINK, link)
    }

    fun getPolicyLink(): String {
        return mKukuSharedPreferences.getString(POLICY_LINK, "")
            ?: throw NullPointerException()
    }

    fun setCreatorPolicy() {
        mKukuSharedPreferences.setBoolean(CREATOR_POLICY, true)
    }

    fun setTempChannel(raw: String) {
        mKukuSharedPreferences.setString(TEMP_CHANNEL, raw)
    }

    fun getTempChannel(): Channel? {
        val tempChannel: String? = mKukuSharedPreferences.getString(TEMP_CHANNEL, "")
        // The raw text stored by setTempChannel is parsed only when CommonUtil.textIsEmpty does
        // not report it empty; otherwise null is returned.
        return if (!CommonUtil.textIsEmpty(tempChannel))
            Gson().fromJson(tempChannel, TempChannelTypeToken().type)
        else null
    }

    fun getCreatorPolicy(): Boolean {
        return mKukuSharedPreferences.getBoolean(CREATOR_POLICY, false)
    }

    fun storeLanguages(response: LanguagesResponse) {
        mKukuSharedPreferences.setString(LANGUAGES_RESPONSE,
            Gson().toJson(response))
    }

    fun getLanguages(): LanguagesResponse? {
        // getString is called twice, once for the emptiness check and once for parsing, so both
        // calls read the same key.
        return if (!CommonUtil.textIsEmpty(mKukuSharedPreferences.getString(LANGUAGES_RESPONSE,
                ""))) {
            Gson().fromJson(mKukuSharedPreferences.getString(LANGUAGES_RESPONSE,
                ""),
                LanguagesResponse::class.java)
        } else null
    }

    fun setNumberOfTimesPromptShowed(numberOfTimesPromptShowed: Int) {
        mKukuSharedPreferences
            .setInt(NUMBER_OF_TIMES_PROMPT_SHOWED, numberOfTimesPromptShowed)
    }

    fun getNumberOfTimesPromptShowed(): Int {
        // The -1 default separates "never stored" from a stored count of 0.
        return mKukuSharedPreferences.getInt(NUMBER_OF_TIMES_PROMPT_SHOWED, -1)
    }

    fun setUser(user: User) {
        mKukuSharedPreferences.setString(USER,
            Gson().toJson(user))
    }

    fun getUser(): User? {
        // A null read throws, while empty text gives a null user instead of a Gson parse.
        val user = mKukuSharedPreferences.getString(USER, "") ?: throw NullPointerException()
        return if (!CommonUtil.textIsEmpty(user)) Gson().fromJson(user, User::class.java) else null
    }

    fun setMyChannels(channels: ArrayList<Channel>) {
        mKukuSharedPreferences.setString(MY_CHANNELS,
            if (channels.size == 0) "" else Gson().toJson(channels))
    }

    fun setSuggestedChannelScreenViewed() {
        mKukuSharedPreferences.setBoolean(SUGGESTED_CHANNEL_SCREEN_VIEWED, true)
    }

    fun isSuggestedChannelScreenViewed(): Boolean {
        return mKukuSharedPreferences.getBoolean(SUGGESTED_CHANNEL_SCREEN_VIEWED, false)
    }

    fun setAuthSkipped(skipped: Boolean) {
        mKukuSharedPreferences.setBoolean(AUTH_SKIPPED, skipped)
    }

    fun isAuthSkipped(): Boolean {
        return mKukuSharedPreferences.getBoolean(AUTH_SKIPPED, false)
    }

    fun setActiveChannel(channelId: Int) {
        mKukuSharedPreferences.setInt(ACTIVE_CHANNEL, channelId)
    }

    /**
     * futureTimeMillis defaults to 0, the same default getSleepTimerInMillis passes to getLong, so
     * a call with only a slug overwrites any stored time with 0.
     */
    fun setSleepTimerSlug(sleepTimerSlug: String, futureTimeMillis: Long = 0) {
        mKukuSharedPreferences.setString(SLEEP_TIMER_SLUG, sleepTimerSlug)
        mKukuSharedPreferences.setLong(SLEEP_TIMER_FUTURE_MILLISECONDS, futureTimeMillis)
    }

    fun getSleepTimerSlug(): String {
        return mKukuSharedPreferences.getString(SLEEP_TIMER_SLUG, "")
            ?: throw NullPointerException()
    }

    fun getSleepTimerInMillis(): Long {
        return mKukuSharedPreferences.getLong(SLEEP_TIMER_FUTURE_MILLISECONDS, 0)
    }

    /**
     * Picks a channel from the stored list. A channelId of 0 or more is matched directly; a
     * negative channelId is matched against the id saved by setActiveChannel, or -1 if none was
     * saved. When nothing matches, the first stored channel is returned, and null only when the
     * list is empty. Example: ids [3, 7] with saved active 7 gives channel 7 for channelId -1, and
     * channel 3 for channelId 5.
     */
    fun getActiveChannel(channelId: Int): Channel? {
        var activeChannel: Channel? = null
        val activeChannelId = mKukuSharedPreferences.getInt(ACTIVE_CHANNEL, -1)
        val myChannels = getMyChannels()
        for (channel in myChannels) {
            // A non-negative channelId is looked up directly, otherwise the stored active channel is used
            if (channelId > -1) {
                if (channel.id != null && channelId == channel.id) {
                    activeChannel = channel
                    break
                }
            } else if (channel.id != null && channel.id == activeChannelId) {
                activeChannel = channel
                break
            }
        }
        if (activeChannel == null && myChannels.size > 0) activeChannel = myChannels[0]
        return activeChannel
    }

    fun isAnyOfTheChannelVerified(): Boolean {
        val myChannels = getMyChannels()
        for (channel in myChannels) {
            // A channel whose verified is null throws NullPointerException rather than counting as
            // unverified; the loop returns at the first verified channel.
            if (channel.verified ?: throw NullPointerException()) {
                return true
            }
        }
        return false
    }

    fun getMyChannels(): ArrayList<Channel> {
        var channels: ArrayList<Channel> = arrayListOf()
        val myChannels = mKukuSharedPreferences.getString(MY_CHANNELS, "")
        if (!CommonUtil.textIsEmpty(myChannels)) {
            // The type token is needed because a raw ArrayList class would make Gson build generic
            // maps instead of Channel objects.
            channels = Gson().fromJson(myChannels,
                MyChannelsTypeToken().type)
        }
        return channels
    }

    /**
     * Replaces the first stored channel with the same id, or appends the channel when none
     * matches; either way the whole list is written back. Ids are compared with ==, so two null
     * ids count as a match.
     */
    fun addOrUpdateMyChannel(updatedChannel: Channel) {
        val channels = getMyChannels()
        val channelsSize = channels.size
        for (i in 0 until channelsSize) {
            val channel = channels[i]
            if (channel.id == updatedChannel.id) {
                channels[i] = updatedChannel
                setMyChannels(channels)
                return
            }
        }
        channels.add(updatedChannel)
        setMyChannels(channels)
    }

    fun deleteMyChannel(deletedChannel: Channel) {
        val channels = getMyChannels()
        // The range is fixed at the starting size, so going on after removeAt would index past the
        // shortened list; the break stops at the first match.
        for (i in 0 until channels.size) {
            val channel = channels[i]
            if (channel.id == deletedChannel.id) {
                channels.removeAt(i)
                setMyChannels(channels)
                break
            }
        }
    }

    /**
     * Reads the kept values, wipes the store with clearPrefs, then writes them back; every read
     * must stay before clearPrefs or it would return defaults. Some values are not restored as
     * read. The suggested-channel flag always comes back true and auth-skipped always false. The
     * referrer flag is written only when it was true, because setReferrerIdSent can only store
     * true. Keys not read here, such as the user, channels and tokens, are not written back.
     */
    fun clear() {
        // Values that are restored after the preferences are wiped
        val appLanguage = getAppLanguage()
        // A null from any of these Boolean? getters throws before anything is wiped.
        val popupShowed = getLanguagePopupShowed() ?: throw NullPointerException()
        val screenSeen = isLanguageScreenSeen() ?: throw NullPointerException()
        val languageCardShown = isLanguageCardShown() ?: throw NullPointerException()
        val languageSelected = isLanguageSelected() ?: throw NullPointerException()
        val ratingPopupCount = getRatingPopupCount()
        val lastRatingPopupShown = getLastRatingPopupShown()
        val invitePopupCount = getInvitePopupCount()
        val lastInvitePopupShown = getLastInvitePopupShown()
        val isReferrerIdSent = isReferrerIdSent()
        val fbLinkProcessed = isFbLinkProcessed()
        val userChangedLanguage = isUserChangedLanguage()
        val nightMode = isNightMode()
        mKukuSharedPreferences.clearPrefs()
        setAppLanguage(appLanguage ?: throw NullPointerException())
        isLanguagePopupShown(popupShowed)
        setLanguageScreenSeen(screenSeen)
        setLanguageSelected(languageSelected)
        setLanguageCardShown(languageCardShown)
        setSuggestedChannelScreenViewed()
        setRatingPopupCount(ratingPopupCount)
        setLastRatingPopupShown(lastRatingPopupShown ?: throw NullPointerException())
        setInvitePopupCount(invitePopupCount)
        setLastInvitePopupShown(lastInvitePopupShown ?: throw NullPointerException())
        setfbLinkProcessed(fbLinkProcessed)
        setUserChangedLanguage(userChangedLanguage)
        setAuthSkipped(false)
        // Written directly because toggleNightMode, the only night-mode setter, flips the value
        // instead of setting it.
        mKukuSharedPreferences.setBoolean(NIGHT_MODE, nightMode)
        if (isReferrerIdSent)
            setReferrerIdSent()
    }

    /**
     * Writes the flag that getLanguagePopupShowed reads; clear() uses it to restore that value.
     */
    fun isLanguagePopupShown(isLanguagePopupShown: Boolean) {
        mKukuSharedPreferences.setBoolean(APP_LANGAUGE_POPUP_SHOWED, isLanguagePopupShown)
    }

    fun getLanguagePopupShowed(): Boolean? {
        // Defaults to true, as isLanguageCardShown does, while isLanguageSelected and
        // isLanguageScreenSeen default to false.
        return mKukuSharedPreferences.getBoolean(APP_LANGAUGE_POPUP_SHOWED, true)
    }

    fun setLanguageSelected(isLanguageSelected: Boolean) {
        mKukuSharedPreferences.setBoolean(LANGUAGE_SELECTED, isLanguageSelected)
    }

    fun isLanguageSelected(): Boolean? {
        return mKukuSharedPreferences.getBoolean(LANGUAGE_SELECTED, false)
    }

    fun setLanguageCardShown(isLanguageCardShown: Boolean) {
        mKukuSharedPreferences.setBoolean(LANGUAGE_CARD_SHOWN, isLanguageCardShown)
    }

    fun isLanguageCardShown(): Boolean? {
        return mKukuSharedPreferences.getBoolean(LANGUAGE_CARD_SHOWN, true)
    }

    fun setLanguageScreenSeen(languageScreenSeen: Boolean) {
        mKukuSharedPreferences.setBoolean(LANGUAGE_SCREEN_SEEN, languageScreenSeen)
    }

    fun isLanguageScreenSeen(): Boolean? {
        return mKukuSharedPreferences.getBoolean(LANGUAGE_SCREEN_SEEN, false)
    }

    fun storePlayingPosition(position: Int) {
        mKukuSharedPreferences.setInt(LAST_PLAYING_POSITION, position)
    }

    fun getPlayingPosition(): Int {
        return mKukuSharedPreferences.getInt(LAST_PLAYING_POSITION, 0)
    }

    fun storePlayingChannel(channel: Channel?) {
        try {
            if (channel != null) {
                val jsonPlayingChannel = Gson().toJson(channel)
                mKukuSharedPreferences.setString(LAST_PLAYING_CHANNEL, jsonPlayingChannel)
            } else {
                // Storing "" for a null channel makes getLastPlayingChannel return null.
                mKukuSharedPreferences.setString(LAST_PLAYING_CHANNEL, "")
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Retry the write once after a short delay
            val timer = Timer()
            try {
                // The task gets this Timer so it can cancel it after its own write; an exception
                // while scheduling is dropped, and then no retry happens.
                timer.schedule(PlayingChannelTimerTask(channel, timer), 500)
            } catch (e: Exception) {
            }
        }
    }

    fun removePlayingChannel() {
        // Removing the key and storing "" both lead getLastPlayingChannel to return null.
        mKukuSharedPreferences.removeKey(LAST_PLAYING_CHANNEL)
    }

    fun getLastPlayingChannel(): Channel? {
        var channel: Channel? = null
        // The null default lets a missing key and an empty string both fall through to null
        // without calling Gson.
        val json = mKukuSharedPreferences.getString(LAST_PLAYING_CHANNEL, null)
        if (json != null && json.isNotEmpty()) {
            channel = Gson().fromJson(json, Channel::class.java)
        }
        return channel
    }

    /**
     * Toggles slug in the stored JSON list: it removes slug and returns false if present,
     * otherwise appends it and returns true. Example: stored ["a","b"] with slug "a" stores ["b"]
     * and returns false. With slug "c" it stores ["a","b","c"] and returns true. With nothing
     * stored it stores ["c"] and returns true.
     */
    fun setChannelsSlugInChannelsSorted(slug: String): Boolean {
        var isAdded = true
        var channelsList: MutableList<String> = ArrayList()
        val gson = Gson()
        val previousChannelsList = mKukuSharedPreferences.getString(SORTED_EPISODES_CHANNELS_SLUG, null)
        if (previousChannelsList != null) {
            // Parsing into the raw ArrayList class works because JSON strings come back as String
            // elements, which contains and remove compare against slug.
            val savedChannelsList = gson.fromJson(previousChannelsList, channelsList.javaClass)
            if (savedChannelsList != null && savedChannelsList.isNotEmpty()) {
                if (savedChannelsList.contains(slug)) {
                    savedChannelsList.remove(slug)
                    isAdded = false
                } else {
                    savedChannelsList.add(slug)
                }
            } else {
                // A stored empty list "[]" reaches this branch and gets slug appended; a parse
                // result of null throws NullPointerException.
                savedChannelsList?.add(slug) ?: throw NullPointerException()
            }
            channelsList = savedChannelsList
        } else {
            channelsList.add(slug)
        }
        val json = gson.toJson(channelsList)
        mKukuSharedPreferences.setString(SORTED_EPISODES_CHANNELS_SLUG, json)
        return isAdded
    }

    /**
     * Read-only counterpart of setChannelsSlugInChannelsSorted: it returns false when nothing is
     * stored or the stored list is empty.
     */
    fun isChannelsSlugInChannelsSorted(slug: String): Boolean {
        val channelsList: MutableList<String> = ArrayList()
        val gson = Gson()
        val previousChannelsList = mKukuSharedPreferences.getString(SORTED_EPISODES_CHANNELS_SLUG, null)
        if (previousChannelsList != null) {
            val savedChannelsList = gson.fromJson(previousChannelsList, channelsList.javaClass)
            if (savedChannelsList != null && savedChannelsList.isNotEmpty()) {
                return savedChannelsList.contains(slug)
            }
        }
        return false
    }

    fun getLastUpdateAppShown(): String {
        return mKukuSharedPreferences.getString(LAST_APP_UPDATE_SHOWN, "") ?: throw NullPointerException()
    }

    fun setLastUpdateAppShowed(date: String) {
        mKukuSharedPreferences.setString(LAST_APP_UPDATE_SHOWN, date)
    }

    fun setFeedbackReasons(feedbackReasons: ArrayList<FeedBackReason>) {
        val json = Gson().toJson(feedbackReasons)
        mKukuSharedPreferences.setString(FEEDBACK_REASONS, json)
    }

    fun getFeedbackReasons(): ArrayList<FeedBackReason> {
        var feedbackReasons: ArrayList<FeedBackReason> = arrayListOf()
        val previousFeedbackReasons = mKukuSharedPreferences.getString(FEEDBACK_REASONS, "")
        if (!CommonUtil.textIsEmpty(previousFeedbackReasons)) {
            // Reads the key a second time for parsing, and uses FeedbackReasonsTypeToken so the
            // elements come back as FeedBackReason objects.
            feedbackReasons = Gson().fromJson(mKukuSharedPreferences.getString(FEEDBACK_REASONS, ""),
                FeedbackReasonsTypeToken().type)
        }
        return feedbackReasons
    }

    fun setfbLinkProcessed(isFbLinkProcessed: Boolean) {
        mKukuSharedPreferences.setBoolean(FB_LINK_PROCESSED, isFbLinkProcessed)
    }

    fun isFbLinkProcessed(): Boolean {
        return mKukuSharedPreferences.getBoolean(FB_LINK_PROCESSED, false)
    }

    fun getAWSConfig(): AWSConfig? {
        var awsConfig: AWSConfig? = null
        val prevAWSConfig = mKukuSharedPreferences.getString(AWS_CONFIG, "")
        if (!CommonUtil.textIsEmpty(prevAWSConfig)) {
            awsConfig = Gson().fromJson(prevAWSConfig, AWSConfig::class.java)
        }
        return awsConfig
    }

    fun setAWSConfig(awsConfig: AWSConfig) {
        mKukuSharedPreferences.setString(AWS_CONFIG, Gson().toJson(awsConfig))
    }

    /**
     * Popup counters default to 0; clear() carries both this count and the invite count across a
     * wipe.
     */
    fun getRatingPopupCount() = mKukuSharedPreferences.getInt(RATING_POPUP_COUNT, 0)
    fun setRatingPopupCount(count: Int) =
        mKukuSharedPreferences.setInt(RATING_POPUP_COUNT, count)

    fun getLastRatingPopupShown() =
        mKukuSharedPreferences.getString(LAST_RATING_POPUP_SHOWN, "")

    fun setLastRatingPopupShown(date: String) {
        mKukuSharedPreferences.setString(LAST_RATING_POPUP_SHOWN, date)
    }

    fun getInvitePopupCount() = mKukuSharedPreferences.getInt(INVITE_POPUP_COUNT, 0)
    fun setInvitePopupCount(count: Int) =
        mKukuSharedPreferences.setInt(INVITE_POPUP_COUNT, count)

    fun getLastInvitePopupShown() =
        mKukuSharedPreferences.getString(LAST_INVITE_POPUP_SHOWN, "")

    fun setLastInvitePopupShown(date: String) {
        mKukuSharedPreferences.setString(LAST_INVITE_POPUP_SHOWN, date)
    }

    fun isReferrerIdSent() = mKukuSharedPreferences.getBoolean(REFERRER_ID_SENT, false)
    fun setReferrerIdSent() = mKukuSharedPreferences.setBoolean(REFERRER_ID_SENT, true)

    fun getNoOfTimesAppOpened() = mKukuSharedPreferences.getInt(NO_OF_TIMES_APP_OPENED, 0)
    /**
     * Read-then-write: a stored 3 becomes 4, and the first call with nothing stored writes 1.
     */
    fun incrementNoOfTimesAppOpened() = mKukuSharedPreferences.setInt(NO_OF_TIMES_APP_OPENED, getNoOfTimesAppOpened() + 1)

    fun setUserChangedLanguage(isChanged: Boolean) =
        mKukuSharedPreferences.setBoolean(USER_CHANGED_LANGUAGE, isChanged)

    fun isUserChangedLanguage() =
        mKukuSharedPreferences.getBoolean(USER_CHANGED_LANGUAGE, false)

    /**
     * Same read-then-write increment as incrementNoOfTimesAppOpened, starting from a default of 0.
     */
    fun increasePauseBeforeOneMinCounter() =
        mKukuSharedPreferences.setInt(PAUSE_BEFORE_ONE_MIN_CASE_COUNTER,
            getPauseBeforeOneMinCounter() + 1)

    fun getPauseBeforeOneMinCounter() =
        mKukuSharedPreferences.getInt(PAUSE_BEFORE_ONE_MIN_CASE_COUNTER, 0)

    fun increasePauseAfterOneMinCounter() =
        mKukuSharedPreferences.setInt(PAUSE_AFTER_ONE_MIN_CASE_COUNTER,
            getPauseAfterOneMinCounter() + 1)

    fun getPauseAfterOneMinCounter() =
        mKukuSharedPreferences.getInt(PAUSE_AFTER_ONE_MIN_CASE_COUNTER, 0)

    fun getLastDateInviteScreenShown(): String {
        return mKukuSharedPreferences.getString(LAST_DATE_INVITE_SCREEN_SHOWN,
            "") ?: throw NullPointerException()
    }

    fun setLastDateInviteScreenShowed(date: String) {
        mKukuSharedPreferences.setString(LAST_DATE_INVITE_SCREEN_SHOWN, date)
    }

    fun setFullScreenInviteShowed(isShown: Boolean) {
        mKukuSharedPreferences.setBoolean(FULL_SCREEN_INVITE_SHOWN, isShown)
    }

    fun isFullScreenInviteShown(): Boolean {
        return mKukuSharedPreferences.getBoolean(FULL_SCREEN_INVITE_SHOWN, false)
    }

    fun setNumberOfTimesInviteShowed(number: Int) {
        mKukuSharedPreferences.setInt(NUMBER_OF_TIME_INVITE_SHOWED, number)
    }

    fun getNumberOfTimesInviteShowed(): Int {
        return mKukuSharedPreferences.getInt(NUMBER_OF_TIME_INVITE_SHOWED, 0)
    }

    fun setNotificationSubtext(text: String) {
        mKukuSharedPreferences.setString(NOTIFICATION_SETTINGS_SUBTEXT, text)
    }

    fun getNotificationSubtext(): String {
        return mKukuSharedPreferences.getString(NOTIFICATION_SETTINGS_SUBTEXT, "") ?: throw NullPointerException()
    }

    fun toggleNightMode() {
        // With nothing stored isNightMode gives false, so the first toggle stores true.
        mKukuSharedPreferences.setBoolean(NIGHT_MODE, !isNightMode())
    }

    fun isNightMode(): Boolean {
        return mKukuSharedPreferences.getBoolean(NIGHT_MODE, false)
    }
}
