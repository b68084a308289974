/*
 * Room entity backing the "channel" table, keyed by the channel id. The author, image sizes and
 * language are stored as JSON text columns. Matching getters decode them with a new Gson instance
 * on every read. The decoded values are not cached, so repeated reads parse the text again.
 */
package com.melvelio.aravali.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson
import com.melvelio.aravali.model.Author
import com.melvelio.aravali.model.ImageSize
import com.melvelio.aravali.model.Language

/**
 * Several columns are renamed through ColumnInfo, so raw queries must use names such as
 * is_followed, n_followers and n_listens.
 */
@Entity(tableName = "channel")
data class ChannelEntity(
    @PrimaryKey
    var id: Int,
    var title: String? = null,
    var slug: String? = null,
    var bigImage: String? = null,
    var language: String? = null,
    var author: String? = null,
    var description: String? = null,
    var image: String? = null,
    var thumbnail: String? = null,
    var badge: String? = null,
    @ColumnInfo(name = "is_followed")
    var followed: Boolean? = null,
    @ColumnInfo(name = "image_sizes")
    var imageSize: String? = null,
    @ColumnInfo(name = "is_self")
    var self: Boolean? = null,
    @ColumnInfo(name = "n_followers")
    var followersCount: Int,
    @ColumnInfo(name = "n_listens")
    var listensCount: Int
){
    /**
     * Builds a placeholder with id -1, every nullable field null and both counts 0.
     */
    constructor() : this(-1, null, null, null, null, null, null, null, null, null, null, null, null, 0, 0)

    /**
     * Unlike languageAsObject, malformed stored JSON here makes Gson throw instead of returning
     * null.
     */
    val authorAsObject: Author? get() = author?.let { Gson().fromJson(it, Author::class.java) }
    /**
     * A null column gives null, but like authorAsObject a parse failure is not caught here.
     */
    val imageSizeAsObject: ImageSize? get() = imageSize?.let { Gson().fromJson(it, ImageSize::class.java) }
    // Returns null when the stored language JSON can't be parsed.
    val languageAsObject: Language? get() = if (language != null) try { Gson().fromJson(language, Language::class.java) } catch (e: Exception) { null } else null
}
