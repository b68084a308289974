/*
 * Runs the full player sheet for whatever MusicPlayer is playing. It binds the seek bar, mirrors
 * the playing channel's episodes in a horizontal queue, and shows the description, recommendations
 * and paged comments for the playing episode. The playback callbacks onMetadataChanged and
 * onPlaybackStateChanged reload the channel, episode and position fields from MusicPlayer and then
 * rebuild or refresh the views. PlayerFragmentViewModel makes the network calls and answers
 * through the other callbacks. RxBus events replay actions that waited on a login, and onDismiss
 * clears per-showing state so the next showing reloads comments and rebinds the seek bar.
 */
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
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.widgets.scroller.CenterLayoutManager
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.TimeUtils
import android.support.v4.media.MediaMetadataCompat
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.views.widgets.ExpandableTextView
import com.melvelio.aravali.views.widgets.UIComponentFans
import com.melvelio.aravali.views.widgets.UIComponentLike
import com.melvelio.aravali.views.widgets.UIComponentSubscribe
import androidx.core.graphics.drawable.DrawableCompat
import com.melvelio.aravali.utils.CommonUtil
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.widgets.xcardview.CardView
import android.text.TextUtils
import android.text.util.Linkify
import androidx.core.widget.NestedScrollView
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.RecommendedEpisodesResponse
import java.util.ArrayList
import android.content.Context
import android.os.Parcelable
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.views.adapter.EpisodeCommentAdapter
import com.google.gson.Gson
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.CommentDataResponse
import android.Manifest
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.FileUtils
import java.net.MalformedURLException
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver
import com.melvelio.aravali.views.adapter.ReportAdapter
import com.melvelio.aravali.views.widgets.FloatingBottomSheetDialog
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.melvelio.aravali.model.PlaybackSpeedData
import com.melvelio.aravali.model.PlayingSpeed
import com.melvelio.aravali.views.adapter.PlaybackSpeedAdapter
import android.graphics.Rect
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.enums.SleepTimer
import com.melvelio.aravali.model.SleepTimerData
import com.melvelio.aravali.model.response.FeedbackResponse
import com.melvelio.aravali.views.adapter.SleepTimerAdapter
import java.util.Calendar

/**
 * Player screen; receives callbacks from PlayerFragmentModule and switches its controls between
 * normal playback and promotion playback.
 *
 * Player bottom sheet for the playing episode. It handles the download, like, share and comment
 * actions and forwards navigation to its host activity.
 */
