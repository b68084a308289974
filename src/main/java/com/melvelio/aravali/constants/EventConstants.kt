/*
 * Holds a flat set of compile-time String constants whose values are lower-case,
 * underscore-separated identifiers. Most values are built from a screen or widget prefix, then an
 * element, then an action word such as viewed, clicked, dismissed, changed or status. The object
 * has no methods and no mutable state, so nothing here depends on call order or initialization;
 * callers only read the constants. Because each one is a const val, the Kotlin compiler copies the
 * string into every call site. Code compiled against an older value therefore keeps that value
 * until it is rebuilt, and editing a value changes the string every user passes on.
 */
package com.melvelio.aravali.constants

/**
 * Const val members of an object compile to static final fields, so Java callers read them as
 * EventConstants.NAME without going through the object instance. For nearly every constant the
 * value is the name in lower case; for example LOGIN_SCREEN_DISMISSED gives
 * "login_screen_dismissed". Keep that when adding entries, because call sites show only the Kotlin
 * name and a mismatch would not be visible there.
 */
object EventConstants {

    // OnBoarding Screen
    const val ONBOARDING_SUBSCRIBE_SCREEN_VIEWED = "onboarding_subscribe_screen_viewed"
    /**
     * Continue and skip are separate values, so the two choices can be told apart by string alone.
     * The selected/removed pair names opposite actions on a channel, and the language
     * clicked/changed pair keeps a click on the language control apart from an actual change.
     */
    const val ONBOARDING_SUBSCRIBE_CONTINUE_CLICKED = "onboarding_subscribe_continue_clicked"
    const val ONBOARDING_SUBSCRIBE_SKIP_CLICKED = "onboarding_subscribe_skip_clicked"
    const val ONBOARDING_SUBSCRIBE_CHANNEL_SELECTED = "onboarding_subscribe_channel_selected"
    const val ONBOARDING_SUBSCRIBE_CHANNEL_REMOVED = "onboarding_subscribe_channel_removed"
    const val ONBOARDING_SUBSCRIBE_LANGUAGE_CLICKED = "onboarding_subscribe_language_clicked"
    const val ONBOARDING_SUBSCRIBE_LANGUAGE_CHANGED = "onboarding_subscribe_language_changed"

    /**
     * This is the only splash identifier. It ends in the same "_screen_viewed" suffix as
     * LOGIN_SCREEN_VIEWED, HOME_SCREEN_VIEWED and many others, so matching on that suffix picks it
     * up too.
     */
    const val SPLASH_SCREEN_VIEWED = "splash_screen_viewed"

    /**
     * BOTTOM_PLAYER_CLICKED, BOTTOM_PLAYER_DISMISSED two lines down and BOTTOM_PLAYER_SWIPED_UP
     * near the end of the object all share the "bottom_player_" prefix. Position in the file plays
     * no part; only the prefix ties them together.
     */
    const val BOTTOM_PLAYER_CLICKED = "bottom_player_clicked"
    /**
     * Four mic-click values exist: "home_search_bar_mic_clicked",
     * "explore_search_bar_mic_clicked", "search_bar_mic_clicked" and
     * "library_search_bar_mic_clicked". Only the prefix tells which search bar was meant, and the
     * unprefixed one names no screen at all.
     */
    const val HOME_SEARCH_BAR_CLICKED = "home_search_bar_clicked"
    const val HOME_SEARCH_BAR_MIC_CLICKED = "home_search_bar_mic_clicked"

    const val BOTTOM_PLAYER_DISMISSED = "bottom_player_dismissed"


    /**
     * Phone, Facebook and Google each get their own clicked value. LOGIN_STATUS, declared further
     * down, is a single identifier with a status suffix rather than a succeeded/failed pair.
     */
    const val LOGIN_SCREEN_VIEWED = "login_screen_viewed"
    const val LOGIN_SCREEN_PHONE_FIELD_CLICKED = "login_screen_phone_field_clicked"
    const val LOGIN_SCREEN_LOGIN_CLICKED = "login_screen_login_clicked"
    const val LOGIN_SCREEN_FACEBOOK_CLICKED = "login_screen_facebook_clicked"
    const val LOGIN_SCREEN_GOOGLE_CLICKED = "login_screen_google_clicked"
    const val LOGIN_SCREEN_DISMISSED = "login_screen_dismissed"

    /**
     * INSTALL_REFERRER, FB_APPLINK_PROCESSED and INVITE_APP_LINK_PROCESSED name no screen and end
     * in no viewed or clicked suffix. Matching on the usual screen_element_action shape misses
     * them.
     */
    const val INSTALL_REFERRER = "install_referrer"

    /**
     * The three first-language values keep the popup being viewed, a user selection and an
     * automatic setting apart. FIRST_LANGUAGE_SELECT ends in the bare verb "select" rather than
     * "selected", so a match on "_selected" does not include it.
     */
    const val FIRST_LANGUAGE_POPUP_VIEWED = "first_language_popup_viewed"

    const val FIRST_LANGUAGE_SELECT = "first_language_select"

    const val FIRST_LANGUAGE_AUTO_SET = "first_language_auto_set"

    const val FB_APPLINK_PROCESSED = "fb_applink_processed"

    const val INVITE_APP_LINK_PROCESSED = "invite_app_link_processed"

    /**
     * SHOWN and CLICKED, which is declared further down, are bare action words with no prefix. The
     * strings "shown" and "clicked" on their own therefore name no screen or element.
     */
    const val SHOWN = "shown"

    /**
     * "home_section_*" and "home_radio_section_*" values differ only by the "radio_" segment. A
     * prefix match on "home_section" does not catch "home_radio_section_more_clicked", while a
     * match on "home_" catches both.
     */
    const val HOME_SCREEN_VIEWED = "home_screen_viewed"
    const val HOME_RADIO_SECTION_VIEWED = "home_radio_section_viewed"
    const val HOME_RADIO_SECTION_MORE_CLICKED = "home_radio_section_more_clicked"
    const val HOME_RADIO_SECTION_CHANNEL_CLICKED = "home_radio_section_channel_clicked"
    const val HOME_SECTION_MORE_CLICKED = "home_section_more_clicked"
    const val HOME_SECTION_CHANNEL_CLICKED = "home_section_channel_clicked"
    const val HOME_BANNER_CHANNEL_CLICKED = "home_banner_channel_clicked"
    const val HOME_RECOMMENDED_VIEWED = "home_recommended_viewed"
    const val HOME_CONTINUE_LISTENING_VIEWED = "home_continue_listening_viewed"
    const val HOME_LANGUAGE_SECTION_VIEWED = "home_language_section_viewed"
    const val HOME_LANGUAGE_SECTION_CLICKED = "home_language_section_clicked"
    /**
     * HOME_FIFTH_SECTION_VIEWED and HOME_LAST_PAGE_VIEWED name positions in the home list rather
     * than content. The type screen repeats the idea as TYPE_SCREEN_FIFTH_SECTION_VIEWED and
     * TYPE_SCREEN_LAST_SECTION_VIEWED, where the second word is "section", not "page".
     */
    const val HOME_FIFTH_SECTION_VIEWED = "home_fifth_section_viewed"
    const val HOME_LAST_PAGE_VIEWED = "home_last_page_viewed"
    /**
     * The back-to-top viewed/clicked pair recurs with the prefixes "home_", "channel_",
     * "channel_list_screen_" and "playlist_channel_". Each screen therefore produces its own pair
     * of strings.
     */
    const val HOME_BACK_TO_TOP_VIEWED = "home_back_to_top_viewed"
    const val HOME_BACK_TO_TOP_CLICKED = "home_back_to_top_clicked"
    /**
     * Title and episode clicks on a home playlist row. TYPE_SCREEN_PLAYLIST_TITLE_CLICKED and
     * TYPE_SCREEN_PLAYLIST_EPISODE_CLICKED repeat the same pair under a "type_screen_" prefix.
     */
    const val HOME_PLAYLIST_TITLE_CLICKED = "home_playlist_title_clicked"
    const val HOME_PLAYLIST_EPISODE_CLICKED = "home_playlist_episode_clicked"
    /**
     * These two add a "playlist_" segment to HOME_SECTION_CHANNEL_CLICKED and
     * HOME_BANNER_CHANNEL_CLICKED. That keeps a playlist click distinct from an ordinary channel
     * click in the same spot.
     */
    const val HOME_SECTION_PLAYLIST_CHANNEL_CLICKED = "home_section_playlist_channel_clicked"
    const val HOME_BANNER_PLAYLIST_CHANNEL_CLICKED = "home_banner_playlist_channel_clicked"

