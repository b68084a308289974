/*
 * Fixed set of playback speeds, each pairing a display title with its rate multiplier.
 */
package com.melvelio.aravali.model

enum class PlayingSpeed(val title: String, val slug: Float) {

    ZERO_75("0.75X", 0.75f), ONE_00("Original Speed", 1.0f),
    ONE_25("1.25X", 1.25f), ONE_50("1.50X", 1.5f),
    ONE_75("1.75X", 1.75f), TWO_00("2X", 2.0f);

    companion object {
        /**
         * Compares by exact float equality, so an unlisted slug such as 1.1f falls back to ONE_00.
         */
        fun getBySlug(slug: Float): PlayingSpeed {
            values().forEach {
                if (it.slug == slug) return it
            }
            return ONE_00
        }
    }
}
