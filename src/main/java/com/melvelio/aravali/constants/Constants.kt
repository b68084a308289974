/*
 * Gathers string keys, request codes and notification IDs into one object so that screens,
 * adapters and requests read the same values. Every member is a const val, so the compiler inlines
 * it at each use site, and changing a value means rebuilding every caller. Nested interfaces hold
 * their constants in companion objects, which gives grouped names such as
 * Constants.IEpisodeAction.DOWNLOAD.
 */
package com.melvelio.aravali.constants

object Constants {
    const val IS_SELF = "is_self"
    const val TITLE = "title"
    const val KUKUFM_DATABASE = "kukufm.db"
    const val TYPE = "type"
    /**
     * Declared as Long so it passes unchanged to Long parameters; the bare literal 3600 would
     * otherwise be typed Int.
     */
    const val FIREBASE_REMOTE_CONFIG_CACHE_EXPIRATION: Long = 3600

    /**
     * The eight RC_ codes run from 1000 to 1007 with no repeats, so a result handler can tell
     * which picker or camera flow returned. A new code should avoid these and the update codes
     * 1108 and 1109.
     */
    const val RC_CHANNEL_GALLERY = 1000
    const val RC_CHANNEL_CAMERA = 1001
    const val RC_EPISODE_GALLERY = 1002
    const val RC_EPISODE_CAMERA = 1003
    const val RC_PAYMENT_PANCARD = 1004
    const val RC_PAYMENT_AADHAR = 1005
    const val RC_PAYMENT_CAMERA = 1006
    const val RC_PAYMENT_GALLERY = 1007

    const val CLEAR_ALL = "clear_all"
    const val HOME_DATA_RESPONSE = "home_data_response"
    const val HOME_DATA_ITEM = "home_data_item"
    const val CHANNELS = "channels"
    const val EPISODES = "episodes"
    const val SHOW_ALL_RADIOS = "show_all_radios"
    const val SHOW_ALL_CHANNELS = "show_all_channels"
    const val SHOW_ALL_EPISODES = "show_all_episodes"
    const val SHOW_ALL_USERS = "show_all_users"
    const val SHOW_ALL_PLAYLISTS = "show_all_playlists"
    const val USER = "user"
    const val CHANNEL = "channel"
    const val EPISODE = "episode"
    const val RECOMMENDED_CHANNELS = "recommended_channels"
    /**
     * Unlike most keys here, this value is hyphenated, as are NEW_RELEASE_GROUP,
     * CONTENT_TYPE_TALKS_TIPS and CONTENT_TYPE_ALL. String comparisons are exact, so the spelling
     * must match wherever the value is read or sent.
     */
    const val CONTENT_TYPE = "content-type"
    const val TYPE_HISTORY = "type_history"
    const val TYPE_SUGGESTION = "type_suggestion"
    const val MIXED_ITEMS = "mixed_items"
    const val RESUME_CHANNELS = "resume_channels"
    const val AVATAR = "avatar"
    const val AUDIO = "audio"
    const val DEFAULT_FRAGMENT = "default_fragment"
    const val CHANNEL_ID = "channel_id"
    const val CHANNEL_SLUG = "channel_slug"
    const val CHANNEL_TITLE = "channel_title"
    const val USER_ID = "user_id"
    const val OPEN_LIBRARY_DOWNLOADS = "open_library_downloads"
    const val EPISODE_ID = "episode_id"
    const val EPISODE_TITLE = "episode_title"
    const val EPISODE_SLUG = "episode_slug"
    const val CHANNEL_LIST_TYPE = "channel_list_type"
    const val CREATE_CHANNEL_FLOW = "create_channel_flow"
    const val CREATE_EPISODE_FLOW = "create_episode_flow"
    const val RADIO = "radio"
    const val PLAYLIST_GROUP = "playlist_group"
    const val NEW_RELEASE_GROUP = "new-release-group"
    const val COMMENT_FRAGMENT = "isCommentFragment"

    /**
     * These notification IDs are negative and all differ, so posting one kind again replaces only
     * its own earlier notification. For example, a new download progress update under -1000003
     * leaves a -1000001 success notice in place.
     */
    const val DOWNLOAD_SUCCESS_NOTIFICATION_ID = -1000001
    const val DOWNLOAD_FAILED_NOTIFICATION_ID = -1000002
    const val DOWNLOAD_PROGRESS_NOTIFICATION_ID = -1000003
    const val UPLOAD_PROGRESS_NOTIFICATION_ID = -1000004
    const val UPLOAD_SUCCESS_NOTIFICATION_ID = -1000005
    const val UPLOAD_FAILED_NOTIFICATION_ID = -1000006

