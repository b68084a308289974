/*
 * Retries one write of the last playing channel on a java.util.Timer thread, scheduled by
 * SharedPreferenceManager.storePlayingChannel after its direct write throws.
 */
package com.melvelio.aravali.managers.sharedpreference

import com.google.gson.Gson
import com.melvelio.aravali.model.Channel

import java.util.Timer
import java.util.TimerTask

class PlayingChannelTimerTask constructor(
    private val channel: Channel?,
    private val timer: Timer
) : TimerTask() {

    override fun run() {
        try {
            val jsonPlayingChannel = Gson().toJson(channel)
            SharedPreferenceManager.mKukuSharedPreferences
                .setString("last_playing_channel", jsonPlayingChannel)
            // Cancelling the Timer it ran on ends that timer's thread once the write has
            // succeeded.
            timer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
