/*
 * Lists the string keys, named for remote configuration, under which flags, counts, timings, texts
 * and numbers are looked up, with short headings marking the screen each group belongs to. The
 * object holds no values of its own, and each const val is inlined where it is read. A key's name
 * and its text do not always match, so code and configuration must agree on the text, not the
 * name.
 */
package com.melvelio.aravali.constants

object RemoteConfigKeys {
    //HOME
    const val SHOW_WHATSAPP_PROMPT ="show_whatsapp_prompt"
    const val WHATSAPP_NUMBER ="whatsapp_number"
    const val USER_EXPERIOR ="user_experior"
    const val WHATSAPP_NUDGE_IMAGE ="whatsapp_nudge_image"
    const val WHATSAPP_NUDGE_MESSAGE ="whatsapp_nudge_message"
    const val WHATSAPP_NUDGE_NAME ="whatsapp_nudge_name"
    const val WHATSAPP_NUDGE_PHONE_NO ="whatsapp_nudge_phone_no"
    const val WHATSAPP_NUDGE_SECOND_NO ="whatsapp_nudge_second_no"
    const val PAUSE_NUDGE ="pause_nudge"
    const val INVITE_POPUP_COUNT ="invite_popup_count"
    const val INVITE_NO_OF_DAYS ="invite_no_of_days"
    const val INVITE_DELAYED_TIME ="invite_delayed_time"
    const val SHOW_INVITE_POPUP ="show_invite_popup"
    const val RATING_POPUP_COUNT = "rating_popup_count"
    const val RATING_DELAYED_TIME = "rating_delayed_time"
    const val WHATSAPP_NUDGE_POUPUP_INTERVAL ="whatsapp_nudge_poupup_interval"
    const val RATING_POUPUP_INTERVAL ="rating_poupup_interval"
    const val HOME_BANNER_POSITION ="home_banner_position"
    /**
     * The key text is enable_video_monitoring, not the constant's name.
     */
    const val REMOTE_VIDEO_MONITORING = "enable_video_monitoring"
    const val INVITE_LAYOUT_VISIBILITY = "invite_layout_visibility"


    /**
     * Both the intro and login keys end in _v2 while their names do not; the text, suffix
     * included, is what is looked up.
     */
    const val SHOW_INTRO_SCREEN = "show_intro_screen_v2"
    const val SHOW_LOGIN_SCREEN = "show_login_screen_v2"
    const val SHOW_RATING = "show_rating"
    const val APP_LANGUAGE = "app_language"
    const val SHOW_APP_RATING_POPUP = "show_app_rating_popup"
    const val SIGNUP_MANDATORY = "signup_mandatory"

    const val LANDING_TAB = "landing_tab"

    const val INVITE_REMOTE_LISTENING_TIME = "invite_remote_listening_time"

    const val SHOW_PAYTM_IN_PAYMENT_FORM = "show_paytm_in_payment_form"
    const val GLOBAL_LANG = "global_lang"

    //fullscreeninvitepopup
    const val FULLSCREEN_INVITE_HEADER_EN = "fullscreen_invite_header_en"
    const val FULLSCREEN_INVITE_HEADER_HI = "fullscreen_invite_header_hi"
    const val FULLSCREEN_INVITE_SUBHEAD_EN = "fullscreen_invite_subhead_en"
    const val FULLSCREEN_INVITE_SUBHEAD_HI = "fullscreen_invite_subhead_hi"
    const val FULLSCREEN_INVITE_IMAGE_URL = "fullscreen_invite_image_url"

    const val FOLLOWED_PODCAST_SOURCE = "followed_podcast_source"

    //Audio_Promotion
    const val AUDIO_PROMOTION = "audio_promotion"

    const val SHOW_AUTOSTART_POPUP ="show_autostart_popup"
    const val SHOW_AUTOSTART_POPUP_TIMING ="show_autostart_popup_timing"

    const val HOME_SCREEN_DOWNLOAD = "home_screen_download"

    const val CHANNEL_THUMBNAIL = "channel_thumbnail"

    const val CALL_US_PHONES = "call_us_phones"
    const val FEEDBACK_MEDIUM = "feedback_medium"
    const val SHOW_CALL_INQUIRY = "show_call_inquiry"
    const val INQUIRY_NUMBER = "inquiry_number"

    //EPISODE
    const val EPISODE_WHATSAPP_MESSAGE = "episode_whatsapp_message"
    const val CHANNEL_WHATSAPP_MESSAGE = "channel_whatsapp_message"

    //channel_detail_view
    const val CHANNEL_LIST_LISTENER_VISIBILITY = "channel_list_listener_visibility"
    /**
     * Its value is singular, show_episode_count, though the name is plural.
     */
    const val SHOW_EPISODES_COUNT = "show_episode_count"

    const val EPISODES_PAGINATION_SIZE = "episodes_pagination_size"
    const val CHANNEL_SHARE_IMAGE = "channel_share_image"

    const val SIGNUP_WALL_VISIBLE ="signup_wall_visible"
    const val SHOW_DESCRIPTION ="show_description"
    /**
     * Only the key text is fixed here; the unit the duration is read in is left to the code that
     * reads it.
     */
    const val API_RESPONSE_CACHING_DURATION = "api_response_caching_duration"
}
