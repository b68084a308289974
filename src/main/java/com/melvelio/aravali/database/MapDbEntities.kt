/*
 * Converts between the app's network model objects (Episode, Channel, Playlist) and the database
 * entities that persist them, and builds new upload and notification entities from raw values.
 * Every function creates a fresh object and fills it inside apply, so each one is a single pure
 * mapping step. Nested objects such as image sizes, content, category, language and author are
 * stored as JSON strings produced by Gson. The reverse mappings read them back through the
 * entities' AsObject properties. Enum values are stored by name and restored with valueOf, so the
 * stored text must match a constant exactly.
 */
package com.melvelio.aravali.database

import com.google.gson.Gson
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.database.entities.NotificationEntity
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.utils.CommonUtil

object MapDbEntities {
    //upload details to episode upload entity
    fun createEpisode(
        episodeId: Int,
        channelId: Int,
        languageId: Int,
        title: String,
        description: String,
        iconPath: String,
        audioPath: String,
        tags: String,
        uploadKey: String
    ): EpisodeUploadEntity {
        // A new upload row always starts in the STARTED streaming state with isFileUploaded false,
        // whatever the caller passes.
        val episodeUploadEntity = EpisodeUploadEntity()
        episodeUploadEntity.apply {
            this.episodeId = episodeId
            this.channelId = channelId
            this.languageId = languageId
            this.title = title
            this.description = description
            this.iconPath = iconPath
            this.audioPath = audioPath
            this.tags = tags
            this.status = FileStreamingStatus.STARTED.name
            // The caller's uploadKey is stored in the entity's awsKey field.
            this.awsKey = uploadKey
            this.isFileUploaded = false
        }
        return episodeUploadEntity
    }

    //episode obj to episode entity
    fun episodeToEpisodeDownloadEntity(episode: Episode): EpisodeDownloadEntity {
        val episodeDownloadEntity = EpisodeDownloadEntity()
        episodeDownloadEntity.apply {
            // Nullable counters and flags fall back to 0 or false because the entity columns are
            // non-null, so a missing id is saved as 0.
            id = episode.id ?: 0
            title = episode.title
            // channelId is only assigned when present, so a null keeps the entity's own default
            // instead of overwriting it.
            episode.channelId?.let { channelId = it }
            slug = episode.slug
            description = episode.description
            image = episode.image
            // Gson turns each nested object into a JSON string, since the entity keeps these
            // values as text.
            imageSize = Gson().toJson(episode.imageSize)
            durationSeconds = episode.durationSeconds ?: 0
            content = Gson().toJson(episode.content)
            isLiked = episode.isLiked ?: false
            likesCount = episode.likesCount ?: 0
            publishedOn = episode.publishedOn
            publishedOnFormatted = episode.publishedOnFormatted
            commentCount = episode.commentCount ?: 0
            isShared = episode.isShared ?: false
            category = Gson().toJson(episode.category)
            thumbnailImage = episode.thumbnailImage
            plays = episode.nPlays
            shareCount = episode.shareCount ?: 0
            // The enum is saved by its name, for example STARTED, and
            // episodeDownloadEntityToEpisode turns it back with valueOf.
            episode.fileStreamingStatus?.let {
                fileStreamingStatus = it.name
            }
        }
        return episodeDownloadEntity
    }

    //episode entity to episode obj
    fun episodeDownloadEntityToEpisode(entity: EpisodeDownloadEntity): Episode {
        val episode = Episode()
        episode.apply {
            id = entity.id
            title = entity.title
            slug = entity.slug
            description = entity.description
            image = entity.image
            // The AsObject properties supply the parsed form of the JSON text that
            // episodeToEpisodeDownloadEntity stored.
            imageSize = entity.imageSizeAsObject
            durationSeconds = entity.durationSeconds
            isLiked = entity.isLiked
            likesCount = entity.likesCount
            publishedOn = entity.publishedOn
            publishedOnFormatted = entity.publishedOnFormatted
            commentCount = entity.commentCount
            isShared = entity.isShared
            // category is only replaced when the stored value yields an object, so a missing one
            // leaves the Episode's default in place.
            if (entity.categoryAsObject != null) {
                category = entity.categoryAsObject
            }
            thumbnailImage = entity.thumbnailImage
            nPlays = entity.plays
            bigImage = entity.bigImage
            shareCount = entity.shareCount
            channelId = entity.channelId
            // Local file paths are copied only when non-empty, so an empty stored path never
            // replaces the Episode's own value.
            if (!CommonUtil.textIsEmpty(entity.audioLocalUrl)) {
                audioLocalUrl = entity.audioLocalUrl
            }
            if (!CommonUtil.textIsEmpty(entity.imageLocalUrl)) {
                imageLocalUrl = entity.imageLocalUrl
            }
            entity.fileStreamingStatus?.let {
                // valueOf throws IllegalArgumentException if the stored text is not an exact
                // FileStreamingStatus constant name.
                fileStreamingStatus = FileStreamingStatus.valueOf(it)
            }
        }
        return episode
    }

    //channel entity to channel obj
    fun channelEntityToChannel(entity: ChannelEntity): Channel {
        val channel = Channel()
        channel.apply {
            slug = entity.slug
            description = entity.description
            id = entity.id
            image = entity.image
            title = entity.title
            badge = entity.badge
            language = entity.languageAsObject
            nListens = entity.listensCount
            followersCount = entity.followersCount
            isFollowed = entity.followed
            author = entity.authorAsObject
            imageSizes = entity.imageSizeAsObject
            // Any channel rebuilt from the database is marked DOWNLOADED, regardless of how it was
            // originally listed.
            type = ChannelListType.DOWNLOADED
            isSelf = entity.self ?: false
        }
        return channel
    }

    //channel obj to channel entity
    fun channelToChannelEntity(channel: Channel): ChannelEntity {
        val channelEntity = ChannelEntity()
        channelEntity.apply {
            slug = channel.slug
            // A null id is stored as 0; channelEntityToChannel does not reverse this, so such a
            // channel comes back with id 0.
            id = channel.id ?: 0
            description = channel.description
            title = channel.title
            image = channel.image
            badge = channel.badge
            language = Gson().toJson(channel.language)
            listensCount = channel.nListens ?: 0
            followersCount = channel.followersCount ?: 0
            followed = channel.isFollowed
            author = Gson().toJson(channel.author)
            imageSize = Gson().toJson(channel.imageSizes)
            self = channel.isSelf ?: false
        }
        return channelEntity
    }

    //CHANNEL Playlist to Channel Entity
    fun playlistToChannelEntity(playlist: Playlist): ChannelEntity {
        // Fills the same ChannelEntity columns as channelToChannelEntity from a Playlist's
        // matching fields, but leaves self unassigned.
        val channelEntity = ChannelEntity()
        channelEntity.apply {
            slug = playlist.slug
            id = playlist.id ?: 0
            description = playlist.description
            title = playlist.title
            image = playlist.image
            badge = playlist.badge
            language = Gson().toJson(playlist.language)
            listensCount = playlist.nListens ?: 0
            followersCount = playlist.followersCount ?: 0
            followed = playlist.isFollowed
            author = Gson().toJson(playlist.author)
            imageSize = Gson().toJson(playlist.imageSizes)
        }
        return channelEntity
    }

    //notification id to notification entity
    fun createNotificationEntity(notificationId: String): NotificationEntity {
        val notificationEntity = NotificationEntity()
        notificationEntity.apply {
            // Only the id is set; every other column keeps the entity's default.
            this.notificationId = notificationId
        }
        return notificationEntity
    }
}
