/*
 * Room entity for one row of the downloaded-episodes table. Nested objects such as image sizes,
 * content, category, channel and tags are stored as JSON strings. The status and uuid are stored
 * as plain strings. The derived properties below the constructors have no backing field, so they
 * re-parse the stored strings on every access.
 */
package com.melvelio.aravali.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.model.Category
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.EpisodeContent
import com.melvelio.aravali.model.ImageSize
import com.melvelio.aravali.model.Tag
import com.melvelio.aravali.utils.CommonUtil
import java.util.UUID

@Entity(tableName = "episodes_download")
data class EpisodeDownloadEntity(
    @PrimaryKey
    var id: Int,
    @ColumnInfo(name = "channel_id")
    var channelId: Int,
    var title: String? = null,
    var slug: String? = null,
    var description: String? = null,
    var image: String? = null,
    @ColumnInfo(name = "image_sizes")
    var imageSize: String? = null,
    @ColumnInfo(name = "duration_s")
    var durationSeconds: Int,
    var content: String? = null,
    @ColumnInfo(name = "is_liked")
    var isLiked: Boolean,
    @ColumnInfo(name = "n_likes")
    var likesCount: Int,
    @ColumnInfo(name = "published_on")
    var publishedOn: String? = "",
    @ColumnInfo(name = "bigImage")
    var bigImage: String? = null,
    @ColumnInfo(name = "published_on_formatted")
    var publishedOnFormatted: String? = "",
    @ColumnInfo(name = "n_comments")
    var commentCount: Int,
    @ColumnInfo(name = "is_shared")
    var isShared: Boolean,
    var category: String? = null,
    var channel: String? = null,
    @ColumnInfo(name = "thumbnail_image")
    var thumbnailImage: String? = null,
    var tags: String? = null,
    @ColumnInfo(name = "n_plays")
    var plays: Int,
    @ColumnInfo(name = "playing")
    var isPlaying: Boolean,
    @ColumnInfo(name = "n_counts")
    var shareCount: Int,
    @ColumnInfo(name = "audio_path")
    var audioPath: String?,
    @ColumnInfo(name = "file_streaming_status")
    var fileStreamingStatus: String?,
    @ColumnInfo(name = "channel_name")
    var channelName: String?,
    @ColumnInfo(name = "audio_local_url")
    var audioLocalUrl: String?,
    @ColumnInfo(name = "image_local_url")
    var imageLocalUrl: String?,
    @ColumnInfo(name = "uuid")
    var uuid: String? = null,
    @ColumnInfo(name = "timestamp")
    var timestamp: Long,
    @ColumnInfo(name = "percentage_downloaded")
    var percentageDownload: Int,
    @ColumnInfo(name = "pr_download_id")
    var prDownloadId: Int
) {
    // Fills every non-null column with 0 or false and sets id to -1. Unlike the primary
    // constructor's default of "", it leaves publishedOn and publishedOnFormatted null.
    constructor() : this(
        id = -1,
        channelId = 0,
        title = null,
        slug = null,
        description = null,
        image = null,
        imageSize = null,
        durationSeconds = 0,
        content = null,
        isLiked = false,
        likesCount = 0,
        publishedOn = null,
        bigImage = null,
        publishedOnFormatted = null,
        commentCount = 0,
        isShared = false,
        category = null,
        channel = null,
        thumbnailImage = null,
        tags = null,
        plays = 0,
        isPlaying = false,
        shareCount = 0,
        audioPath = null,
        fileStreamingStatus = null,
        channelName = null,
        audioLocalUrl = null,
        imageLocalUrl = null,
        uuid = null,
        timestamp = 0,
        percentageDownload = 0,
        prDownloadId = 0
    )

    // Builds a new Gson and parses again on each read, so cache the result when it is used
    // repeatedly. A null column gives null, because Gson returns null for null input.
    val imageSizeAsObject: ImageSize? get() = Gson().fromJson(imageSize, ImageSize::class.java)
    val contentAsObject: EpisodeContent? get() = Gson().fromJson(content, EpisodeContent::class.java)
    // A null column short-circuits to null without creating a Gson instance.
    val categoryAsObject: Category? get() = category?.let { Gson().fromJson(it, Category::class.java) }
    val channelAsObject: Channel? get() = channel?.let { Gson().fromJson(it, Channel::class.java) }
    // Absent or empty text gives an empty list rather than null. Any other text is parsed through
    // a TypeToken, which keeps the list's generic Tag type.
    fun getEpisodeTagsAsArray(): ArrayList<Tag>? {
        return if (CommonUtil.textIsEmpty(tags)) {
            ArrayList()
        } else {
            Gson().fromJson(tags, object : TypeToken<ArrayList<Tag?>?>() {}.type)
        }
    }
    val fileStreamingStatusAsEnum: FileStreamingStatus? get() {
        // Enum.valueOf throws IllegalArgumentException when the stored text does not exactly match
        // a FileStreamingStatus constant name.
        return if (fileStreamingStatus != null) FileStreamingStatus.valueOf(fileStreamingStatus!!) else null
    }

    // Integer division truncates toward zero, so 150 seconds gives 2 and 59 seconds gives 0.
    val duration: Int get() = durationSeconds / 60
    // let is applied without ?., so it always runs. Missing image sizes give "" instead of null.
    val thumbnail: String? get() = imageSizeAsObject.let { if (it != null) it.size_300 else "" }

    // An absent or empty uuid gives null. Non-empty text that is not a valid UUID makes
    // UUID.fromString throw IllegalArgumentException.
    val uuidAsUUID: UUID? get() {
        return if (CommonUtil.textIsEmpty(uuid)) null else UUID.fromString(uuid)
    }
}
