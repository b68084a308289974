/*
 * Keeps the recent search history: entries are inserted, re-stamped by id, listed newest first,
 * and trimmed to the newest five.
 */
package com.melvelio.aravali.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.melvelio.aravali.database.entities.SearchEntity

@Dao
interface SearchDao {
    @Insert
    fun insert(searchEntity: SearchEntity)

    @Query("select * from search order by timestamp desc")
    fun select(): List<SearchEntity>

    @Delete
    fun delete(searchEntity: SearchEntity)

    @Query("delete from search")
    fun deleteAll()

    /**
     * Matches key_word exactly; the returned ids can be passed to update to re-stamp an existing
     * entry.
     */
    @Query("select id from search where key_word=:keyWord")
    fun selectByKeyWord(keyWord: String): List<Int>

    @Query("update search set timestamp=:timestamp where id = :id")
    fun update(id: Int, timestamp: Long)

    @Query("select * from search where key_word like :keyWord order by timestamp desc")
    fun selectByWord(keyWord: String): List<SearchEntity>

    /**
     * Keeps only the five rows with the latest timestamps and deletes all the rest.
     */
    @Query("delete from search where id not in (select id from search order by timestamp desc limit 5)")
    fun deleteMoreThenTenItems()
}
