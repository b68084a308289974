/*
 * Two library list types keyed by string. getByType ignores case and returns NEW_UPDATES when no
 * string matches.
 */
package com.melvelio.aravali.enums

enum class LibraryListType(val type: String) {
    NEW_UPDATES("new_updates"),
    RECENTLY_LISTENED("recently_listened");

    companion object {
        fun getByType(type: String): LibraryListType {
            for (t in values()) {
                if (t.type.equals(type, true)) return t
            }
            return NEW_UPDATES
        }
    }
}
