package com.melvelio.aravali.views.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.ManagerForEpisodeAdapter
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import java.net.MalformedURLException

/**
 * Player bottom sheet for the playing episode. It handles the download, like, share and comment
 * actions and forwards navigation to its host activity.
 */
class PlayerFragment : BottomSheetBaseFragment(),
    PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    private var viewModel: PlayerFragmentViewModel? = null
    private var playingEpisode: Episode? = null
    /**
     * This stays -1 until a playing position is assigned.
     */
    private var playingPosition: Int = -1
    private var channel: Channel? = null

    private var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null

    private var shareDialog: CustomBottomSheetDialog? = null

    private var shareTask: ShareManager? = null

    var canCommentClick: Boolean = true

    private fun downloadClick() {
        // A null or unlisted status leaves the tap with no effect.
        when (requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv)?.status) {
            FileStreamingStatus.STARTED -> {
                playingEpisode!!.getEventBundle("player_episode_download_start_clicked")
                    .send()
                if (FirebaseAuthUserManager.isUserLoggedIn()) {
                    managerForEpisodeAdapter?.onDownload(
                        playingPosition,
                        playingEpisode!!,
                        channel!!
                    )
                } else {
                    // Without a login, the episode and position are stored on the adapter manager
                    // before login is requested with EPISODE_DOWNLOAD, so the download target is
                    // kept while login runs.
                    managerForEpisodeAdapter?.tempEpisode = playingEpisode!!
                    managerForEpisodeAdapter?.tempPos = playingPosition
                    login(RxEventType.EPISODE_DOWNLOAD)
                }
            }
            // Both queued and in-progress downloads are cancelled the same way, and the icon is
            // reset before the cancel request.
            FileStreamingStatus.INQUEUE, FileStreamingStatus.PROGRESS -> {
                playingEpisode!!.getEventBundle("player_episode_download_cancel_clicked")
                    .send()
                requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv)
                    ?.setDownloadView()
                managerForEpisodeAdapter?.cancelDownload(playingEpisode!!)
            }
            FileStreamingStatus.FINISHED -> {
                playingEpisode?.getEventBundle("player_episode_download_remove_clicked")
                    ?.send()
                managerForEpisodeAdapter?.onDownloadedClickDialog(
                    playingPosition, playingEpisode!!,
                    !ConnectivityReceiver.isConnected(activity),
                    channel, {
                        // A true result leaves the player. It dismisses this sheet, finishes a
                        // SearchActivity host and asks for the downloads screen.
                        if (it) {
                            dismissFragment()
                            if (activity is SearchActivity) (activity as SearchActivity).finish()
                            RxBus.publish(RxEvent.Action(RxEventType.OPEN_DOWNLOADS_FRAGMENT))
                        }
                    })
            }
            FileStreamingStatus.FAILED -> {
                managerForEpisodeAdapter?.showFailedDownloadDialog(playingPosition, playingEpisode!!)
            }
            else -> {
            }
        }
    }

    private fun setBottomMenus() {
        setDownloadView()
        requireView().findViewById<LinearLayout>(R.id.llBtmShare)?.setOnClickListener {
            shareEpisode()
        }
        requireView().findViewById<LinearLayout>(R.id.llBtmComment)?.setOnClickListener {
            if (canCommentClick) {
                EventsManager.sendCommonPlayerScreenEvents(
                    EventsManager
                        .setEventName("player_comments_clicked")
                        .addProperty("comment_count", MusicPlayer.getPlayingEpisode()?.commentCount)
                )
                // After one tap, the comment scroll is blocked until `canCommentClick` is set back
                // to true elsewhere; this listener never resets it.
                canCommentClick = false
                requireView().findViewById<NestedScrollView>(R.id.svBottomPlayer)
                    .smoothScrollTo(
                        0,
                        requireView().findViewById<LinearLayout>(R.id.commentCont).top
                    )
            }
        }
    }

    private fun likeClicked() {
        if (FirebaseAuthUserManager.isUserLoggedIn()) {
            if (playingEpisode?.isLiked == true) {
                EventsManager.sendPlayerLikeEvent("player_episode_like_clicked", "unlike")
                // A missing episode id throws instead of sending a like or unlike request.
                viewModel?.unlikeEpisode(playingEpisode?.id ?: throw NullPointerException())
            } else {
                EventsManager.sendPlayerLikeEvent("player_episode_like_clicked", "like")
                viewModel?.likeEpisode(playingEpisode?.id ?: throw NullPointerException())
            }
        } else {
            login(RxEventType.LIKE)
        }
    }

    private fun toggleToolbarProgressVisible(show: Boolean) {
        // The spinner and share button are toggled together, so exactly one is visible; nothing
        // changes if either view is absent.
        if (requireView().findViewById<ProgressBar>(R.id.shareProgress) != null
            && requireView().findViewById<LinearLayout>(R.id.llBtmShare) != null
        ) {
            requireView().findViewById<ProgressBar>(R.id.shareProgress)?.visibility =
                if (show) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.llBtmShare)?.visibility =
                if (show) View.GONE else View.VISIBLE
        }
    }

    fun shareEpisode() {
        try {
            playingEpisode?.let {
                EventsManager.sendCommonPlayerScreenEvents(
                    EventsManager
                        .setEventName("player_share_clicked")
                        .addProperty("video_url", playingEpisode?.shareMediaUrl)
                )
                // requires 3 MB of free space for the shared media
                if (FileUtils.isEnoughSpaceAvailable(3145728L)) {
                    share("*")
                } else {
                    showToast("Enough space not available", Toast.LENGTH_SHORT)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun share(packageType: String) {
        try {
            DexterUtil.with(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .setListener(object : DexterUtil.DexterUtilListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        toggleToolbarProgressVisible(true)
                        createShareTask(packageType)
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        // When storage permission is denied, the share still runs, but the toolbar
                        // spinner is not shown; only the granted path swaps the share button for
                        // progress.
                        createShareTask(packageType)
                    }
                }).check()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

    }

    internal fun shareTaskProgressDialog() {
        if (isAdded && activity != null) {
            // The dialog starts with an empty percentage; `onTaskProgress` fills it in, e.g.
            // progress 42 gives "42%".
            val dialogMessage = getString(R.string.downloading_with_percentage, "")
            shareDialog = CustomBottomSheetDialog(
                R.layout.bs_dialog_alert,
                dialogMessage,
                "",
                false,
                layoutInflater,
                activity!!,
                false,
                true,
                "",
                getString(R.string.cancel),
                object : CustomBottomSheetDialog.Listener {
                    override fun onDone(view: CustomBottomSheetDialog) {
                        view.dismiss()
                        // Clearing the reference makes later progress or storage-full callbacks
                        // no-ops instead of touching a dismissed dialog.
                        shareDialog = null
                    }

                    override fun onCancel(view: CustomBottomSheetDialog) {
                        // The running share task is cancelled before the dialog closes, so no
                        // further progress arrives for this share.
                        shareTask?.cancelShareTask()
                        view.dismiss()
                        EventsManager.setEventName("share_loading_popup_dismissed")
                            .addProperty("episode_id", playingEpisode?.id)
                            .addProperty("episode_slug", playingEpisode?.slug)
                            .addProperty("channel_id", channel?.id)
                            .addProperty("channel_slug", channel?.slug)
                            .addProperty("video_url", playingEpisode?.shareMediaUrl)
                            .send()
                        shareDialog = null
                    }
                }
            )
            shareDialog?.show()
        }
    }

    private fun createShareTask(packageType: String) {
        // The ShareManager is built once and then reused, so later shares keep the episode,
        // channel and callbacks captured on the first call; only `share(packageType)` runs again.
        if (shareTask == null) {
            shareTask = ShareManager(
                activity!!,
                playingEpisode,
                channel,
                object : ShareManager.IShareCallBack {
                    override fun initNecessaryFields(context: Context) {
                    }

                    override fun onPreTaskExecute() {
                        shareTaskProgressDialog()
                    }

                    override fun onPostTaskExecute(msg: String?) {
                    }

                    override fun onTaskProgress(progress: Int) {
                        // `getString` needs the fragment attached, and progress can arrive after
                        // detachment, so updates are dropped once it is gone.
                        if (isAdded) {
                            shareDialog?.setSubTitle(getString(R.string.downloading_with_percentage, "$progress%"))
                        }
                    }

                    override fun onStorageFull() {
                        shareDialog?.dismiss()
                    }
                }
            )
        }

        shareTask?.share(packageType)
    }

    private fun setOnShowListener() {
        dialog?.setOnShowListener(ShowListener(this))
    }

    private fun setOnBackPressListener() {
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the down event triggers back navigation, so one press acts once. A back
                // down is consumed even when the host is neither MainActivity nor SearchActivity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
                    if (activity is MainActivity) {
                        activity!!.onBackPressed()
                    }
                    if (activity is SearchActivity) {
                        activity!!.onBackPressed()
                    }
                    return true
                } else {
                    return false
                }
            }
        })
    }

    /**
     * Player hooks are released before the view is torn down; the view model is cleaned up after
     * `super.onDestroyView()`.
     */
    override fun onDestroyView() {
        MusicPlayer.releaseWaitForComment()
        diePlayerCallback()
        super.onDestroyView()
        with(viewModel) {
            this?.onDestroy()
        }
    }

    fun addProfileFragment(profileId: Int) {
        if (activity != null && (activity is MainActivity || activity is SearchActivity)) {
            if (activity is MainActivity) {
                (activity as MainActivity).openProfileFragment(
                    profileId, "player_to_profile"
                )
            } else {
                (activity as SearchActivity).openProfileFragment(
                    profileId, "player_to_profile"
                )
            }
            // The sheet is dismissed only after a profile was opened, so other hosts leave it on
            // screen.
            dismissFragment()
        }
    }

    companion object {
        val TAG = PlayerFragment::class.java.simpleName
    }
}