    /**
     * The box values use the singular for a click and the plural for a swipe. EXPLORE_BOX_CLICKED,
     * declared later, is a separate value with an "explore_" prefix.
     */
    const val TOP_BAR_BOX_CLICKED = "top_bar_box_clicked"
    const val TOP_BAR_BOXES_SWIPED = "top_bar_boxes_swiped"

    /**
     * Three search-button values exist: this one, CHANNEL_SEARCH_BUTTON_CLICKED and
     * DOWNLOADS_SEARCH_BUTTON_CLICKED. Each differs only in its first segment.
     */
    const val EXPLORE_SEARCH_BUTTON_CLICKED = "explore_search_button_clicked"
    const val EXPLORE_SEARCH_BAR_MIC_CLICKED = "explore_search_bar_mic_clicked"

    /**
     * Suggestion, history, self-typed and voice queries map to four distinct strings. The way a
     * query was entered is therefore carried by which constant is chosen.
     */
    const val TEXT_SUGGESTION_SEARCHED = "text_suggestion_searched"
    const val TEXT_HISTORY_SEARCHED = "text_history_searched"
    const val TEXT_SELF_SEARCHED = "text_self_searched"
    const val VOICE_SEARCHED = "voice_searched"
    const val SEARCH_BAR_MIC_CLICKED = "search_bar_mic_clicked"

    /**
     * Subscribed, radios and radios-genre screens each have viewed, back and channel values. The
     * genre, genre-type and recommended screens have no back value.
     */
    const val SUBSCRIBED_SCREEN_VIEWED = "subscribed_screen_viewed"
    const val SUBSCRIBED_SCREEN_BACK_CLICKED = "subscribed_screen_back_clicked"
    const val SUBSCRIBED_SCREEN_CHANNEL_CLICKED = "subscribed_screen_channel_clicked"

    const val RADIOS_SCREEN_VIEWED = "radios_screen_viewed"
    const val RADIOS_SCREEN_BACK_CLICKED = "radios_screen_back_clicked"
    const val RADIOS_SCREEN_SECTION_MORE_CLICKED = "radios_screen_section_more_clicked"
    const val RADIOS_SCREEN_CHANNEL_CLICKED = "radios_screen_channel_clicked"

    /**
     * GENRE_SCREEN_TYPE_CLICKED and TYPE_SCREEN_GENRE_CLICKED hold mirror-image strings. Word
     * order is significant, so the two never match each other.
     */
    const val GENRE_SCREEN_VIEWED = "genre_screen_viewed"
    const val GENRE_SCREEN_TYPE_CLICKED = "genre_screen_type_clicked"
    const val GENRE_SCREEN_CHANNEL_CLICKED = "genre_screen_channel_clicked"

    const val GENRE_TYPE_SCREEN_VIEWED = "genre_type_screen_viewed"
    const val GENRE_TYPE_SCREEN_CHANNEL_CLICKED = "genre_type_screen_channel_clicked"

    const val RECOMMENDED_SCREEN_VIEWED = "recommended_screen_viewed"
    const val RECOMMENDED_SCREEN_CHANNEL_CLICKED = "recommended_screen_channel_clicked"

    /**
     * The plural "radios_" prefix here is not matched by the singular "radio_" used in
     * RADIO_SEARCH_RESULTS_VIEWED. For example, "radios_genre_screen_viewed" does not start with
     * "radio_".
     */
    const val RADIOS_GENRE_SCREEN_VIEWED = "radios_genre_screen_viewed"
    const val RADIOS_GENRE_SCREEN_BACK_CLICKED = "radios_genre_screen_back_clicked"
    const val RADIOS_GENRE_SCREEN_CHANNEL_CLICKED = "radios_genre_screen_channel_clicked"


    /**
     * Six tab values, for explore, radio, library, account, home and profile, all start with
     * "bottom_nav_" and end with "_clicked". The tab is the middle segment.
     */
    const val BOTTOM_NAV_EXPLORE_CLICKED = "bottom_nav_explore_clicked"
    const val BOTTOM_NAV_RADIO_CLICKED = "bottom_nav_radio_clicked"
    const val BOTTOM_NAV_LIBRARY_CLICKED = "bottom_nav_library_clicked"
    const val BOTTOM_NAV_ACCOUNT_CLICKED = "bottom_nav_account_clicked"

    const val BOTTOM_NAV_HOME_CLICKED = "bottom_nav_home_clicked"

    const val BOTTOM_NAV_PROFILE_CLICKED = "bottom_nav_profile_clicked"

    /**
     * SEEK_POSITION and PLAYER_SEEK_POSITION_MOVED, declared later, are distinct strings even
     * though both mention the seek position.
     */
    const val SEEK_POSITION = "seek_position"
    /**
     * Here the value starts with the digit "10" while the name spells TEN_SEC, so the value is not
     * the lower-cased name. Searches by value must use "10_sec_on_screen".
     * TEN_SECONDS_MEDIA_PLAYED, by contrast, spells "ten" in its value.
     */
    const val TEN_SEC_ON_SCREEN = "10_sec_on_screen"
    /**
     * EPISODE_PLAY_RESUME_STATUS, EPISODE_PLAY_START_STATUS and EPISODE_PLAY_INTERRUPT_STATUS each
     * have a status suffix. Each also has split siblings, such as EPISODE_PLAY_RESUMED and
     * EPISODE_PLAY_RESUME_FAILED. A caller therefore picks between one combined identifier and the
     * separate outcome strings.
     */
    const val EPISODE_PLAY_RESUME_STATUS = "episode_play_resume_status"
    /**
     * MINUTE_MEDIA_PLAYED, SECONDS_MEDIA_PLAYED, TEN_SECONDS_MEDIA_PLAYED and
     * EPISODE_PLAY_MINUTE_COMPLETED are four distinct values. Being plain strings, none of them
     * carries an interval.
     */
    const val MINUTE_MEDIA_PLAYED = "minute_media_played"
    /**
     * The player recommendation trio of viewed, clicked and swiped reappears as
     * CHANNEL_SUBSCRIBE_RECO_*, which adds a subscribe_clicked value.
     */
    const val PLAYER_RECO_VIEWED = "player_reco_viewed"
    const val PLAYER_RECO_CLICKED = "player_reco_clicked"
    const val PLAYER_RECO_SWIPED = "player_reco_swiped"

