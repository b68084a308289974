/*
 * Shared Room insert, delete and update calls that each entity DAO gets by extending this with its
 * own entity type.
 */
package com.melvelio.aravali.database.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg obj: T?)

    /**
     * Returns how many rows were removed.
     */
    @Delete
    fun delete(obj: T): Int

    @Update
    fun update(obj: T): Int
}
