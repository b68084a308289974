/*
 * Lists event kinds as plain constants with no attached values. The companion lookup turns a
 * string back into a constant by comparing it with each constant's declared name.
 */
package com.melvelio.aravali.enums

enum class RxEventType {
    SUBSCRIBE,
    EPISODE_DOWNLOAD,
    EPISODE_DOWNLOAD_ALL,
    EXPLORE,
    RADIO,
    PROFILE,
    LIBRARY,
    OPEN_DOWNLOADS_FRAGMENT,
    LOGIN_HOME_ADD_EPISODE,
    COMMENT,
    LIKE,
    EPISODE_COMMENT_LIKE,
    COMMENT_LIKE,
    APP_LANGUAGE_CHANGE,
    NIGHT_MODE_CHANGE,
    CONTENT_LANGUAGE_CHANGE,
    LOGOUT,
    EDIT_PROFILE,
    SETTING_LOGIN,
    LOGGED_IN,
    REPLY,
    FOLLOW,
    UPDATE_SEEK_POSITION,
    SUBSCRIBE_UNSUBSCRIBE,
    SAVE_REMOVE_PLAYLIST,
    SAVE_PLAYLIST,
    COMPLETED_PROFILE,
    FINISH_MAIN_ACTIVITY,
    CHANNEL_ADDED,
    CHANNEL_EDIT,
    CHANNEL_DELETE,
    EPISODE_ADDED,
    EPISODE_EDIT,
    EPISODE_DELETE,
    DOWNLOADED_EPISODE_DELETED,
    NAVIGATE_TO_CHANNEL,
    UPDATE_CONTINUE_LISTENING_CHANNEL,
    SHARED_AUDIO_UPLOAD_LOGIN,
    PROFILE_AUDIO_UPLOAD_CLICKED,
    START_RATING_POPUP_TIMER,
    START_INVITE_POPUP_TIMER,
    FINISH_INITIATE_NEW_EPISODE_ACTIVITY,
    QUEUE_CHANGED,
    PROMOTION_CLICKED,
    SLEEP_TIMER,
    PLAYING_SPEED,
    HIDE_SHARE_FROM_THUMBNAIL,
    CHANNEL_EPISODES_REORDER,
    RECYCLER_VIEW_SCROLL,
    CLOSE_PLAYER,
    SHOW_FULLSCREEN_INVITE,
    DISMISS_FULLSCREEN_INVITE,
    EPISODE_LIKE_UNLIKE,
    EPISODE_INFO_LIKE_UNLIKE,
    ACCOUNT_UPLOAD_CLICKED,
    ACCOUNT_PROFILE_CLICKED,
    HIDE_BOTTOM_PLAYER,
    CLAP,
    SIGNUP_WALL_VISIBLE,
    CHANNEL_VERIFICATION_DONE,
    PAYMENT_VERIFICATION_DONE;

    companion object {
        /**
         * Compares ignoring case, so "logout" and "Logout" both return LOGOUT. Unlike the other
         * lookups in these enums, an unmatched string returns null instead of a default, so
         * callers must handle null.
         */
        fun get(name: String): RxEventType? {
            for (type in values()) {
                // Because matching uses the declared name, renaming a constant changes which
                // strings resolve to it.
                if (type.name.equals(name, true)) return type
            }
            return null
        }
    }
}