    /**
     * These player-notification values end in "_dismissed". NOTIFICATION_DISMISS near the end uses
     * the bare verb "dismiss", so a match on "notification_" catches both but a match on
     * "_dismissed" misses that one.
     */
    const val NOTIFICATION_PLAYER_CLICKED = "notification_player_clicked"
    const val NOTIFICATION_PLAYER_DISMISSED = "notification_player_dismissed"
    const val USER_FOLLOWED = "user_followed"
    /**
     * "channel_pref_share_clicked" and "playlist_channel_pref_share_clicked" share a "pref_share"
     * segment. Both are distinct from the plain "channel_share_clicked".
     */
    const val CHANNEL_PREF_SHARE_CLICKED = "channel_pref_share_clicked"
    const val USER_UNFOLLOWED = "user_unfollowed"
    const val CLICKED = "clicked"
    const val LOGIN_STATUS = "login_status"
    /**
     * The account values largely parallel the settings values declared further down. Verification,
     * pay details, app language, invite friend, contact us, rate us, Facebook, Instagram,
     * feedback, login and logout appear under both prefixes. Settings also has content languages,
     * and account alone has notification settings, a profile entry and a zero case.
     */
    const val ACCOUNT_ZERO_CASE_CLICKED = "account_zero_case_clicked"
    const val ACCOUNT_VERIFICATION_CLICKED = "account_verification_clicked"
    /**
     * Verification and pay details each have a plain click and a "_ribbon" click.
     * PROFILE_VERIFICATION_RIBBON_CLICKED and PROFILE_PAY_DETAILS_RIBBON_CLICKED repeat the ribbon
     * pair under a "profile_" prefix.
     */
    const val ACCOUNT_VERIFICATION_RIBBON_CLICKED = "account_verification_ribbon_clicked"
    const val ACCOUNT_PAY_DETAILS_CLICKED = "account_pay_details_clicked"
    const val ACCOUNT_PAY_DETAILS_RIBBON_CLICKED = "account_pay_details_ribbon_clicked"
    const val ACCOUNT_PROFILE_CLICKED = "account_profile_clicked"
    const val ACCOUNT_APP_LANGUAGE_CLICKED = "account_app_language_clicked"
    const val ACCOUNT_NOTIFICATION_SETTING_CHANGED = "account_notification_setting_changed"
    const val ACCOUNT_NOTIFICATION_SETTING_CLICKED = "account_notification_setting_clicked"
    const val ACCOUNT_INVITE_FRIEND_CLICKED = "account_invite_friend_clicked"
    const val ACCOUNT_CONTACT_US_CLICKED = "account_contact_us_clicked"
    const val ACCOUNT_RATE_US_CLICKED = "account_rate_us_clicked"
    const val ACCOUNT_FACEBOOK_CLICKED = "account_facebook_clicked"
    const val ACCOUNT_INSTAGRAM_CLICKED = "account_instagram_clicked"
    const val ACCOUNT_FEEDBACK_CLICKED = "account_feedback_clicked"
    const val ACCOUNT_LOGIN_CLICKED = "account_login_clicked"
    const val ACCOUNT_LOGOUT_CLICKED = "account_logout_clicked"
    /**
     * The clicked/changed thumbnail pair, then submit clicked and a submit status, recurs for
     * add-episode details, edit channel and edit episode. The add-channel status value sits apart,
     * as ADD_CHANNEL_SUBMIT_STATUS.
     */
    const val ADD_CHANNEL_VIEWED = "add_channel_viewed"
    const val ADD_CHANNEL_THUMBNAIL_CLICKED = "add_channel_thumbnail_clicked"
    const val ADD_CHANNEL_THUMBNAIL_CHANGED = "add_channel_thumbnail_changed"
    const val ADD_CHANNEL_SUBMIT_CLICKED = "add_channel_submit_clicked"
    /**
     * COMPLETE_PROFILE_IMAGE_CROP_VIEWED, declared far below, also uses the "complete_profile_"
     * prefix.
     */
    const val COMPLETE_PROFILE_VIEWED = "complete_profile_viewed"
    const val COMPLETE_PROFILE_SUBMITTED = "complete_profile_submitted"
    /**
     * The submit/close pair reappears for the pay details form, as PAY_DETAILS_FORM_CLOSE_CLICKED
     * and PAY_DETAILS_FORM_SUBMIT_CLICKED.
     */
    const val VERIFICATION_FORM_SUBMIT_CLICKED = "verification_form_submit_clicked"
    const val VERIFICATION_FORM_CLOSE_CLICKED = "verification_form_close_clicked"
    const val CHANNEL_SEARCH_BUTTON_CLICKED = "channel_search_button_clicked"
    const val CHANNEL_SEARCH_RESULTS_VIEWED = "channel_search_results_viewed"
    const val CHANNEL_SEARCH_RESULTS_EPISODE_CLICKED = "channel_search_results_episode_clicked"
    /**
     * "search_results_channel_clicked" and "search_results_channels_channel_clicked" differ by one
     * "s". The same holds for the episode and episodes values, so each plural-segment value is its
     * own string. SEARCH_RESULTS_RADIO_CLICKED near the end uses the singular.
     */
    const val SEARCH_RESULTS_SCREEN_VIEWED = "search_results_screen_viewed"
    const val SEARCH_RESULTS_CHANNEL_CLICKED = "search_results_channel_clicked"
    const val SEARCH_RESULTS_EPISODE_CLICKED = "search_results_episode_clicked"
    const val SEARCH_RESULTS_PROFILE_CLICKED = "search_results_profile_clicked"
    const val SEARCH_RESULTS_PLAYLIST_CHANNEL_CLICKED = "search_results_playlist_channel_clicked"
    const val SEARCH_RESULTS_PROFILE_MORE_CLICKED = "search_results_profile_more_clicked"
    const val SEARCH_RESULTS_CHANNELS_MORE_CLICKED = "search_results_channels_more_clicked"
    const val SEARCH_RESULTS_CHANNELS_CHANNEL_CLICKED = "search_results_channels_channel_clicked"
    const val SEARCH_RESULTS_EPISODES_MORE_CLICKED = "search_results_episodes_more_clicked"
    const val SEARCH_RESULTS_EPISODES_EPISODE_CLICKED = "search_results_episodes_episode_clicked"
    const val SEARCH_RESULTS_RADIOS_MORE_CLICKED = "search_results_radios_more_clicked"
    /**
     * The "radio_" segment comes before "search_results" here, so a prefix match on
     * "search_results_" misses this value.
     */
    const val RADIO_SEARCH_RESULTS_VIEWED = "radio_search_results_viewed"
    const val CHANNEL_VIEWED = "channel_viewed"
    const val CHANNEL_EDIT_CLICKED = "channel_edit_clicked"
    const val CHANNEL_SHARE_CLICKED = "channel_share_clicked"
    const val CHANNEL_PLAY_ALL_CLICKED = "channel_play_all_clicked"
    const val CHANNEL_LATEST_NEWS_CLICKED = "channel_latest_news_clicked"
    const val CHANNEL_SUBSCRIBE_CLICKED = "channel_subscribe_clicked"
    const val CHANNEL_UNSUBSCRIBE_CLICKED = "channel_unsubscribe_clicked"
    /**
     * Unsubscribe has both a click and a separate confirmation value, while subscribe has only the
     * click.
     */
    const val CHANNEL_UNSUBSCRIBE_CONFIRMATION_CLICKED = "channel_unsubscribe_confirmation_clicked"
    const val CHANNEL_SUBSCRIBE_RECO_VIEWED = "channel_subscribe_reco_viewed"
    const val CHANNEL_SUBSCRIBE_RECO_CHANNEL_CLICKED = "channel_subscribe_reco_channel_clicked"
    const val CHANNEL_SUBSCRIBE_RECO_SUBSCRIBE_CLICKED = "channel_subscribe_reco_subscribe_clicked"
    const val CHANNEL_SUBSCRIBE_RECO_SWIPED = "channel_subscribe_reco_swiped"
    const val CHANNEL_ADD_EPISODE_CLICKED = "channel_add_episode_clicked"
    const val CHANNEL_EPISODE_CLICKED = "channel_episode_clicked"
    /**
     * The details, episode and comments tabs each get their own value. CHANNEL_STATS_TAB_CHANGED,
     * declared later, uses "changed" instead of "clicked".
     */
    const val CHANNEL_DETAILS_TAB_CLICKED = "channel_details_tab_clicked"
    const val CHANNEL_EPISODE_TAB_CLICKED = "channel_episode_tab_clicked"
    const val CHANNEL_COMMENTS_TAB_CLICKED = "channel_comments_tab_clicked"
    const val CHANNEL_CONTINUE_LISTENING_CLICKED = "channel_continue_listening_clicked"
    const val CHANNEL_NOW_LISTENING_SECTION_CLICKED = "channel_now_listening_section_clicked"
    const val CHANNEL_LISTENS_CLICKED = "channel_listens_clicked"
    const val CHANNEL_BEST_EPISODE_CLICKED = "channel_best_episode_clicked"
    const val CHANNEL_SIMILAR_SECTION_CHANNEL_CLICKED = "channel_similar_section_channel_clicked"
    const val CHANNEL_SIMILAR_SECTION_VIEWED = "channel_similar_section_viewed"
    /**
     * Sorting and change-order are separate entries. The change-order screen's own values use the
     * "change_order_" prefix without "channel_".
     */
    const val CHANNEL_EPISODE_SORT_CLICKED = "channel_episode_sort_clicked"
    const val CHANNEL_CHANGE_ORDER_CLICKED = "channel_change_order_clicked"
    const val CHANNEL_PUBLISHER_NAME_CLICKED = "channel_publisher_name_clicked"
    /**
     * Like, reply and view-reply values exist under three prefixes: "channel_comments_",
     * "player_comment_" and "episode_info_comment_". The same action from each place yields a
     * different string.
     */
    const val CHANNEL_COMMENTS_EPISODE_CLICKED = "channel_comments_episode_clicked"
    const val CHANNEL_COMMENTS_REPLY_CLICKED = "channel_comments_reply_clicked"
    const val CHANNEL_COMMENTS_VIEW_REPLY_CLICKED = "channel_comments_view_reply_clicked"
    const val CHANNEL_COMMENTS_LIKE_CLICKED = "channel_comments_like_clicked"
    const val CHANNEL_BACK_TO_TOP_VIEWED = "channel_back_to_top_viewed"
    const val CHANNEL_BACK_TO_TOP_CLICKED = "channel_back_to_top_clicked"
    const val CHANNEL_LIST_SCREEN_BACK_TO_TOP_VIEWED = "channel_list_screen_back_to_top_viewed"
    const val CHANNEL_LIST_SCREEN_BACK_TO_TOP_CLICKED = "channel_list_screen_back_to_top_clicked"
    const val PROFILE_VIEWED = "profile_viewed"
    const val PROFILE_EDIT_CLICKED = "profile_edit_clicked"
    const val PROFILE_ADD_CHANNEL_CLICKED = "profile_add_channel_clicked"
    const val PROFILE_ADD_EPISODE_CLICKED = "profile_add_episode_clicked"
    const val PROFILE_EPISODE_CLICKED = "profile_episode_clicked"
    const val PROFILE_CHANNEL_CLICKED = "profile_channel_clicked"
    /**
     * The zero-case values for add episode and login are distinct from the non-zero-case
     * PROFILE_ADD_EPISODE_CLICKED.
     */
    const val PROFILE_ZERO_CASE_ADD_EPISODE_CLICKED = "profile_zero_case_add_episode_clicked"
    const val profile_zero_case_add_episode_clicked = "profile_zero_case_add_episode_clicked"
    const val PROFILE_ZERO_CASE_LOGIN_CLICKED = "profile_zero_case_login_clicked"
    const val PROFILE_VERIFICATION_RIBBON_CLICKED = "profile_verification_ribbon_clicked"
    const val PROFILE_PAY_DETAILS_RIBBON_CLICKED = "profile_pay_details_ribbon_clicked"
    /**
     * Record and upload here correspond to the separate "record_screen_" and "upload_screen_"
     * groups declared later.
     */
    const val ADD_EPISODE_RECORD_CLICKED = "add_episode_record_clicked"
    const val ADD_EPISODE_UPLOAD_CLICKED = "add_episode_upload_clicked"

