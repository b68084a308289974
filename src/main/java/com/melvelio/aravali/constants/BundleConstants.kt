/*
 * Defines one Kotlin object that holds only compile-time string constants, giving the rest of the
 * program a single shared spelling for each key it stores or reads by name. There are no methods,
 * no state and no order of calls; a writer and a reader stay in step only by both using the same
 * constant instead of a typed literal. Most values are the lower snake_case form of the constant's
 * name, but a few are not, so check the value before assuming what it is.
 */
package com.melvelio.aravali.constants

/**
 * Every member is a const val, so the compiler copies each string into the code that uses it.
 * Editing a value therefore changes behaviour only once those callers are rebuilt. Two constants
 * act as the same key whenever their strings are equal, whatever their names.
 */
object BundleConstants {
    const val APP_SHARE = "app_share"
    const val ID = "id"
    const val TITLE = "title"
    const val SLUG = "slug"
    const val URI = "uri"
    const val PATH = "path"
    const val CANCEL = "cancel"
    const val OK = "ok"
    /**
     * APP_BACKGROUND and IS_APP_BG further down hold different strings, "app_background" and
     * "is_app_bg", so a value stored under one is not found under the other.
     */
    const val APP_BACKGROUND = "app_background"
    const val APP_LANGUAGE = "app_language"
    const val APP_LANGUAGE_ID = "app_language_id"
    const val NEW_TAB = "new_tab"
    const val TYPE_ID = "type_id"
    const val IS_PLAYLIST = "is_playlist"
    const val NOTIFICATION_BUNDLE = "notification_bundle"
    const val FIRST_LANGUAGE = "first_language"
    const val NEW_UPDATE_COUNT = "new_update_count"
    const val PACKAGE_TYPE = "package_type"
    /**
     * The seek keys here and below (EPISODE_SEEK_POSITION, RESUME_SEEK_POSITION, SEEK_POSITION,
     * SEEK_POSITION_NEW, SEEK_POSITION_OLD) are six distinct strings; using the wrong one gives a
     * lookup that finds nothing rather than a compile error.
     */
    const val INITIAL_SEEK_POSITION = "initial_seek_position"
    const val EPISODE_SEEK_POSITION = "episode_seek_position"
    const val IS_CURRENTLY_PLAYING = "is_currently_playing"
    const val EPISODE = "episode"
    const val PLAYING_SPEED = "playing_speed"
    const val IS_SCREEN_ON = "is_screen_on"
    const val DEVICE_LOCKED = "device_locked"
    const val FEEDBACK = "feedback"
    const val LAST_EPISODE_SLUG = "last_episode_slug"
    const val CURRENT_EPISODE_SLUG = "current_episode_slug"
    const val ERROR_VALUE = "error_value"
    const val ERROR_TYPE = "error_type"
    const val DOWNLOADS_STATUS = "downloads_status"
    const val DOWNLOADS_COUNT = "downloads_count"
    /**
     * Its value is "message", the same string as MESSAGE further down, so these two names are one
     * key: storing under both in the same container keeps only the later value, and reading either
     * returns whatever was written last.
     */
    const val DOWNLOADS_MESSAGE = "message"
    /**
     * The value drops the DOWNLOAD part of the name and is just "process_duration", so searching
     * for "download_process_duration" will not find it.
     */
    const val DOWNLOAD_PROCESS_DURATION = "process_duration"
    const val CHANNEL = "channel"
    const val CHANNEL_TITLE = "channel_title"
    /**
     * ERROR_MESSAGE ("error_message") and ERROR_MSG ("error_msg") below are separate keys despite
     * the similar names; both sides of an exchange must agree on which one they use.
     */
    const val ERROR_MESSAGE = "error_message"
    const val OLD_TAB = "old_tab"
    const val NEW_RATING = "new_rating"
    const val PREVIOUS_RATING = "previous_rating"
    const val RATING = "rating"
    const val ERROR_MSG = "error_msg"
    const val SUB_TYPE = "sub_type"
    const val SUB_TYPE_SLUG = "sub_type_slug"
    const val TYPE_VIEWED = "type_viewed"
    const val GENRE_VIEWED = "genre_viewed"
    const val CATEGORY_CLICKED = "category_clicked"
    const val VISIBLE_SECTIONS_SLUGS = "visible_sections_slugs"
    const val NO_OF_PLAYLISTS = "no_of_playlists"
    const val NO_OF_EPISODES = "no_of_episodes"
    const val N_NEW_EPISODE = "n_new_episode"
    const val NO_OF_CHANNELS = "no_of_channels"
    const val CHANNEL_INDEX = "channel_index"
    const val RADIO_INDEX = "radio_index"
    const val RADIO_CHANNEL_ID = "radio_channel_id"
    const val RADIO_CHANNEL_SLUG = "radio_channel_slug"
    const val RADIO_CHANNEL_TITLE = "radio_channel_title"
    const val PREVIOUS_TAB = "previous_tab"
    const val PERCENTAGE_VIEWED = "percentage_viewed"
    const val LAST_SECTION_INDEX = "last_section_index"
    const val IS_SUBSCRIBED_VISIBLE = "is_subscribed_visible"
    const val IS_DOWNLOAD_VISIBLE = "is_download_visible"
    const val IS_FIRST_TIME = "is_first_time"
    const val RECOMMENDATION_INDEX = "recommendation_index"
    const val CHANNEL_COUNT = "channel_count"
    const val CHANNEL_COUNT_PAGE1 = "channel_count_page1"
    const val ITEM_COUNT = "item_count"
    const val PUBLISHER_NAME = "publisher_name"
    const val NOTIFICATION_URI = "notification_uri"
    const val BANNER_ID = "banner_id"
    const val BANNER_URI = "banner_uri"
    const val RIBBON_TEXT = "ribbon_text"
    const val NOTIFICATION_ID = "notification_id"
    const val LOADING_TIME = "loading_time"
    const val RESPONSE_DURATION = "response_duration"
    const val ISSUES = "issues"
    const val RECORD_DURATION = "record_duration"
    const val RECORDING_STATUS = "recording_status"
    const val IS_CREATOR = "is_creator"
    const val SIMILAR_CHANNEL_ID = "similar_channel_id"
    const val SIMILAR_CHANNEL_TITLE = "similar_channel_title"
    const val SIMILAR_CHANNEL_SLUG = "similar_channel_slug"
    const val SIMILAR_CHANNEL_INDEX = "similar_channel_index"
    const val CHANNEL_LANGUAGE = "channel_language"
    const val IS_FIRST_PLAY = "is_first_play"
    const val EXTEND_SESSION = "extend_session"
    const val DYNAMIC_LINK = "dynamic_link"
    const val CONTENT_TYPE = "content_type"
    const val CONTENT_TYPE_RESPONSE = "content_type_response"
    const val BUTTON_URI = "button_uri"
    const val BUTTON_TEXT = "button_text"
    const val DESCRIPTION = "description"
    const val CURRENT_LANGUAGE = "current_language"
    const val CHANGED_LANGUAGE = "changed_language"
    const val ACTION = "action"
    const val RESUME_SEEK_POSITION = "resume_seek_position"
    const val TOTAL_DURATION = "total_duration"
    const val SHOW_COMMENT = "show_comment"
    const val FAILURE = "failure"
    const val SUCCESS = "success"
    const val EPISODE_SLUG = "episode_slug"
    const val SEEK_POSITION_NEW = "seek_position_new"
    const val SEEK_POSITION_OLD = "seek_position_old"
    const val IS_LOGGED_IN = "is_logged_in"
    const val PHONE = "phone"
    const val HAS_FACEBOOK = "has_facebook"
    const val HAS_WHATSAPP = "has_whatsapp"
    /**
     * Shares its string with DOWNLOADS_MESSAGE, so see the note there before giving either a new
     * value; changing only one of them splits what is now a single key into two.
     */
    const val MESSAGE = "message"
    const val PROFILE_ID = "profile_id"
    const val INVITE_MEDIUM = "invite_medium"
    const val INVITED_BY_ID = "invited_by_id"
    const val REFERRER = "referrer"
    const val GENRE_ID = "genre_id"
    const val GENRE_TITLE = "genre_title"
    const val GENRE_SLUG = "genre_slug"
    const val GROUP_SLUG = "group_slug"
    const val LIKE_STATUS = "like_status"
    const val PLAYLIST_ID = "playlist_id"
    const val PLAYLIST_NAME = "playlist_name"
    const val PLAYLIST_TITLE = "playlist_title"
    const val PLAYLIST_SLUG = "playlist_slug"
    const val PLAYLIST_COUNT = "playlist_count"
    const val NO_OF_RADIOS = "no_of_radios"
    const val LISTEN_COUNT = "listen_count"
    const val IS_NEW_EPISODE = "is_new_episode"
    const val IS_APP_BG = "is_app_bg"
    const val UPDATED_ON = "updated_on"
    /**
     * DELIVERY_MEDIUM holds "delivery_medium", while DELIVERY_MEDIUM_FCM and
     * DELIVERY_MEDIUM_BACKEND further down are separate keys with longer strings of their own, not
     * values derived from this one.
     */
    const val DELIVERY_MEDIUM = "delivery_medium"
    const val PROMOTION_ID = "promotion_id"
    const val PROMOTION_TITLE = "promotion_title"
    const val PROMOTION_SLUG = "promotion_slug"
    const val PROMOTION_URI = "promotion_uri"
    const val CHANNEL_TYPE = "channel_type"
    const val CHANNEL_ID = "channel_id"
    const val CHANNEL_SLUG = "channel_slug"
    const val VIDEO_URL = "video_url"
    const val EPISODE_PLAY_STATUS = "episode_play_status"
    const val TAGS = "tags"
    const val CHANNEL_GENRE = "channel_genre"
    const val EPISODE_TITLE = "episode_title"
    const val EPISODE_ID = "episode_id"
    const val EPISODE_PROGRESS = "episode_progress"
    const val IS_DOWNLOADED = "is_downloaded"
    const val CHANNEL_PRIMARY_GENRE = "channel_primary_genre"
    const val CHANNEL_SECONDARY_GENRE = "channel_secondary_genre"
    const val CONTENT_LANGUAGE = "content_language"
    const val MEDIA_SIZE = "media_size"
    const val SOURCE = "source"
    const val SEEK_POSITION = "seek_position"
    const val LAST_EPISODE_ID = "last_episode_id"
    const val ACTIVITY_DATE = "activity_date"
    const val REPLY_COUNT = "reply_count"
    const val REPLY_ID = "reply_id"
    const val REPLY_TEXT = "reply_text"
    const val COMMENT_COUNT = "comment_count"
    const val COMMENT_ID = "comment_id"
    const val COMMENT_INDEX = "comment_index"
    const val COMMENT_TEXT = "comment_text"
    const val TYPE_TITLE = "type_title"
    const val TYPE_SLUG = "type_slug"
    const val SCREEN_NAME = "screen_name"
    const val SCREEN_TITLE = "screen_title"
    const val SECTION_TITLE = "section_title"
    const val SECTION_SUBTITLE = "section_subtitle"
    const val SECTION_TYPE = "section_type"
    /**
     * INDEX is the plain "index" string; the section, episode, comment, channel, radio and other
     * index keys each carry their own prefix and never match it.
     */
    const val INDEX = "index"
    const val SECTION_INDEX = "section_index"
    const val SEARCH_KEYWORD = "search_keyword"
    const val CURRENT_EPISODE_ID = "current_episode_id"
    const val CURRENT_EPISODE_INDEX = "current_episode_index"
    const val SCREEN_TITLE_SLUG = "screen_title_slug"
    const val SECTION_TITLE_SLUG = "section_title_slug"
    const val EPISODE_INDEX = "episode_index"
    const val FB_APPLINK_PROCESSED_URI = "fb_applink_processed_uri"
    const val STATUS = "status"