class PlayerFragment : BottomSheetBaseFragment(),
    PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    /**
     * Index of playingEpisode inside episodes, as reported by MusicPlayer.getPlayingPosition(). It
     * stays -1 until setOrUpdatePlayerData or onMetadataChanged runs. The queue scroll listener
     * compares visible positions with it, and downloads started from this sheet pass it to
     * managerForEpisodeAdapter.
     */
    private var playingPosition = -1
    /**
     * Id of the episode whose comments, description and download view onMetadataChanged loaded
     * last. -1 means nothing is loaded. onDismiss sets it back to -1 so that the next metadata
     * change reloads everything, even for the same episode.
     */
    private var commentEpisodeId: Int = -1
    /**
     * Holds whichever of the sleep-timer or playback-speed sheets was opened last. Both dialog
     * builders assign this same field, so the dismiss calls inside each sheet act on the most
     * recent one.
     */
    private var sleepTimerBottomSheet: BottomSheetDialog? = null
    /**
     * Report-issue sheet, kept as a field so the feedback success and failure callbacks can close
     * it after the request returns.
     */
    private var feedbackBottomSheet: BottomSheetDialog? = null
    private var viewModel: PlayerFragmentViewModel? = null
    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    private var isViewMadeHide = false
    /**
     * Main-thread handler used only for the comment-click debounce in scrollListener. A single
     * instance is needed so that removeCallbacks can cancel the pending commentRunnable before
     * reposting it.
     */
    private val commentHandler: Handler = Handler()
    private var episodeAdapter: PlayingEpisodeAdapter? = null
    /**
     * Runs the download, cancel and downloaded-item dialogs. It also carries tempEpisode and
     * tempPos for a download that waits on login.
     */
    private var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null
    /**
     * Observer currently attached to the download LiveData of playingEpisode. It is kept so
     * removeObserverForPlayingEpisode can detach exactly this instance when the episode changes or
     * the sheet is dismissed.
     */
    private var playingEpisodeObserver: Observer<EpisodeDownloadEntity>? = null
    /**
     * Gathers every page of comments received for the current episode. The id of its last item is
     * the paging key for the more-comments button, and the comment like and unlike success
     * handlers search it by id.
     */
    var episodeCommentsList: ArrayList<Comment>? = null
    /**
     * Becomes true 500 ms after the write-comment dialog is shown. It becomes false when the
     * dialog sends, is dismissed or is cancelled.
     */
    var isCommentDialogShown: Boolean = false
    /**
     * Guards startPromotionTimer so that repeated STATE_PLAYING callbacks do not schedule a second
     * timer. stopPromotionTimer clears it.
     */
    private var isPromotionTimerStarted = false
    /**
     * Seconds of the promotion already played. onPlaybackStateChanged seeds it from the player
     * position, and it is reset to 0 when a normal episode is shown or the sheet is dismissed.
     */
    var promotionCounter = 0
    private var promotionTimer: Timer? = null
    /**
     * Recommended episode the user tapped. onChannelsEpisodeApiSuccess looks it up in the fetched
     * channel episodes to choose the start index.
     */
    private var recommendedEpisode: Episode? = null
    /**
     * One-shot flag for the player_reco_viewed event in commonViewVisibilityListener. It is only
     * ever set to true, so the event fires at most once per fragment instance.
     */
    private var recommendedEpisodeViewEventSent = false
    var shareDialog: CustomBottomSheetDialog? = null
    var shareTask: ShareManager? = null
    private var sleepTimerShown = Unit
    /**
     * Same one-shot rule as the recommendation flag, for player_write_comment_viewed.
     */
    private var writeCommentViewEventSent = false
    /**
     * Cached global-layout listener for the write-comment dialog. commentViewVisibilityListener
     * creates it on the first call and returns the same instance afterwards.
     */
    var writeCommentViewObserver: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Counts programmatic scrolls in flight on the queue list. It starts at 1 and drops to 0 500
     * ms after setEpisodeAdapter. onPlaybackStateChanged raises it around its own
     * scrollToPosition. While it is above 0, a settling scroll is not reported as
     * player_queue_swiped. Example: 1 at first, 0 after 500 ms, 1 during a state change, then 0
     * again 500 ms later.
     */
    var scrollCount = 1
    /**
     * Cleared by any scroll of the sheet and by a tap on the comment shortcut. commentRunnable
     * sets it back 750 ms after the last scroll, so the comment shortcut ignores taps while the
     * sheet is moving.
     */
    var canCommentClick: Boolean = true
    // Re-enables comment clicks once posted on commentHandler
    private val commentRunnable = Runnable { canCommentClick = true }
    /**
     * Id of a comment whose like waits on login. The comment adapter's onLike sets it, and the
     * EPISODE_COMMENT_LIKE RxBus event uses it and resets it to -1.
     */
    private var tempCommentItemId = -1

    /**
     * Episode list of the playing channel. It is lateinit, so reading it before
     * setOrUpdatePlayerData, onPlaybackStateChanged or onMetadataChanged assigns it throws
     * UninitializedPropertyAccessException. Each of those assigns channel.episodes itself, so it
     * is the same list object as the channel's.
     */
    lateinit var episodes: ArrayList<Episode>
    var playingEpisode: Episode? = null
    var channel: Channel? = null
    /**
     * Only cleared inside this class, in onPlaybackStateChanged; any other code that wants it set
     * must assign it.
     */
    var showPlayerOnActivityStart = false

    /**
     * setStyle has to run in onCreate, before the dialog is built, so the sheet uses the
     * BottomSheetDialog theme. initPlayerCallBack here pairs with diePlayerCallback in
     * onDestroyView.
     */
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
        // The dialog already exists by onViewCreated, so the key listener can be attached here.
        setOnBackPressListener()
        // The view model factory is given this fragment. The database view model comes from the
        // activity's scope, so every fragment in that activity that asks for it gets the same
        // instance.
        viewModel =
            ViewModelProviders.of(
                this,
                BottomSheetFragmentViewModelFactory(this)
            ).get(PlayerFragmentViewModel::class.java)
        databaseEntityViewModel =
            ViewModelProviders.of(activity!!).get(DatabaseEntityViewModel::class.java)
        // Wires the dialog's show listener before any content is set up.
        setOnShowListener()
        setUpButtons()
        // Installs the sheet scroll debounce that setBottomMenus relies on for the comment
        // shortcut.
        scrollListener()
        // Binds the seek bar and both duration labels to MusicPlayer. onDismiss calls
        // MusicPlayer.detachSeekBar as the counterpart.
        MusicPlayer.start(
            view.findViewById<MediaSeekBar>(R.id.seekBar),
            view.findViewById<AppCompatTextView>(R.id.playedDuration),
            view.findViewById<AppCompatTextView>(R.id.totalDuration)
        )
        // setOrUpdatePlayerData dereferences the channel and the playing episode with !!, so it
        // runs only when a channel is playing.
        channel = MusicPlayer.getPlayingChannel()
        if (channel != null) setOrUpdatePlayerData()
        // playingEpisode has to be set before observePlayingEpisode below, which returns early
        // while it is null.
        if (MusicPlayer.getPlayingEpisode() != null) playingEpisode = MusicPlayer.getPlayingEpisode()

        setBottomMenus()

        // Starts from the not-downloaded look. The observer registered next switches it once a
        // matching download row arrives.
        requireView().findViewById<UIComponentEpisodeActions?>(R.id.downloadIv)?.setDownloadView()
        observePlayingEpisode()

        // Receives episodeAdapter as it is at this point. It is non-null only if
        // setOrUpdatePlayerData ran above.
        managerForEpisodeAdapter =
            ManagerForEpisodeAdapter(this, databaseEntityViewModel, episodeAdapter)
        // Offline, the sections that need the server (recommendations and comments) are hidden
        // from the start.
        if (!ConnectivityReceiver.isConnected(activity)) {
            requireView().findViewById<AppCompatTextView?>(R.id.recommendedTv)?.visibility = View.GONE
            requireView().findViewById<RecyclerView?>(R.id.rcvRecommended)?.visibility = View.GONE
            requireView().findViewById<LinearLayout?>(R.id.commentCont)?.visibility = View.GONE
        }
        commonViewVisibilityListener()

        //Update State Data From Other Screens
        viewModel?.appDisposable?.add(RxBus.listen(RxEvent.Action::class.java).subscribe(Consumer {
            // Each branch handles an event published elsewhere. Several of them resume an action
            // that waited on a login prompt.
            when (it.eventType) {
                RxEventType.EPISODE_DOWNLOAD -> {
                    // Resumes the download that downloadClick stored while the user was logged
                    // out. It runs only when tempEpisode is set and tempPos is above -1, and it
                    // needs a non-null channel.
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
                    // Redraws the whole comment list so that like and reply state is bound again.
                    requireView().findViewById<RecyclerView?>(R.id.rcvEpisodeComments)?.adapter?.notifyDataSetChanged()
                }
                RxEventType.LIKE -> {
                    // Sends a like for the playing episode. This event type is also the source
                    // used by login in likeClicked. This branch always likes and never unlikes.
                    if (playingEpisode != null && viewModel != null)
                        viewModel?.likeEpisode(playingEpisode?.id!!)
                }
                RxEventType.EPISODE_COMMENT_LIKE -> {
                    // tempCommentItemId is cleared after use, so a later EPISODE_COMMENT_LIKE does
                    // not like the same comment twice.
                    if (tempCommentItemId > -1)
                        run {
                            viewModel?.likeEpisodeComment(tempCommentItemId)
                            tempCommentItemId = -1
                        }
                }

                RxEventType.QUEUE_CHANGED -> {
                    // A changed queue rebuilds the channel fields, the adapter and the header from
                    // MusicPlayer.
                    setOrUpdatePlayerData()
                }
                RxEventType.DOWNLOADED_EPISODE_DELETED -> {
                    // items carries the deleted Episode at index 0 and, at index 1, whether it is
                    // the playing one. Any other order or type throws ClassCastException.
                    var episode = it.items.get(0) as Episode
                    var isCurrent = it.items.get(1) as Boolean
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

        // This subscription, like the one above, is added to the view model's appDisposable.
        viewModel?.appDisposable?.add(RxBus.listen(RxEvent.AddMoreEpisodeItems::class.java)
            .subscribe(
                Consumer {
                    // Appends the next page of the playing channel's episodes to the queue list.
                    // Empty pages are skipped.
                    if (it.episodes.isNotEmpty()) episodeAdapter?.addMoreEpisodes(it.episodes)
                }
            )!!)

        // Night mode uses the black play icon and shows separatorNightMode. onPlaybackStateChanged
        // later swaps play and pause icons using the same night-mode rule.
        if (SharedPreferenceManager.isNightMode()) requireView().findViewById<AppCompatImageView?>(R.id.ivPlayBtn)
            ?.setImageResource(
                R.drawable.ic_play_black
            )
        else requireView().findViewById<AppCompatImageView?>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_play_white)
        requireView().findViewById<View>(R.id.separatorNightMode).visibility =
            if (SharedPreferenceManager.isNightMode()) View.VISIBLE else View.GONE
    }

    /**
     * Has to run while playingEpisode still refers to the episode the observer was attached for,
     * because the LiveData is looked up by that id. For that reason onMetadataChanged calls it
     * before reassigning playingEpisode. It does nothing if the observer, the view model or the
     * episode is null.
     */
    private fun removeObserverForPlayingEpisode() {
        if (playingEpisodeObserver == null || databaseEntityViewModel == null || playingEpisode == null) return
        if (playingEpisode?.id != null) databaseEntityViewModel?.getEpisodeDownloadLiveData(playingEpisode?.id!!)
            ?.removeObserver(playingEpisodeObserver!!)
    }

    /**
     * Each call builds a new observer and stores it in playingEpisodeObserver. The observer
     * ignores null rows and rows for other ids, and maps the download status to the look of the
     * download button.
     */
    private fun observePlayingEpisode() {
        if (playingEpisode == null) return
        playingEpisodeObserver = Observer {
            if (it == null) return@Observer
            if (playingEpisode?.id == null) return@Observer
            if (playingEpisode?.id!! == it.id) {
                // Logs the raw status string and id of every row that matches the playing episode.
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
                            // Copies the local file path from the download row onto playingEpisode
                            // before switching the button to downloaded.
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
        // The fragment itself is the lifecycle owner, so delivery stops once the fragment is
        // destroyed. The id is dereferenced with !!, so a null id throws here.
        databaseEntityViewModel?.getEpisodeDownloadLiveData(playingEpisode?.id!!)
            ?.observe(this, playingEpisodeObserver!!)
    }

    /**
     * Public, so other classes can return the download button to its first state. It also runs
     * when a downloaded episode is deleted.
     */
    fun resetToDownloadview() {
        val downloadBtn = requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv)
        downloadBtn?.setDownloadView()
    }


    /**
     * Builds a new queue adapter over episodes on every call, and every setOrUpdatePlayerData
     * makes such a call. The list setup below therefore guards against stacking decorations and
     * scroll listeners.
     */
    private fun setEpisodeAdapter() {
        episodeAdapter = PlayingEpisodeAdapter(
            requireActivity(),
            episodes,
            EpisodeListType.PLAYER,
            object : PlayingEpisodeAdapter.Listener {
                override fun onOptionClick(episode: Episode, position: Int) {
                    showOption(episode)
                    EventsManager.sendCommonPlayerScreenEvents("player_episode_options_clicked")
                }

                // A tap on the playing episode only shows its title as a toast, sends its own
                // event and returns. A tap on any other item plays that position within channel.
                // Only that second path sends player_queue_episode_thumbnail_clicked.
                override fun onClick(episode: Episode, position: Int) {
                    if (playingEpisode!!.id == episode.id) {
                        if (activity != null) {
                            if (channel != null) {
                                if (playingEpisode?.title != null) {
                                    showToast(playingEpisode?.title!!, 0)
                                }
                                EventsManager.sendCommonPlayerScreenEvents("player_playing_episode_thumbnail_clicked")
                            }
                        }
                        return
                    } else MusicPlayer.play(channel!!, position, "player_fragment_episode_adapter", "player_queue")

                    EventsManager.sendCommonPlayerScreenEvents("player_queue_episode_thumbnail_clicked")

                }

                // Promotion tap: records the click with the view model, and with the progress and
                // max of the promotion bar, tells MusicPlayer, then follows episode.uri.
                // MainActivity opens the uri as a deep link and the sheet closes. SearchActivity
                // closes the sheet, republishes the uri as PROMOTION_CLICKED and finishes itself.
                // Without a uri, or in another host, only the events are sent.
                override fun openOrPlay(episode: Episode) {
                    viewModel?.sendPromotionEvent(episode.id!!, "clicked")
                    EventsManager.sendCommonPlayerScreenPromotionEvents(
                        "promotion_thumbnail_clicked",
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress,
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max, episode.actionText
                    )
                    MusicPlayer.onPromotionClick()
                    if (episode.uri != null) {
                        if (activity is MainActivity) {
                            var mainActivity = requireActivity() as MainActivity
                            mainActivity.openedViaDeepLink(Uri.parse(episode.uri))
                            dismissFragment()
                        } else if (activity is SearchActivity) {
                            dismissFragment()
                            RxBus.publish(RxEvent.Action(RxEventType.PROMOTION_CLICKED, Uri.parse(episode.uri)))
                            activity?.finish()
                        }
                    }
                }

                // Same flow as openOrPlay; only the analytics event name for the action button
                // differs.
                override fun openOrPlayButton(episode: Episode) {
                    viewModel?.sendPromotionEvent(episode.id!!, "clicked")
                    EventsManager.sendCommonPlayerScreenPromotionEvents(
                        "promotion_button_clicked",
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress,
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max, episode.actionText
                    )
                    MusicPlayer.onPromotionClick()
                    if (episode.uri != null) {
                        if (activity is MainActivity) {
                            var mainActivity = requireActivity() as MainActivity
                            mainActivity.openedViaDeepLink(Uri.parse(episode.uri))
                            dismissFragment()
                        } else if (activity is SearchActivity) {
                            dismissFragment()
                            RxBus.publish(RxEvent.Action(RxEventType.PROMOTION_CLICKED, Uri.parse(episode.uri)))
                            activity?.finish()
                        }
                    }
                }

                override fun onShareEpisode(episode: Episode) {
                    shareEpisode()
                }

                // Uses the episode's own channel and falls back to the playing channel. When both
                // are null nothing happens, not even the event. The playing episode sends
                // player_info_clicked. Other items send player_queue_info_clicked with the current
                // episode's id, slug and index.
                override fun onEpisodeInfo(episode: Episode, position: Int) {
                    val episodeChannel = episode.channel ?: MusicPlayer.getOnlyPlayingChannel()
                    episodeChannel?.let { pl ->

                        val currentPlayingEpisode = MusicPlayer.getPlayingEpisode()
                        if (currentPlayingEpisode?.id == episode.id) {
                            EventsManager.sendCommonPlayerScreenEvents("player_info_clicked")
                        } else {
                            EventsManager.setEventName("player_queue_info_clicked")
                                .addProperty("current_episode_id", currentPlayingEpisode?.id)
                                .addProperty("current_episode_slug", currentPlayingEpisode?.slug)
                                .addProperty("current_episode_index", MusicPlayer.getPlayingPosition())
                                .let {
                                    EventsManager.sendCommonPlayerScreenEvents(it)
                                }
                        }

                        // In either host the sheet is dismissed before the info fragment is added.
                        // Both slugs are dereferenced with !!.
                        if (activity is MainActivity) {
                            dismissFragment()
                            (requireActivity() as MainActivity).addEpisodeInfoFragment(
                                EpisodeInfoFragment.newInstance(pl.slug!!, episode.slug!!),
                                "main_activity_player_episode_info"
                            )
                        }

                        if (activity is SearchActivity) {
                            dismissFragment()
                            FragmentHelper.add(
                                R.id.container,
                                fragmentManager!!,
                                EpisodeInfoFragment.newInstance(pl.slug!!, episode.slug!!),
                                "search_activity_player_episode_info"
                            )
                        }
                    }

                }

                override fun loadMore() {
                    // Asks for more episodes only when no such request is already running, so the
                    // list's end-of-list callback cannot stack requests.
                    if (!MusicPlayer.isIsMoreEpisodeRequestInProcess()) MusicPlayer.loadMoreEpisodes()
                }
            }
        )

        // Horizontal CenterLayoutManager for the queue.
        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.layoutManager = CenterLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)

        // setEpisodeAdapter runs again whenever player data is refreshed, and this check keeps a
        // single decoration. All three margins are dp_20: the first item gets dp_20 on the left,
        // neighbours are separated by two halves of dp_20, and the last item gets dp_20 on the
        // right.
        if (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.itemDecorationCount == 0) {
            val end = requireContext().resources.getDimensionPixelSize(R.dimen.dp_20)
            val start = requireContext().resources.getDimensionPixelSize(R.dimen.dp_20)
            val diff = requireContext().resources.getDimensionPixelSize(R.dimen.dp_20)
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.addItemDecoration(
                EpisodeItemDecoration(start, diff, end)
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.adapter = episodeAdapter
        // Removes the listener left by an earlier call before adding the new one, so swipe events
        // are not sent twice.
        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A settling scroll is reported as a user swipe only when scrollCount counts no
                // programmatic scroll.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (scrollCount <= 0) {
                        EventsManager.sendCommonPlayerScreenEvents("player_queue_swiped")
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // requireView throws once the fragment is detached, so scroll callbacks do nothing
                // then.
                if (isAdded) {
                    val linearLayoutManager = recyclerView.layoutManager as CenterLayoutManager
                    val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    // The "now listening" marker shows while the playing episode is scrolled out of view
                    if (firstVisibleItemPosition < playingPosition - 2) {
                        requireView().findViewById<AppCompatImageView>(R.id.nowListeningToImage)?.visibility = View.VISIBLE
                    } else if (firstVisibleItemPosition > playingPosition) {
                        requireView().findViewById<AppCompatImageView>(R.id.nowListeningToImage)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.nowListeningToImage)?.visibility = View.GONE
                    }
                }
            }
        })
        // Ends the first quiet window: scrollCount goes from its starting 1 to 0 half a second
        // after the adapter is set, and this check keeps it from going below 0.
        Handler().postDelayed(
            {
                if (scrollCount > 0) {
                    scrollCount--
                }
            },
            500
        )
    }

    // Refreshes the channel, episodes, play/pause button, loader and promotion timer
    // for the new playback state.
    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        // Later steps use requireView throughout, so nothing runs once the fragment is detached.
        if (!isAdded)
            return
        // For the same channel only the fields are refreshed and the current adapter is kept. A
        // different channel rebuilds everything through setOrUpdatePlayerData.
        if (MusicPlayer.getPlayingChannel() != null) {
            if (channel != null && channel!!.id == MusicPlayer.getPlayingChannel()!!.id) {
                channel = MusicPlayer.getPlayingChannel()!!
                episodes = channel!!.episodes!!
                playingEpisode = MusicPlayer.getPlayingEpisode()!!
                playingPosition = MusicPlayer.getPlayingPosition()
            } else {
                setOrUpdatePlayerData()
            }
        }
        var adapter: RecyclerView.Adapter<*>? = null
        playbackState?.let {
            if (playingEpisode != null && playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                val extras = it.extras
                if (extras != null) {
                    // max is 0 until it is set here, and toggleButtonOnCondition resets it to 0
                    // for normal episodes, so this block runs once per promotion. Example: a total
                    // of 30000 ms and a position of 5000 ms give max 30, progress 5, and a label
                    // built from 25 remaining seconds.
                    if (requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max <= 0) {
                        extras.getLong("total_duration", 0)
                        promotionCounter = TimeUtils.milliSecondsToSeconds(MusicPlayer.getSeekPosition()).toInt()
                        (requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion)).max =
                            TimeUtils.milliSecondsToSeconds(MusicLibrary.getTotalDuration()).toInt()
                        requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).text =
                            String.format(
                                resources.getString(R.string.promotion_timer_text),
                                requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max - promotionCounter)
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress =
                            promotionCounter
                        requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).visibility =
                            View.VISIBLE
                        EventsManager.sendCommonPlayerScreenPromotionEvents("promotion_shown", requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress,
                            requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max,
                            playingEpisode?.actionText)
                    }
                }
            }
            // Playing shows the pause icon with no padding and starts the promotion countdown. Any
            // other state shows the play icon with dp_5 of left padding and stops the countdown.
            if (it.state == PlaybackStateCompat.STATE_PLAYING) {
                if (SharedPreferenceManager.isNightMode())
                    requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_pause_black)
                else
                    requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_pause_white)
                requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setPadding(0, 0, 0, 0)
                if (playingEpisode != null && playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                    startPromotionTimer()
                }
            } else {
                if (SharedPreferenceManager.isNightMode())
                    requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_play_black)
                else
                    requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_play_white)
                requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setPadding(resources.getDimensionPixelSize(R.dimen.dp_5), 0, 0, 0)
                if (playingEpisode != null && playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                    stopPromotionTimer()
                }
            }
            // While buffering, the loader is shown and play/pause is disabled so taps cannot queue
            // up.
            if (it.state == PlaybackStateCompat.STATE_BUFFERING) {
                requireView().findViewById<ProgressBar>(R.id.progressLoader)?.visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.playPause)?.isEnabled = false
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressLoader)?.visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.playPause)?.isEnabled = true
            }
        }

        // Keeps the playing item in view. scrollCount is raised for the 500 ms around this jump so
        // it is not logged as a swipe. notifyItems refreshes the adapter that was on the list
        // before the scroll.
        if (MusicPlayer.getPlayingPosition() >= 0) {
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.let { rv -> adapter = rv.adapter }
            scrollCount++
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.scrollToPosition(MusicPlayer.getPlayingPosition())
            Handler().postDelayed({
                scrollCount--
            }, 500)
            adapter?.let { (adapter as PlayingEpisodeAdapter).notifyItems() }
        }
        if (showPlayerOnActivityStart) {
            showPlayerOnActivityStart = false
        }
        // Checks the list order again after a refresh; see updateEpisodeAdapterIfReversed.
        updateEpisodeAdapterIfReversed()

        // Two seconds later, if the episode is a promotion and the queue has an adapter, queue
        // item clicks are turned off. toggleButtonOnCondition turns them back on for normal
        // episodes. view is read with ?. because the fragment may have lost its view in those two
        // seconds.
        Handler().postDelayed({
            if (view?.findViewById<RecyclerView>(R.id.rcvEpisodes) != null) {
                if (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes).adapter != null && playingEpisode != null && playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                    (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes).adapter as PlayingEpisodeAdapter).canClick = false
                }
            }
        }, 2000)
    }

    /**
     * Rebuilds everything that depends on the playing channel: fields from MusicPlayer, a new
     * queue adapter, the channel header, the subscribe or view-channel button, like state,
     * recommendations, the comment count and the promotion layout. The channel, its episodes, the
     * playing episode, likesCount and isLiked must all be non-null, because each is dereferenced
     * with !!.
     */
    private fun setOrUpdatePlayerData() {
        if (!isAdded) return
        channel = MusicPlayer.getPlayingChannel()!!
        episodes = channel?.episodes!!
        playingEpisode = MusicPlayer.getPlayingEpisode()!!
        playingPosition = MusicPlayer.getPlayingPosition()

        //Change Title
        if (channel?.type != null && channel?.type!! == ChannelListType.PLAYLIST) {
            requireView().findViewById<AppCompatTextView>(R.id.channelName)
                ?.let { it.text = playingEpisode?.channel?.title }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.channelName)
                ?.let { it.text = channel?.title }
        }

        setEpisodeAdapter()
        requireView().findViewById<AppCompatTextView>(R.id.channelName)
            ?.let { it.text = channel?.title }
        requireView().findViewById<UIComponentFans>(R.id.fans)?.setCount(channel)
        // The user's own channel (isSelf) shows a view-channel button instead of subscribe. The
        // button navigates only when online and dismisses the sheet after handing the slug to the
        // host.
        if (channel != null && channel!!.isSelf != null && channel!!.isSelf!!) {
            requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)?.visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.viewChannelBtn)?.visibility =
                View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.viewChannelBtn)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        if (ConnectivityReceiver.isConnected(activity)) {
                            if (activity is MainActivity) {
                                (activity as MainActivity).openChannelFragment(channel?.slug!!)
                                dismissFragment()
                            }

                            if (activity is SearchActivity) {
                                (activity as SearchActivity).addChannelFragment(channel?.slug!!)
                                dismissFragment()
                            }
                        } else {
                            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                        }
                    }
                })
        } else {
            requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)?.visibility =
                View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.viewChannelBtn)?.visibility = View.GONE
            requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)
                ?.setChannel(channel!!, "player")
        }

        requireView().findViewById<UIComponentLike>(R.id.like)
            ?.setLike(playingEpisode?.isLiked!!, false)
        requireView().findViewById<UIComponentLike>(R.id.like)
            ?.setCount(playingEpisode?.likesCount!!)

        // Recommendations are not requested for promotions. That same response also supplies the
        // description.
        if (playingEpisode?.isPromotion == null || !playingEpisode!!.isPromotion!!) viewModel?.getRecommendedEpisode(
            playingEpisode!!.id!!
        )

        // Example: 12 comments show "12  " plus the comments string; 0 or null shows
        // no_comment_yet.
        if (playingEpisode?.commentCount != null && playingEpisode?.commentCount!! > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.commentCountTv)
                ?.let { it.text = "${playingEpisode?.commentCount!!}  ${getString(R.string.comments)}" }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.commentCountTv)
                ?.let { it.text = getString(R.string.no_comment_yet) }
        }

        // Wires the "now listening" row to its click listener.
        requireView().findViewById<LinearLayout>(R.id.llNowListeningTo)?.setOnClickListener(PlayerFragmentNowListeningClickListener(this))

        // Must run after setEpisodeAdapter, because its normal-episode branch casts the queue
        // adapter.
        toggleButtonOnCondition()
    }

    /**
     * Acts only while the fragment is attached and MusicPlayer has both a channel and an episode.
     * Otherwise the whole change is ignored.
     */
    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        if (isAdded && activity != null && MusicPlayer.getPlayingChannel() != null
            && MusicPlayer.getPlayingEpisode() != null
        ) {
            // Detach the old observer first, while playingEpisode still holds the previous
            // episode.
            removeObserverForPlayingEpisode()
            channel = MusicPlayer.getPlayingChannel()!!
            episodes = channel!!.episodes!!
            playingEpisode = MusicPlayer.getPlayingEpisode()!!
            playingPosition = MusicPlayer.getPlayingPosition()

            //Change Title
            if (channel!!.type != null && channel!!.type!! == ChannelListType.PLAYLIST) {
                requireView().findViewById<AppCompatTextView>(R.id.channelName)
                    ?.let { it.text = playingEpisode!!.channel?.title }
                requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)
                    ?.setChannel(playingEpisode!!.channel!!, "player")
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.channelName)
                    ?.let { it.text = channel!!.title }
            }

            // The verified badge shows only when verified is true; null hides it.
            if (channel!!.verified != null && channel!!.verified!!) {
                requireView().findViewById<AppCompatImageView>(R.id.verified)?.visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.verified)?.visibility =
                    View.GONE
            }

            // getQuantityString chooses the plural form by count and uses the same count to fill
            // the placeholder. A count of 0 or null falls back to the plain comment label.
            if (playingEpisode!!.commentCount != null && playingEpisode!!.commentCount!! != 0) {
                requireView().findViewById<AppCompatTextView>(R.id.btmCommentTv)?.let {
                    it.text = resources.getQuantityString(
                        R.plurals.episode_number_comments,
                        playingEpisode!!.commentCount!!,
                        playingEpisode!!.commentCount!!
                    )
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.btmCommentTv)
                    ?.let { it.text = resources.getString(R.string.comment) }
            }

            toggleButtonOnCondition()

            // Reload episode-specific data only when the playing episode has changed
            if (commentEpisodeId != playingEpisode!!.id) {
                if (playingEpisode!!.isPromotion == null || !playingEpisode!!.isPromotion!!) {
                    viewModel?.getRecommendedEpisode(playingEpisode!!.id!!)
                }
                // Resetting originalLineCount to 0 makes onRecommendedResponse measure the new
                // description once and decide whether to collapse it.
                requireView().findViewById<ExpandableTextView>(R.id.description)
                    ?.setOriginalLineCount(0)
                requireView().findViewById<ExpandableTextView>(R.id.description)?.ellipsize = null
                // A fresh list drops the previous episode's comments and the adapter is removed,
                // so onEpisodeCommentsResponse builds a new adapter for the first page. The empty
                // key asks for that first page.
                episodeCommentsList?.clear()
                episodeCommentsList = null
                episodeCommentsList = ArrayList()
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter = null
                viewModel?.getEpisodeComments(playingEpisode!!.id!!, "")
                requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv)
                    ?.setDownloadView()
                commentEpisodeId = playingEpisode!!.id!!
            }
            // Attaches an observer for the download row of the new playingEpisode.
            observePlayingEpisode()
        }
    }

    // Shows the promotion layout and sets the player buttons while a promotion plays.
    private fun toggleButtonOnCondition() {
        if (isAdded) {
            // A null isPromotion counts as not a promotion, and the views are then set back for an
            // episode. playingEpisode itself must be non-null here, or the !! throws.
            if (playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                // The shown event is sent once per promotion. MusicPlayer's flag is checked,
                // setIsPromotionShowed(true) marks it, and the normal-episode branch sets it back
                // to false.
                if (!MusicPlayer.isPromotionEventSentForThisPromotion()) {
                    MusicPlayer.setIsPromotionShowed(true)
                    viewModel?.sendPromotionEvent(playingEpisode!!.id!!, "shown")
                }

                // Promotion mode swaps the normal seek bar and durations for the disabled
                // countdown bar, and hides the description, see-more, channel row and comments.
                // Rewind and forward are greyed and disabled.
                requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).visibility =
                    View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.flDuartion).visibility = View.GONE
                requireView().findViewById<MediaSeekBar>(R.id.seekBar).visibility = View.GONE
                requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).isEnabled = false
                requireView().findViewById<ExpandableTextView>(R.id.description).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llSeeMore).visibility = View.GONE
                requireView().findViewById<View>(R.id.descriptionDivider).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llChannelDetails).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.channelDivider).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.commentCont).visibility =
                    View.GONE

                DrawableCompat.setTint(
                    requireView().findViewById<AppCompatImageView>(R.id.rewind).drawable,
                    CommonUtil.getColorFromAttr(
                        R.attr.sideTextColor
                    )
                )
                DrawableCompat.setTint(
                    requireView().findViewById<AppCompatImageView>(R.id.forward).drawable,
                    CommonUtil.getColorFromAttr(
                        R.attr.sideTextColor
                    )
                )
                requireView().findViewById<AppCompatImageView>(R.id.rewind).isEnabled =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.forward).isEnabled =
                    false

                // Next and previous stay usable, in the normal button tint, only when the
                // promotion allows skipping.
                if (playingEpisode!!.canSkip != null && playingEpisode!!.canSkip!!) {
                    DrawableCompat.setTint(
                        requireView().findViewById<AppCompatImageView>(R.id.next).drawable,
                        CommonUtil.getColorFromAttr(
                            R.attr.player_button_color
                        )
                    )
                    DrawableCompat.setTint(
                        requireView().findViewById<AppCompatImageView>(R.id.previous).drawable,
                        CommonUtil.getColorFromAttr(
                            R.attr.player_button_color
                        )
                    )
                    requireView().findViewById<AppCompatImageView>(R.id.next).isEnabled =
                        true
                    requireView().findViewById<AppCompatImageView>(R.id.previous).isEnabled =
                        true
                } else {
                    DrawableCompat.setTint(
                        requireView().findViewById<AppCompatImageView>(R.id.next).drawable,
                        CommonUtil.getColorFromAttr(
                            R.attr.sideTextColor
                        )
                    )
                    DrawableCompat.setTint(
                        requireView().findViewById<AppCompatImageView>(R.id.previous).drawable,
                        CommonUtil.getColorFromAttr(
                            R.attr.sideTextColor
                        )
                    )
                    requireView().findViewById<AppCompatImageView>(R.id.next).isEnabled =
                        false
                    requireView().findViewById<AppCompatImageView>(R.id.previous).isEnabled =
                        false
                }
            } else {
            (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes).adapter as PlayingEpisodeAdapter).canClick =
                true
            // Normal episode: queue clicks come back on (above), the promotion flag is cleared,
            // the countdown stops, and max is reset to 0 so onPlaybackStateChanged seeds the bar
            // again for the next promotion. The queue adapter cast needs a PlayingEpisodeAdapter
            // on rcvEpisodes, so setEpisodeAdapter must have run first.
            MusicPlayer.setIsPromotionShowed(false)
            stopPromotionTimer()
            promotionCounter = 0
            requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max =
                0
            requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.flDuartion).visibility =
                View.VISIBLE
            requireView().findViewById<MediaSeekBar>(R.id.seekBar).visibility =
                View.VISIBLE
            requireView().findViewById<ExpandableTextView>(R.id.description).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.descriptionDivider).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llChannelDetails).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.channelDivider).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.commentCont).visibility =
                View.VISIBLE


            // Every transport control and the queue are enabled again and tinted with the normal
            // button colour.
            requireView().findViewById<AppCompatImageView>(R.id.next).isEnabled =
                true
            requireView().findViewById<AppCompatImageView>(R.id.previous).isEnabled =
                true
            requireView().findViewById<AppCompatImageView>(R.id.rewind).isEnabled =
                true
            requireView().findViewById<AppCompatImageView>(R.id.forward).isEnabled =
                true
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodes).isEnabled =
                true

            DrawableCompat.setTint(
                requireView().findViewById<AppCompatImageView>(R.id.rewind).drawable,
                CommonUtil.getColorFromAttr(
                    R.attr.player_button_color
                )
            )
            DrawableCompat.setTint(
                requireView().findViewById<AppCompatImageView>(R.id.forward).drawable,
                CommonUtil.getColorFromAttr(
                    R.attr.player_button_color
                )
            )

            DrawableCompat.setTint(
                requireView().findViewById<AppCompatImageView>(R.id.next).drawable,
                CommonUtil.getColorFromAttr(
                    R.attr.player_button_color
                )
            )
            DrawableCompat.setTint(
                requireView().findViewById<AppCompatImageView>(R.id.previous).drawable,
                CommonUtil.getColorFromAttr(
                    R.attr.player_button_color
                )
            )
            }
        }
    }

    /**
     * Transport buttons share stateless listener objects. The more-comments button, the
     * write-comment card and the channel row get inline listeners below.
     */
    private fun setUpButtons() {
        requireView().findViewById<FrameLayout>(R.id.playPause)?.setOnClickListener(PlayerFragmentPlayPauseClickListener)
        requireView().findViewById<AppCompatImageView>(R.id.rewind)?.setOnClickListener(PlayerFragmentRewindClickListener)
        requireView().findViewById<AppCompatImageView>(R.id.forward)?.setOnClickListener(PlayerFragmentForwardClickListener)
        requireView().findViewById<AppCompatImageView>(R.id.previous)?.setOnClickListener(PlayerFragmentPreviousClickListener)
        requireView().findViewById<AppCompatImageView>(R.id.next)?.setOnClickListener(PlayerFragmentNextClickListener)

        requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ConnectivityReceiver.isConnected(activity)) {
                    // Page from the id of the last loaded comment, or from the start when none are loaded
                    var commentKey: String? = ""
                    // The button stays disabled while a page loads. onEpisodeCommentsResponse and
                    // onEpisodeCommentsFailure enable it again. Example: when the last loaded
                    // comment has id 512, the key is "512". With no comments loaded, the key stays
                    // empty and the button stays enabled.
                    if (episodeCommentsList != null && episodeCommentsList!!.size > 0)
                        episodeCommentsList!![episodeCommentsList!!.size - 1].id!!.let {
                            requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)?.isEnabled = false
                            commentKey = it.toString()
                        }
                    // commentKey is never null here; the cast only narrows String? to String.
                    viewModel?.getEpisodeComments(playingEpisode!!.id!!, commentKey as String)
                    EventsManager.sendCommonPlayerScreenEvents("player_more_comments_clicked")
                } else {
                    showToast(getString(R.string.no_internet_connection), 0)

                }
            }
        })

        // Acts on ACTION_UP and consumes it; other touch actions return false. Logged-in users
        // without a name go to profile editing first. Logged-out users go to login with the
        // COMMENT source.
        requireView().findViewById<CardView>(R.id.writeCommentCv)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, motionEvent: MotionEvent?): Boolean {
                if (motionEvent != null) {
                    when (motionEvent.action) {

                        MotionEvent.ACTION_UP -> {
                            if (ConnectivityReceiver.isConnected(activity)) {
                                if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                    if (SharedPreferenceManager.getUser()?.hasName()!!) {
                                        showWriteCommentDialog()
                                    } else {
                                        val intent = Intent(activity, EditProfileActivity::class.java)
                                        intent.putExtra("user", SharedPreferenceManager.getUser())
                                        intent.putExtra("to_edit_profile", "isFromMainActivity")
                                        intent.putExtra("goto", "goto_mainactivity")
                                        activity?.startActivity(intent)
                                    }
                                } else {
                                    login(RxEventType.COMMENT)
                                }
                            } else {
                                showToast(getString(R.string.no_internet_connection), 0)
                            }
                            return true
                        }
                        else -> {
                        }
                    }
                }
                return false
            }
        })

        // Opens the channel in the host; for playlists it opens the playing episode's own channel.
        // The click event is sent even when offline.
        requireView().findViewById<LinearLayout>(R.id.llChannelName)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ConnectivityReceiver.isConnected(activity)) {
                    if (activity is MainActivity) {
                        if (channel!!.type != null && channel!!.type == ChannelListType.PLAYLIST) {
                            (activity as MainActivity).openChannelFragment(playingEpisode!!.channel!!.slug as String)
                        } else {
                            (activity as MainActivity).openChannelFragment(channel!!.slug as String)
                        }
                        dismissFragment()
                    }
                    if (activity is SearchActivity) {
                        if (channel!!.type != null && channel!!.type == ChannelListType.PLAYLIST) {
                            (activity as SearchActivity).addChannelFragment(playingEpisode!!.channel!!.slug as String)
                        } else {
                            (activity as SearchActivity).addChannelFragment(channel!!.slug as String)
                        }
                        dismissFragment()
                    }
                } else {
                    showToast(getString(R.string.no_internet_connection), 0)
                }
                EventsManager.sendCommonPlayerScreenEvents("player_channel_clicked")
            }
        })

    }

    /**
     * If a replies screen was pushed into the sheet's child manager under the player_to_comments
     * tag, only the child back stack is popped and the sheet stays open. Otherwise the comments
     * are cleared and the sheet is dismissed. dismiss can throw IllegalStateException in some
     * lifecycle states; it is caught and logged.
     */
    fun dismissFragment() {
        if (isAdded && activity != null) {
            val commentsFragment = childFragmentManager.findFragmentByTag("player_to_comments")
            if (commentsFragment != null) {
                childFragmentManager?.popBackStackImmediate()
            } else {
                if (episodeCommentsList != null)
                    episodeCommentsList!!.clear()
                try {
                    dismiss()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Opens a plain dialog anchored to the bottom, with the keyboard forced open. waitForComment
     * is paired with releaseWaitForComment on dismiss and cancel, and again in onPause and
     * onDestroyView, so every way out releases it. The episode id is taken before the dialog
     * opens, so the comment goes to the episode that was playing when the dialog appeared.
     */
    private fun showWriteCommentDialog() {
        val playingEpisodeId: Int = playingEpisode!!.id!!
        if (isAdded && activity != null) {
            MusicPlayer.waitForComment()
            val dialog = Dialog(activity!!)
            val view = LayoutInflater.from(activity!!).inflate(R.layout.bs_comment_dialog, null, false)
            dialog.setContentView(view)

            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            val subHeader: TextView? = view?.findViewById(R.id.title)
            val inputEt: EditText? = view?.findViewById(R.id.inputEt)
            val sendBtn: MaterialButton? = view?.findViewById(R.id.sendBtn)
            subHeader?.text = getString(R.string.write_your_comment)
            inputEt?.hint = getString(R.string.write_comment_here)
            // Focus goes to the input so the forced keyboard types into it at once.
            if (inputEt != null && !inputEt.hasFocus()) {
                inputEt.requestFocus()
            }

            inputEt?.imeOptions = EditorInfo.IME_ACTION_SEND
            inputEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // Keyboard Send path. Blank text keeps the dialog open and turns the header
                    // orange with a prompt. Otherwise the keyboard is hidden, the comment is
                    // posted and the dialog closes. Unlike the button, it checks neither
                    // connectivity nor sends the comment event.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        val text = v!!.text.toString()

                        if (!CommonUtil.textIsEmpty(text)) {
                            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            viewModel?.postEpisodeComment(playingEpisodeId, text)
                            v.clearFocus()
                            dialog.dismiss()
                            isCommentDialogShown = false
                        } else {
                            subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                            subHeader?.text = getString(R.string.please_write_your_comment_here)
                        }
                        return true
                    }
                    return false
                }
            })

            sendBtn?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Button path: checks connectivity first, then follows the same blank-text
                    // rule and also sends the comment analytics event.
                    if (ConnectivityReceiver.isConnected(activity)) {
                        val text = inputEt?.text.toString()
                        if (!CommonUtil.textIsEmpty(text)) {
                            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                            viewModel?.postEpisodeComment(playingEpisodeId, text)
                            inputEt?.clearFocus()
                            dialog.dismiss()
                            isCommentDialogShown = false
                            EventsManager.sendCommentEvent(text)
                        } else {
                            subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                            subHeader?.text = getString(R.string.please_write_your_comment_here)
                        }
                    } else {
                        showToast(getString(R.string.no_internet_connection), 0)
                    }
                }
            })

            // The listener is created once and cached in writeCommentViewObserver. Later dialogs
            // get the instance that was built with the first dialog's view, input and dialog.
            this.view?.viewTreeObserver?.addOnGlobalLayoutListener(commentViewVisibilityListener(view,
                            inputEt, dialog))
            dialog.show()

            // isCommentDialogShown turns true only half a second after show.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    isCommentDialogShown = true
                }
            }, 500)

            dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface) {
                    MusicPlayer.releaseWaitForComment()
                    isCommentDialogShown = false
                    if (activity != null)
                        CommonUtil.hideKeyboard(activity!!)
                }
            })

            dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                override fun onCancel(di: DialogInterface) {
                    MusicPlayer.releaseWaitForComment()
                    isCommentDialogShown = false
                    if (activity != null)
                        CommonUtil.hideKeyboard(activity!!)
                }
            })

            EventsManager.sendCommonPlayerScreenEvents("player_write_comment_clicked")
        }
    }

    /**
     * The response supplies both the playing episode's full description and the list of
     * recommendations. The description gets links only for verified channels, is measured once per
     * episode to decide on the see-more toggle, and is copied onto playingEpisode. episode and
     * episodeList must be non-null.
     */
    override fun onRecommendedResponse(recommendedEpisodesResponse: RecommendedEpisodesResponse) {
        if (activity == null || !isAdded) return

        if (!CommonUtil.textIsEmpty(recommendedEpisodesResponse.episode!!.description)) {
            requireView().findViewById<ExpandableTextView>(R.id.description)?.text =
                recommendedEpisodesResponse.episode!!.description

            if (channel?.verified != null && channel?.verified == true) {
                requireView().findViewById<ExpandableTextView>(R.id.description)?.autoLinkMask = Linkify.ALL
            }

            requireView().findViewById<ExpandableTextView>(R.id.description)?.visibility = View.VISIBLE

            // originalLineCount is 0 only after onMetadataChanged resets it, so measuring happens
            // once per episode. Example: 5 lines show see-more with an end ellipsis; 3 lines hide
            // it.
            if (requireView().findViewById<ExpandableTextView>(R.id.description).originalLineCount == 0) {
                requireView().findViewById<ExpandableTextView>(R.id.description).originalLineCount =
                    requireView().findViewById<ExpandableTextView>(R.id.description).lineCount

                // Long descriptions start collapsed with a "see more" toggle
                if (requireView().findViewById<ExpandableTextView>(R.id.description).originalLineCount > 3) {
                    requireView().findViewById<LinearLayout>(R.id.llSeeMore).visibility = View.VISIBLE
                    requireView().findViewById<ExpandableTextView>(R.id.description).ellipsize = TextUtils.TruncateAt.END
                } else requireView().findViewById<LinearLayout>(R.id.llSeeMore).visibility = View.GONE
            }

            // Each tap toggles the description, and the expand listener below updates the label
            // and the arrow.
            requireView().findViewById<LinearLayout>(R.id.llSeeMore).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<ExpandableTextView>(R.id.description).toggle()
                    EventsManager.sendCommonPlayerScreenEvents("player_episode_description_more_clicked")
                }
            })

            // Expanding shows "see less" and turns the arrow by 180 degrees. Collapsing restores
            // "see more" and 0 degrees.
            requireView().findViewById<ExpandableTextView>(R.id.description)?.addOnExpandListener(object : ExpandableTextView.OnExpandListener{
                override fun onExpand(v: ExpandableTextView) {
                    requireView().findViewById<AppCompatTextView>(R.id.seeMoreTv).text = resources.getString(R.string.see_less)
                    requireView().findViewById<AppCompatImageView>(R.id.seeMoreIv).rotation = 180f
                    requireView().findViewById<ExpandableTextView>(R.id.description).ellipsize = TextUtils.TruncateAt.END
                }

                override fun onCollapse(v: ExpandableTextView) {
                    requireView().findViewById<AppCompatTextView>(R.id.seeMoreTv).text = resources.getString(R.string.see_more)
                    requireView().findViewById<AppCompatImageView>(R.id.seeMoreIv).rotation = 0f
                    requireView().findViewById<ExpandableTextView>(R.id.description).ellipsize = TextUtils.TruncateAt.END
                }

            })
            playingEpisode!!.description = recommendedEpisodesResponse.episode!!.description
        } else {
            requireView().findViewById<ExpandableTextView>(R.id.description)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llSeeMore)?.visibility = View.GONE
        }

        // The recommendations block becomes visible the first time a response arrives.
        if (requireView().findViewById<LinearLayout>(R.id.layout_recommendations)?.visibility != View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.layout_recommendations)?.visibility = View.VISIBLE

        // Recommended items use the PLAYER_RECOMMENDED list type, and only onClick is overridden.
        val adapter = PlayingEpisodeAdapter(
            activity!!,
            recommendedEpisodesResponse.episodeList!! as ArrayList<Episode>,
            EpisodeListType.PLAYER_RECOMMENDED,
            object : PlayingEpisodeAdapter.Listener {

                // A tap scrolls the sheet to the top, asks for page 1 of the episode's channel
                // with isPlayer false, and shows preLoader. onChannelsEpisodeApiSuccess then plays
                // that channel starting from the tapped episode. Without a channel slug no request
                // is made.
                override fun onClick(episode: Episode, position: Int) {
                    recommendedEpisode = episode
                    requireView().findViewById<NestedScrollView>(R.id.svBottomPlayer)?.scrollTo(0, 0)

                    episode.channel?.slug?.let {
                        viewModel?.getEpisodesByChannelSlug(it, 1, false)
                    }
                    requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE

                    EventsManager.sendRecommendedEpisodeClicked(position)
                }
            }
        )

        // Decoration arguments are start dp_20, between dp_10 and end dp_20, so recommended items
        // sit dp_10 apart with dp_20 at both ends.
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.layoutManager =
            CenterLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.let {
            if (it.itemDecorationCount == 0) {
                val resources = context!!.resources
                val viewMargin = resources.getDimensionPixelSize(R.dimen.dp_20)
                val headerBottomMargin = resources.getDimensionPixelSize(R.dimen.dp_20)
                val footerTopMargin = resources.getDimensionPixelSize(R.dimen.dp_10)

                requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.addItemDecoration(
                    EpisodeItemDecoration(
                        viewMargin,
                        footerTopMargin,
                        headerBottomMargin
                    )
                )
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.addOnScrollListener(PlayerFragmentRecommendedScrollListener())
    }

    override fun onRecommendedFailure(msg: String) {
        if (activity == null || !isAdded) return
    }

    /**
     * Updates the cached episode only when the response is for it. Then it publishes
     * UpdateLikeUnLike for MusicPlayer's playing channel and episode, so other screens can update
     * their counts. The published ids come from MusicPlayer, not from episodeId.
     */
    override fun onEpisodeLikeSuccess(
        episodeId: Int,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        if (activity == null || !isAdded) return
        if (playingEpisode != null && playingEpisode!!.id != null && playingEpisode!!.id == episodeId) {
            playingEpisode!!.isLiked = true
            playingEpisode!!.likesCount = episodeLikeEpisodeResponse.nLikes
        }
        val channel = MusicPlayer.getOnlyPlayingChannel()
        val episode = MusicPlayer.getPlayingEpisode()
        if (channel != null && episode != null) {
            RxBus.publish(RxEvent.UpdateLikeUnLike(true, channel.id!!, episode.id!!, episodeLikeEpisodeResponse.nLikes))
        }
    }

    override fun onEpisodeLikeFailure(episodeId: Int, msg: String) {
        if (activity == null || !isAdded) return
    }

    /**
     * The local episode is updated only while the fragment is attached. The RxBus update below is
     * published in any case.
     */
    override fun onEpisodeUnlikeSuccess(
        episodeId: Int,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        if (activity != null && isAdded) {
            if (playingEpisode != null && playingEpisode!!.id != null && playingEpisode!!.id == episodeId) {
                playingEpisode!!.isLiked = false
                playingEpisode!!.likesCount = episodeLikeEpisodeResponse.nLikes
            }
        }

        val channel = MusicPlayer.getOnlyPlayingChannel()
        val episode = MusicPlayer.getPlayingEpisode()
        if (channel != null && episode != null) {
            RxBus.publish(
                RxEvent.UpdateLikeUnLike(
                    false,
                    channel.id!!,
                    episode.id!!,
                    episodeLikeEpisodeResponse.nLikes
                )
            )
        }
    }

    /**
     * Shows the server message for a failed unlike.
     */
    override fun onEpisodeUnlikeFailure(episodeId: Int, msg: String) {
        if (activity == null || !isAdded) return
        showToast(msg, Toast.LENGTH_SHORT)
    }

    // Appends the received comments; on the first page also sets up the comment list and its adapter.
    override fun onEpisodeCommentsResponse(episodeComments: EpisodeCommentsResponse) {
        if (activity == null || !isAdded) {
            return
        }

        if (episodeCommentsList == null) {
            episodeCommentsList = ArrayList()
        }

        // The more button was disabled while this page loaded.
        view?.findViewById<MaterialButton>(R.id.buttonMoreComments)?.isEnabled = true
        episodeCommentsList?.addAll(episodeComments.commentList!! as ArrayList<Comment>)

        val rcvEpisodeComments = view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)
        // A null adapter marks the first page for this episode, because onMetadataChanged clears
        // it. The adapter is built over this response's list, while episodeCommentsList keeps its
        // own running copy of all pages.
        if (rcvEpisodeComments!!.adapter == null) {
            val episodeCommentAdapter = EpisodeCommentAdapter(
                context = activity!!,
                items = episodeComments.commentList as ArrayList<Comment>,
                hasMoreServer = false,
                listener = object : EpisodeCommentAdapter.Listener {
                    // The comment id is stored in tempCommentItemId first, so that the
                    // EPISODE_COMMENT_LIKE event can like it after login. Users without a name go
                    // to profile editing instead of liking. The like event is sent in every
                    // branch, with empty text for blank comments.
                    override fun onLike(pos: Int, item: Comment) {
                        tempCommentItemId = item.id!!
                        if (FirebaseAuthUserManager.isUserLoggedIn()) {
                            if (SharedPreferenceManager.getUser()?.hasName()!!) {
                                viewModel?.likeEpisodeComment(commentId = tempCommentItemId)
                            } else {
                                val intent =
                                    Intent(activity, EditProfileActivity::class.java).apply {
                                        this.putExtra(
                                            "user",
                                            SharedPreferenceManager.getUser() as Parcelable?
                                        )
                                        this.putExtra(
                                            "to_edit_profile",
                                            "isFromMainActivity"
                                        )
                                        this.putExtra(
                                            "goto",
                                            "goto_mainactivity"
                                        )
                                    }
                                activity?.startActivity(intent)
                            }
                        } else {
                            login(source = RxEventType.EPISODE_COMMENT_LIKE)
                        }
                        EventsManager.sendCommentLikeEvent(
                            likeStatus = "like",
                            commentId = item.id!!,
                            comment = (if (CommonUtil.textIsEmpty(item.text)) {
                                ""
                            } else {
                                item.text!!
                            })
                        )
                    }

                    override fun onUnlike(pos: Int, item: Comment) {
                        viewModel?.unlikeEpisodeComment(commentId = item.id!!)
                        EventsManager.sendCommentLikeEvent(
                            likeStatus = "unlike",
                            commentId = item.id!!,
                            comment = (if (CommonUtil.textIsEmpty(item.text)) {
                                ""
                            } else {
                                item.text!!
                            })
                        )
                    }

                    // Replies open inside the sheet's own container under the player_to_comments
                    // tag. dismissFragment checks for that tag and pops the replies screen before
                    // it would close the sheet.
                    override fun onViewReplies(pos: Int, item: Comment) {
                        if (activity is MainActivity || activity is SearchActivity) {
                            val commentRepliesFragment = CommentRepliesFragment.newInstance(
                                comment = item,
                            )
                            FragmentHelper.add(
                                containerViewId = R.id.flBottomSheetPlayer,
                                fragmentManager = childFragmentManager,
                                fragment = commentRepliesFragment,
                                tag = "player_to_comments",
                            )
                        }
                        EventsManager.sendCommentReplyEvent(
                            eventName = "player_comment_view_reply_clicked",
                            commentId = item.id!!,
                            comment = (if (CommonUtil.textIsEmpty(item.text)) {
                                ""
                            } else {
                                item.text!!
                            }),
                            replyCount = item.noOfReplies ?: 0
                        )
                    }

                    // Same screen as viewing replies, but here the event is sent only when the
                    // host is MainActivity or SearchActivity.
                    override fun onReply(pos: Int, item: Comment) {
                        if (activity is MainActivity || activity is SearchActivity) {
                            val commentRepliesFragment = CommentRepliesFragment.newInstance(
                                comment = item
                            )
                            FragmentHelper.add(
                                containerViewId = R.id.flBottomSheetPlayer,
                                fragmentManager = childFragmentManager,
                                fragment = commentRepliesFragment,
                                tag = "player_to_comments",
                            )
                            EventsManager.sendCommentReplyEvent(
                                eventName = "player_comment_reply_clicked",
                                commentId = item.id!!,
                                comment = (if (CommonUtil.textIsEmpty(item.text)) {
                                    ""
                                } else {
                                    item.text!!
                                }),
                                replyCount = item.noOfReplies ?: 0
                            )
                        }
                    }

                    override fun onLoadMoreComments() {
                    }

                    override fun onShowScrollBack(show: Boolean) {
                    }

                    override fun onEpisodeInfo(episode: Episode) {
                    }

                    // Only these two hosts can open a profile, and addProfileFragment also
                    // dismisses the sheet.
                    override fun onViewProfile(profileId: Int) {
                        if (activity != null && (activity is MainActivity || activity is SearchActivity)) {
                            addProfileFragment(profileId)
                        }
                    }
                }
            )

            // The comments block becomes visible when its first page arrives.
            if (view?.findViewById<FrameLayout>(R.id.layoutComments)?.visibility != View.VISIBLE
            ) {
                view?.findViewById<FrameLayout>(R.id.layoutComments)?.visibility = View.VISIBLE
            }

            // Vertical spacing: dp_20 above the first comment, dp_20 below the last, and two dp_10
            // halves between neighbours.
            if (view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.itemDecorationCount == 0) {
                val startMargin = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                val endMargin = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                val topMargin = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)
                    ?.addItemDecoration(
                        EpisodeCommentItemDecoration(
                            startMargin,
                            topMargin,
                            endMargin
                        )
                    )
            }
            view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.apply {
                layoutManager = CenterLayoutManager(
                    activity!! as Context,
                    LinearLayoutManager.VERTICAL, false
                )
            }

            view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter =
                episodeCommentAdapter
            view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter!!.notifyDataSetChanged()
        } else {
            // Later pages are appended to the existing adapter.
            view?.findViewById<RecyclerView>(R.id.rcvEpisodeComments)
                ?.adapter.let {
                    (it as EpisodeCommentAdapter).addMoreComments(
                        episodeComments.commentList as ArrayList<Comment>,
                        false
                    )
                }
        }

        // isHasMoreServer decides whether the more button stays visible; it must be non-null.
        if (episodeComments.isHasMoreServer!!)
            view?.findViewById<MaterialButton>(R.id.buttonMoreComments)?.visibility = View.VISIBLE
        else
            view?.findViewById<MaterialButton>(R.id.buttonMoreComments)?.visibility = View.GONE
    }

    /**
     * When the comment is for the episode at MusicPlayer's playing position, that episode's
     * commentCount goes up (null becomes 1, 4 becomes 5), playingEpisode mirrors it, and the
     * channel goes back to MusicPlayer. When it is for another episode, the matching item in
     * episodes is raised instead and the method returns, so that path shows no toast and inserts
     * nothing.
     */
    override fun onCommentPostSuccess(episodeId: Int, commentDataResponse: CommentDataResponse) {
        if (MusicPlayer.getOnlyPlayingChannel()?.episodes?.get(MusicPlayer.getPlayingPosition())?.id == episodeId) {
            if (MusicPlayer.getOnlyPlayingChannel()?.episodes?.get(MusicPlayer.getPlayingPosition())?.commentCount == null) {
                MusicPlayer.getOnlyPlayingChannel()?.episodes?.get(MusicPlayer.getPlayingPosition())?.commentCount =
                    1
                playingEpisode?.commentCount = 1
            } else {
                MusicPlayer.getOnlyPlayingChannel()?.episodes?.get(MusicPlayer.getPlayingPosition())?.commentCount =
                    MusicPlayer.getOnlyPlayingChannel()?.episodes?.get(MusicPlayer.getPlayingPosition())?.commentCount!! + 1
                playingEpisode?.commentCount =
                    MusicPlayer.getOnlyPlayingChannel()?.episodes?.get(MusicPlayer.getPlayingPosition())?.commentCount
            }
            // The channel object with its updated count is passed back through setPlayingChannel.
            MusicPlayer.getOnlyPlayingChannel()?.let { MusicPlayer.setPlayingChannel(it) }
        } else {
            MusicPlayer.getOnlyPlayingChannel()?.let { channel ->
                if (!channel.episodes.isNullOrEmpty()) {
                    // Only the first matching id changes; the loop returns after it.
                    episodes.forEach {
                        if (it.id == episodeId) {
                            if (it.commentCount == null) {
                                it.commentCount = 1
                            } else {
                                it.commentCount = it.commentCount!! + 1
                            }
                            MusicPlayer.setPlayingChannel(channel)
                            return
                        }
                    }
                }
            }
            return
        }

        // The MusicPlayer state above is updated even when the sheet is gone; only the UI below
        // needs the fragment.
        if (!isAdded || activity == null) return

        showToast(getString(R.string.comment_post_success), 0)
        // The new comment goes first in both the running list and the adapter, and the bottom
        // comment label is rebuilt from the updated count.
        commentDataResponse.comment?.let { comment ->
            episodeCommentsList?.add(0, comment)
            val rcvEpisodeComments =
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)
            (rcvEpisodeComments?.adapter as EpisodeCommentAdapter?)?.insertCommentItem(comment, 0)
            playingEpisode?.let { episode ->
                if (episode.commentCount != null && episode.commentCount != 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.btmCommentTv)?.let {
                        it.text = resources.getQuantityString(
                            R.plurals.episode_number_comments,
                            episode.commentCount!!,
                            episode.commentCount!!
                        )
                    }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.btmCommentTv)?.let {
                        it.text = resources.getString(R.string.comment)
                    }
                }
            }
        }
    }

    override fun onCommentPostFailure(msg: String) {
        if (!isAdded || activity == null) return
        showToast(msg, 0)
    }

    /**
     * Finds the comment by id in episodeCommentsList, marks it liked and adds one like, e.g. 7
     * becomes 8. Only the first match changes. The list, reactions and its count must be non-null.
     */
    override fun onCommentLikeSuccess(commentId: Int) {
        if (!isAdded || activity == null) return
        episodeCommentsList!!.forEach { comment ->
            if (comment.id!! == commentId) {
                comment.isLiked = true
                comment.reactions!!.noOfLikes = comment.reactions!!.noOfLikes!! + 1
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter?.notifyDataSetChanged()
                return
            }
        }
    }

    override fun onCommentLikeFailure(commentId: Int) {
        if (!isAdded || activity == null) return
        showToast("Error while liking comment", 0)
    }

    /**
     * Mirror of onCommentLikeSuccess: one like is taken away, e.g. 8 becomes 7.
     */
    override fun onCommentUnlikeSuccess(commentId: Int) {
        if (!isAdded || activity == null) return
        episodeCommentsList!!.forEach { comment ->
            if (comment.id!! == commentId) {
                comment.isLiked = false
                comment.reactions!!.noOfLikes = comment.reactions!!.noOfLikes!! - 1
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter?.notifyDataSetChanged()
                return
            }
        }
    }

    override fun onCommentUnlikeFailure(commentId: Int) {
        if (!isAdded || activity == null) return
        showToast("Error while unliking comment", 0)
    }

    /**
     * isPlayer true means a page for the playing queue. It goes to MusicPlayer.addMoreEpisodes
     * even when the sheet is not attached. Otherwise the response is the channel fetched for a
     * tapped recommendation, which then starts playing.
     */
    override fun onChannelsEpisodeApiSuccess(
        channelsEpisodeResponse: ChannelsEpisodeResponse,
        isPlayer: Boolean
    ) {
        if (isPlayer) {
            channelsEpisodeResponse.episodes?.let {
              if (it.isNotEmpty()) {
                  MusicPlayer.addMoreEpisodes(it)
              }
            }
        } else {
            if (!isAdded || activity == null) return
            requireView().findViewById<ProgressBar>(R.id.preLoader)?.let {
                it.visibility = View.GONE
            }
            channelsEpisodeResponse.channel?.let { channel ->
                if (channelsEpisodeResponse.episodes != null) {
                    // The start index is the position of recommendedEpisode in the fetched list.
                    // If it is absent, the loop runs to the end and the index equals the size,
                    // which is reset to 0. Example: five episodes with the tapped one third gives
                    // index 2; not found gives 5, then 0.
                    var index = 0
                    if (recommendedEpisode != null) {
                        for (episode in channelsEpisodeResponse.episodes!!) {
                            if (episode.id == recommendedEpisode!!.id)
                                break
                            index++
                        }
                    }
                    if (index >= channelsEpisodeResponse.episodes!!.size) index = 0
                    channel.episodes = channelsEpisodeResponse.episodes
                    // The channel is turned into JSON and parsed back with Gson, so MusicPlayer
                    // receives a separate Channel object rather than the response's instance.
                    MusicPlayer.play(
                        Gson().fromJson(
                            Gson().toJson(channel),
                            Channel::class.java
                        ), index, "player_fragment_recommended", "player_recommended"
                    )
                    // The old description and recommendations are cleared. The next metadata
                    // change asks for the new episode's recommendations.
                    requireView().findViewById<ExpandableTextView>(R.id.description)
                        ?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llSeeMore)?.visibility =
                        View.GONE
                    if (requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.adapter != null) {
                        (requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.adapter as PlayingEpisodeAdapter).removeAll()
                    }
                }
            }
        }
    }

    override fun onChannelsEpisodeApiFailure(statusCode: Int, message: String) {
        if (!isAdded || activity == null) return
        // Hides the loader that a tapped recommendation showed.
        requireView().findViewById<ProgressBar>(R.id.preLoader)?.let {
            it.visibility = View.GONE
        }
    }

    override fun onEpisodeCommentsFailure(msg: String) {
        if (!isAdded || activity == null) return
        // Re-enables the more-comments button so the user can retry the page.
        val buttonMoreComments = requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)
        buttonMoreComments?.let {
            it.isEnabled = true
        }
    }

    // Reverses the episode adapter when its first item differs from the first loaded episode.
    private fun updateEpisodeAdapterIfReversed() {
        // Only the adapter's first item is compared with episodes[0]; forEach returns after it, so
        // at most one reverse happens per call. An empty adapter does nothing. A non-empty adapter
        // needs episodes to hold at least one item.
        val rcvEpisode = requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)
        if (rcvEpisode?.adapter != null) {
            val list: ArrayList<Episode> =
                (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.adapter as PlayingEpisodeAdapter).items
            list.forEach {
                if (episodes[0].id != it.id) {
                    (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.adapter as PlayingEpisodeAdapter).reverse()
                }
                return
            }
        }
    }

    /**
     * Debounce: each scroll cancels the pending re-enable and posts it again, so comment clicks
     * return 750 ms after the last scroll event. Example: scrolls at 0, 300 and 600 ms re-enable
     * clicks at 1350 ms.
     */
    private fun scrollListener() {
        requireView().findViewById<NestedScrollView>(R.id.svBottomPlayer)?.setOnScrollChangeListener( object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                canCommentClick = false
                commentHandler.removeCallbacks(commentRunnable)
                commentHandler.postDelayed(commentRunnable,750)
            }

        }
        )
    }

    /**
     * The three state containers inside llBtmDownload are made non-clickable, so a tap on any of
     * them reaches llBtmDownload, whose listener runs downloadClick.
     */
    private fun setDownloadView() {
        val btmDownloadCont = requireView().findViewById<LinearLayout>(R.id.llBtmDownload)

        btmDownloadCont.findViewById<FrameLayout>(R.id.episodeProgressCont)?.let {
            it.isClickable = false
        }
        btmDownloadCont.findViewById<FrameLayout>(R.id.episodeDownloadedCont)?.let {
            it.isClickable = false
        }
        btmDownloadCont.findViewById<FrameLayout>(R.id.episodeDownloadCont)?.let {
            it.isClickable = false
        }

        requireView().findViewById<LinearLayout>(R.id.llBtmDownload)?.let {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    downloadClick(
                    )
                }
            }
            )
        }
    }

    /**
     * Acts on the download button's current status. STARTED starts a download when the user is
     * logged in. When logged out, it stores the episode and position in managerForEpisodeAdapter
     * and asks for login, and the EPISODE_DOWNLOAD event resumes it. Queued or running downloads
     * are cancelled. Finished ones open the downloaded dialog, failed ones the failure dialog, and
     * any other status does nothing.
     */
    private fun downloadClick() {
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
                    managerForEpisodeAdapter?.tempEpisode = playingEpisode!!
                    managerForEpisodeAdapter?.tempPos = playingPosition
                    login(RxEventType.EPISODE_DOWNLOAD)
                }
            }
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
                        // A true result closes the sheet (and SearchActivity) and asks the host,
                        // over RxBus, to open the downloads screen.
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
            // The comment shortcut sends an event carrying the comment count, then scrolls the
            // sheet down to the comments block.
            if (canCommentClick) {
                EventsManager.sendCommonPlayerScreenEvents(
                    EventsManager
                        .setEventName("player_comments_clicked")
                        .addProperty("comment_count", MusicPlayer.getPlayingEpisode()?.commentCount)
                )
                // canCommentClick is cleared before the scroll. The scroll keeps pushing its
                // re-enable back through scrollListener, so extra taps during the scroll are
                // dropped.
                canCommentClick = false
                requireView().findViewById<NestedScrollView>(R.id.svBottomPlayer)
                    .smoothScrollTo(
                        0,
                        requireView().findViewById<LinearLayout>(R.id.commentCont).top
                    )
            }
        }
    }

    /**
     * Toggles from the cached isLiked: a liked episode sends an unlike, otherwise a like. A null
     * episode id throws NullPointerException before any request. Logged-out users go to login with
     * the LIKE source.
     */
    private fun likeClicked() {
        if (FirebaseAuthUserManager.isUserLoggedIn()) {
            if (playingEpisode?.isLiked == true) {
                EventsManager.sendPlayerLikeEvent("player_episode_like_clicked", "unlike")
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
        if (requireView().findViewById<ProgressBar>(R.id.shareProgress) != null
            && requireView().findViewById<LinearLayout>(R.id.llBtmShare) != null
        ) {
            requireView().findViewById<ProgressBar>(R.id.shareProgress)?.visibility =
                if (show) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.llBtmShare)?.visibility =
                if (show) View.GONE else View.VISIBLE
        }
    }

    /**
     * Runs only when an episode is playing and passes "*" as the package type. Any exception is
     * caught and printed.
     */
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

    /**
     * Asks for external storage read and write permission through DexterUtil. The listener
     * receives this fragment and the package type and carries the share on from there.
     */
    fun share(packageType: String) {
        try {
            DexterUtil.with(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
                .setListener(PlayerFragmentShareDexterListener(this, packageType)).check()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

    }

    /**
     * Shows a progress sheet whose message is the downloading-with-percentage string with an empty
     * percentage. Cancel stops shareTask, dismisses the sheet and sends
     * share_loading_popup_dismissed with episode and channel identifiers. Both buttons clear
     * shareDialog.
     */
    internal fun shareTaskProgressDialog() {
        if (isAdded && activity != null) {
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
                        shareDialog = null
                    }

                    override fun onCancel(view: CustomBottomSheetDialog) {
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

    private fun setOnShowListener() {
        // dialog may be null here, in which case no show listener is set.
        dialog?.setOnShowListener(PlayerFragmentShowListener(this))
    }

    /**
     * A back-key press (ACTION_DOWN) goes to the host's onBackPressed for MainActivity and
     * SearchActivity, and is consumed for any host. Key-up and other keys go to the dialog's
     * default handling. dialog must exist, as it does from onViewCreated on.
     */
    private fun setOnBackPressListener() {
        dialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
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
     * Releases the comment wait in case a write-comment dialog was still open and unhooks the
     * player callback before the view goes. After super returns, the view model's onDestroy runs.
     */
    override fun onDestroyView() {
        MusicPlayer.releaseWaitForComment()
        diePlayerCallback()
        super.onDestroyView()
        with(viewModel) {
            this?.onDestroy()
        }
    }

    /**
     * Opens the profile in the host and then closes the sheet; other hosts do nothing.
     */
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
            dismissFragment()
        }
    }

    /**
     * Option labels depend on state. The download text follows the download button's status, and
     * the like text becomes a plural count when there are likes, e.g. 3 likes use no_of_likes with
     * 3. The when below maps the tapped index to an action by position in menus, so both must keep
     * the same order.
     */
    private fun showOption(episode: Episode) {
        val sleepTimer = getString(R.string.sleep_timer)
        val playbackSpeed = getString(R.string.playback_speed)
        var download = resources.getString(R.string.download)
        val componentEpisodeActions = view!!.findViewById<UIComponentEpisodeActions?>(R.id.downloadIv)
        var dialog: FloatingBottomSheetDialog? = null

        componentEpisodeActions?.status?.let {
            when (it) {
                FileStreamingStatus.INQUEUE, FileStreamingStatus.PROGRESS -> {
                    download = resources.getString(R.string.downloading)
                }

                FileStreamingStatus.FINISHED -> {
                    download = resources.getString(R.string.remove_download)
                }

                else -> {}
            }
        }

        var likeText = getString(R.string.like)
        val likeCount = playingEpisode?.likesCount ?: 0
        if (likeCount > 0) {
            likeText = resources.getQuantityString(R.plurals.no_of_likes, likeCount, likeCount)
        }
        val reportIssue = resources.getString(R.string.report_issue)
        val share = resources.getString(R.string.share)

        val menus = arrayListOf<Any>(
            reportIssue,
            sleepTimer,
            playbackSpeed,
            download,
            likeText,
            share
        )
        // The view model shows the floating sheet and returns it. After any tap the view model
        // also dismisses it.
        viewModel?.run {
            dialog = showFloatingBottomSheetDialog(
                R.layout.bs_dialog_media,
                menus,
                layoutInflater,
                activity!! as Context
            ) { option, index ->
                when (index) {
                    0 -> {
                        showReportIssuesDialog(episode.id!!)
                        EventsManager.sendCommonPlayerScreenEvents("player_options_report_issue_clicked")
                    }
                    1 -> {
                        EventsManager.setEventName("player_options_sleep_timer_clicked")
                            .addBundle(getBundle())
                            .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                            .send()
                        showSleepTimerDialog()
                    }
                    2 -> {
                        EventsManager.setEventName("player_options_playback_speed_clicked")
                            .addBundle(getBundle())
                            .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                            .send()
                        showPlaybackSpeedDialog()
                    }
                    3 -> {
                        downloadClick()
                    }
                    4 -> {
                        likeClicked()
                    }
                    5 -> {
                        shareEpisode()
                    }
                }

                viewModel?.dismissFloatingBottomSheetDialog()
            }
        }
        dialog?.setOnDismissListener(PlayerFragmentShowOptionDismissListener)
    }

    /**
     * Builds analytics properties for the playing episode and channel. The !! on an id throws
     * inside the try, so the bundle keeps whatever was put before the throw: a null episode id
     * leaves it empty, and a null channel id keeps only the episode fields.
     */
    private fun getBundle() = Bundle().apply {
        try {
            putInt("episode_id", playingEpisode?.id!!)
            putString("episode_slug", playingEpisode?.slug)
            putString("episode_title", playingEpisode?.title)
            putInt("channel_id", channel?.id!!)
            putString("channel_title", channel?.title)
            putString("channel_slug", channel?.slug)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Lists the feedback reasons stored in preferences as chips. Done with nothing selected turns
     * the subtitle orange. With a selection it sends the ids for this episode and the report
     * event, and the sheet closes in onFeedbackSendSuccess or onFeedbackSendFailure.
     */
    private fun showReportIssuesDialog(episodeId: Int) {
        val objectList = SharedPreferenceManager.getFeedbackReasons()
        feedbackBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        val view =
            layoutInflater.inflate(R.layout.bs_dialog_report, null)
        val reportAdapter = ReportAdapter(context!!, objectList) {
            view.findViewById<AppCompatTextView>(R.id.subtextTv)
                .setTextColor(CommonUtil.getColorFromAttr(R.attr.textSubHeading))
            view.findViewById<AppCompatTextView>(R.id.subtextTv).text =
                getString(R.string.select_from_below_options)
        }
        view.findViewById<MaterialButton>(R.id.done).setOnClickListener {
            if (reportAdapter.getSelectedReportIds().size > 0) {
                viewModel?.sendFeedBack(reportAdapter.getSelectedReportIds(), episodeId)
                EventsManager.sendPlayerScreenReportIssueEvent(reportAdapter.getSelectedReportsString())
            } else {
                view.findViewById<AppCompatTextView>(R.id.subtextTv)
                    .setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                view.findViewById<AppCompatTextView>(R.id.subtextTv).text =
                    getString(R.string.please_select_from_below_options)
            }
        }

        view.findViewById<UIComponentCloseBtn>(R.id.cancel).mRootLyt?.setOnClickListener {
            feedbackBottomSheet?.dismiss()
        }

        // Chips flow horizontally in rows and are centred within each row.
        val manager = ChipsLayoutManager.newBuilder(context)
            .setChildGravity(Gravity.BOTTOM)
            .setScrollingEnabled(true)
            .setGravityResolver(IChildGravityResolver { Gravity.CENTER })
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
            .build()

        val reportRecyclerView =
            view.findViewById<RecyclerView?>(com.kukufm.audiobook.R.id.reportRcv)
        reportRecyclerView?.layoutManager = manager
        reportRecyclerView?.setHasFixedSize(true)
        reportRecyclerView?.adapter = reportAdapter
        feedbackBottomSheet?.setContentView(view)
        feedbackBottomSheet?.show()
        feedbackBottomSheet?.setOnDismissListener(PlayerFragmentReportIssuesDismissListener)
    }

    /**
     * One row per PlayingSpeed value, marked selected when its slug equals the current speed. Done
     * confirms and sets clicked. Dismissing without Done restores the speed captured when the
     * dialog opened.
     */
    private fun showPlaybackSpeedDialog() {
        val speedsArray = PlayingSpeed.values()
        val list: ArrayList<PlaybackSpeedData> = ArrayList()
        val selectedPlaybackSpeed = MusicPlayer.getPlayingSpeed()
        var clicked = false
        for (i in speedsArray.indices) {
            list.add(
                PlaybackSpeedData(
                    i,
                    speedsArray[i].title,
                    speedsArray[i].slug,
                    selectedPlaybackSpeed == speedsArray[i].slug
                )
            )
        }

        // Stored in sleepTimerBottomSheet, the same field the sleep-timer dialog uses.
        sleepTimerBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        val dialogView = layoutInflater.inflate(R.layout.bs_dialog_playback_speed, null)
        val rcvSpeedOptions: RecyclerView? = dialogView?.findViewById(com.kukufm.audiobook.R.id.rcv)
        val playbackSpeedAdapter: PlaybackSpeedAdapter?
        playbackSpeedAdapter = PlaybackSpeedAdapter(context!!, list) { item, position ->
            if (isAdded) {
                val adapter: PlaybackSpeedAdapter = rcvSpeedOptions?.adapter as PlaybackSpeedAdapter

                // Each tap flips the row's selection, lets the adapter update the other rows,
                // resets the prompt, and applies that speed at once as a preview.
                item.selected = !item.selected
                if (item.selected) {
                    EventsManager.setEventName("playback_speed_option_selected")
                        .addBundle(getBundle())
                        .addProperty(
                            "selected_playback_speed",
                            item.title
                        )
                        .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                        .send()
                }

                adapter.selectDeselect(item, position)

                dialogView.findViewById<AppCompatTextView>(R.id.subtextTv)
                    .setTextColor(
                        CommonUtil.getColorFromAttr(R.attr.textSubHeading)
                    )
                dialogView.findViewById<AppCompatTextView>(R.id.subtextTv).text =
                    getString(R.string.select_from_below_options)

                MusicPlayer.setPlayingSpeed(item.slug!!, "")
            }
        }

        dialogView.findViewById<MaterialButton>(R.id.done).setOnClickListener {
            if (playbackSpeedAdapter.selectedSlug != null) {
                clicked = true
                // Each known speed sets its own slug; any other value keeps the previewed speed.
                when (PlayingSpeed.getBySlug(playbackSpeedAdapter.selectedSlug!!)) {
                    PlayingSpeed.ZERO_75 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ZERO_75.slug, "")
                    PlayingSpeed.ONE_00 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ONE_00.slug, "")
                    PlayingSpeed.ONE_25 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ONE_25.slug, "")
                    PlayingSpeed.ONE_50 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ONE_50.slug, "")
                    PlayingSpeed.ONE_75 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ONE_75.slug, "")
                    PlayingSpeed.TWO_00 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.TWO_00.slug, "")
                    else -> {}
                }

                EventsManager.setEventName("playback_speed_submit_clicked")
                    .addBundle(getBundle())
                    .addProperty(
                        "selected_playback_speed",
                        playbackSpeedAdapter.selectedSlug
                    )
                    .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                    .send()

                sleepTimerBottomSheet?.dismiss()
            } else {
                dialogView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(
                    CommonUtil.getColorFromAttr(R.attr.orange)
                )
                dialogView.findViewById<AppCompatTextView>(R.id.subtextTv).text =
                    getString(R.string.please_select_from_below_options)
            }
        }

        dialogView.findViewById<UIComponentCloseBtn>(R.id.cancel).mRootLyt?.setOnClickListener {
            EventsManager.setEventName("playback_speed_popup_dismissed")
                .addBundle(getBundle())
                .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                .send()

            sleepTimerBottomSheet?.dismiss()
        }

        rcvSpeedOptions?.layoutManager = LinearLayoutManager(context)
        rcvSpeedOptions?.adapter = playbackSpeedAdapter
        sleepTimerBottomSheet?.setContentView(dialogView)
        sleepTimerBottomSheet?.show()

        sleepTimerBottomSheet?.setOnDismissListener {
            // Restore the previous speed when the choice was not confirmed
            if (!clicked) {
                MusicPlayer.setPlayingSpeed(selectedPlaybackSpeed, "")
            }
            EventsManager.setEventName("playback_speed_popup_dismissed")
                .addBundle(getBundle())
                .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                .send()
        }

        EventsManager.setEventName("playback_speed_popup_viewed")
            .addBundle(getBundle())
            .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
            .send()

        // design_bottom_sheet is the Material bottom-sheet container. Its behaviour is set to
        // expanded so the sheet opens at full height rather than its peek height.
        var mBottomSheetBehavior = BottomSheetBehavior.from(
            sleepTimerBottomSheet!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        )
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Rows come from the SleepTimer values, with titles in Hindi or English; any other app
     * language adds no rows. The saved slug, compared without case, preselects a row.
     */
    private fun showSleepTimerDialog() {
        val list = SleepTimer.values()
        val dataList = ArrayList<SleepTimerData>()
        val displayLanguage = SharedPreferenceManager.getAppLanguageEnum()
        val currSlug = SharedPreferenceManager.getSleepTimerSlug()
        for (i in list.indices) {
            val isSelected = currSlug.equals(list[i].slug, true)
            when (displayLanguage) {
                LanguageEnum.HINDI -> {
                    dataList.add(SleepTimerData(i, list[i].titleHi, list[i].slug, isSelected))
                }
                LanguageEnum.ENGLISH -> {
                    dataList.add(SleepTimerData(i, list[i].titleEn, list[i].slug, isSelected))
                }
                else -> {
                }
            }
        }
        // No timer saved yet: preselect the first option
        if (currSlug.isEmpty()) {
            // Needs at least one row, so the app language must be Hindi or English when the saved
            // slug is empty.
            dataList[0].selected = true
        }
        sleepTimerBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        val sheetView = layoutInflater.inflate(R.layout.bs_dialog_sleep_timer, null)
        val rcv = sheetView?.findViewById<RecyclerView>(com.kukufm.audiobook.R.id.rcv)
        val adapter = SleepTimerAdapter(context!!, dataList) { data, pos ->
            val timerAdapter = rcv?.adapter as SleepTimerAdapter
            data.selected = !data.selected
            if (data.selected) {
                EventsManager.setEventName("sleep_timer_option_selected")
                    .addBundle(getBundle())
                    .addProperty("selected_timer_option", data.title)
                    .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                    .send()
            }
            timerAdapter.selectDeselect(data, pos)
            sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(CommonUtil.getColorFromAttr(R.attr.textSubHeading))
            sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).text = getString(R.string.select_from_below_options)
        }
        // Done with no selection shows the orange prompt and keeps the sheet open.
        sheetView.findViewById<MaterialButton>(R.id.done).setOnClickListener {
            if (adapter.getSelectedSlug() == null) {
                sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).text = getString(R.string.please_select_from_below_options)
                return@setOnClickListener
            }
            EventsManager.setEventName("sleep_timer_option_selected")
                .addBundle(getBundle())
                .addProperty("selected_timer_option", adapter.getSelectedSlug())
                .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                .send()
            val calendar = Calendar.getInstance()
            // TIMER_OFF stores an empty slug. Other timers store their slug with an end time: a
            // positive duration is added to the current time in milliseconds (600000 at time T
            // gives T + 600000), and 0 or less is stored unchanged. Both paths publish
            // SLEEP_TIMER.
            when (val timer = SleepTimer.getBySlug(adapter.getSelectedSlug()!!)) {
                SleepTimer.TIMER_OFF -> {
                    SharedPreferenceManager.setSleepTimerSlug("")
                    RxBus.publish(RxEvent.Action(RxEventType.SLEEP_TIMER))
                }
                else -> {
                    var endTime = timer.duration.toLong()
                    if (endTime > 0) {
                        endTime += calendar.timeInMillis
                    }
                    SharedPreferenceManager.setSleepTimerSlug(adapter.getSelectedSlug()!!, endTime)
                    RxBus.publish(RxEvent.Action(RxEventType.SLEEP_TIMER))
                }
            }
            sleepTimerBottomSheet?.dismiss()
        }
        sheetView.findViewById<UIComponentCloseBtn>(R.id.cancel).mRootLyt?.setOnClickListener {
            EventsManager.setEventName("sleep_timer_popup_dimissed")
                .addBundle(getBundle())
                .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                .send()
            sleepTimerBottomSheet?.dismiss()
        }
        rcv?.layoutManager = LinearLayoutManager(context)
        rcv?.adapter = adapter
        sleepTimerBottomSheet?.setContentView(sheetView)
        sleepTimerBottomSheet?.show()
        sleepTimerBottomSheet?.setOnDismissListener {
            EventsManager.setEventName("sleep_timer_popup_dimissed")
                .addBundle(getBundle())
                .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                .send()
        }
        EventsManager
            .setEventName("sleep_timer_popup_viewed")
            .addBundle(getBundle())
            .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
            .send()
    }

    /**
     * Looks up the display title for a slug in two parallel resource arrays, matching without
     * case. The slug array needs at least as many entries as the titles. An unknown slug returns
     * an empty string.
     */
    fun getDisplaySleepTimerSlug(slug: String): String {
        val titles = resources.getStringArray(R.array.sleep_timer)
        val slugs = resources.getStringArray(R.array.sleep_timer_slug)
        for (i in titles.indices) {
            if (slugs[i].equals(slug, true)) {
                return titles[i]
            }
        }
        return ""
    }

    override fun onFeedbackSendSuccess(t: FeedbackResponse) {
        // Success closes the report sheet and shows the server message.
        feedbackBottomSheet?.dismiss()
        showToast(t.message, 0)
    }

    override fun onFeedbackSendFailure(msg: String) {
        // Failure only closes the report sheet.
        feedbackBottomSheet?.dismiss()
    }

    /**
     * Clears per-showing state. The countdown stops and resets, and the comments are emptied.
     * commentEpisodeId becomes -1 so the next onMetadataChanged reloads comments even for the same
     * episode. The download observer is detached and the seek bar is released from MusicPlayer.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        stopPromotionTimer()
        promotionCounter = 0
        episodeCommentsList?.clear()
        commentEpisodeId = -1

        removeObserverForPlayingEpisode()

        MusicPlayer.detachSeekBar()

        EventsManager.sendCommonPlayerScreenEvents("player_collapsed")
    }
    /**
     * On every layout pass, checks whether the recommendations list and the write-comment card are
     * visible, and sends each viewed event the first time.
     */
    private fun commonViewVisibilityListener() {
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val recommendedCv = view!!.findViewById<RecyclerView>(R.id.rcvRecommended)
                if (recommendedCv != null && recommendedCv.visibility == View.VISIBLE && !recommendedEpisodeViewEventSent) {
                    recommendedEpisodeViewEventSent = true
                    EventsManager.sendCommonPlayerScreenEvents("player_reco_viewed")
                }

                val writeCommentCv = view!!.findViewById<CardView>(R.id.writeCommentCv)
                if (writeCommentCv != null && writeCommentCv.visibility == View.VISIBLE && !writeCommentViewEventSent) {
                    writeCommentViewEventSent = true
                    EventsManager.sendCommonPlayerScreenEvents("player_write_comment_viewed")
                }
            }

        })
    }
    /**
     * Returns the cached listener when one exists, so the views passed in are used only on the
     * first call.
     */
    private fun commentViewVisibilityListener(
        sheetView: View,
        inputEt: EditText?,
        dialog: Dialog
    ): ViewTreeObserver.OnGlobalLayoutListener {
        if (writeCommentViewObserver == null) {
            writeCommentViewObserver = PlayerFragmentCommentViewVisibilityListener(this, sheetView, dialog, inputEt)
        }
        return writeCommentViewObserver!!
    }

    /**
     * Schedules PromotionTimerTask every 1000 ms, after a 1 ms delay, on a new java.util.Timer.
     * Its tasks run on the timer's own background thread, not the main thread. The flag turns
     * repeated calls into no-ops until stopPromotionTimer runs.
     */
    private fun startPromotionTimer() {
        if (isPromotionTimerStarted.not()) {
            stopPromotionTimer()
            promotionTimer = Timer()
            promotionTimer?.scheduleAtFixedRate(
                PromotionTimerTask(this),
                1,
                1000
            )
            isPromotionTimerStarted = true
        }
    }

    /**
     * cancel stops future runs and purge removes them from the queue. A cancelled Timer cannot be
     * reused, so the field is cleared and startPromotionTimer creates a new one.
     */
    private fun stopPromotionTimer() {
        isPromotionTimerStarted = false
        if (promotionTimer != null) {
            promotionTimer?.cancel()
            promotionTimer?.purge()
            promotionTimer = null
        }
    }

    /**
     * Horizontal spacing. The first item gets startMargin on the left, the last gets endMargin on
     * the right, and each inner edge gets half of betweenMargin, so neighbours end up about
     * betweenMargin apart. Integer halving means 21 px gives 10 per side. With a single item, the
     * first-item case wins and it gets betweenMargin/2 on the right. The list must hold a
     * PlayingEpisodeAdapter.
     */
    class EpisodeItemDecoration(
        val startMargin: Int, val betweenMargin: Int, val endMargin: Int
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter as PlayingEpisodeAdapter
            when {
                // Views without an adapter position get no offsets.
                pos == RecyclerView.NO_POSITION -> return
                pos == 0 -> {
                    outRect.left = startMargin
                    outRect.right = betweenMargin / 2
                }
                pos == adapter.itemCount - 1 -> {
                    outRect.right = endMargin
                    outRect.left = betweenMargin / 2
                }
                else -> {
                    outRect.right = betweenMargin / 2
                    outRect.left = betweenMargin / 2
                }
            }
        }
    }
    /**
     * Vertical version of EpisodeItemDecoration: startMargin above the first comment, endMargin
     * below the last, and half of betweenMargin on inner edges. The list must hold an
     * EpisodeCommentAdapter.
     */
    class EpisodeCommentItemDecoration(
        val startMargin: Int, val betweenMargin: Int,
        val endMargin: Int
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter as EpisodeCommentAdapter
            when {
                pos == RecyclerView.NO_POSITION -> return
                pos == 0 -> {
                    outRect.top = startMargin
                    outRect.bottom = betweenMargin / 2
                }
                pos == adapter.itemCount - 1 -> {
                    outRect.bottom = endMargin
                    outRect.top = betweenMargin / 2
                }
                else -> {
                    outRect.top = betweenMargin / 2
                    outRect.bottom = betweenMargin / 2
                }
            }
        }
    }

    /**
     * Releases the comment wait whenever the fragment pauses, so leaving the screen with the write
     * dialog open does not keep it held.
     */
    override fun onPause() {
        super.onPause()
        MusicPlayer.releaseWaitForComment()
    }

    companion object {
        /**
         * Log tag used for download-status logging.
         */
        val TAG = PlayerFragment::class.java.simpleName
        @JvmStatic
        fun getInstance(bundle: Bundle? = null): PlayerFragment {
            val playerFragment = PlayerFragment()
            if (bundle != null) playerFragment.arguments = bundle
            return playerFragment
        }
    }
}
