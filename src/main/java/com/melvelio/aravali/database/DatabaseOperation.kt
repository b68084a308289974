/*
 * Runs one insert, get, update or delete against one of three DAOs on a background thread through
 * AsyncTask, then passes a result to the listener callback. doInBackground picks the operation
 * from taskType, and picks the entity or id from the runtime type of the first argument.
 * onPostExecute gets that return value on the main thread and decides what the listener receives.
 * For inserts and updates it asks the DAO again instead of forwarding the value. The caller must
 * pair taskType, dao and the argument consistently, because each branch casts them with as and
 * throws ClassCastException on a mismatch.
 */
package com.melvelio.aravali.database

import android.os.AsyncTask
import com.melvelio.aravali.database.dao.ChannelDao
import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.database.dao.EpisodeUploadDao
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.enums.DatabaseTaskType

/**
 * Both callbacks branch on taskType and dao, so the values set here decide both the background
 * work and what the listener is handed.
 */
class DatabaseOperation(
    var taskType: DatabaseTaskType,
    var dao: Any?,
    val listener: (result: Any?) -> Unit,
) :
    AsyncTask<Any, Void, Any>() {
    override fun onPreExecute() {

    }

    override fun doInBackground(vararg query: Any): Any? {

        // Only the first vararg is used, and calling execute with no arguments fails here with an
        // index exception.
        val param = query[0]
        when (taskType) {
            DatabaseTaskType.INSERT -> {
                // The entity's runtime type chooses the DAO cast, so a dao of a different kind
                // than the entity throws ClassCastException. The id returned here is not what
                // onPostExecute reports.
                return when (param) {
                    is EpisodeDownloadEntity -> {
                        (dao as EpisodeDownloadDao).insert(param)
                        param.id
                    }
                    is EpisodeUploadEntity -> {
                        (dao as EpisodeUploadDao).insert(param)
                        param.id
                    }
                    is ChannelEntity -> {
                        (dao as ChannelDao).insert(param)
                        param.id
                    }
                    else -> null
                }
            }

            DatabaseTaskType.GET -> {
                // Get dispatches on the DAO type rather than the argument. The download DAO
                // expects a whole EpisodeDownloadEntity and looks up its id, while the upload and
                // channel DAOs expect a bare Int.
                return when (dao) {
                    is EpisodeDownloadDao -> (dao as EpisodeDownloadDao).getById(
                        (param as EpisodeDownloadEntity).id
                    )
                    is EpisodeUploadDao -> (dao as EpisodeUploadDao).getByEpisodeId(param as Int)
                    is ChannelDao -> (dao as ChannelDao).getById(param as Int)
                    else -> null
                }
            }

            // Update returns the entity id so that onPostExecute can read the row back by it. For
            // example, updating a ChannelEntity with id 7 makes the listener receive getById(7).
            DatabaseTaskType.UPDATE -> {
                return when (param) {
                    is EpisodeDownloadEntity -> {
                        (dao as EpisodeDownloadDao).update(param)
                        param.id
                    }
                    is EpisodeUploadEntity -> {
                        (dao as EpisodeUploadDao).update(param)
                        param.id
                    }
                    is ChannelEntity -> {
                        (dao as ChannelDao).update(param)
                        param.id
                    }
                    else -> null
                }
            }

            DatabaseTaskType.DELETE -> {
                // The value of the delete call itself becomes the background result, and
                // onPostExecute forwards it unchanged.
                return when (param) {
                    is EpisodeDownloadEntity -> {

                        (dao as EpisodeDownloadDao).delete(param)

                    }
                    is EpisodeUploadEntity -> {
                        (dao as EpisodeUploadDao).delete(param)
                    }
                    is ChannelEntity -> {
                        (dao as ChannelDao).delete(param)
                    }
                    else -> null
                }
            }

            // DELETEALL does no database work and falls through to return null.
            DatabaseTaskType.DELETEALL -> {

            }
        }
        return null
    }

    /**
     * Runs on the main thread with whatever doInBackground returned.
     */
    override fun onPostExecute(param: Any?) {
        when (taskType) {
            DatabaseTaskType.INSERT -> {
                // Insert ignores the background id and reports the DAO's lastInserted value, and a
                // dao of any other type yields null.
                when (dao) {
                    is EpisodeDownloadDao -> {
                        listener((dao as EpisodeDownloadDao).lastInserted)
                    }
                    is EpisodeUploadDao -> {
                        listener((dao as EpisodeUploadDao).lastInserted)
                    }
                    is ChannelDao -> {
                        listener((dao as ChannelDao).lastInserted)

                    }
                    else -> {
                        listener(null)
                    }
                }
            }

            // The background result is handed on unchanged
            DatabaseTaskType.GET -> {
                listener(param)
            }

            DatabaseTaskType.UPDATE -> {
                // The id from doInBackground must be a non-null Int, which holds only when the
                // argument was one of the three entity types. The row is then read again so the
                // listener sees what was stored.
                when (dao) {
                    is EpisodeDownloadDao -> {
                        listener(
                            (dao as EpisodeDownloadDao).getById(
                                (param!! as Int)
                            ),
                        )
                    }
                    is EpisodeUploadDao -> {
                        listener(
                            (dao as EpisodeUploadDao).getByEpisodeId(param!! as Int)
                        )
                    }
                    is ChannelDao -> {
                        listener(
                            (dao as ChannelDao).getById(
                                (param!! as Int)
                            )
                        )

                    }
                    else -> {
                        listener(
                            null
                        )
                    }
                }
            }

            DatabaseTaskType.DELETE -> {
                listener(param)
            }
            DatabaseTaskType.DELETEALL -> {
                listener(null)
            }
        }
    }

    override fun onProgressUpdate(vararg values: Void?) {}

}
