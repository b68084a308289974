package com.melvelio.aravali.utils

import android.content.Context
import android.widget.TextView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import android.text.format.DateUtils as AndroidDateUtils

/**
 * Durations and the server's dates (ISO 8601 strings) as the screens show them.
 */
object TimeUtils {
    private val SERVER_PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssZ",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
    )

    /** A server date string as a Date; null when it is empty or in no known pattern. */
    private fun parse(date: String?): Date? {
        if (date.isNullOrBlank()) return null
        for (pattern in SERVER_PATTERNS) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                format.isLenient = false
                return format.parse(date) ?: continue
            } catch (e: ParseException) {
            } catch (e: IllegalArgumentException) {
            }
        }
        return null
    }

    /** "m:ss", or "h:mm:ss" from one hour on: 65000 gives "1:05". */
    @JvmStatic
    fun milliSecondsToTimer(milliseconds: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(milliseconds)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    @JvmStatic
    fun milliSecondsToTimer(milliseconds: Int): String = milliSecondsToTimer(milliseconds.toLong())

    @JvmStatic
    fun milliSecondsToSeconds(milliseconds: Long): Long = TimeUnit.MILLISECONDS.toSeconds(milliseconds)

    @JvmStatic
    fun milliSecondsToSeconds(milliseconds: Int): Long = milliSecondsToSeconds(milliseconds.toLong())

    /**
     * What is left of an episode, in its "Min"/"Sec" form: the whole duration before it is started,
     * the "completed" text once the position reaches the end.
     */
    fun getProgressTime(context: Context?, progressSeconds: Int, durationSeconds: Int): String {
        if (durationSeconds > 0 && progressSeconds >= durationSeconds) return context?.getString(R.string.completed) ?: ""
        val left = durationSeconds - progressSeconds.coerceAtLeast(0)
        val text = if (left > 60) "${left / 60} Min" else "$left Sec"
        return if (progressSeconds > 0) "$text left" else text
    }

    fun setProgressTime(context: Context, progressSeconds: Int, durationSeconds: Int, textView: TextView) {
        textView.text = getProgressTime(context, progressSeconds, durationSeconds)
    }

    /** How long ago the date was, e.g. "5 minutes ago"; "" for no date. */
    fun getDisplayDate(context: Context, date: String?): String {
        val time = parse(date)?.time ?: return ""
        return AndroidDateUtils.getRelativeTimeSpanString(
            time, System.currentTimeMillis(), AndroidDateUtils.MINUTE_IN_MILLIS
        ).toString()
    }

    /** Like getDisplayDate in whole days: "Today", "Yesterday", "3 days ago". */
    fun getDisplayDateOnlyDays(context: Context, date: String?): String {
        val time = parse(date)?.time ?: return ""
        return AndroidDateUtils.getRelativeTimeSpanString(
            time, System.currentTimeMillis(), AndroidDateUtils.DAY_IN_MILLIS
        ).toString()
    }

    /** The date itself, e.g. "12 Dec 2020"; "" for no date. */
    fun getDisplayDate2(context: Context?, date: String?): String {
        val time = parse(date) ?: return ""
        return SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(time)
    }

    /** [seconds] since the epoch (as MediaStore gives them) as "2 days ago"; "" when not a number. */
    fun getTimeAgo(context: Context?, seconds: String?): String {
        val time = seconds?.toLongOrNull() ?: return ""
        return AndroidDateUtils.getRelativeTimeSpanString(
            TimeUnit.SECONDS.toMillis(time), System.currentTimeMillis(), AndroidDateUtils.MINUTE_IN_MILLIS
        ).toString()
    }

    /** A scheduled publish time as "12 Dec, 05:30 PM"; the string itself when it cannot be read. */
    fun getEpisodePublishDisplayDate(date: String?): String {
        val parsed = parse(date) ?: return date ?: ""
        return SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault()).format(parsed)
    }

    /** A date of birth as "12 Dec 1990"; the string itself when it cannot be read. */
    fun getDateFromString(date: String?): String {
        val parsed = parse(date) ?: return date ?: ""
        return SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(parsed)
    }

    /** A server date as a Date; the epoch when there is none, so it counts as long past. */
    fun string2DateFormat(date: String?, context: Context? = null): Date = parse(date) ?: Date(0)

    fun getNowDate(): Date = Date()

    /** Whole seconds from [startTimeMillis] to now. */
    fun getSecondsFromStartTimeAndCurrentTime(startTimeMillis: Long): Long =
        TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTimeMillis)

    /**
     * Whether the invite popup may show now: fewer showings than remote config's
     * invite_popup_count, and none yet today (the day is stored as dd-MM-yyyy when it shows).
     */
    @JvmStatic
    fun isInvitePopupShown(): Boolean {
        val inviteCount = FirebaseRemoteConfigManager.getString("invite_popup_count").toIntOrNull() ?: 0
        if (SharedPreferenceManager.getInvitePopupCount() >= inviteCount) return false
        val lastShown = SharedPreferenceManager.getLastInvitePopupShown()
        if (lastShown.isNullOrEmpty()) return true
        val lastDate = try {
            SimpleDateFormat("dd-MM-yyyy", Locale.US).parse(lastShown)
        } catch (e: ParseException) {
            null
        } ?: return true
        return DateUtils.isAfterDay(getNowDate(), lastDate)
    }
}