    const val INTENT_ITEM_SLUG = "intent_item_slug"
    const val INTENT_ITEM_TYPE = "intent_item_type"

    /**
     * These repeat the values of EPISODE, CHANNEL, USER and RADIO above, so switching between the
     * two sets changes no string that is sent or compared.
     */
    const val API_PATH_QUERY_VALUE_EPISODE = "episode"
    const val API_PATH_QUERY_VALUE_CHANNEL = "channel"
    const val API_PATH_QUERY_VALUE_USER = "user"
    const val API_PATH_QUERY_VALUE_RADIO = "radio"

    const val SOURCE_LANGUAGE = "lang_screen"

    const val INVITE_REFERRALS = "invite_referrals"
    const val INVITE_URL = "invite_url"

    const val FILES_COUNT = "files_count"

    const val GOTO_MAINACTIVITY = "goto_mainactivity"

    const val GENERIC_SHARED_AUDIO = "generic_shared_audio"

    const val IMMEDIATE_UPDATE_REQUESTCODE = 1108
    const val FLEXIBLE_UPDATE_REQUESTCODE = 1109

    const val IS_FROM_MAIN_ACTIVITY = "isFromMainActivity"

    const val GENRE = "genre"
    const val GENRE_SLUG = "genre_slug"

    interface IShowMoreTextView {
        companion object {
            const val CHANNEL_FRAGMENT = "channel_fragment"
            const val PLAYER = "player"
        }
    }

    interface IEpisodeAction {
        companion object {
            const val DOWNLOAD_ALL = "download_all"
            const val DOWNLOAD = "download"
            const val LIKE_UNLIKE = "like_unlike"
        }
    }

    const val LIKE = "like"
    const val UNLIKE = "unlike"
    const val PODCAST_STATS = "podcast_stats"

    interface SubscribeConstantsSource {
        companion object {
            /**
             * Grouping keeps the names from clashing: IShowMoreTextView.CHANNEL_FRAGMENT is
             * "channel_fragment", but this one is "channel_screen", so the qualifier decides which
             * string is used.
             */
            const val CHANNEL_FRAGMENT = "channel_screen"
            const val RECOMMENDED_CHANNEL_LIST = "channel_recommended_channels"
            const val PROFILE_CHANNEL_FRAGMENT = "profile_channels"
            const val CHANNEL_ADAPTER = "channel_adapter"
            const val PLAYER = "player"
        }
    }

    interface LoginSource {
        companion object {
            const val SUBSCRIBE = "subscribe"
            const val FOLLOW_USER = "follow_user"
        }
    }

    const val SOURCE = "source"

    const val SOURCE_SEARCH_SCREEN = "source_search_screen"

    const val SHOW_TOOLBAR = "show_toolbar"

    const val SOURCE_HOME = "home_screen"
    const val SOURCE_CHANNEL_SCREEN = "source_channel_screen"

    const val SUB_TYPE = "sub_type"

    const val CONTENT_TYPE_TALKS_TIPS = "talks-tips"
    const val CONTENT_TYPE_NEWS = "news"
    const val CONTENT_TYPE_ALL = "content-type-all"

    const val RECOMMENDED = "recommended"

    const val GROUP_TYPE = "group"

    // Search Results - Channels
    const val SEARCH_CHANNEL_RESPONSE = "search_channel_response"

    // Search Results - Episodes
    const val SEARCH_EPISODE_RESPONSE = "search_episode_response"

    // Search Results - Playlists
    const val SEARCH_PLAYLIST_RESPONSE = "search_playlist_response"

    // Search Results - Radios
    const val SEARCH_RADIO_RESPONSE = "search_radio_response"

    // Swipe to delete recent search suggestion
    const val SWIPE_DELETE = "swipe_delete"


    interface ProfileListPositionText {
        companion object {
            /**
             * CHANNEL and EPISODE carry the same strings as the top-level Constants.CHANNEL and
             * Constants.EPISODE.
             */
            const val CHANNEL = "channel"
            const val EPISODE = "episode"
            const val FEED = "feed"
        }
    }

    const val PLAYLIST = "playlist"
    const val FEEDBACK_MEDIUM_WHATSAPP = "whatsapp"
    const val FEEDBACK_MEDIUM_GMAIL = "gmail"

}