    const val EXPLORE_BOX_CLICKED = "explore_box_clicked"
    const val CHANNEL_EDIT_EPISODE_CLICKED = "channel_edit_episode_clicked"
    const val ADD_CHANNEL_SUBMIT_STATUS = "add_channel_submit_status"
    /**
     * The file played/paused/seek values follow the same played/paused shape as
     * UPLOAD_SCREEN_FILE_PLAYED and UPLOAD_SCREEN_FILE_PAUSED.
     */
    const val ADD_EPISODE_DETAILS_SCREEN_VIEWED = "add_episode_details_screen_viewed"
    const val ADD_EPISODE_DETAILS_SCREEN_DISMISSED = "add_episode_details_screen_dismissed"
    const val ADD_EPISODE_DETAILS_THUMBNAIL_CLICKED = "add_episode_details_thumbnail_clicked"
    const val ADD_EPISODE_DETAILS_THUMBNAIL_CHANGED = "add_episode_details_thumbnail_changed"
    const val ADD_EPISODE_DETAILS_FILE_PLAYED = "add_episode_details_file_played"
    const val ADD_EPISODE_DETAILS_FILE_PAUSED = "add_episode_details_file_paused"
    const val ADD_EPISODE_DETAILS_FILE_SEEK_CHANGED = "add_episode_details_file_seek_changed"
    const val ADD_EPISODE_DETAILS_ADD_DESC_CLICKED = "add_episode_details_add_desc_clicked"
    const val ADD_EPISODE_DETAILS_CHANNEL_CLICKED = "add_episode_details_channel_clicked"
    const val ADD_EPISODE_DETAILS_ADD_TAGS_CLICKED = "add_episode_details_add_tags_clicked"
    /**
     * This value and PROFILE_ADD_CHANNEL_CLICKED both end in "add_channel_clicked". They differ in
     * their screen prefix.
     */
    const val ADD_EPISODE_ADD_CHANNEL_CLICKED = "add_episode_add_channel_clicked"
    const val ADD_EPISODE_SUBMIT_CLICKED = "add_episode_submit_clicked"
    const val ADD_EPISODE_SUBMIT_STATUS = "add_episode_submit_status"
    const val EDIT_CHANNEL_THUMBNAIL_CLICKED = "edit_channel_thumbnail_clicked"
    const val EDIT_CHANNEL_THUMBNAIL_CHANGED = "edit_channel_thumbnail_changed"
    const val EDIT_CHANNEL_SUBMIT_CLICKED = "edit_channel_submit_clicked"
    const val EDIT_CHANNEL_SUBMIT_STATUS = "edit_channel_submit_status"
    /**
     * Delete has a clicked value and a confirmed value. Declaration order here, confirmed before
     * clicked, has no effect, since const members carry no initialization order.
     */
    const val EDIT_CHANNEL_DELETE_CONFIRMED = "edit_channel_delete_confirmed"
    const val EDIT_CHANNEL_DELETE_CLICKED = "edit_channel_delete_clicked"
    const val EDIT_EPISODE_THUMBNAIL_CLICKED = "edit_episode_thumbnail_clicked"
    const val EDIT_EPISODE_THUMBNAIL_CHANGED = "edit_episode_thumbnail_changed"
    const val EDIT_EPISODE_SUBMIT_CLICKED = "edit_episode_submit_clicked"
    const val EDIT_EPISODE_SUBMIT_STATUS = "edit_episode_submit_status"
    const val EDIT_EPISODE_DELETE_CONFIRMED = "edit_episode_delete_confirmed"
    const val EDIT_EPISODE_DELETE_CLICKED = "edit_episode_delete_clicked"
    const val CHANGE_ORDER_RESET_CLICKED = "change_order_reset_clicked"
    const val CHANGE_ORDER_REVERSE_CLICKED = "change_order_reverse_clicked"
    const val CHANGE_ORDER_SUBMIT_CLICKED = "change_order_submit_clicked"
    const val PLAYER_COMMENT_LIKE_CLICKED = "player_comment_like_clicked"
    const val PLAYER_COMMENT_REPLY_CLICKED = "player_comment_reply_clicked"
    const val PLAYER_COMMENT_VIEW_REPLY_CLICKED = "player_comment_view_reply_clicked"
    const val PLAYER_EPISODE_DESCRIPTION_MORE_CLICKED = "player_episode_description_more_clicked"
    const val PLAYER_MORE_COMMENTS_CLICKED = "player_more_comments_clicked"
    const val PLAYER_COMMENTS_CLICKED = "player_comments_clicked"