    /**
     * MEDIUM ("medium") and INVITE_MEDIUM ("invite_medium") are distinct keys, so a value written
     * under one is invisible under the other.
     */
    const val MEDIUM = "medium"
    const val DELIVERY_MEDIUM_FCM = "delivery_medium_fcm"
    const val DELIVERY_MEDIUM_BACKEND = "delivery_medium_backend"
    const val FOLLOW_USER_ID = "follow_user_id"
    const val SEARCH_QUERY = "search_query"

    // Follow/Unfollow
    const val CLICKED_PROFILE_NAME = "clicked_profile_name"
    /**
     * The profile keys in this group differ only by the role word (clicked, follower, following,
     * followed, viewing) and an id or name ending, so each role has its own pair and a value
     * written for one role is never read back under another.
     */
    const val CLICKED_PROFILE_ID = "clicked_profile_id"
    const val CLICKED_PROFILE_INDEX = "clicked_profile_index"
    const val FOLLOWER_PROFILE_ID = "follower_profile_id"
    const val FOLLOWER_PROFILE_NAME = "follower_profile_name"
    const val FOLLOWING_PROFILE_ID = "following_profile_id"
    const val FOLLOWING_PROFILE_NAME = "following_profile_name"
    const val FOLLOWED_PROFILE_ID = "followed_profile_id"
    const val FOLLOWED_PROFILE_NAME = "followed_profile_name"
    const val VIEWING_PROFILE_ID = "viewing_profile_id"
    const val VIEWING_PROFILE_NAME = "viewing_profile_name"
    const val FOLLOWING_COUNT = "following_count"
    const val FOLLOWER_COUNT = "follower_count"
    const val SUBSCRIBED_COUNT = "subscribed_count"
    const val SUBSCRIBER_COUNT = "subscriber_count"
    const val SUBSCRIPTION_COUNT = "subscription_count"
    const val SELECTED_OPTION = "selected_option"

    /**
     * The string is "appearance", without the NTH part of the name, so the constant's name and the
     * key it produces differ.
     */
    const val NTH_APPEARANCE = "appearance"

    /**
     * EPISODE_COUNT ("episode_count") is a different key from NO_OF_EPISODES ("no_of_episodes")
     * and N_NEW_EPISODE ("n_new_episode"); a reader must use the same one the writer used.
     */
    const val EPISODE_COUNT = "episode_count"
}
