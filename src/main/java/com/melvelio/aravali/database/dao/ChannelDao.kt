/*
 * Room queries over the channel table: an observable list of all channels, plus one-off lookups by
 * id, by slug, by title pattern, or for the highest id.
 */
package com.melvelio.aravali.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.melvelio.aravali.database.entities.ChannelEntity

@Dao
interface ChannelDao : BaseDao<ChannelEntity?> {
    @Query("select * from channel")
    fun getAll(): LiveData<List<ChannelEntity>>

    @Query("SELECT * FROM channel WHERE id = :id")
    fun getById(id: Int): ChannelEntity

    @Query("SELECT * FROM channel WHERE slug = :slug")
    fun getChannelBySlug(slug: String): ChannelEntity

    /**
     * The pattern is used exactly as given, so callers must add any % wildcards themselves.
     */
    @Query("SELECT * FROM channel WHERE title LIKE :name")
    fun searchChannelsByName(name: String): List<ChannelEntity>?

    @get:Query("SELECT * FROM channel order by id desc limit 1")
    val lastInserted: ChannelEntity
}