    // PLAYBACK EVENTS
    const val EPISODE_PLAY_START_STATUS = "episode_play_start_status"
    /**
     * The started/start_failed and resumed/resume_failed pairs, plus paused, completed, next and
     * prev, reappear for promotions as PROMOTION_PLAY_*. Those swap "episode_" for "promotion_"
     * and have no failed or completed values.
     */
    const val EPISODE_PLAY_STARTED = "episode_play_started"
    const val EPISODE_PLAY_START_FAILED = "episode_play_start_failed"
    const val EPISODE_PLAY_RESUMED = "episode_play_resumed"
    const val EPISODE_PLAY_RESUME_FAILED = "episode_play_resume_failed"
    const val EPISODE_PLAY_PAUSED = "episode_play_paused"
    const val EPISODE_PLAY_COMPLETED = "episode_play_completed"
    const val EPISODE_PLAY_NEXT = "episode_play_next"
    const val EPISODE_PLAY_PREV = "episode_play_prev"

    /**
     * The singular "download_" prefix used here differs from the plural "downloads_" used by the
     * downloads screen values further down. A match on one does not catch the other.
     */
    const val DOWNLOAD_STATUS = "download_status"
    const val DOWNLOAD_REMOVED = "download_removed"
    const val DOWNLOAD_REMOVE_POPUP_VIEWED = "download_remove_popup_viewed"
    const val DOWNLOAD_STARTED = "download_started"
    /**
     * The interrupt status value sits beside separate INTERRUPTED and INTERRUPTED_RESUMED values,
     * following the same combined-versus-split split as the start and resume values.
     */
    const val EPISODE_PLAY_INTERRUPT_STATUS = "episode_play_interrupt_status"

    const val EPISODE_PLAY_INTERRUPTED_RESUMED = "episode_play_interrupted_resumed"
    const val EPISODE_PLAY_REWIND = "episode_play_rewind"
    const val EPISODE_PLAY_FORWARD = "episode_play_forward"
    const val EPISODE_PLAY_INTERRUPTED = "episode_play_interrupted"
    /**
     * The channel stats values cover the main view, a tab change, a detail screen and a detail
     * click. The latter three are declared a few lines below.
     */
    const val CHANNEL_STATS_VIEWED = "channel_stats_viewed"
    /**
     * Content language and app language each have a viewed/changed pair. These are distinct from
     * ONBOARDING_SUBSCRIBE_LANGUAGE_CHANGED and the FIRST_LANGUAGE_* values.
     */
    const val CONTENT_LANGUAGE_SCREEN_VIEWED = "content_language_screen_viewed"
    const val CONTENT_LANGUAGE_CHANGED = "content_language_changed"
    const val APP_LANGUAGE_SCREEN_VIEWED = "app_language_screen_viewed"
    const val APP_LANGUAGE_CHANGED = "app_language_changed"
    const val ADD_EPISODE_SELECT_CHANNEL_VIEWED = "add_episode_select_channel_viewed"
    const val ADD_EPISODE_SELECT_CHANNEL_SELECTED = "add_episode_select_channel_selected"
    const val ADD_EPISODE_SCREEN_VIEWED = "add_episode_screen_viewed"
    const val EDIT_CHANNEL_SCREEN_VIEWED = "edit_channel_screen_viewed"
    const val EDIT_EPISODE_SCREEN_VIEWED = "edit_episode_screen_viewed"

    const val CHANNEL_STATS_TAB_CHANGED = "channel_stats_tab_changed"
    const val CHANNEL_STATS_DETAIL_SCREEN_VIEWED = "channel_stats_detail_screen_viewed"
    const val CHANNEL_STATS_DETAIL_CLICKED = "channel_stats_detail_clicked"

    /**
     * The popup_viewed/popup_dismissed pairing recurs for continue listening, download memory,
     * feedback, rating, playback speed and explore nudge. Offline mode has only viewed and
     * clicked.
     */
    const val EXPLORE_NUDGE_POPUP_VIEWED = "explore_nudge_popup_viewed"
    const val EXPLORE_NUDGE_ALL_CATEGORIES_CLICKED = "explore_nudge_all_categories_clicked"
    const val EXPLORE_NUDGE_CATEGORY_CLICKED = "explore_nudge_category_clicked"
    const val EXPLORE_NUDGE_POPUP_DISMISSED = "explore_nudge_popup_dismissed"

    const val CONTINUE_LISTENING_POPUP_VIEWED = "continue_listening_popup_viewed"
    const val CONTINUE_LISTENING_CONTINUE_CLICKED = "continue_listening_continue_clicked"
    const val CONTINUE_LISTENING_POPUP_DISMISSED = "continue_listening_popup_dismissed"

    const val OFFLINE_MODE_POPUP_VIEWED = "offline_mode_popup_viewed"
    const val OFFLINE_MODE_POPUP_CLICKED = "offline_mode_popup_clicked"

