/*
 * Three episode states as plain constants, with no values or lookup.
 */
package com.melvelio.aravali.enums

enum class EpisodeStatus {
    LIVE,
    SCHEDULED,
    NOT_READY
}
