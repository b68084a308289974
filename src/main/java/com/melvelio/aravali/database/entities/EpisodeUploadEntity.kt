/*
 * Holds one row of the Room table episodes_upload: an episode's metadata, local icon and audio
 * paths, and upload progress fields, all defaulted so an empty instance can be built. Several
 * columns are stored as text and decoded on read by the member properties: tags and the publish
 * option as Gson JSON, status as an enum constant name, and uuid as a UUID string.
 */
package com.melvelio.aravali.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.model.EpisodeTimePublishOption
import com.melvelio.aravali.utils.CommonUtil
import java.util.UUID

@Entity(tableName = "episodes_upload")
data class EpisodeUploadEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    @ColumnInfo(name = "episode_id")
    var episodeId: Int = 0,
    @ColumnInfo(name = "channel_id")
    var channelId: Int = 0,
    @ColumnInfo(name = "language_id")
    var languageId: Int = 0,
    @ColumnInfo(name = "title")
    var title: String? = null,
    @ColumnInfo(name = "description")
    var description: String? = null,
    @ColumnInfo(name = "tags")
    var tags: String? = null,
    @ColumnInfo(name = "iconPath")
    var iconPath: String? = null,
    @ColumnInfo(name = "audioPath")
    var audioPath: String? = null,
    @ColumnInfo(name = "status")
    var status: String? = null,
    @ColumnInfo(name = "uuid")
    var uuid: String? = null,
    @ColumnInfo(name = "upload_attempt")
    var uploadAttempt: Int = 0,
    @ColumnInfo(name = "percentage_uploaded")
    var percentageUploaded: Int = 0,
    @ColumnInfo(name = "aws_key")
    var awsKey: String? = null,
    @ColumnInfo(name = "file_uploaded")
    var isFileUploaded: Boolean = false,
    @ColumnInfo(name = "timestamp")
    var timestamp: Long = 0,
    @ColumnInfo(name = "episode_publish_option")
    var episodeTimePublishOption: String? = null
) {
    /**
     * Gives an empty list when CommonUtil.textIsEmpty(tags) holds; otherwise parses tags as a JSON
     * array, so "[3,7]" yields [3, 7], and malformed text makes Gson throw.
     */
    fun getTagsAsArray(): ArrayList<Int>? {
        return if (CommonUtil.textIsEmpty(tags)) ArrayList() else Gson().fromJson(
                this.tags,
                object : TypeToken<ArrayList<Int?>?>() {
                }.type
            )
    }

    val statusAsEnum: FileStreamingStatus?
        get() {
            // valueOf throws IllegalArgumentException unless status exactly matches a
            // FileStreamingStatus constant name.
            return if (status != null) FileStreamingStatus.valueOf(status!!)
            else null
        }

    val uuidAsUUID: UUID get() {
        // UUID.fromString throws on a null or malformed uuid, so uuid must be set before this is
        // read.
        return UUID.fromString(this.uuid)
    }

    /**
     * Null or empty text gives null without parsing; any other text is read as a JSON object.
     */
    val getEpisodeTimePublishOption: EpisodeTimePublishOption?
        get() = if (episodeTimePublishOption.isNullOrEmpty()) null
        else Gson().fromJson(episodeTimePublishOption, EpisodeTimePublishOption::class.java)

}