    /**
     * The download, info, like and share values for a search-result episode reappear with
     * "channel_episode_" and, for some of them, "player_" and "downloads_episode_" prefixes.
     */
    const val SEARCH_RESULTS_EPISODE_DOWNLOAD_CLICKED = "search_results_episode_download_clicked"
    const val SEARCH_RESULTS_EPISODE_INFO_CLICKED = "search_results_episode_info_clicked"
    const val SEARCH_RESULTS_EPISODE_LIKE_CLICKED = "search_results_episode_like_clicked"
    const val SEARCH_RESULTS_EPISODE_SHARE_CLICKED = "search_results_episode_share_clicked"
    /**
     * Dynamic-link and invite-link values split a first open from an ordinary app open. Invite
     * links have only a first-open value.
     */
    const val DYNAMIC_LINK_FIRST_OPEN = "dynamic_link_first_open"
    const val DYNAMIC_LINK_APP_OPEN = "dynamic_link_app_open"
    const val INVITE_LINK_FIRST_OPEN = "invite_link_first_open"
    const val INVITE_OPTIONS_POPUP_CLICKED = "invite_options_popup_clicked"
    const val INVITE_OPTIONS_POPUP_DISMISSED = "invite_options_popup_dismissed"
    const val PLAYER_SHARE_CLICKED = "player_share_clicked"
    /**
     * The download start/cancel/remove trio repeats under "channel_episode_" and
     * "playlist_channel_". Each place therefore has its own three strings.
     */
    const val PLAYER_EPISODE_DOWNLOAD_START_CLICKED = "player_episode_download_start_clicked"
    const val PLAYER_EPISODE_DOWNLOAD_CANCEL_CLICKED = "player_episode_download_cancel_clicked"
    const val PLAYER_EPISODE_DOWNLOAD_REMOVE_CLICKED = "player_episode_download_remove_clicked"
    const val PLAYER_INFO_CLICKED = "player_info_clicked"
    const val PLAYER_THUMB_VIDEO_SHARE_CLICKED = "player_thumb_video_share_clicked"
    const val PLAYER_THUMB_DONT_SHARE_CLICKED = "player_thumb_dont_share_clicked"
    const val PLAYER_THUMB_VIDEO_SHARE_VIEWED = "player_thumb_video_share_viewed"
    /**
     * The value continues on the next line; it is still a single compile-time constant.
     */
    const val PLAYER_PLAYING_EPISODE_THUMBNAIL_CLICKED =
        "player_playing_episode_thumbnail_clicked"
    const val PLAYER_QUEUE_EPISODE_THUMBNAIL_CLICKED = "player_queue_episode_thumbnail_clicked"
    const val PLAYER_QUEUE_INFO_CLICKED = "player_queue_info_clicked"
    /**
     * The queue swipe, the player swipe down and the collapse are three distinct values.
     */
    const val PLAYER_QUEUE_SWIPED = "player_queue_swiped"
    const val PLAYER_SWIPED_DOWN = "player_swiped_down"
    const val PLAYER_COLLAPSED = "player_collapsed"
    const val PLAYER_NOW_LISTENING_CLICKED = "player_now_listening_clicked"
    const val PLAYER_CHANNEL_CLICKED = "player_channel_clicked"
    const val PLAYER_CHANNEL_SUBSCRIBE_CLICKED = "player_channel_subscribe_clicked"
    const val PLAYER_CHANNEL_UNSUBSCRIBE_CLICKED = "player_channel_unsubscribe_clicked"
    const val PLAYER_EPISODE_LIKE_CLICKED = "player_episode_like_clicked"
    const val PLAYER_EPISODE_OPTIONS_CLICKED = "player_episode_options_clicked"
    /**
     * The sleep timer, playback speed and report issue options each have follow-up values declared
     * below. The report issue follow-ups are dismissed and submit_clicked.
     */
    const val PLAYER_OPTIONS_SLEEP_TIMER_CLICKED = "player_options_sleep_timer_clicked"
    const val PLAYER_OPTIONS_PLAYBACK_SPEED_CLICKED = "player_options_playback_speed_clicked"
    const val PLAYER_OPTIONS_REPORT_ISSUE_CLICKED = "player_options_report_issue_clicked"
    const val PLAYER_OPTIONS_POPUP_DISMISSED = "player_options_popup_dismissed"
    const val PLAYER_OPTIONS_REPORT_ISSUE_DISMISSED = "player_options_report_issue_dismissed"
    const val PLAYER_OPTIONS_REPORT_SUBMIT_CLICKED = "player_options_report_submit_clicked"
    const val PLAYER_WRITE_COMMENT_CLICKED = "player_write_comment_clicked"
    const val PLAYER_WRITE_COMMENT_VIEWED = "player_write_comment_viewed"
    const val PLAYER_COMMENT_SUBMITTED = "player_comment_submitted"
    const val REPLIES_SCREEN_VIEWED = "replies_screen_viewed"
    const val REPLIES_WRITE_REPLY_CLICKED = "replies_write_reply_clicked"
    /**
     * Playback speed and sleep timer each have four values: popup viewed, option selected, submit
     * clicked and popup dismissed.
     */
    const val PLAYBACK_SPEED_POPUP_VIEWED = "playback_speed_popup_viewed"
    const val PLAYBACK_SPEED_SUBMIT_CLICKED = "playback_speed_submit_clicked"
    const val PLAYBACK_SPEED_OPTION_SELECTED = "playback_speed_option_selected"
    const val PLAYBACK_SPEED_POPUP_DISMISSED = "playback_speed_popup_dismissed"
    const val SLEEP_TIMER_POPUP_VIEWED = "sleep_timer_popup_viewed"
    const val SLEEP_TIMER_SUBMIT_CLICKED = "sleep_timer_submit_clicked"
    const val SLEEP_TIMER_POPUP_DIMISSED = "sleep_timer_popup_dimissed"
    const val SLEEP_TIMER_OPTION_SELECTED = "sleep_timer_option_selected"
    const val REPLIES_REPLY_SUBMITTED = "replies_reply_submitted"
    const val NEW_UPDATES_EPISODE_CLICKED = "new_updates_episode_clicked"
    /**
     * The profile sub-screens use a profile prefix, except FOLLOWERS_PROFILE_CLICKED, which starts
     * with "followers_". A match on "profile_" misses it.
     */
    const val PROFILE_EPISODES_VIEWED = "profile_episodes_viewed"
    const val FOLLOWERS_PROFILE_CLICKED = "followers_profile_clicked"
    const val PROFILE_FOLLOWING_CLICKED = "profile_following_clicked"
    const val PROFILE_FOLLOWING_PROFILE_CLICKED = "profile_following_profile_clicked"
    const val PROFILE_SUBSCRIPTIONS_CLICKED = "profile_subscriptions_clicked"
    const val PROFILE_SUBSCRIPTIONS_CHANNEL_CLICKED = "profile_subscriptions_channel_clicked"
    const val PROFILE_ACTIVITY_VIEWED = "profile_activity_viewed"
    const val PROFILE_SELF_FOLLOWERS_CLICKED = "profile_self_followers_clicked"
    const val PROFILE_SETTINGS_CLICKED = "profile_settings_clicked"
    const val PROFILE_FOLLOW_BUTTON_CLICKED = "profile_follow_button_clicked"
    const val PROFILE_UNFOLLOW_BUTTON_CLICKED = "profile_unfollow_button_clicked"
    const val REPLIES_REPLY_REPLY_CLICKED = "replies_reply_reply_clicked"
    const val REPLIES_REPLY_LIKE_CLICKED = "replies_reply_like_clicked"
    const val COMPLETE_PROFILE_IMAGE_CROP_VIEWED = "complete_profile_image_crop_viewed"
    /**
     * This value has no action suffix at all.
     */
    const val ACCOUNT_LINKING = "account_linking"
    const val FEEDBACK_POPUP_SEND_CLICKED = "feedback_popup_send_clicked"
    const val FEEDBACK_POPUP_VIEWED = "feedback_popup_viewed"
    const val FEEDBACK_POPUP_DISMISSED = "feedback_popup_dismissed"
    /**
     * The record screen keeps close clicked and dismissed as different values, alongside the
     * start, pause, resume and done clicks.
     */
    const val RECORD_SCREEN_VIEWED = "record_screen_viewed"
    const val RECORD_SCREEN_START_CLICKED = "record_screen_start_clicked"
    const val RECORD_SCREEN_PAUSE_CLICKED = "record_screen_pause_clicked"
    const val RECORD_SCREEN_RESUME_CLICKED = "record_screen_resume_clicked"
    const val RECORD_SCREEN_DONE_CLICKED = "record_screen_done_clicked"
    const val RECORD_SCREEN_CLOSE_CLICKED = "record_screen_close_clicked"
    const val RECORD_SCREEN_DISMISSED = "record_screen_dismissed"
    /**
     * This value and UPLOAD_SCREEN_ALL_FILES_CLICKED, near the end, both contain "all_files" but
     * start with different prefixes.
     */
    const val UPLOAD_ALL_FILES_FILE_CLICKED = "upload_all_files_file_clicked"

    /**
     * The invite screen offers contacts, WhatsApp, Facebook and other. The invite bottom bar,
     * declared later, has only WhatsApp and other.
     */
    const val INVITE_SCREEN_VIEWED = "invite_screen_viewed"
    const val INVITE_SCREEN_DISMISSED = "invite_screen_dismissed"
    const val INVITE_SCREEN_CONTACTS_CLICKED = "invite_screen_contacts_clicked"
    const val INVITE_SCREEN_WHATSAPP_CLICKED = "invite_screen_whatsapp_clicked"
    const val INVITE_SCREEN_FACEBOOK_CLICKED = "invite_screen_facebook_clicked"
    const val INVITE_SCREEN_OTHER_CLICKED = "invite_screen_other_clicked"

    /**
     * The library uses two different stems, "library_subscription_" and "library_subscribed_". A
     * match on one does not catch the other.
     */
    const val LIBRARY_SCREEN_VIEWED = "library_screen_viewed"
    const val LIBRARY_SUBSCRIPTION_CHANNEL_CLICKED = "library_subscription_channel_clicked"

    const val LIBRARY_DOWNLOADS_ALL_CLICKED = "library_downloads_all_clicked"
    const val LIBRARY_DOWNLOADS_EPISODE_CLICKED = "library_downloads_episode_clicked"

    const val LIBRARY_PLAYLISTS_CLICKED = "library_playlists_clicked"
    const val LIBRARY_PLAYLISTS_PLAYLIST_CLICKED = "library_playlists_playlist_clicked"

    const val LIBRARY_FOLLOWING_CLICKED= "library_following_clicked"
    const val LIBRARY_FOLLOWING_PROFILE_CLICKED= "library_following_profile_clicked"

    /**
     * The history episode click has no "library_" prefix, unlike LIBRARY_HISTORY_CLICKED.
     */
    const val LIBRARY_HISTORY_CLICKED = "library_history_clicked"
    const val HISTORY_EPISODE_CLICKED = "history_episode_clicked"


    const val LIBRARY_SUBSCRIPTION_CLICKED ="library_subscription_clicked"

    const val LIBRARY_NEW_UPDATES_CLICKED ="library_new_updates_clicked"
    const val LIBRARY_DOWNLOADS_CLICKED = "library_downloads_clicked"
    const val LIBRARY_SEARCH_BAR_MIC_CLICKED = "library_search_bar_mic_clicked"


