/*
 * Maps channel-list type strings to constants. getByType matches a string ignoring case and falls
 * back to GROUP when nothing matches.
 */
package com.melvelio.aravali.enums

enum class ChannelListType(val type: String) {
    RESUME_CHANNELS("resume_channels"),
    FOLLOWED_CHANNEL("followed_channels"),
    DOWNLOADED_CHANNEL("downloaded_channels"),
    GROUP("group"),
    RADIO("radio"),
    LATEST_UPDATES("latest_updates"),
    CONTENT_TYPE("content-type"),
    RECOMMENDED("recommended"),
    DOWNLOADED("downloaded"),
    SEARCH_RESULT("search_result"),
    PLAYLIST("playlist"),
    NEWLY_RELEASED("newly_released"),
    NEW_RELEASE_GROUP("new_release_group"),
    GENRE("genre");

    companion object {
        /**
         * Scans every constant in order. For example, "Radio" returns RADIO, but "content_type"
         * with an underscore matches nothing (the stored string uses a hyphen) and returns GROUP.
         */
        fun getByType(type: String): ChannelListType {
            for (t in values()) {
                if (t.type.equals(type, true)) return t
            }
            return GROUP
        }
    }
}
