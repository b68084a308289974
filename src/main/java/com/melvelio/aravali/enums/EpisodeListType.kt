/*
 * Pairs each episode-list type string with a numeric position; the lookup returns that position
 * instead of the constant.
 */
package com.melvelio.aravali.enums

enum class EpisodeListType(val type: String, val pos: Int) {
    OTHER("other", 0),
    PROFILE("profile", 1),
    CHANNEL("channel", 2),
    PLAYER("player", 3),
    PLAYER_RECOMMENDED("player_recommended", 4),
    SEARCH_RESULT("search_result", 5),
    PLAY_LIST_GROUP("play_list_group", 6),
    PLAY_LIST("play_list", 7);

    companion object {
        /**
         * Matches ignoring case, so an unmatched string such as "feed" returns 0, the OTHER
         * position.
         */
        fun getByType(type: String): Int {
            for (t in values()) {
                if (t.type.equals(type, true)) return t.pos
            }
            return OTHER.pos
        }
    }
}