    const val LIBRARY_SUBSCRIBED_ALL_CLICKED = "library_subscribed_all_clicked"
    const val LIBRARY_SUBSCRIBED_CHANNEL_CLICKED = "library_subscribed_channel_clicked"


    const val LIBRARY_SAVED_PLAYLIST_CHANNEL_CLICKED = "library_saved_playlist_channel_clicked"

    const val DOWNLOAD_MEMORY_POPUP_VIEWED = "download_memory_popup_viewed"
    const val DOWNLOAD_MEMORY_POPUP_OK_CLICKED = "download_memory_popup_ok_clicked"
    const val DOWNLOAD_MEMORY_POPUP_DISMISSED = "download_memory_popup_dismissed"

    /**
     * Downloads-screen actions end in "_clicked", "_cancelled", "_retried" or "_searched". Filters
     * on "_clicked" miss the last three.
     */
    const val DOWNLOADS_SCREEN_VIEWED = "downloads_screen_viewed"
    const val DOWNLOADS_CHANNEL_CLICKED = "downloads_channel_clicked"

    const val DOWNLOADS_SEARCH_BUTTON_CLICKED = "downloads_search_button_clicked"
    const val DOWNLOADS_EPISODE_CLICKED = "downloads_episode_clicked"

    const val DOWNLOADS_SEARCHED = "downloads_searched"

    const val DOWNLOADS_EPISODE_INFO_CLICKED = "downloads_episode_info_clicked"
    const val DOWNLOADS_EPISODE_REMOVE_CLICKED = "downloads_episode_remove_clicked"
    const val DOWNLOADS_EPISODE_CANCELLED = "downloads_episode_cancelled"

    const val DOWNLOADS_EPISODE_RETRIED = "downloads_episode_retried"
    const val DOWNLOADS_EPISODE_RETRY_POPUP_SHOWN = "downloads_episode_retry_popup_shown"
    const val TYPE_SCREEN_SECTION_PLAYLIST_CLICKED = "type_screen_section_playlist_clicked"

    /**
     * The share popup's medium choice and the share loading popup's dismissal are two values with
     * different second segments.
     */
    const val SHARE_POPUP_MEDIUM_CLICKED = "share_popup_medium_clicked"
    const val SHARE_LOADING_POPUP_DISMISSED = "share_loading_popup_dismissed"

    const val CHANGE_ORDER_EPISODE_MOVED = "change_order_episode_moved"
    const val PAY_DETAILS_FORM_CLOSE_CLICKED = "pay_details_form_close_clicked"
    const val PAY_DETAILS_FORM_SUBMIT_CLICKED = "pay_details_form_submit_clicked"
    /**
     * Settings content languages uses the plural "languages", while SETTINGS_APP_LANGUAGE_CLICKED
     * uses the singular.
     */
    const val SETTINGS_SCREEN_VIEWED = "settings_screen_viewed"
    const val SETTINGS_VERIFICATION_CLICKED = "settings_verification_clicked"
    const val SETTINGS_PAY_DETAILS_CLICKED = "settings_pay_details_clicked"
    const val SETTINGS_FACEBOOK_CLICKED = "settings_facebook_clicked"
    const val SETTINGS_LOGIN_CLICKED = "settings_login_clicked"
    const val SETTINGS_RATE_US_CLICKED = "settings_rate_us_clicked"
    const val SETTINGS_CONTACT_US_CLICKED = "settings_contact_us_clicked"
    const val SETTINGS_INVITE_FRIEND_CLICKED = "settings_invite_friend_clicked"
    const val SETTINGS_LOGOUT_CLICKED = "settings_logout_clicked"
    const val SETTINGS_INSTAGRAM_CLICKED = "settings_instagram_clicked"
    const val SETTINGS_APP_LANGUAGE_CLICKED = "settings_app_language_clicked"
    const val SETTINGS_CONTENT_LANGUAGES_CLICKED = "settings_content_languages_clicked"
    const val SETTINGS_FEEDBACK_CLICKED = "settings_feedback_clicked"

    /**
     * The rating values are split between a bottom bar (viewed, rated, dismissed) and a popup
     * (rating changed, feedback button, Play Store button, dismissed).
     */
    const val RATING_BOTTOM_BAR_DISMISSED ="rating_bottom_bar_dismissed"
    const val RATING_BOTTOM_BAR_VIEWED ="rating_bottom_bar_viewed"
    const val RATING_BOTTOM_BAR_RATED ="rating_bottom_bar_rated"
    const val RATING_POPUP_RATING_CHANGED ="rating_popup_rating_changed"
    const val RATING_POPUP_FEEDBACK_BUTTON_CLICKED ="rating_popup_feedback_button_clicked"
    const val RATING_POPUP_PLAYSTORE_BUTTON_CLICKED ="rating_popup_playstore_button_clicked"
    const val RATING_POPUP_DISMISSED ="rating_popup_dismissed"

    const val INVITE_BOTTOM_BAR_DISMISSED = "invite_bottom_bar_dismissed"
    const val INVITE_BOTTOM_BAR_WHATSAPP_CLICKED = "invite_bottom_bar_whatsapp_clicked"
    const val INVITE_BOTTOM_BAR_OTHER_CLICKED = "invite_bottom_bar_other_clicked"
    const val INVITE_BOTTOM_BAR_VIEWED = "invite_bottom_bar_viewed"
    
    /**
     * Promotion values mirror the playback verbs with a "promotion_" prefix, plus shown, thumbnail
     * clicked and button clicked.
     */
    const val PROMOTION_SHOWN = "promotion_shown"
    const val PROMOTION_THUMBNAIL_CLICKED = "promotion_thumbnail_clicked"
    const val PROMOTION_BUTTON_CLICKED = "promotion_button_clicked"
    const val PROMOTION_PLAY_STARTED = "promotion_play_started"
    const val PROMOTION_PLAY_RESUMED = "promotion_play_resumed"
    const val PROMOTION_PLAY_PAUSED = "promotion_play_paused"
    const val PROMOTION_PLAY_NEXT = "promotion_play_next"
    const val PROMOTION_PLAY_PREV = "promotion_play_prev"

    const val SECONDS_MEDIA_PLAYED = "seconds_media_played"
    const val TEN_SECONDS_MEDIA_PLAYED = "ten_seconds_media_played"
    /**
     * The episode info comment values parallel the player comment values, but with an
     * "episode_info_" prefix and an added comment_submitted and write_comment_viewed.
     */
    const val EPISODE_INFO_SCREEN_VIEWED = "episode_info_screen_viewed"
    const val EPISODE_INFO_WRITE_COMMENT_VIEWED = "episode_info_write_comment_viewed"
    const val EPISODE_INFO_COMMENT_SUBMITTED = "episode_info_comment_submitted"
    const val EPISODE_INFO_WRITE_COMMENT_CLICKED = "episode_info_write_comment_clicked"
    const val EPISODE_INFO_COMMENT_REPLY_CLICKED = "episode_info_comment_reply_clicked"
    const val EPISODE_INFO_MORE_COMMENTS_CLICKED = "episode_info_more_comments_clicked"
    const val EPISODE_INFO_COMMENT_VIEW_REPLY_CLICKED = "episode_info_comment_view_reply_clicked"
    const val EPISODE_INFO_COMMENT_LIKE_CLICKED = "episode_info_comment_like_clicked"
    const val EPISODE_INFO_LIKE_CLICKED = "episode_info_like_clicked"
    const val EPISODE_INFO_SHARE_CLICKED = "episode_info_share_clicked"
    const val EPISODE_INFO_DOWNLOAD_CLICKED = "episode_info_download_clicked"
    const val EPISODE_INFO_CHANNEL_CLICKED = "episode_info_channel_clicked"
    const val EPISODE_INFO_SCREEN_DISMISSED = "episode_info_screen_dismissed"
    const val NOTIFICATION_RECEIVED= "notification_received"
    const val NOTIFICATION_DISMISS= "notification_dismiss"
    const val NOTIFICATION_OPENED = "notification_opened"

