/*
 * Holds only compile-time string and number constants for playback: action names, extra keys,
 * audio type suffixes, and two nested groups of source labels, ActionSource and PlayingSource.
 * Nothing here has state or behaviour, and each const val is inlined into the code that reads it,
 * so a changed value takes effect only where callers are recompiled. Values are matched as plain
 * text, so each value is distinct from every other in the top level and within each nested object.
 */
package com.melvelio.aravali.constants

object PlayerConstants {
    /**
     * The ACTION_ values share the action_ prefix, except ACTION_NEW_CHANNEL_TO_PLAY below, whose
     * value starts with new_; compare against the constant, not the prefix.
     */
    const val ACTION_PLAY = "action_play"
    const val ACTION_PAUSE = "action_pause"
    const val ACTION_REWIND = "action_rewind"
    const val ACTION_SOURCE = "action_source"
    const val ACTION_FORWARD = "action_forward"
    const val ACTION_PLAYING_SPEED = "action_playing_speed"
    const val ACTION_NEW_POSITION_TO_PLAY = "action_new_position_to_play"
    const val ACTION_NEXT = "action_next"
    const val ACTION_PREVIOUS = "action_previous"
    const val ACTION_PREVIOUS_CHANNEL = "action_previous_channel"
    const val ACTION_STOP = "action_stop"
    const val ACTION_WAIT_FOR_COMMENT = "action_wait_for_comment"
    const val ACTION_RELEASE_WAIT_FOR_COMMENT = "action_release_wait_for_comment"
    const val ACTION_HIDE_PLAYER = "action_hide_player"
    const val ACTION_START_UPDATE_SECOND_SEEK = "action_start_update_second_seek"
    const val ACTION_STOP_UPDATE_SECOND_SEEK = "action_stop_update_second_seek"
    /**
     * From here the values read as keys rather than actions, but they share one object with the
     * actions, so a new key must not reuse any text already used above.
     */
    const val POSITION_TO_PLAY = "position_to_play"
    const val CHANNEL_KEY = "channel_key"
    const val OPEN_PLAYER = "open_player"
    const val ACTION_NEW_CHANNEL_TO_PLAY = "new_channel_to_play"
    const val TOTAL_DURATION = "total_duration"
    /**
     * An Int, not a Long, so code that needs a Long must widen it.
     */
    const val MILLI_SEC_10 = 10000
    const val PLAYING_SOURCE = "playing_source"
    const val AUDIO_TYPE = "audio_type"

    const val MY_MEDIA_ROOT_ID = "kuku_fm"
    const val EPISODE_ID = "episode_id"

    /**
     * Both values begin with a dot, so a test such as endsWith on a path or URL matches only when
     * the dot is present.
     */
    const val AUDIO_TYPE_HLS = ".hls"
    const val AUDIO_TYPE_M3U8 = ".m3u8"

    const val ACTION_REVERSE = "action_reverse"
    const val UPDATE_DOWNLOADED = "update_downloaded"

    const val OFFLINE_EPISODE_DELETED = "offline_episode_deleted"

    const val LOAD_MORE_EPISODES = "load_more_episodes"
    /**
     * Labels for where a playback command came from; PLAYLIST has the value play_list, with an
     * underscore the name lacks.
     */
    object ActionSource {
        const val NOTIFICATION = "notification"
        const val PLAYER = "player"
        const val BOTTOM_PLAYER = "bottom_player"
        const val AUTO = "auto"
        const val DOWNLOADS = "downloads"
        const val PLAYLIST = "play_list"
        const val PLAYER_RECOMMENDED = "player_recommended"
        const val CHANNEL_EPISODES = "channel_episodes"
        const val MEDIA_DEVICE = "media_device"
        const val AUDIO_PICKER = "audio_picker"
        const val PLAYER_QUEUE = "player_queue"
        const val CHANNEL_RESUME = "channel_resume"
        const val CHANNEL_PLAY_ALL = "channel_play_all"
        const val LIBRARY_DOWNLOADS = "library_downloads"
        const val HOME_PLAYLIST = "home_playlist"
        const val HOME_RADIO = "home_radio"
        const val RADIO_DETAIL = "radio_detail"
        const val PROMOTION = "promotion"
        const val OTHER_APP = "other_app"
        const val PROFILE_EPISODE = "profile_episode"
        const val PROFILE_FEED_EPISODE = "profile_feed_episode"
        const val HEADPHONE_UNPLUGGED = "headphone_unplugged"
        const val EPISODE_INFO = "episode_info"
    }

    /**
     * Labels for which screen or flow started playback, kept apart from ActionSource; no value
     * appears in both sets, so a label alone shows which set it came from.
     */
    object PlayingSource {
        const val CHANNEL_FRAGMENT_CONTINUE = "channel_fragment_continue"
        const val CHANNEL_FRAGMENT_PLAY_ALL = "channel_fragment_play_all"
        const val CHANNEL_FRAGMENT_EPISODE_ADAPTER = "channel_channel_episode_adapter"
        const val PLAYLIST_FRAGMENT_PLAY_ALL = "playlist_fragment_play_all"
        const val HOME_FRAGMENT_PLAYLIST = "home_fragment_playlist"
        const val HOME_FRAGMENT_RADIO = "home_fragment_radio"
        const val DOWNLOAD_FRAGMENT_EPISODE_ADAPTER = "download_fragment_episode_adapter"
        const val LIBRARY_FRAGMENT_EPISODE_ADAPTER = "library_fragment_episode_adapter"
        const val PLAYER_FRAGMENT_EPISODE_ADAPTER = "player_fragment_episode_adapter"
        const val PLAYLIST_FRAGMENT_EPISODE_ADAPTER = "playlist_fragment_episode_adapter"
        const val PLAYER_FRAGMENT_RECOMMENDED = "player_fragment_recommended"
        const val MUSIC_PLAYER_NEXT = "music_player_next"
        const val AUTO_RECOMMENDED = "auto_recommended"
        const val RADIO_DETAIL_FRAGMENT = "radio_detail_fragment"
        const val PROFILE_EPISODE_FRAGMENT_ADAPTER = "profile_episode_fragment_adapter"
        const val PROFILE_FEED_FRAGMENT_ADAPTER = "profile_feed_fragment_adapter"
        const val EPISODE_INFO_FRAGMENT = "episode_info_fragment"
        const val DEEP_LINK = "deep_link"
    }
}
