package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.ManagerForEpisodeAdapter
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.adapter.PlayingEpisodeAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.BottomSheetFragmentViewModelFactory
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.MediaSeekBar
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import io.reactivex.functions.Consumer
import java.util.Timer

class PlayerFragment : BottomSheetBaseFragment(),
    PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    private var playingPosition = -1
    private var commentEpisodeId: Int = -1
    private var sleepTimerBottomSheet: BottomSheetDialog? = null
    private var feedbackBottomSheet: BottomSheetDialog? = null
    private var viewModel: PlayerFragmentViewModel? = null
    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    private var isViewMadeHide = false
    private val commentHandler: Handler = Handler()
    private var episodeAdapter: PlayingEpisodeAdapter? = null
    private var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null
    private var playingEpisodeObserver: Observer<EpisodeDownloadEntity>? = null
    private var episodeCommentsList: ArrayList<Comment>? = null
    private var isCommentDialogShown = false
    private var isPromotionTimerStarted = false
    private var promotionCounter = 0
    private var promotionTimer: Timer? = null
    private var recommendedEpisode: Episode? = null
    private var recommendedEpisodeViewEventSent = false
    private var shareDialog: CustomBottomSheetDialog? = null
    private var shareTask: ShareManager? = null
    private var sleepTimerShown = Unit
    private var writeCommentViewEventSent = false
    private var writeCommentViewObserver: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var scrollCount = 1
    private var canCommentClick = true
    // Re-enables comment clicks once posted on commentHandler
    private val commentRunnable = Runnable { canCommentClick = true }
    /**
     * -1 means no comment like is pending. The EPISODE_COMMENT_LIKE event consumes the id.
     */
    private var tempCommentItemId = -1

    lateinit var episodes: ArrayList<Episode>
    private var playingEpisode: Episode? = null
    private var channel: Channel? = null
    var showPlayerOnActivityStart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        initPlayerCallBack()
        initSubscribeHelper()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bs_local_audio_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnBackPressListener()
        viewModel =
            ViewModelProviders.of(
                this,
                BottomSheetFragmentViewModelFactory(this)
            ).get(PlayerFragmentViewModel::class.java)
        databaseEntityViewModel =
            ViewModelProviders.of(activity!!).get(DatabaseEntityViewModel::class.java)
        setOnShowListener()
        setUpButtons()
        scrollListener()
        // Binds the seek bar and duration labels of this view to the player before its channel and
        // episode are read.
        MusicPlayer.start(
            view.findViewById<MediaSeekBar>(R.id.seekBar),
            view.findViewById<AppCompatTextView>(R.id.playedDuration),
            view.findViewById<AppCompatTextView>(R.id.totalDuration)
        )
        channel = MusicPlayer.playingChannel
        if (channel != null) setOrUpdatePlayerData()
        // Only overwrites playingEpisode when the player has one, so an episode set earlier is
        // kept. This must run before observePlayingEpisode, which returns early when
        // playingEpisode is null.
        if (MusicPlayer.playingEpisode != null) playingEpisode = MusicPlayer.playingEpisode

        setBottomMenus()

        requireView().findViewById<UIComponentEpisodeActions?>(R.id.downloadIv)?.setDownloadView()
        observePlayingEpisode()

        // Receives episodeAdapter as it is at this point in onViewCreated.
        managerForEpisodeAdapter =
            ManagerForEpisodeAdapter(this, databaseEntityViewModel, episodeAdapter)
        // With no connection, the recommended list and comments section stay hidden.
        if (!ConnectivityReceiver.isConnected(activity)) {
            requireView().findViewById<AppCompatTextView?>(R.id.recommendedTv)?.visibility = View.GONE
            requireView().findViewById<RecyclerView?>(R.id.rcvRecommended)?.visibility = View.GONE
            requireView().findViewById<LinearLayout?>(R.id.commentCont)?.visibility = View.GONE
        }
        commonViewVisibilityListener()

        //Update State Data From Other Screens
        viewModel?.appDisposable?.add(RxBus.listen(RxEvent.Action::class.java).subscribe(Consumer {
            when (it.eventType) {
                RxEventType.EPISODE_DOWNLOAD -> {
                    // A download event is only acted on while the manager holds a pending episode
                    // and a position above -1.
                    if (managerForEpisodeAdapter?.tempEpisode != null && managerForEpisodeAdapter?.tempPos!! > -1)
                        run {
                            managerForEpisodeAdapter?.onDownload(
                                managerForEpisodeAdapter?.tempPos!!,
                                managerForEpisodeAdapter?.tempEpisode!!,
                                channel!!
                            )
                        }
                }
                RxEventType.COMMENT_LIKE, RxEventType.REPLY -> {
                    requireView().findViewById<RecyclerView?>(R.id.rcvEpisodeComments)?.adapter?.notifyDataSetChanged()
                }
                RxEventType.LIKE -> {
                    if (playingEpisode != null && viewModel != null)
                        viewModel?.likeEpisode(playingEpisode?.id!!)
                }
                RxEventType.EPISODE_COMMENT_LIKE -> {
                    // The pending comment id is used once and reset to -1, so a repeated event
                    // cannot like the same comment again.
                    if (tempCommentItemId > -1)
                        run {
                            viewModel?.likeEpisodeComment(tempCommentItemId)
                            tempCommentItemId = -1
                        }
                }

                RxEventType.QUEUE_CHANGED -> {
                    setOrUpdatePlayerData()
                }
                RxEventType.DOWNLOADED_EPISODE_DELETED -> {
                    // The event carries the deleted episode first and, second, whether it was the
                    // current episode.
                    var episode = it.getItems().get(0) as Episode
                    var isCurrent = it.getItems().get(1) as Boolean
                    resetToDownloadview()
                    // Dismiss the player once the last episode of the list is removed
                    if (isCurrent && episodeAdapter != null) episodeAdapter?.remove(episode)?.let {
                        if (it == 0) dismissFragment()
                    }
                }
                else -> {
                }
            }
        })!!)

        viewModel?.appDisposable?.add(RxBus.listen(RxEvent.AddMoreEpisodeItems::class.java)
            .subscribe(
                Consumer {
                    // Empty batches are ignored. Non-empty ones are appended to the current list.
                    if (it.episodes.isNotEmpty()) episodeAdapter?.addMoreEpisodes(it.episodes)
                }
            )!!)

        // The play icon is chosen by theme: black in night mode, white otherwise. The separator
        // below is only visible in night mode.
        if (SharedPreferenceManager.isNightMode()) requireView().findViewById<AppCompatImageView?>(R.id.ivPlayBtn)
            ?.setImageResource(
                R.drawable.ic_play_black
            )
        else requireView().findViewById<AppCompatImageView?>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_play_white)
        requireView().findViewById<View>(R.id.separatorNightMode).visibility =
            if (SharedPreferenceManager.isNightMode()) View.VISIBLE else View.GONE
    }

    /**
     * Looks up the live data by the current playingEpisode id, so call this before playingEpisode
     * changes. Otherwise the observer stays attached to the old episode's live data.
     */
    private fun removeObserverForPlayingEpisode() {
        if (playingEpisodeObserver == null || databaseEntityViewModel == null || playingEpisode == null) return
        if (playingEpisode?.id != null) databaseEntityViewModel?.getEpisodeDownloadLiveData(playingEpisode?.id!!)
            ?.removeObserver(playingEpisodeObserver!!)
    }

    /**
     * Call removeObserverForPlayingEpisode before calling this again. Each call registers a new
     * observer and overwrites playingEpisodeObserver, so an earlier observer could no longer be
     * removed.
     */
    private fun observePlayingEpisode() {
        if (playingEpisode == null) return
        playingEpisodeObserver = Observer {
            if (it == null) return@Observer
            if (playingEpisode?.id == null) return@Observer
            // The live data can deliver rows for other ids. Only updates for the playing episode
            // change the download icon.
            if (playingEpisode?.id!! == it.id) {
                Log.d(TAG, it.fileStreamingStatus + " - " + it.id)
                it.fileStreamingStatusAsEnum?.let { status ->
                    when (status) {
                        FileStreamingStatus.INQUEUE -> {
                            requireView().findViewById<UIComponentEpisodeActions?>(R.id.downloadIv)
                                ?.setInQueueView()
                        }
                        FileStreamingStatus.PROGRESS -> {
                            requireView().findViewById<UIComponentEpisodeActions?>(R.id.downloadIv)
                                ?.setProgressView(it.percentageDownload)
                        }
                        FileStreamingStatus.FINISHED -> {
                            // Stores the downloaded file path on the in-memory episode, so later
                            // reads of playingEpisode see the local file.
                            playingEpisode?.audioLocalUrl = it.audioLocalUrl
                            requireView().findViewById<UIComponentEpisodeActions?>(R.id.downloadIv)
                                ?.setDownloadedView()
                        }
                        FileStreamingStatus.FAILED -> {
                            requireView().findViewById<UIComponentEpisodeActions?>(R.id.downloadIv)
                                ?.setErrorView()
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        // The fragment is the lifecycle owner, so LiveData drops this observer when the fragment
        // is destroyed.
        databaseEntityViewModel?.getEpisodeDownloadLiveData(playingEpisode?.id!!)
            ?.observe(this, playingEpisodeObserver!!)
    }

    companion object {
        val TAG = PlayerFragment::class.java.simpleName
    }
}
