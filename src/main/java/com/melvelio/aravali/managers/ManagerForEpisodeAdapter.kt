/*
 * Handles episode download actions for a list or player screen. It asks for storage permission,
 * checks free space, records downloads through DatabaseEntityViewModel, and hands long work to
 * background lambdas or to ScheduleWorkManager. The host fragment passed to the constructor
 * supplies the activity used for every dialog and string, and it is asked to show permission
 * dialogs and start logins. startJob starts a queued download only when no entity is in PROGRESS,
 * and it reschedules a stalled one first. forceDelete removes an episode's files and row, drops
 * the channel row once no downloads remain, then tells the player and RxBus subscribers.
 */
package com.melvelio.aravali.managers

import android.Manifest
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.karumi.dexter.PermissionToken
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.DatabaseTaskType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.adapter.EpisodeAdapter
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.fragments.MyDownloadsFragment
import com.melvelio.aravali.views.fragments.PlayerFragment
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog

import org.jetbrains.anko.doAsync

/**
 * baseFragment must be a PlayerFragment or a BaseFragment, because the init block and every
 * permission or login branch casts it to one of these two. episodeAdapter is only used, cast to
 * EpisodeAdapter, when baseFragment is a MyDownloadsFragment.
 */
class ManagerForEpisodeAdapter(
    var baseFragment: Any,
    var databaseEntityViewModel: DatabaseEntityViewModel?,
    var episodeAdapter: Any?
) {

    /**
     * Read once at construction and not refreshed. Later methods call activity!!, so the host
     * fragment must already be attached when this manager is built.
     */
    var activity: FragmentActivity? = null
    /**
     * Remembers the episode that a login was requested for. pleaseLogin sets it for "download" and
     * like actions, and downloadEpisode clears it.
     */
    var tempEpisode: Episode? = null
    /**
     * Position paired with tempEpisode, where -1 means no pending item. It is reset together with
     * tempEpisode in pleaseLogin and downloadEpisode.
     */
    var tempPos = -1
    /**
     * Reset to 0 in downloadAllEpisodes just before bulkInsert hands this manager to
     * BulkInsertLambda.
     */
    var counter = 0

    init {
        // Any host that is not a PlayerFragment falls into the BaseFragment cast, so any other
        // type throws ClassCastException here.
        activity = if (baseFragment is PlayerFragment)
            (baseFragment as PlayerFragment).activity
        else
            (baseFragment as BaseFragment).activity
    }

    /**
     * Single-episode download from a channel screen. It starts only after storage permission is
     * granted, and the channel becomes the parentItem of downloadEpisode.
     */
    fun onDownload(pos: Int, item: Episode, channel: Channel) {

        DexterUtil
            .with(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .setListener(object : DexterUtil.DexterUtilListener {
                override fun permissionGranted() {
                    downloadEpisode(pos, item, channel)
                }

                // A null token means nothing is shown. Only a non-null token makes the host
                // fragment show its permission-required dialog.
                override fun permissionDenied(permissionDeniedResponse: PermissionToken?) {
                    if (permissionDeniedResponse != null) {
                        if (baseFragment is PlayerFragment) {
                            (baseFragment as PlayerFragment).showPermissionRequiredDialog(
                                activity?.getString(R.string.files_permission_message)!!
                            )
                        } else if (baseFragment is BaseFragment) {
                            (baseFragment as BaseFragment).showPermissionRequiredDialog(
                                activity?.getString(R.string.files_permission_message)!!
                            )
                        }
                    }
                }

            })
            .check()
    }

    /**
     * Same flow as the channel overload, but the playlist is passed as parentItem, so
     * insertChannel later maps it as a playlist.
     */
    fun onDownload(pos: Int, item: Episode, playlist: Playlist) {

        DexterUtil
            .with(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .setListener(object : DexterUtil.DexterUtilListener {
                override fun permissionGranted() {
                    downloadEpisode(pos, item, playlist)
                }

                override fun permissionDenied(permissionDeniedResponse: PermissionToken?) {
                    if (permissionDeniedResponse != null) {
                        if (baseFragment is PlayerFragment) {
                            (baseFragment as PlayerFragment).showPermissionRequiredDialog(
                                activity?.getString(R.string.files_permission_message)!!
                            )
                        } else if (baseFragment is BaseFragment) {
                            (baseFragment as BaseFragment).showPermissionRequiredDialog(
                                activity?.getString(R.string.files_permission_message)!!
                            )
                        }
                    }
                }

            })
            .check()
    }

    /**
     * type "progress", matched case-insensitively, cancels the channel's pending downloads. Any
     * other value queues all of the channel's episodes.
     */
    fun downloadAllEpisodes(channel: Channel, type: String) {
        DexterUtil
            .with(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .setListener(object : DexterUtil.DexterUtilListener {
                override fun permissionGranted() {
                    if (type.equals("progress", true)) {
                        deletePendingingEpisodes(channel)
                    } else {
                        // Makes sure a channel row exists before the episode rows are
                        // bulk-inserted for it.
                        insertChannel(channel)
                        // The episodes are copied into a new list so the background insert walks
                        // its own list. forceDelete in offline mode can remove items from
                        // channel.episodes while that insert runs. channel.episodes must be
                        // non-null.
                        val tempEpisodes = ArrayList<Episode>()
                        tempEpisodes.addAll(channel.episodes!!)
                        counter = 0
                        bulkInsert(tempEpisodes, channel)
                    }
                }

                override fun permissionDenied(permissionDeniedResponse: PermissionToken?) {
                    if (permissionDeniedResponse != null) {
                        if (baseFragment is PlayerFragment) {
                            (baseFragment as PlayerFragment).showPermissionRequiredDialog(
                                activity?.getString(R.string.files_permission_message)!!
                            )
                        } else if (baseFragment is BaseFragment) {
                            (baseFragment as BaseFragment).showPermissionRequiredDialog(
                                activity?.getString(R.string.files_permission_message)!!
                            )
                        }
                    }
                }

            })
            .check()
    }

    /**
     * Runs DeleteAllEpisodesLambda off the main thread through Anko doAsync. The lambda gets this
     * manager, so it can reach the view model and activity.
     */
    fun deleteAllEpisodes(channel: Channel?) {
        doAsync(task = DeleteAllEpisodesLambda(this, channel))
    }

    /**
     * Background task behind the "progress" branch of downloadAllEpisodes. It receives this
     * manager and the channel.
     */
    fun deletePendingingEpisodes(channel: Channel?) {
        doAsync(task = DeletePendingEpisodesLambda(this, channel))
    }

    /**
     * Background insert of the copied episode list. counter must already be reset, as
     * downloadAllEpisodes does.
     */
    fun bulkInsert(tempEpisodes: ArrayList<Episode>, channel: Channel) {
        doAsync(task = BulkInsertLambda(this, tempEpisodes, channel))
    }

    /**
     * Schedules at most one download worker. Returns true only when a job was scheduled, either
     * for et or for a stalled in-progress entity.
     */
    fun startJob(et: EpisodeDownloadEntity?): Boolean {

        Log.d("startOneParticularJob1", "-------")

        // Looks up an entity already marked PROGRESS. If one exists, et is not considered on this
        // call.
        val inProgress: EpisodeDownloadEntity? =
            databaseEntityViewModel?.getEpisodeDownloadEntityByStatus(
                FileStreamingStatus.PROGRESS.name
            )
        if (inProgress == null) {
            Log.d("startOneParticularJob2", "-------")
            // et must be non-null on this path because of et?.id!!. The entity is re-read from the
            // database so its current status is checked, not the caller's copy.
            val entity =
                databaseEntityViewModel?.getEpisodeDownloadEntityById(
                    et?.id!!
                )
            if (entity != null) {
                Log.d("startOneParticularJob3", "-------")
                // Only INQUEUE entities are started. A missing entity, or one with any other
                // status, falls through to return false.
                if (entity.fileStreamingStatusAsEnum == FileStreamingStatus.INQUEUE) {
                    Log.d("startOneParticularJob4", "-------")
                    // The worker id is saved on the row so a later call can ask whether that work
                    // is still running.
                    val uuid = ScheduleWorkManager.instance.scheduleDownloadJob(entity.id)
                    entity.uuid = uuid
                    entity.fileStreamingStatus = FileStreamingStatus.PROGRESS.name
                    databaseEntityViewModel?.updateEpisodeDownloadEntity(entity)
                    return true
                }
            } else {
                Log.d("startOneParticularJob5", "-------")
            }
        } else {
            Log.d("startOneParticularJob6", "-------")
            // An in-progress row with no saved uuid cannot be checked, so the call returns false.
            if (inProgress.uuidAsUUID != null) {
                Log.d("startOneParticularJob7", "-------")
                // Example: A is PROGRESS but its worker has stopped, and startJob(B) is called.
                // A's old work is cancelled and A is rescheduled with a new uuid, B stays
                // untouched, and the call returns true.
                if (!ScheduleWorkManager.instance.isWorkRunning(inProgress.uuidAsUUID!!)) {
                    Log.d("startOneParticularJob8", "-------")
                    ScheduleWorkManager.instance.cancelWork(inProgress.uuidAsUUID!!)
                    val uuid = ScheduleWorkManager.instance.scheduleDownloadJob(inProgress.id)
                    inProgress.fileStreamingStatus = FileStreamingStatus.PROGRESS.name
                    inProgress.uuid = uuid
                    databaseEntityViewModel?.updateEpisodeDownloadEntity(inProgress)
                    return true
                } else {
                    // The running download keeps its slot, so the requested entity stays queued
                    // and the call returns false.
                    Log.d("startOneParticularJob9", "-------")
                }
            }
        }
        return false
    }

    /**
     * parentItem may be a Channel, a Playlist or null. The failed-download retry passes null.
     */
    fun downloadEpisode(pos: Int, item: Episode, parentItem: Any?) {
        //check for available space
        if (item.mediaSize != null) {
            // The free-space check runs only when the episode reports a mediaSize. Episodes
            // without one skip it.
            if (!FileUtils.isEnoughSpaceAvailable(item.mediaSize!!)) {
                // Shows the insufficient-space dialog and returns without queuing anything or
                // clearing tempEpisode and tempPos.
                showDialogForInsufficientSpace(item)
                return
            }
        }

        // The download record is written in DownloadEpisodeLambda on a background thread.
        doAsync(task = DownloadEpisodeLambda(this, parentItem, item, pos))
        // Cleared as soon as the task is queued, not when it finishes. Any pending login item is
        // treated as handled once a download starts.
        tempEpisode = null
        tempPos = -1
    }

    /**
     * Returns the existing ChannelEntity for the channel or playlist id, or inserts a newly mapped
     * one. A playlist is stored as a ChannelEntity under its own id. item must be a Channel or a
     * Playlist, or entity!! below throws.
     */
    fun insertChannel(item: Any): ChannelEntity? {
        Log.d("insertChannel 1", "-------")
        var entity: ChannelEntity? = null
        if (item is Channel) {
            Log.d("insertChannel 2", "is channel")
            // item.id must be non-null. The same lookup is used for playlists.
            entity = databaseEntityViewModel?.getChannel(item.id!!)
        } else if (item is Playlist) {
            Log.d("insertChannel 3", "is playlist")
            entity = databaseEntityViewModel?.getChannel(item.id!!)
        }
        if (entity == null) {
            Log.d("insertChannel 4", "channel is null")
            if (item is Channel) {
                Log.d("insertChannel 4", "map to channel")
                entity = MapDbEntities.channelToChannelEntity(item)
            } else if (item is Playlist) {
                Log.d("insertChannel 5", "map to playlist")
                entity = MapDbEntities.playlistToChannelEntity(item)
            }
            // The result is only logged, so the mapped entity is returned even when no row was
            // affected.
            val effectedRows = databaseEntityViewModel?.insertChannel(entity!!)
            if (effectedRows != null && effectedRows > 0) {
                Log.d("insertChannel 6", "effected rows $effectedRows")
            } else {
                Log.d("insertChannel 7", "effected rows 0")
            }
        }

        return entity
    }

    /**
     * Nothing is deleted until the user confirms in the dialog.
     */
    fun deleteDownload(pos: Int, item: Episode) {
        showConfirmDeleteDialog(pos, item)
    }

    /**
     * Wraps showDownloadedClickDialog. The listener receives true when the user picks the
     * view-downloads button.
     */
    fun onDownloadedClickDialog(
        pos: Int,
        item: Episode,
        offlineMode: Boolean = false,
        channel: Channel? = null,
        listener: (returnValue: Boolean) -> Unit
    ) {
        showDownloadedClickDialog(pos, item, offlineMode, channel, listener)
    }

    fun onAllDownloadedClickDialog(channel: Channel? = null, listener: (returnValue: Boolean) -> Unit) {
        showAllDownloadedClickDialog(channel, listener)
    }

    /**
     * Cancellation runs in CancelDownloadLambda on a background thread.
     */
    fun cancelDownload(item: Episode) {
        doAsync(task = CancelDownloadLambda(this, item))
    }

    fun showFailedDownloadDialog(pos: Int, item: Episode) {
        // The entity is only mapped to get the episode title for the message.
        val entity = MapDbEntities.episodeToEpisodeDownloadEntity(item)

        CustomBottomSheetDialog(
            R.layout.bs_dialog_alert, activity?.getString(
            R.string.problem_while_downloading_episode,
                entity.title
            )!!, "", true,
            activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            activity!!, true, true, activity?.getString(R.string.download)!!,
            activity?.getString(R.string.remove)!!, object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    // Retry needs a connection. Offline, only a toast is shown, but the dialog is
                    // still dismissed.
                    if(ConnectivityReceiver.isConnected(activity)){
                        item.getEventBundle("downloads_episode_retried").send()
                        // A null parentItem is passed because a retry has no channel or playlist
                        // at hand.
                        downloadEpisode(pos, item, null)
                    } else {
                        Toast.makeText(activity, activity?.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show()
                    }
                    view.dismiss()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    // Choosing remove deletes the failed download through the same path as a
                    // confirmed delete.
                    forceDelete(pos, item)
                    view.dismiss()
                }
            }).show()
        // This analytics event is sent after the dialog is shown, not when a button is chosen.
        item.getEventBundle("downloads_episode_retry_popup_shown").send()
    }

    fun showDialogForInsufficientSpace(episode: Episode) {
        // Button handling lives in EpisodeInsufficientSpaceListener, which receives the episode.
        CustomBottomSheetDialog(R.layout.bs_dialog_alert, activity?.getString(
            R.string.insufficient_memory)!!, "", true,
            activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            activity!!, true, true, activity?.getString(R.string.ok)!!,
            activity?.getString(R.string.no)!!, EpisodeInsufficientSpaceListener(episode)).show()
        episode.getEventBundle("download_memory_popup_viewed").send()
    }

    fun showConfirmDeleteDialog(pos: Int, item: Episode) {
        CustomBottomSheetDialog(
            R.layout.bs_dialog_alert, activity?.getString(
                R.string.you_want_to_remove_from_download
            )!!, "", true,
            activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            activity!!, true, true, activity?.getString(R.string.remove)!!,
            activity?.getString(R.string.no)!!, object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    // Confirming deletes the files and row first, then sends the removal event.
                    forceDelete(pos, item)
                    view.dismiss()
                    item.getEventBundle("download_removed").send()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    view.dismiss()
                }
            }).show()
        item.getEventBundle("download_remove_popup_viewed").send()
    }

    /**
     * For an episode that is already downloaded. Done hands control back to the caller through
     * listener(true). Cancel deletes the download, passing offlineMode and channel through to
     * forceDelete.
     */
    fun showDownloadedClickDialog(
        pos: Int,
        item: Episode,
        offlineMode: Boolean = false,
        channel: Channel? = null,
        listener: (returnValue: Boolean) -> Unit
    ) {
        CustomBottomSheetDialog(
            R.layout.bs_fullwidth_dialog_alert, activity?.getString(
                R.string.this_episode_is_downloaded
            )!!, "", true,
            activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            activity!!, true, true, activity?.getString(R.string.view_my_downloads)!!,
            activity?.getString(R.string.delete)!!, object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    listener(true)
                    view.dismiss()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    // offlineMode and channel let forceDelete also drop the episode from the
                    // channel's in-memory list.
                    forceDelete(pos, item, offlineMode, channel)
                    view.dismiss()
                    item.getEventBundle("download_removed").send()
                }
            }).show()
        item.getEventBundle("download_remove_popup_viewed").send()
    }

    /**
     * Channel-wide variant. Done calls listener(true), and the delete-all button dismisses the
     * dialog before starting the background delete of every episode.
     */
    fun showAllDownloadedClickDialog(channel: Channel?, listener: (returnValue: Boolean) -> Unit) {
        CustomBottomSheetDialog(
            R.layout.bs_fullwidth_dialog_alert, activity?.getString(
                R.string.episodes_downloaded
            )!!, "", true,
            activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
            activity!!, true, true, activity?.getString(R.string.view_my_downloads)!!,
            activity?.getString(R.string.delete_all)!!, object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    listener(true)
                    view.dismiss()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    view.dismiss()
                    deleteAllEpisodes(channel)
                }
            }).show()
    }

    /**
     * action selects the flow. "download" and "download_all" first need storage permission, and
     * any other value goes straight to a like or unlike login. The pending item is cleared first,
     * so a denied permission leaves nothing behind.
     */
    fun pleaseLogin(pos: Int, item: Episode, action: String) {
        tempPos = -1
        tempEpisode = null
        if (action == "download") {

            DexterUtil
                .with(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .setListener(object : DexterUtil.DexterUtilListener {
                    override fun permissionGranted() {
                        // The item is stored only after permission is granted, so tempEpisode is
                        // set only when a download login really starts.
                        tempPos = pos
                        tempEpisode = item
                        // A host that is neither fragment type makes this a no-op.
                        if (baseFragment is PlayerFragment) {
                            (baseFragment as PlayerFragment).login(RxEventType.EPISODE_DOWNLOAD)
                        } else if (baseFragment is BaseFragment) {
                            (baseFragment as BaseFragment).login(RxEventType.EPISODE_DOWNLOAD)
                        }
                    }

                    override fun permissionDenied(permissionDeniedResponse: PermissionToken?) {
                        if (permissionDeniedResponse != null) {
                            if (baseFragment is PlayerFragment) {
                                (baseFragment as PlayerFragment).showPermissionRequiredDialog(
                                    activity?.getString(R.string.files_permission_message)!!
                                )
                            } else if (baseFragment is BaseFragment) {
                                (baseFragment as BaseFragment).showPermissionRequiredDialog(
                                    activity?.getString(R.string.files_permission_message)!!
                                )
                            }
                        }
                    }

                })
                .check()
        } else if (action == "download_all") {
            DexterUtil
                .with(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .setListener(object : DexterUtil.DexterUtilListener {
                    // For download-all no episode is stored, so tempEpisode and tempPos stay
                    // cleared.
                    override fun permissionGranted() {
                        if (baseFragment is PlayerFragment) {
                            (baseFragment as PlayerFragment).login(RxEventType.EPISODE_DOWNLOAD_ALL)
                        } else if (baseFragment is BaseFragment) {
                            (baseFragment as BaseFragment).login(RxEventType.EPISODE_DOWNLOAD_ALL)
                        }
                    }

                    override fun permissionDenied(permissionDeniedResponse: PermissionToken?) {
                        if (permissionDeniedResponse != null) {
                            if (baseFragment is PlayerFragment) {
                                (baseFragment as PlayerFragment).showPermissionRequiredDialog(
                                    activity?.getString(R.string.files_permission_message)!!
                                )
                            } else if (baseFragment is BaseFragment) {
                                (baseFragment as BaseFragment).showPermissionRequiredDialog(
                                    activity?.getString(R.string.files_permission_message)!!
                                )
                            }
                        }
                    }

                })
                .check()

        } else {
            // No permission is needed for this path. The item is stored and a like or unlike login
            // is requested.
            tempPos = pos
            tempEpisode = item
            if (baseFragment is PlayerFragment) {
                (baseFragment as PlayerFragment).login(RxEventType.EPISODE_LIKE_UNLIKE)
            } else if (baseFragment is BaseFragment) {
                (baseFragment as BaseFragment).login(RxEventType.EPISODE_LIKE_UNLIKE)
            }
        }
    }

    /**
     * Deletes the episode's downloaded files and database row. When that row was removed, it also
     * deletes the channel row if no downloads are left, tells MusicPlayer, and publishes
     * DOWNLOADED_EPISODE_DELETED. On the downloads screen the list row is removed at once.
     */
    fun forceDelete(
        pos: Int,
        item: Episode,
        offlineMode: Boolean = false,
        channel: Channel? = null
    ) {
        // The two branches differ in three ways. On the downloads screen the adapter row is
        // removed first and the entity must exist. Elsewhere, a missing entity skips everything,
        // and offline mode prunes channel.episodes.
        val entity: EpisodeDownloadEntity?
        if (baseFragment is MyDownloadsFragment) {
            (episodeAdapter as EpisodeAdapter)?.remove(pos, item)
            // This branch needs a download row for item.id, because entity!! is used below.
            entity = databaseEntityViewModel?.getEpisodeDownloadEntityById(item.id!!)
            // The directory is removed before the row, so the folder path is built from the entity
            // while it still exists.
            FileUtils.deleteDirectoryAndItsContent(
                FileUtils.getEpisodeDirectory(
                    activity!!,
                    entity
                )
            )
            // The callback acts only when the result is an Int above 0, meaning rows were deleted.
            // Any other result leaves player, channel row and subscribers untouched.
            databaseEntityViewModel?.databaseTask(
                DatabaseTaskType.DELETE,
                entity!!
            ) { task: DatabaseTaskType, resultantEffectedRowsOrEntity: Any? ->
                if (resultantEffectedRowsOrEntity is Int && resultantEffectedRowsOrEntity > 0) {
                    // A null result is treated as no downloads left for this channel, which is the
                    // only case where the channel row is deleted.
                    val channelEntityListWithEpisodeDownloads =
                        databaseEntityViewModel?.getEpisodeDownloadEntityByChannelId(entity!!.channelId)
                    val channelEntity = databaseEntityViewModel?.getChannel(entity!!.channelId)
                    if (channelEntityListWithEpisodeDownloads == null && channelEntity != null) {
                        databaseEntityViewModel?.databaseTask(
                            DatabaseTaskType.DELETE,
                            channelEntity
                        )
                    }

                    // Lets the player drop this episode and move to the next one.
                    MusicPlayer.removeDownloadedEpisodeAndPlayNext(item.id!!)
                    // The last flag tells subscribers whether the channel row was deleted as well.
                    RxBus.publish(
                        RxEvent.Action(
                            RxEventType.DOWNLOADED_EPISODE_DELETED,
                            item,
                            offlineMode,
                            channelEntityListWithEpisodeDownloads == null && channelEntity != null
                        )
                    )
                }
            }
        } else {
            entity =
                databaseEntityViewModel?.getEpisodeDownloadEntityById(item.id!!)
            // Without a download row there is nothing to delete and no event is sent.
            if (entity != null) {
                FileUtils.deleteDirectoryAndItsContent(
                    FileUtils.getEpisodeDirectory(
                        activity!!,
                        entity
                    )
                )
                // Same rule as the downloads-screen branch: follow-up work runs only when at least
                // one row was deleted.
                databaseEntityViewModel?.databaseTask(
                    DatabaseTaskType.DELETE,
                    entity
                ) { task: DatabaseTaskType, resultantEffectedRowsOrEntity: Any? ->
                    if (resultantEffectedRowsOrEntity is Int && resultantEffectedRowsOrEntity > 0) {
                        val channelEntityListWithEpisodeDownloads =
                            databaseEntityViewModel?.getEpisodeDownloadEntityByChannelId(entity.channelId)
                        val channelEntity = databaseEntityViewModel?.getChannel(entity.channelId)
                        // The channel row is deleted only when no downloads remain for it and the
                        // row still exists.
                        if (channelEntityListWithEpisodeDownloads == null && channelEntity != null) {
                            databaseEntityViewModel?.databaseTask(
                                DatabaseTaskType.DELETE,
                                channelEntity
                            )
                        }
                        val myChannel = channel
                        // In offline mode the episode is also removed from the caller's channel
                        // object, so an offline list built from it no longer shows the episode.
                        if (offlineMode && myChannel != null) {
                            for (i in myChannel.episodes!!.indices) {
                                // Compares by id and removes only the first match. The break also
                                // stops the loop before the shortened list is indexed further.
                                if (myChannel.episodes?.get(i)?.id == item.id) {
                                    myChannel.episodes?.removeAt(i)
                                    break
                                }
                            }
                        }
                        MusicPlayer.removeDownloadedEpisodeAndPlayNext(item.id!!)
                        // Published after the player update. The same flag as in the
                        // downloads-screen branch reports whether the channel row was removed.
                        RxBus.publish(
                            RxEvent.Action(
                                RxEventType.DOWNLOADED_EPISODE_DELETED,
                                item,
                                offlineMode,
                                channelEntityListWithEpisodeDownloads == null && channelEntity != null
                            )
                        )
                    }
                }
            }

        }
    }
}
