/*
 * Sleep-timer choices, each with English and Devanagari titles, a slug and a duration. getBySlug
 * maps a slug back to its choice.
 */
package com.melvelio.aravali.enums

/**
 * Sleep timer options; [duration] is in milliseconds.
 */
enum class SleepTimer(val titleEn: String, val titleHi: String, val slug: String, val duration: Long) {
    TIMER_OFF("Timer Off", "टाइमर ऑफ", "timer-off", 0),
    EPISODE_ENDS("WHEN CURRENT EPISODE ENDS", "\u090f\u092a\u093f\u0938\u094b\u0921 \u0915\u0947 \u0959\u0924\u094d\u092e \u0939\u094b\u0928\u0947 \u092a\u0930", "when-current-episode-ends", 0),
    /**
     * Ten minutes is 10 * 60 * 1000 = 600000 ms; the L suffix makes the product a Long.
     */
    TEN_MIN("10 Min", "१० मिनट बाद", "10-min", 10 * 60 * 1000L),
    THIRTY_MIN("30 Min", "३० मिनट बाद", "30-min", 30 * 60 * 1000L),
    ONE_HOUR("1 Hour", "१ घंटे बाद", "1-hour", 60 * 60 * 1000L),
    TWO_HOUR("2 Hour", "२ घंटे बाद", "2-hour", 2 * 60 * 60 * 1000L);

    companion object {
        /**
         * Ignores case. An unknown slug returns EPISODE_ENDS, not TIMER_OFF, although both have a
         * zero duration.
         */
        fun getBySlug(slug: String): SleepTimer {
            for (item in values()) {
                if (item.slug.equals(slug, true)) return item
            }
            return EPISODE_ENDS
        }
    }
}
