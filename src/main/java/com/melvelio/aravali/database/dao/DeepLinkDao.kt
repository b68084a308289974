/*
 * Stores deep links and finds a stored one by the link it was made from, matching original_link
 * exactly.
 */
package com.melvelio.aravali.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.melvelio.aravali.database.entities.DeepLinkEntity
import com.melvelio.aravali.database.entities.SearchEntity

@Dao
interface DeepLinkDao {
    /**
     * Uses Room's default conflict strategy, unlike the REPLACE used in BaseDao.
     */
    @Insert
    fun insert(entity: DeepLinkEntity)

    @Delete
    fun delete(searchEntity: SearchEntity)

    @Query("SELECT * FROM deep_link WHERE original_link = :originalLink")
    fun getByOriginalLink(originalLink: String): DeepLinkEntity
}
