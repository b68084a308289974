/*
 * Episode holds one episode's data as read from JSON with Gson, where each SerializedName maps a
 * snake_case key onto a field, along with client-side state such as local audio and image paths,
 * playback, streaming and download progress. The Parcelize annotation makes it Parcelable, so it
 * can be put into Android Intents and Bundles. Its methods derive values for display, such as
 * duration labels and a fallback image, and start an analytics event that carries channel and
 * episode identifiers.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.EventsManager
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcelable code from the primary constructor's properties, so a property
 * added there is carried through a parcel with no further code.
 */
@Parcelize
data class Episode(
    var id: Int? = 0,
    var title: String? = null,
    var slug: String? = null,
    var description: String? = null,
    var image: String? = null,
    var content: EpisodeContent? = null,
    var bigImage: String? = null,
    var category: Category? = null,
    var channel: Channel? = null,
    var channelId: Int? = 0,
    var tags: ArrayList<Tag>? = null,
    var isPlaying: Boolean = false,
    var audioLocalUrl: String? = null,
    var imageLocalUrl: String? = null,

    @SerializedName(value = "image_sizes")
    var imageSize: ImageSize? = null,

    @SerializedName(value = "share_media_url")
    var shareMediaUrl: String? = null,

    @SerializedName(value = "duration_s")
    var durationSeconds: Int? = 0,

    @SerializedName(value = "is_liked")
    var isLiked: Boolean? = false,

    @SerializedName(value = "n_likes")
    var likesCount: Int? = 0,

    @SerializedName(value = "activity_text")
    var activityText: String? = null,

    @SerializedName(value = "activity_time")
    var activityTime: String? = null,

    @SerializedName(value = "upload_key")
    var uploadKey: String? = null,

    @SerializedName(value = "published_on")
    var publishedOn: String? = null,

    @SerializedName(value = "published_on_formatted")
    var publishedOnFormatted: String? = null,

    @SerializedName(value = "n_comments")
    var commentCount: Int? = 0,

    @SerializedName(value = "is_shared")
    var isShared: Boolean? = false,

    @SerializedName(value = "thumbnail_image")
    var thumbnailImage: String? = null,

    @SerializedName(value = "n_plays")
    var nPlays: Int = 0,


    @SerializedName(value = "n_shares")
    var shareCount: Int? = 0,

    @SerializedName(value = "can_download")
    var isCanDownload: Boolean = true,

    @SerializedName(value = "seek_position")
    var lastSeekPosition: Int? = 0,

    @SerializedName(value = "is_terminated")
    val isTerminated: Boolean? = false,

    @SerializedName(value = "media_size")
    var mediaSize: Long? = 0,

    @SerializedName(value = "is_completed")
    var completed: Boolean? = false,

    @SerializedName(value = "resume_description")
    var resumeDescription: String? = null,

    var fileStreamingStatus: FileStreamingStatus? = null,
    var percentageDownloaded: Int? = 0,
    var isProgressing: Boolean? = false,
    var genres: List<Genre>? = null,

    var isPromotion: Boolean? = false,
    var canSkip: Boolean? = false,
    var maxFrequency: Int? = 0,
    var uri: String? = null,
    var actionText: String? = null,
    var status: String? = null,

    @SerializedName(value = "to_be_published_on")
    var toBePublishedOn: String? = null,

    @SerializedName(value = "is_new")
    var isNewEpisode: Boolean? = false,
    var sequencNumber: Int = 0,

    val credits: Credits? = null,
    var listeners: ArrayList<User>? = null,
    var isVisible : Boolean = true,
    @SerializedName(value = "n_claps")
    var claps : Int = 0,
    @SerializedName(value = "n_user_claps")
    var userClaps : Int = 0,

) : Parcelable {
    // Rounds seconds to the nearest whole minute: 90 gives 1.5 and rounds to 2, while 89 gives
    // about 1.48 and rounds to 1. A null durationSeconds throws a NullPointerException here.
    fun getDuration(): Int {
        return Math.round(
            durationSeconds!!.toFloat() / 60.0f
        )
    }

    // Only durations above 60 seconds switch to minutes, so 60 shows as "60 Sec" and 150 shows as
    // "3 Min" because 2.5 rounds up. This also requires durationSeconds to be non-null.
    fun displayedDuration(): String {
        return if (durationSeconds!! > 60) getDuration().toString() + " Min" else durationSeconds.toString() + " Sec"
    }

    // Formats a count of seconds as mm:ss, so 125 becomes "02:05".
    private fun secondsToString(pTime: Int): String {
        val min = pTime / 60
        val sec = pTime % 60
        val playTime: String
        playTime = placeZeroIfNeeded(min) + ":" + placeZeroIfNeeded(sec)
        return playTime
    }

    // Adds a leading zero to single-digit values, so 7 becomes "07".
    private fun placeZeroIfNeeded(number: Int): String {
        return if (number >= 10) number.toString() else "0$number"
    }

    // The explicit bigImage wins, then the 300 size from imageSize, and otherwise an empty string
    // is returned.
    fun getEpisodeBigImage(): String? {
        if (bigImage != null) {
            return bigImage
        } else if (imageSize != null) {
            // This can still return null when imageSize exists but has no size_300.
            return imageSize!!.size_300
        }
        return ""
    }

    fun getnPlays(): Int {
        return nPlays
    }

    fun setnPlays(nPlays: Int) {
        this.nPlays = nPlays
    }

    // Only updates the local count and throws if commentCount is null.
    fun increaseCommentCount() {
        commentCount = commentCount!!.plus(1)
    }

    // A missing channel sends null channel properties. The builder is returned, so callers can
    // keep chaining properties onto it.
    fun getEventBundle(eventName: String): EventsManager.EventBuilder {
        return EventsManager.setEventName(eventName)
            .addProperty("channel_id", channel?.id)
            .addProperty("channel_slug", channel?.slug)
            .addProperty("channel_title", channel?.title)
            .addProperty("episode_id", id)
            .addProperty("episode_slug", slug)
            .addProperty("media_size", mediaSize)
    }
}
