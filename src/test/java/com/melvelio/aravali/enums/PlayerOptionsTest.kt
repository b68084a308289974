/*
 * Looks up enum entries by slug and checks what each lookup gives for an unknown slug.
 */
package com.melvelio.aravali.enums

import com.melvelio.aravali.model.PlayingSpeed
import org.junit.Assert.assertEquals
import org.junit.Test

/** The player's sleep-timer and speed choices, looked up by the slugs its lists hand back. */
class PlayerOptionsTest {

    @Test
    fun sleepTimerSlugsMatchIgnoringCaseAndUnknownOnesEndWithTheEpisode() {
        // The match ignores case, and the entry carries its duration in milliseconds.
        assertEquals(SleepTimer.THIRTY_MIN, SleepTimer.getBySlug("30-MIN"))
        assertEquals(30 * 60 * 1000L, SleepTimer.getBySlug("30-min").duration)
        assertEquals(SleepTimer.TIMER_OFF, SleepTimer.getBySlug("timer-off"))
        // A slug with no entry gives EPISODE_ENDS, not TIMER_OFF.
        assertEquals(SleepTimer.EPISODE_ENDS, SleepTimer.getBySlug("45-min"))
    }

    @Test
    fun playingSpeedMatchesExactlyAndFallsBackToOriginalSpeed() {
        assertEquals(PlayingSpeed.ONE_50, PlayingSpeed.getBySlug(1.5f))
        // 1.3 is not a listed speed, so the lookup falls back to ONE_00.
        assertEquals(PlayingSpeed.ONE_00, PlayingSpeed.getBySlug(1.3f))
    }
}
