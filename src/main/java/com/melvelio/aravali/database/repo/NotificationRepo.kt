/*
 * Reads notification rows synchronously on the calling thread and runs insert, update and delete
 * through a private AsyncTask that takes the entity and the chosen operation. Every method shares
 * one DAO obtained at construction.
 */
package com.melvelio.aravali.database.repo

import android.content.Context
import android.os.AsyncTask
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.database.dao.NotificationDao
import com.melvelio.aravali.database.entities.NotificationEntity

class NotificationRepo(context: Context) {
    /**
     * Nullable, so every use below dereferences it with !! and throws if no database instance was
     * returned.
     */
    private var dao: NotificationDao? = KukuFMDatabase.getInstance(context)?.notificationDao()

    fun getById(notificationId: Int): NotificationEntity {
        return dao!!.getById(notificationId)
    }

    fun getByNotificationId(notificationId: String): NotificationEntity {
        return dao!!.getByNotificationId(notificationId)
    }

    fun getByNotificationIds(notificationIds: Array<String>): List<NotificationEntity> {
        // The whole id array goes to the DAO in one call, and one list comes back.
        return dao!!.getByNotificationIds(notificationIds)
    }

    fun insert(entity: NotificationEntity) {
        DatabaseTask(DatabaseTaskType.INSERT)
            .execute(entity)
    }

    fun delete(entity: NotificationEntity) {
        DatabaseTask(DatabaseTaskType.DELETE)
            .execute(entity)
    }

    fun update(entity: NotificationEntity) {
        DatabaseTask(DatabaseTaskType.UPDATE)
            .execute(entity)
    }

    /**
     * Distinct from the shared DatabaseTaskType enum and used only by the inner task below.
     */
    enum class DatabaseTaskType {
        INSERT, DELETE, UPDATE
    }

    /**
     * Inner so the background work can reach the outer DAO; each call creates a fresh task, so
     * every task is executed just once.
     */
    private inner class DatabaseTask(internal var taskType: DatabaseTaskType) :
        AsyncTask<NotificationEntity, Void, Boolean>() {

        override fun onPreExecute() {

        }

        /**
         * Only the first entity is used, so the call fails if execute gets no entity.
         */
        override fun doInBackground(vararg params: NotificationEntity): Boolean? {
            when (taskType) {
                DatabaseTaskType.INSERT -> dao!!.insert(params[0])
                DatabaseTaskType.UPDATE -> dao!!.update(params[0])
                DatabaseTaskType.DELETE -> dao!!.delete(params[0])
            }
            // Always true, and onPostExecute ignores it, so callers are never told the outcome.
            return true
        }

        override fun onProgressUpdate(vararg text: Void) {}

        override fun onPostExecute(result: Boolean?) {

        }

    }


}
