/*
 * Performs a single insert, get, update or delete on one of three DAOs inside an AsyncTask and
 * reports to a listener on the main thread. doInBackground chooses the operation from taskType and
 * chooses the entity or id from the first argument's runtime type. It returns -1 when nothing
 * matches or when no branch returns early. onPostExecute turns that value into the listener's
 * argument: it reads lastInserted for inserts, forwards lookups, reads the row back by id for
 * updates and passes null for deletes. taskType, dao and the argument must describe the same
 * entity kind, or the as casts throw ClassCastException.
 */
package com.melvelio.aravali.database

import android.os.AsyncTask
import android.util.Log
import com.melvelio.aravali.database.dao.ChannelDao
import com.melvelio.aravali.database.dao.EpisodeDownloadDao
import com.melvelio.aravali.database.dao.EpisodeUploadDao
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.enums.DatabaseTaskType

/**
 * Both callbacks read taskType and dao, so the task's behaviour is fixed by the values given here.
 */
class DatabaseTask(
    var taskType: DatabaseTaskType,
    var dao: Any?,
    val listener: (result: Any?) -> Unit,
) :
    AsyncTask<Any, Void, Any>() {

    override fun onPreExecute() {

    }

    override fun doInBackground(vararg query: Any): Any? {

        // Only the first vararg is used, so execute needs at least one argument or this index
        // access throws.
        val param = query[0]
        when (taskType) {
            DatabaseTaskType.INSERT -> {
                // An argument that is not one of the three entity types returns -1 instead of
                // inserting anything.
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
                    else -> -1
                }
            }

            DatabaseTaskType.GET -> {
                // Get dispatches on the DAO type. The download DAO needs a full
                // EpisodeDownloadEntity whose id is looked up, while the upload and channel DAOs
                // take a plain Int.
                return when (dao) {
                    is EpisodeDownloadDao -> {
                        val dAo = (dao as EpisodeDownloadDao).getById(
                            (param as EpisodeDownloadEntity).id
                        )

                        // A null lookup is logged as -- so the debug output separates a missing
                        // row from a found id.
                        Log.d("EpisodeDownloadDao", if (dAo == null) "--" else dAo.id.toString())
                        dAo
                    }
                    is EpisodeUploadDao -> {
                        (dao as EpisodeUploadDao).getByEpisodeId(param as Int)
                    }
                    is ChannelDao -> {
                        (dao as ChannelDao).getById(
                            (param as Int)
                        )

                    }
                    else -> -1
                }
            }

            DatabaseTaskType.UPDATE -> {
                // The id returned here is what onPostExecute uses to read the updated row back,
                // and unmatched arguments return -1.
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
                    else -> -1
                }
            }

            DatabaseTaskType.DELETE -> {
                // This when is not returned, so the delete's own result is dropped and execution
                // reaches the final return -1.
                when (param) {
                    is EpisodeDownloadEntity -> {
                        (dao as EpisodeDownloadDao).delete(param)
                        Log.d("EDE Deleted", param.id.toString())
                    }
                    is EpisodeUploadEntity -> {
                        (dao as EpisodeUploadDao).delete(param)
                    }
                    is ChannelEntity -> {
                        (dao as ChannelDao).delete(param)
                    }
                }
            }

            DatabaseTaskType.DELETEALL -> {

            }
        }
        // Reached by DELETE and DELETEALL, whose background result onPostExecute never forwards.
        return -1
    }

    override fun onPostExecute(param:Any?) {
        when (taskType) {
            DatabaseTaskType.INSERT -> {
                // Insert reports the DAO's lastInserted value rather than the id returned from the
                // background.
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

            // For known DAOs the background result is handed on unchanged
            DatabaseTaskType.GET -> {
                when (dao) {
                    is EpisodeDownloadDao -> {
                        listener(param)
                    }
                    is EpisodeUploadDao -> {
                        listener(param)
                    }
                    is ChannelDao -> {
                        listener(param)
                    }
                    else -> {
                        // An unrecognised dao made doInBackground return -1, and that value is
                        // replaced by null here.
                        listener(null
                        )
                    }
                }
            }

            DatabaseTaskType.UPDATE -> {
                // The background id is forced non-null and cast to Int before the lookup. If the
                // argument matched no entity type, the -1 returned is looked up as if it were an
                // id.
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

            // Deletes always report null, whatever the background step produced.
            DatabaseTaskType.DELETE -> {
                listener(null)
            }
            DatabaseTaskType.DELETEALL -> {
                listener(null)
            }
        }
    }

    override fun onProgressUpdate(vararg values: Void?) {}

}