    /**
     * The skippable update screen has viewed, updated and skipped values. The force update screen
     * has no skipped value.
     */
    const val APP_SKIPPABLE_UPDATE_SCREEN_VIEWED = "app_skippable_update_screen_viewed"
    const val APP_SKIPPABLE_UPDATE_UPDATED = "app_skippable_update_updated"
    const val APP_SKIPPABLE_UPDATE_SKIPPED = "app_skippable_update_skipped"

    const val APP_FORCE_UPDATE_SCREEN_VIEWED = "app_force_update_screen_viewed"
    const val APP_FORCE_UPDATE_UPDATED = "app_force_update_updated"

    const val PLAYER_SEEK_POSITION_MOVED = "player_seek_position_moved"
    const val CHANNEL_EPISODE_SHARE_CLICKED = "channel_episode_share_clicked"
    const val CHANNEL_EPISODE_LIKE_CLICKED = "channel_episode_like_clicked"
    const val CHANNEL_EPISODE_INFO_CLICKED = "channel_episode_info_clicked"
    const val CHANNEL_EPISODE_DOWNLOAD_START_CLICKED = "channel_episode_download_start_clicked"
    const val CHANNEL_EPISODE_DOWNLOAD_CANCEL_CLICKED = "channel_episode_download_cancel_clicked"
    const val CHANNEL_EPISODE_DOWNLOAD_REMOVE_CLICKED = "channel_episode_download_remove_clicked"
    /**
     * Upload progress and upload status for a channel episode are separate values.
     */
    const val CHANNEL_EPISODE_UPLOAD_PROGRESS_VIEWED = "channel_episode_upload_progress_viewed"
    const val CHANNEL_EPISODE_UPLOAD_STATUS = "channel_episode_upload_status"
    const val CHANNEL_EPISODE_VIDEO_SHARE_CLICKED = "channel_episode_video_share_clicked"
    const val CHANNEL_EPISODE_VIDEO_SHARE_VIEWED = "channel_episode_video_share_viewed"
    const val CHANGE_ORDER_SCREEN_VIEWED= "change_order_screen_viewed"
    const val CHANGE_ORDER_SCREEN_DISMISSED= "change_order_screen_dismissed"

    const val PROFILE_IMAGE_CLICKED= "profile_image_clicked"

    /**
     * PLAYLIST_CHANNEL_SAVED_CLICKED and PLAYLIST_CHANNEL_SAVE_CLICKED differ by one letter. Their
     * values are "playlist_channel_saved_clicked" and "playlist_channel_save_clicked", two
     * distinct strings.
     */
    const val PLAYLIST_CHANNEL_NOW_LISTENING_CLICKED = "playlist_channel_now_listening_clicked"

    const val PLAYLIST_CHANNEL_VIEWED= "playlist_channel_viewed"
    const val PLAYLIST_CHANNEL_SAVED_CLICKED="playlist_channel_saved_clicked"
    const val PLAYLIST_CHANNEL_SAVE_CLICKED="playlist_channel_save_clicked"
    const val PLAYLIST_CHANNEL_PLAY_ALL_CLICKED="playlist_channel_play_all_clicked"
    const val PLAYLIST_CHANNEL_LISTENS_CLICKED="playlist_channel_listens_clicked"
    const val PLAYLIST_CHANNEL_EPISODE_CLICKED="playlist_channel_episode_clicked"
    const val PLAYLIST_CHANNEL_DOWNLOAD_REMOVE_CLICKED="playlist_channel_download_remove_clicked"
    const val PLAYLIST_CHANNEL_DOWNLOAD_CANCEL_CLICKED="playlist_channel_download_cancel_clicked"
    const val PLAYLIST_CHANNEL_DOWNLOAD_START_CLICKED="playlist_channel_download_start_clicked"
    const val PLAYLIST_CHANNEL_CONTINUE_CLICKED="playlist_channel_continue_clicked"
    const val PLAYLIST_CHANNEL_SHARE_CLICKED="playlist_channel_share_clicked"
    const val PLAYLIST_CHANNEL_REMOVE_CONFIRM_CLICKED="playlist_channel_remove_confirm_clicked"
    const val PLAYLIST_CHANNEL_BACK_TO_TOP_VIEWED = "playlist_channel_back_to_top_viewed"
    const val PLAYLIST_CHANNEL_BACK_TO_TOP_CLICKED = "playlist_channel_back_to_top_clicked"
    const val PLAYLIST_CHANNEL_PREF_SHARE_CLICKED = "playlist_channel_pref_share_clicked"

    const val PLAYLIST_EPISODE_SHARE_CLICKED="playlist_episode_share_clicked"

    const val PROFILE_ACTIVITY_EPISODE_CLICKED="profile_activity_episode_clicked"

    /**
     * The OTP screen values cover viewed, submitted, error and resend code. The error value has no
     * action suffix.
     */
    const val ENTER_OTP_SCREEN_VIEWED = "enter_otp_screen_viewed"
    const val ENTER_OTP_SCREEN_SUBMITTED = "enter_otp_screen_submitted"
    const val ENTER_OTP_SCREEN_ERROR = "enter_otp_screen_error"
    const val ENTER_OTP_SCREEN_RESEND_CODE_CLICKED = "enter_otp_screen_resend_code_clicked"
    /**
     * The type screen, type-genre screen and group screen each have a viewed value and a channel
     * click value.
     */
    const val TYPE_SCREEN_VIEWED = "type_screen_viewed"
    const val TYPE_GENRE_SCREEN_VIEWED = "type_genre_screen_viewed"
    const val TYPE_GENRE_SCREEN_CHANNEL_CLICKED = "type_genre_screen_channel_clicked"
    const val GROUP_SCREEN_VIEWED = "group_screen_viewed"
    const val GROUP_SCREEN_CHANNEL_CLICKED = "group_screen_channel_clicked"
    const val TYPE_SCREEN_FIFTH_SECTION_VIEWED = "type_screen_fifth_section_viewed"
    const val TYPE_SCREEN_LAST_SECTION_VIEWED = "type_screen_last_section_viewed"
    const val TYPE_SCREEN_CHANNEL_CLICKED = "type_screen_channel_clicked"
    const val TYPE_SCREEN_SUB_TYPE_CLICKED = "type_screen_sub_type_clicked"
    const val TYPE_SCREEN_GENRE_CLICKED = "type_screen_genre_clicked"
    const val TYPE_SCREEN_PLAYLIST_TITLE_CLICKED = "type_screen_playlist_title_clicked"
    const val TYPE_SCREEN_PLAYLIST_EPISODE_CLICKED = "type_screen_playlist_episode_clicked"

    const val SEARCH_RESULTS_RADIO_CLICKED= "search_results_radio_clicked"

    const val EPISODE_PLAY_MINUTE_COMPLETED = "episode_play_minute_completed"

    /**
     * This value joins BOTTOM_PLAYER_CLICKED and BOTTOM_PLAYER_DISMISSED under the
     * "bottom_player_" prefix.
     */
    const val BOTTOM_PLAYER_SWIPED_UP = "bottom_player_swiped_up"


    /**
     * The upload screen values cover viewed, dismissed, search clicked, audio searched, file
     * clicked/played/paused and all files clicked.
     */
    const val UPLOAD_SCREEN_SEARCH_CLICKED = "upload_screen_search_clicked"

    const val UPLOAD_SCREEN_VIEWED = "upload_screen_viewed"
    const val UPLOAD_SCREEN_FILE_PAUSED= "upload_screen_file_paused"
    const val UPLOAD_SCREEN_DISMISSED= "upload_screen_dismissed"
    const val UPLOAD_SCREEN_AUDIO_SEARCHED= "upload_screen_audio_searched"
    const val UPLOAD_SCREEN_FILE_CLICKED= "upload_screen_file_clicked"
    const val UPLOAD_SCREEN_FILE_PLAYED= "upload_screen_file_played"
    const val UPLOAD_SCREEN_ALL_FILES_CLICKED= "upload_screen_all_files_clicked"

}
