/*
 * Room access to stored notifications: varargs insert, update and delete for batches, plus lookups
 * by row id or by the separate notification_id string.
 */
package com.melvelio.aravali.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.melvelio.aravali.database.entities.NotificationEntity

@Dao
interface NotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg notification: NotificationEntity?)

    @Update
    fun update(vararg notification: NotificationEntity?): Int

    @Delete
    fun delete(vararg notification: NotificationEntity?)

    @Query("SELECT * FROM notification WHERE id = :id")
    fun getById(id: Int): NotificationEntity

    /**
     * The array is expanded into the IN list, and ids with no matching row are simply absent from
     * the result.
     */
    @Query("SELECT * FROM notification WHERE notification_id in(:ids)")
    fun getByNotificationIds(ids: Array<String>): List<NotificationEntity>

    @Query("SELECT * FROM notification WHERE notification_id = :id")
    fun getByNotificationId(id: String): NotificationEntity
}
