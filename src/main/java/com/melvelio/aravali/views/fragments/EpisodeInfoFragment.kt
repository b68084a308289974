/*
 * Shows the details screen for one episode and lets the user play, download, share, clap, like and
 * comment on it. onViewCreated reads the channel and episode slugs from the fragment arguments and
 * asks the view model for episode info. When the info arrives, onEpisodeInfoApiSuccess stores
 * channel and episode, wires every view and requests the first page of comments. The other
 * IModuleListener callbacks then update the screen as later requests return. RxBus subscriptions
 * replay actions that were held back for login and keep like counts in sync; onDestroyView clears
 * them and detaches the download observer.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.support.v4.media.session.PlaybackStateCompat
import android.text.util.Linkify
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EpisodeClapManager
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.ManagerForEpisodeAdapter
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.model.response.EpisodeInfoResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.EpisodeCommentAdapter
import com.melvelio.aravali.views.module.EpisodeInfoFragmentModule
import com.melvelio.aravali.views.viewmodel.EpisodeInfoFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import com.melvelio.aravali.views.widgets.UIComponentFans
import com.melvelio.aravali.views.widgets.clap.ClapFABEpisodeInfo
import com.melvelio.aravali.views.widgets.scroller.CenterLayoutManager
import com.melvelio.aravali.views.widgets.xcardview.CardView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.net.MalformedURLException

/**
 * The fragment is also the listener for the episode-info module's results. channel and episode
 * stay null until onEpisodeInfoApiSuccess runs, so click handlers and getEventBuilder check them
 * before reading any episode data.
 */
class EpisodeInfoFragment : BaseFragment(), EpisodeInfoFragmentModule.IModuleListener {

    /**
     * Both slugs come from the fragment arguments. episodeSlug is also read with !! by the
     * download observer to match database rows, so that observer expects the argument to have been
     * set.
     */
    private var channelSlug: String? = null
    private var episodeSlug: String? = null
    /**
     * Grows across comment pages and is created on the first comments response. The id of its last
     * element is the cursor for the next page, and a newly posted comment goes in at index 0. Each
     * EpisodeCommentAdapter built in onEpisodeCommentsResponse is handed this same list object.
     */
    private var episodeCommentsList: ArrayList<Comment>? = null
    /**
     * Set from the episode-info response and read by nearly every handler below. They are public
     * so that helper classes given this fragment can reach them.
     */
    var channel: Channel? = null
    var episode: Episode? = null
    /**
     * Read from the arguments and passed to getChannelAndEpisodes when playback needs the
     * channel's full episode list.
     */
    var isPlaylist = false

    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    private var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null
    /**
     * Records whether scrolling has already hidden the bottom player. Because of it,
     * hideBottomPlayer and showBottomPlayer run only when the scroll direction changes, not on
     * every scroll step.
     */
    private var isViewMadeHide = false
    /**
     * The same observer instance is kept so that removeObserverForPlayingEpisode can detach
     * exactly what observePlayingEpisode attached.
     */
    private var playingEpisodeObserver: Observer<EpisodeDownloadEntity?>? = null
    var viewModel: EpisodeInfoFragmentViewModel? = null
    /**
     * When true, the comment list scrolls to its first item after each comments load.
     */
    private var showComment = false
    /**
     * Holds the id of a comment whose like is waiting for login. -1 means no like is waiting.
     */
    private var tempCommentItemId = -1
    /**
     * Holds the RxBus subscriptions made in onViewCreated. It is cleared, not disposed, in
     * onDestroyView, so the same container can take new subscriptions if the view is created
     * again.
     */
    private val viewDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPlayerCallBack()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_episode_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader stays visible until the episode-info request ends. Both
        // onEpisodeInfoApiSuccess and onEpisodeInfoApiFailure hide it.
        val progressBar = requireView().findViewById<ProgressBar>(R.id.preLoader)
        progressBar.visibility = View.VISIBLE
        // This view model is scoped to the fragment and built by a factory that receives the
        // fragment. The DatabaseEntityViewModel below is scoped to the activity, so other
        // fragments of the same activity share it; activity!! throws if the fragment is detached.
        viewModel = ViewModelProviders.of(
            this,
            FragmentViewModelFactory(this)
        )
            .get(EpisodeInfoFragmentViewModel::class.java)
        databaseEntityViewModel = ViewModelProviders.of(activity!!)
            .get(DatabaseEntityViewModel::class.java)
        managerForEpisodeAdapter = ManagerForEpisodeAdapter(this, databaseEntityViewModel, this)

        // takeIf with a constant true predicate returns arguments unchanged, so the block runs
        // whenever arguments is non-null. Inside apply, getString and getBoolean read the Bundle.
        arguments.takeIf { true }?.apply {
            channelSlug = getString(ARG_CHANNEL_SLUG, null)
            episodeSlug = getString(ARG_EPISODE_SLUG, null)
            isPlaylist = getBoolean(ARG_IS_PLAYLIST, false)
            showComment = getBoolean(ARG_SHOW_COMMENT, false)

            // Episode info is requested only when both slugs are present. Without them nothing
            // loads and the loader stays visible.
            if (channelSlug != null && episodeSlug != null) {
                viewModel?.getEpisodeInfo(channelSlug!!, episodeSlug!!)
            }
        }
        // viewModel was assigned just above, so in practice both bus subscriptions are made here
        // on each view creation.
        viewModel?.let {
            viewDisposable.add(
                RxBus.listen(
                    RxEvent.Action::class.java
                )
                    .subscribe(Consumer { action ->
                        when (action.eventType) {
                            // A like toggle raised elsewhere takes effect only after the episode
                            // has loaded.
                            RxEventType.EPISODE_INFO_LIKE_UNLIKE -> {
                                if (episode != null) {
                                    viewModel?.likeUnlike(episode!!)
                                }
                            }
                            // Another part of the app changed a comment's like or reply state.
                            // Redrawing the whole comment list shows the new state.
                            RxEventType.COMMENT_LIKE, RxEventType.REPLY -> {
                                val rcv = requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)
                                rcv?.adapter?.notifyDataSetChanged()
                            }
                            RxEventType.EPISODE_COMMENT_LIKE -> {
                                // The comment like held back for login runs once.
                                if (tempCommentItemId != -1) {
                                    viewModel?.likeEpisodeComment(tempCommentItemId)
                                    tempCommentItemId = -1
                                }
                            }

                            // Replays a download that was held back for login. The STARTED branch
                            // in setDownloadView parks the episode and position 0 on the manager
                            // before it calls login(EPISODE_DOWNLOAD). The replay needs channel to
                            // be loaded, because channel!! is passed to onDownload.
                            RxEventType.EPISODE_DOWNLOAD -> {
                                if (managerForEpisodeAdapter?.tempEpisode != null && managerForEpisodeAdapter?.tempPos!! > -1) {
                                    managerForEpisodeAdapter?.apply {
                                        tempPos?.let {
                                            onDownload(it, tempEpisode!!, channel!!)
                                        }
                                    }
                                }
                            }

                            // The event carries the deleted Episode as its first item. When the
                            // ids match, the download control goes back to its initial download
                            // state.
                            RxEventType.DOWNLOADED_EPISODE_DELETED -> {
                                val tempEpisode = action.items[0] as Episode
                                if (tempEpisode.id == episode?.id) {
                                    resetToDownloadview()
                                }
                            }
                            else -> {}
                        }
                    })
            )

            // onEpisodeLikeUnlikeSuccess in this fragment publishes this event, and so can other
            // screens. Only the in-memory episode changes here; no view is redrawn.
            viewDisposable.add(
                RxBus.listen(
                    RxEvent.UpdateLikeUnLike::class.java
                )
                    .subscribe {
                        if (it.episodeId == episode?.id) {
                            episode?.isLiked = it.isLiked
                            episode?.likesCount = it.nLikes
                        }
                    }
            )
        }

        // The close button acts like the back key, and only while the fragment is attached.
        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (isAdded && activity != null) activity!!.onBackPressed()
                }
            })
    }

    /**
     * Tearing down in this order stops bus events from reaching a destroyed view, sends the
     * dismiss analytics event with the current channel and episode properties, and detaches the
     * download LiveData observer.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewDisposable.clear()

        getEventBuilder("episode_info_screen_dismissed").send()

        removeObserverForPlayingEpisode()
    }

    /**
     * Every listener callback first checks that the fragment is attached, because the response can
     * arrive after the user has left the screen. This one stores the response, fills the views,
     * wires the controls and finally requests the first comments page.
     */
    override fun onEpisodeInfoApiSuccess(episodeInfoResponse: EpisodeInfoResponse) {
        if (activity != null && isAdded) {

            channel = episodeInfoResponse.channel
            episode = episodeInfoResponse.episode

            // The event is sent after channel and episode are assigned, so getEventBuilder can
            // attach their properties.
            getEventBuilder("episode_info_screen_viewed").send()
            val progressBar = requireView().findViewById<ProgressBar>(R.id.preLoader)
            progressBar.visibility = View.GONE

            val nestedScrollView = requireView().findViewById<NestedScrollView>(R.id.nsvEpisodeDetails)
            nestedScrollView.visibility = View.VISIBLE

            // Everything inside needs both objects. The clap and comment steps after this block
            // run outside this check.
            if (channel != null && episode != null) {
                // The play button reflects the player's state only when this episode is the one
                // the player holds. Otherwise the button keeps its layout default.
                val playingEpisode = MusicPlayer.getPlayingEpisode()
                if (playingEpisode != null && episode!!.id == playingEpisode.id) {
                    if (MusicPlayer.isPlaying()) {
                        // Before Lollipop the vector icon is loaded with VectorDrawableCompat and
                        // set as a compound drawable. On later versions MaterialButton's icon
                        // property is used.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(resources, R.drawable.ic_pause, null)
                            requireView().findViewById<MaterialButton>(R.id.playNow)
                                .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        } else {
                            requireView().findViewById<MaterialButton>(R.id.playNow)
                                .icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_pause)
                        }

                        // The leading spaces push the pause label away from the icon.
                        requireView().findViewById<MaterialButton>(R.id.playNow)
                            .text = "   " + getResources().getString(R.string.label_pause)
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(resources, R.drawable.ic_play, null)
                            requireView().findViewById<MaterialButton>(R.id.playNow)
                                .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                        } else {
                            requireView().findViewById<MaterialButton>(R.id.playNow)
                                .icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_play)
                        }

                        requireView().findViewById<MaterialButton>(R.id.playNow).apply {
                            icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_play)
                        }
                        requireView().findViewById<MaterialButton>(R.id.playNow)
                            .text = getResources().getString(R.string.play_now)
                    }
                }
                // The 300-size image URL is preferred when it is present and non-empty. Otherwise
                // the episode's main image is loaded.
                if (episode?.imageSize != null && !CommonUtil.textIsEmpty(
                        episode?.imageSize!!.size_300
                    )
                ) {
                    requireView().findViewById<AppCompatImageView>(R.id.episodeImage)?.let {
                        ImageManager.loadImage(it, episode!!.imageSize!!.size_300)
                    }
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.episodeImage)?.let {
                        ImageManager.loadImage(it, episode!!.image)
                    }
                }

                requireView().findViewById<AppCompatTextView>(R.id.episodeTitle).text = episode!!.title
                requireView().findViewById<AppCompatTextView>(R.id.channelName).text = channel!!.title
                // A tap on the channel name opens that channel's screen. It goes into the parent
                // ContainerFragment when there is one, or into SearchActivity's stack; with any
                // other host the tap does nothing.
                requireView().findViewById<AppCompatTextView>(R.id.channelName)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (channel != null) {
                                getEventBuilder("episode_info_channel_clicked").send()
                                val fragment = ChannelRedesignedFragment.newInstance(channel?.slug!!)
                                if (parentFragment is ContainerFragment) {
                                    (parentFragment as ContainerFragment).addFragment(fragment, "episode_info_to_channel")
                                } else if (activity is SearchActivity) {
                                    (activity as SearchActivity).addFragment(fragment, "episode_info_to_channel")
                                }
                            }
                        }
                    })
                // The order matters. setDownloadView on the component first puts it in its plain
                // download state. observePlayingEpisode can then move it to queued, progress,
                // finished or error as database rows arrive, and setDownloadView() wires the tap
                // actions that read that state.
                requireView().findViewById<UIComponentFans>(R.id.fans).setCount(episode)
                requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv).setDownloadView()
                observePlayingEpisode()
                setDownloadView()
                setShareView()
                requireView().findViewById<LinearLayout>(R.id.llBtmLike).setOnClickListener(EpisodeInfoLikeClickListener(this))
                setDescriptionView()
                setCommentView()
                scrollListener()

                // If the player's current channel is this channel and has episodes, the episode is
                // looked up by slug and played from that list at its index. For example, if the
                // playing channel has 5 episodes and this slug sits at index 3, it plays index 3.
                // If the channel differs, has no episodes or lacks the slug, the channel's
                // episodes are fetched instead. onChannelsEpisodeApiSuccess and
                // onPlaylistEpisodeApiSuccess below each find this slug in the fetched list and
                // start playback.
                requireView().findViewById<MaterialButton>(R.id.playNow)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (channel != null && episode != null) {
                                var isChannelSame = false
                                val channelPlaying = MusicPlayer.getOnlyPlayingChannel()
                                if (channelPlaying != null) {
                                    if (channelPlaying.id == channel!!.id && channelPlaying.episodes != null && !channelPlaying.episodes!!.isEmpty()) {
                                        isChannelSame = true
                                        var isEpisodeFound = false
                                        for (i in 0 until channelPlaying.episodes!!.size) {
                                            val tempEpisode = channelPlaying.episodes!![i]
                                            if (tempEpisode.slug!! == episode!!.slug!!) {
                                                isEpisodeFound = true
                                                // Serializing to JSON and parsing it back creates a
                                                // new Channel object. The player therefore gets an
                                                // object separate from channelPlaying.
                                                val channelForMusicPlayer: Channel = Gson().fromJson(
                                                    Gson().toJson(channelPlaying),
                                                    Channel::class.java
                                                )
                                                MusicPlayer.play(channelForMusicPlayer, i, "episode_info_fragment", "episode_info")
                                                break
                                            }
                                        }
                                        if (!isEpisodeFound) { // Episode is not in the playing channel's list, so fetch the channel's episodes and play it
                                            requireView().findViewById<ProgressBar>(R.id.preLoader)
                                                .visibility = View.VISIBLE
                                            viewModel?.getChannelAndEpisodes(channel!!.slug!!, isPlaylist)
                                        }
                                    }
                                }
                                if (!isChannelSame) { // Playing channel differs or has no episodes, so fetch the channel's episodes and play it
                                    requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE
                                    viewModel?.getChannelAndEpisodes(channel!!.slug!!, isPlaylist)
                                }
                            }
                        }
                    })

                // Loads the next comments page. The cursor is the id of the last loaded comment;
                // with no comments loaded it is empty, which matches the first-page request. The
                // button is disabled only when a cursor exists, and onEpisodeCommentsResponse or
                // onEpisodeCommentsFailure enables it again.
                requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)?.let {
                    it.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (ConnectivityReceiver.isConnected(activity)) {
                                var commentIdFrom = ""
                                if (episodeCommentsList != null && episodeCommentsList!!.size > 0) {
                                    requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)?.isEnabled =
                                        false
                                    commentIdFrom =
                                        episodeCommentsList!![episodeCommentsList!!.size - 1].id!!.toString()
                                }
                                getEventBuilder("episode_info_more_comments_clicked").send()
                                viewModel?.getEpisodeComments(episode!!.id!!, commentIdFrom)
                            } else {
                                showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                            }
                        }
                    })
                }
            }
            // The clap widget starts from the user's earlier claps. Each clap below the maximum
            // updates the bottom label and sends the episode id, its last seek position and the
            // current time. The Elvis throws make a missing id or position fail at once with a
            // NullPointerException.
            requireView().findViewById<ClapFABEpisodeInfo>(R.id.clap).setClapCount(episode?.userClaps!!)
            requireView().findViewById<ClapFABEpisodeInfo>(R.id.clap).setListener(object : ClapFABEpisodeInfo.OnClapListener {
                override fun onFabClapped(clapFab: ClapFABEpisodeInfo, count: Int, isMaxReached: Boolean) {
                    if (!isMaxReached) {
                        requireView().findViewById<AppCompatTextView>(R.id.btmClapTv)?.text = context?.resources?.getQuantityString(
                            R.plurals.clap, count, count
                        )
                        EpisodeClapManager.sendClap(
                            episode?.id ?: throw NullPointerException(),
                            episode?.lastSeekPosition ?: throw NullPointerException(),
                            System.currentTimeMillis()
                        )
                    }
                }

            })
            // The plural resource takes userClaps both as the quantity and as the format argument.
            // For example, 1 selects the singular form and prints 1.
            val btrClapTv = requireView().findViewById<AppCompatTextView>(R.id.btmClapTv)
            btrClapTv?.text = context?.resources?.let {
                it.getQuantityString(
                    R.plurals.clap,
                    episode?.userClaps!!, episode?.userClaps
                )
            }
            // The first comments page is requested with an empty cursor. It is requested only
            // after the views above are set up, because onEpisodeCommentsResponse fills the
            // comment list inside them.
            viewModel?.getEpisodeComments(episode!!.id!!, "")
        }
    }

    /**
     * Only the loader is hidden on failure. The details scroll view stays hidden because only the
     * success path shows it.
     */
    override fun onEpisodeInfoApiFailure(code: Int, msg: String) {
        if (activity != null && isAdded) {
            val progressBar = requireView().findViewById<ProgressBar>(R.id.preLoader)
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Publishes the server's new like count. This fragment's own UpdateLikeUnLike subscription in
     * onViewCreated then updates episode, and any other subscriber can update its copy.
     */
    override fun onEpisodeLikeUnlikeSuccess(
        episodeId: Int,
        isLiked: Boolean,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        RxBus.publish(
            RxEvent.UpdateLikeUnLike(
                isLiked,
                0,
                episodeId,
                episodeLikeEpisodeResponse.nLikes
            )
        )
    }

    override fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String) {
        if (activity != null && isAdded) {
            Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * The three inner status containers are made non-clickable, so a tap anywhere on the row
     * reaches the row's single listener.
     */
    private fun setDownloadView() {
        requireView().findViewById<LinearLayout>(R.id.llBtmDownload).findViewById<FrameLayout>(R.id.episodeProgressCont)
            ?.isClickable = false
        requireView().findViewById<LinearLayout>(R.id.llBtmDownload).findViewById<FrameLayout>(R.id.episodeDownloadedCont)
            ?.isClickable = false
        requireView().findViewById<LinearLayout>(R.id.llBtmDownload).findViewById<FrameLayout>(R.id.episodeDownloadCont)
            ?.isClickable = false
        requireView().findViewById<LinearLayout>(R.id.llBtmDownload)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                getEventBuilder("episode_info_download_clicked").send()

                if (episode != null) {
                    // The download component's current status decides what a tap does. In STARTED
                    // a tap starts a download. Logged-in users go straight to onDownload at
                    // position 0, the only episode here. Otherwise the episode and position 0 are
                    // parked on the manager and login is requested; the EPISODE_DOWNLOAD handler
                    // in onViewCreated replays the download afterwards.
                    when (requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv)?.status) {
                        FileStreamingStatus.STARTED -> {
                            episode!!.getEventBundle("player_episode_download_start_clicked").send()
                            val isUserLoggedIn = FirebaseAuthUserManager.isUserLoggedIn()
                            if (isUserLoggedIn) {
                                managerForEpisodeAdapter?.onDownload(
                                    0,
                                    episode!!,
                                    channel!!
                                )
                            } else {
                                managerForEpisodeAdapter?.tempEpisode = episode!!
                                managerForEpisodeAdapter?.tempPos = 0
                                login(RxEventType.EPISODE_DOWNLOAD)
                            }
                        }
                        // While the episode is queued or downloading, a tap cancels it. The
                        // component is reset to its download state before the manager cancels.
                        FileStreamingStatus.INQUEUE, FileStreamingStatus.PROGRESS -> {
                            episode!!.getEventBundle("channel_episode_download_start_clicked").send()
                            requireView().findViewById<UIComponentEpisodeActions>(
                                R.id.downloadIv
                            )?.setDownloadView()

                            managerForEpisodeAdapter?.cancelDownload(
                                episode!!
                            )
                        }
                        // A finished download is deleted on tap unless this episode is the one the
                        // player holds. In that case only a toast is shown.
                        FileStreamingStatus.FINISHED -> {
                            episode!!.getEventBundle("player_episode_download_remove_clicked").send()
                            if (MusicPlayer.getPlayingEpisode() != null &&
                                (MusicPlayer.getPlayingEpisode()?.id == episode!!.id)
                            ) {
                                showToast(getString(R.string.audio_currently_playing), Toast.LENGTH_SHORT)
                            } else {
                                managerForEpisodeAdapter?.deleteDownload(
                                    0,
                                    episode!!
                                )
                            }
                        }
                        // A failed download opens the manager's failure dialog for this episode.
                        FileStreamingStatus.FAILED -> {
                            managerForEpisodeAdapter?.showFailedDownloadDialog(
                                0,
                                episode!!
                            )
                        }
                        else -> {}
                    }
                }
            }
        })
    }

    /**
     * Sharing needs a loaded episode and the free-space check below. Any exception from the check
     * or from starting the share is printed and not passed on.
     */
    private fun setShareView() {
        requireView().findViewById<LinearLayout>(R.id.llBtmShare)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getEventBuilder("episode_info_share_clicked").send()

                if (episode != null) {
                    try {
                        // 3 MB of free space is needed to share
                        if (FileUtils.isEnoughSpaceAvailable(3145728L)) {
                            if (episode != null) {
                                share("*")
                            }
                        } else {
                            showToast("Enough space not available", Toast.LENGTH_SHORT)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Requests both storage permissions through DexterUtil. EpisodeInfoShareCallback receives this
     * fragment and the package type and continues the share; setShareView passes "*". A
     * MalformedURLException is printed and not passed on.
     */
    fun share(packageType: String) {
        try {
            DexterUtil.with(
                activity!!, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).setListener(EpisodeInfoShareCallback(this, packageType)).check()
        } catch (ignored: MalformedURLException) {
            ignored.printStackTrace()
        }
    }

    /**
     * Swaps the share row for a progress spinner while a share is being prepared: true shows the
     * spinner and hides the row, false does the reverse. Nothing changes unless both views are
     * found.
     */
    fun toggleToolbarProgressVisible(visible: Boolean) {
        if (requireView().findViewById<ProgressBar>(R.id.shareProgress) != null && requireView().findViewById<LinearLayout>(
                R.id.llBtmShare
            ) != null) {
            requireView().findViewById<ProgressBar>(R.id.shareProgress)?.visibility = if (visible) View.VISIBLE else View.GONE
            requireView().findViewById<LinearLayout>(R.id.llBtmShare)?.visibility = if (visible) View.GONE else View.VISIBLE
        }
    }


    /**
     * Shows a bottom-sheet dialog with a downloading title and a cancel button. The cancel button
     * also cancels the running share task. Both outcomes dismiss the sheet and set shareDialog
     * back to null.
     */
    fun shareTaskProgressDialog() {
        val title: String? = getString(R.string.downloading_with_percentage, "")
        val subHeader = ""
        val body = false
        val inflater: LayoutInflater = layoutInflater
        val context: Context = activity!!
        val noButtonText = getString(R.string.cancel)
        val listener: CustomBottomSheetDialog.Listener = object : CustomBottomSheetDialog.Listener {
            override fun onDone(dialog: CustomBottomSheetDialog) {
                dialog.dismiss()
                shareDialog = null
            }

            override fun onCancel(dialog: CustomBottomSheetDialog) {
                shareTask?.cancelShareTask()
                dialog.dismiss()
                shareDialog = null
            }
        }
        shareDialog = CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            title,
            subHeader,
            body,
            inflater,
            context,
            false,
            true,
            "",
            noButtonText,
            listener
        )
        shareDialog?.show()
    }


    /**
     * Watches this episode's download row in the database and keeps the download component in step
     * with it. Rows whose slug differs from episodeSlug are ignored. A FINISHED row also copies
     * its local audio URL onto the episode.
     */
    private fun observePlayingEpisode() {
        if (episode != null) {
            playingEpisodeObserver = object : Observer<EpisodeDownloadEntity?> {
                override fun onChanged(episodeDownloadEntity: EpisodeDownloadEntity?) {
                    if (episodeDownloadEntity != null && episodeSlug!! == episodeDownloadEntity.slug) {
                        Log.d(PlayerFragment.TAG, "${episodeDownloadEntity.fileStreamingStatus} - ${episodeDownloadEntity.id}")

                        when (episodeDownloadEntity.fileStreamingStatusAsEnum) {
                            FileStreamingStatus.INQUEUE -> requireView().findViewById<UIComponentEpisodeActions>(
                                R.id.downloadIv
                            )?.setInQueueView()
                            FileStreamingStatus.PROGRESS -> requireView().findViewById<UIComponentEpisodeActions>(
                                R.id.downloadIv
                            )?.setProgressView(
                                episodeDownloadEntity.percentageDownload
                            )
                            FileStreamingStatus.FINISHED -> {
                                episode!!.audioLocalUrl = episodeDownloadEntity.audioLocalUrl
                                requireView().findViewById<UIComponentEpisodeActions>(
                                    R.id.downloadIv
                                )?.setDownloadedView()
                            }
                            FileStreamingStatus.FAILED ->
                                requireView().findViewById<UIComponentEpisodeActions>(
                                    R.id.downloadIv
                                )?.setErrorView()
                            else -> {
                            }
                        }
                    }
                }
            }
            // The fragment itself, not its view, is the lifecycle owner here. An owner like that
            // outlives a destroyed view, which is why onDestroyView removes the observer
            // explicitly.
            databaseEntityViewModel?.getEpisodeDownloadLiveData(
                episode!!.id!!
            )?.observe(this@EpisodeInfoFragment, playingEpisodeObserver!!)
        }
    }

    /**
     * Looks up the LiveData again by the same episode id and removes the stored observer instance
     * from it.
     */
    private fun removeObserverForPlayingEpisode() {
        if (episode != null && playingEpisodeObserver != null) {
            databaseEntityViewModel?.getEpisodeDownloadLiveData(episode!!.id!!)
                ?.removeObserver(playingEpisodeObserver!!)
        }
    }

    /**
     * The description row is shown only for a non-empty description. Links inside it are detected
     * and made tappable only when the channel is verified, using every link type Linkify knows.
     */
    private fun setDescriptionView() {
        if (episode != null && !CommonUtil.textIsEmpty(episode!!.description)) {
            requireView().findViewById<LinearLayout>(R.id.llDescription).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.description).text =
                episode?.description
            if (channel?.verified != null && channel!!.verified == true) {
                Linkify.addLinks(
                    requireView().findViewById<AppCompatTextView>(R.id.description),
                    Linkify.ALL
                )
                requireView().findViewById<AppCompatTextView>(R.id.description)?.linksClickable = true
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llDescription).visibility = View.GONE
        }
        // Each non-empty credit list makes the credits block and its own row visible. The list
        // size chooses the plural form and the joined names fill it. For example, two writers
        // select the plural writer form with both names in one string. Empty or missing lists
        // leave their rows as the layout defines them.
        val credits = episode?.credits
        if (credits != null) {
            if (credits.authors != null && !credits.authors!!.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llCredits).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.author).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.author).text =
                    java.lang.String.format(
                        resources.getQuantityString(
                            R.plurals.author,
                            credits.authors!!.size,
                            CommonUtil.getCommaSeparatedValuesFromArray(credits.authors)
                        )
                    )
            }
            if (credits.writers != null && !credits.writers!!.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llCredits).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.writer).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.writer).text =
                    java.lang.String.format(
                        resources.getQuantityString(
                            R.plurals.writer,
                            credits.writers!!.size,
                            CommonUtil.getCommaSeparatedValuesFromArray(credits.writers)
                        )
                    )
            }
            if (credits.producers != null && !credits.producers!!.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llCredits).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.producer).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.producer).text =
                    java.lang.String.format(
                        resources.getQuantityString(
                            R.plurals.producer,
                            credits.producers!!.size,
                            CommonUtil.getCommaSeparatedValuesFromArray(credits.producers)
                        )
                    )
            }
            if (credits.voiceArtists != null && !credits.voiceArtists!!.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llCredits).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.voiceArtist).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.voiceArtist).text =
                    java.lang.String.format(
                        resources.getQuantityString(
                            R.plurals.voice_artists,
                            credits.voiceArtists!!.size,
                            CommonUtil.getCommaSeparatedValuesFromArray(credits.voiceArtists)
                        )
                    )
            }
        }
    }

    /**
     * A positive count shows the number, two spaces and the comments label; for example, 12
     * becomes "12  " followed by that label. A zero or missing count shows the no-comment text.
     */
    private fun setCommentView() {
        if (episode?.commentCount != null && episode?.commentCount!! > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.commentCountTv)?.text =
                (episode?.commentCount!!.toString() + "  " + getString(R.string.comments))
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.commentCountTv)?.text =
                getString(R.string.no_comment_yet)
        }

        // Only ACTION_UP acts, and it returns true to consume the touch. Other events return
        // false. Offline users get a toast. Logged-in users with a name get the comment dialog,
        // and those without a name are sent to edit their profile. Logged-out users are sent to
        // login with the COMMENT event.
        requireView().findViewById<CardView>(R.id.writeCommentCv)?.setOnTouchListener(object : View.OnTouchListener {

            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                event?.let {
                    if (MotionEvent.ACTION_UP == it.action) {
                        if (ConnectivityReceiver.isConnected(activity)) {
                            val isUserLoggedIn = FirebaseAuthUserManager.isUserLoggedIn()
                            if (isUserLoggedIn
                            ) {
                                if (SharedPreferenceManager.getUser()?.hasName()!!) {
                                    showWriteCommentDialog()
                                } else {
                                    val editProfileIntent = Intent(
                                        requireActivity(),
                                        EditProfileActivity::class.java
                                    )
                                    editProfileIntent.putExtra("user", SharedPreferenceManager.getUser() as Parcelable?)
                                    editProfileIntent.putExtra("to_edit_profile", "isFromMainActivity")
                                    editProfileIntent.putExtra("goto", "goto_mainactivity")
                                    activity?.startActivity(editProfileIntent)
                                }
                            } else {
                                login(RxEventType.COMMENT)
                            }
                        } else showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                        return true
                    }
                }
                return false
            }
        })
    }

    /**
     * Becomes true 500 ms after the comment dialog is shown. It becomes false again when a comment
     * is sent or the dialog is dismissed or cancelled.
     */
    var isCommentDialogShown = false

    /**
     * Builds a full-width dialog at the bottom of the screen with a transparent background and the
     * keyboard forced open. A comment is posted in three ways: by the keyboard's send action, by
     * the send button, or by closing the keyboard with text typed. Each way hides the keyboard,
     * posts non-empty text and dismisses the dialog.
     */
    private fun showWriteCommentDialog() {
        if (!isAdded || activity == null) return

        val dialog = Dialog(activity!!)
        val view = LayoutInflater.from(activity!!)
            .inflate(R.layout.bs_comment_dialog, null, false)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        val subHeader = view?.findViewById<TextView>(R.id.title)
        val inputEt = view?.findViewById<EditText>(R.id.inputEt)
        val sendBtn = view?.findViewById<MaterialButton>(R.id.sendBtn)
        subHeader?.text = getString(R.string.write_your_comment)
        inputEt?.hint = getString(R.string.write_comment_here)
        if (inputEt != null && !inputEt.hasFocus()) inputEt.requestFocus()
        inputEt?.imeOptions = EditorInfo.IME_ACTION_SEND
        inputEt?.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The send action is always consumed, even with empty text; in that case the
                // heading turns orange and asks for a comment. Other editor actions return false
                // so the default handling goes on. Unlike the button, this path does not check
                // connectivity.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val inputText: String? = textView!!.text.toString()
                    if (!CommonUtil.textIsEmpty(inputText)) {
                        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                        viewModel?.postEpisodeComment(episode!!.id!!, inputText!!)
                        textView.clearFocus()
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
            override fun onClick(view: View?) {
                // The button checks connectivity before posting. Empty text gives the same orange
                // prompt as the keyboard path.
                if (ConnectivityReceiver.isConnected(activity)) {
                    val inputText: String? = inputEt?.text.toString()
                    if (!CommonUtil.textIsEmpty(inputText)) {
                        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                        viewModel?.postEpisodeComment(episode!!.id!!, inputText!!)
                        inputEt?.clearFocus()
                        dialog.dismiss()
                        isCommentDialogShown = false
                    } else {
                        subHeader?.setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                        subHeader?.text = getString(R.string.please_write_your_comment_here)
                    }
                } else showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
            }
        })

        // The layout listener posts the typed text as soon as the keyboard closes, so hiding the
        // keyboard sends the comment.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(commentViewVisibilityListener(view, inputEt, dialog))
        dialog.show()
        // Handler() here uses the main thread's looper, so the flag is set on the main thread half
        // a second after show().
        Handler().postDelayed({
            isCommentDialogShown = true
        }, 500)
        // Dismiss and cancel both reset the flag and hide the keyboard.
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(p0: DialogInterface?) {
                isCommentDialogShown = false
                CommonUtil.hideKeyboard(activity!!)
            }
        })
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(p0: DialogInterface?) {
                isCommentDialogShown = false
                CommonUtil.hideKeyboard(activity!!)
            }
        })
    }

    var writeCommentViewObserver: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Detects the keyboard by comparing the visible window frame with the root view's height. A
     * gap above 15% of the height counts as open. For example, with a 2000 px root, a frame bottom
     * of 1200 gives 800 > 300, so the keyboard is open. A bottom of 1900 gives 100, so it is
     * closed and any typed text is posted.
     */
    private fun commentViewVisibilityListener(sheetView: View, inputEt: EditText?, dialog: Dialog): ViewTreeObserver.OnGlobalLayoutListener {
        writeCommentViewObserver = object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                val r = Rect()
                sheetView.getWindowVisibleDisplayFrame(r)
                val screenHeight: Int = sheetView.getRootView().getHeight()

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom
                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                } else {
                    // keyboard is closed
                    if (inputEt != null && !CommonUtil.textIsEmpty(inputEt.text.toString())) {
                        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                        viewModel?.postEpisodeComment(episode!!.id!!, inputEt.text.toString())
                        inputEt.clearFocus()
                        dialog.dismiss()
                        isCommentDialogShown = false
                    }
                }
            }
        }
        return writeCommentViewObserver!!
    }

    /**
     * The posted comment is inserted at index 0 in both the backing list and the adapter, so it
     * appears at the top without reloading the list.
     */
    override fun onCommentPostSuccess(commentDataResponse: CommentDataResponse) {
        if (activity != null && isAdded) {
            Toast.makeText(
                activity!!, R.string.comment_post_success,
                Toast.LENGTH_SHORT
            )
                .show()
            val comment = commentDataResponse.comment

            comment?.let {
                episodeCommentsList?.add(0, it)
                val adapter = requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter as EpisodeCommentAdapter?
                adapter?.insertCommentItem(it, 0)
            }
        }
    }

    override fun onCommentPostFailure(msg: String) {
        if (activity != null && isAdded) {
            showToast(msg, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Each page is appended to the shared list, and a new adapter is then built over the whole
     * list. The more button is enabled again and shown only while the server reports more pages.
     * The item decoration is added only when none exists, so repeated loads do not stack extra
     * spacing.
     */
    override fun onEpisodeCommentsResponse(episodeComments: EpisodeCommentsResponse) {
        if (activity != null && isAdded) {
            if (episodeCommentsList == null) {
                episodeCommentsList = java.util.ArrayList()
            }
            requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)?.isEnabled = true
            episodeCommentsList!!.addAll(episodeComments.commentList!!)

            val playerCommentAdapter = EpisodeCommentAdapter(
                activity!!,
                episodeCommentsList!!,
                false,
                object : EpisodeCommentAdapter.Listener {
                    override fun onEpisodeInfo(episode: Episode) {}
                    override fun onViewReplies(pos: Int, item: Comment) {
                        getEventBuilder("episode_info_comment_view_reply_clicked").send()

                        if (parentFragment is ContainerFragment) {
                            val fragment = CommentRepliesFragment.newInstance(item)
                            (parentFragment as ContainerFragment).addFragment(fragment, "episode_info_to_comments")
                        }
                    }

                    override fun onReply(pos: Int, item: Comment) {
                        getEventBuilder("episode_info_comment_reply_clicked").send()

                        if (parentFragment is ContainerFragment) {
                            val fragment = CommentRepliesFragment.newInstance(item)
                            (parentFragment as ContainerFragment).addFragment(fragment, "episode_info_to_comments")
                        }
                    }

                    // A logged-in user without a profile name is sent to edit the profile, and no
                    // like is sent.
                    override fun onLike(pos: Int, item: Comment) {
                        getEventBuilder("episode_info_comment_like_clicked").send()

                        // The comment id is kept only when the user is sent to log in, so the
                        // like can run after login.
                        tempCommentItemId = item.id!!
                        val userResponse = SharedPreferenceManager.getUser()
                        val isUserLoggedIn = FirebaseAuthUserManager.isUserLoggedIn()
                        if (isUserLoggedIn) {
                            tempCommentItemId = -1
                            if (userResponse?.hasName()!!) {
                                viewModel?.likeEpisodeComment(item.id!!)
                            } else {
                                val editProfileIntent = Intent(
                                    requireActivity(),
                                    EditProfileActivity::class.java
                                )
                                editProfileIntent.putExtra(
                                    "user",
                                    SharedPreferenceManager.getUser() as Parcelable?
                                )
                                editProfileIntent.putExtra(
                                    "to_edit_profile",
                                    "isFromMainActivity"
                                )
                                editProfileIntent.putExtra("goto", "goto_mainactivity")
                                activity?.startActivity(editProfileIntent)
                            }
                        } else {
                            login(RxEventType.EPISODE_COMMENT_LIKE)
                        }
                        if (!CommonUtil.textIsEmpty(item.text) && item.text == null) throw NullPointerException()
                    }

                    // Unlike is sent without a login or name check.
                    override fun onUnlike(pos: Int, item: Comment) {
                        getEventBuilder("episode_info_comment_like_clicked").send()

                        viewModel?.unlikeEpisodeComment(item.id!!)
                        if (!CommonUtil.textIsEmpty(item.text) && item.text == null) throw NullPointerException()
                    }

                    // Profiles open only when the host is MainActivity or SearchActivity.
                    override fun onViewProfile(profileId: Int) {
                        if (activity != null && (activity is MainActivity || activity is SearchActivity)) {
                            addProfileFragment(profileId)
                        }
                    }

                    override fun onLoadMoreComments() {
                    }

                    override fun onShowScrollBack(show: Boolean) {
                    }
                })
            // The more button's visibility follows the server's has-more flag on every page. The
            // !! makes a missing flag throw.
            if (episodeComments.isHasMoreServer!!) requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)
                ?.visibility =
                View.VISIBLE else requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)
                ?.visibility = View.GONE
            if (requireView().findViewById<FrameLayout>(R.id.layoutComments) == null || requireView().findViewById<FrameLayout>(
                    R.id.layoutComments
                )!!.visibility != View.VISIBLE
            ) {
                requireView().findViewById<FrameLayout>(R.id.layoutComments)?.visibility = View.VISIBLE
            }

            if (requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments) != null &&
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.itemDecorationCount == 0
            ) {
                val defaultHorizontalSpacing = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                val defaultVerticalSpacing = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                val lineSpacing = context!!.resources.getDimensionPixelSize(R.dimen.dp_20)
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.addItemDecoration(
                    PlayerFragment.EpisodeCommentItemDecoration(
                        defaultVerticalSpacing,
                        defaultHorizontalSpacing, lineSpacing
                    )
                )
            }
            // A new layout manager and adapter are set on every load. Unless showComment is true,
            // the list does not scroll back to the top afterwards.
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.layoutManager =
                CenterLayoutManager(activity!!, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter = playerCommentAdapter
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)!!.adapter!!.notifyDataSetChanged()

            if (showComment) requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.scrollToPosition(0)
        }
    }

    override fun onEpisodeCommentsFailure(msg: String) {
        if (activity != null && isAdded) {
            requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)?.isEnabled = true
            showToast(msg, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Updates only the first comment with a matching id: it marks it liked and adds one to its
     * count, for example 4 likes becomes 5. Then the list is redrawn.
     */
    override fun onCommentLikeSuccess(commentId: Int) {
        if (activity != null && isAdded) {
            for (comment in episodeCommentsList!!) {
                if (comment.id!! == commentId) {
                    comment.isLiked = true
                    comment.reactions!!.noOfLikes = comment.reactions!!.noOfLikes!! + 1
                    requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter?.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    override fun onCommentLikeFailure(commentId: Int) {
        if (activity != null && isAdded) {
            showToast("Error while liking comment", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Mirrors onCommentLikeSuccess: the first matching comment is marked not liked and loses one
     * like, for example 5 becomes 4.
     */
    override fun onCommentUnlikeSuccess(commentId: Int) {
        if (activity != null && isAdded) {
            for (comment in episodeCommentsList!!) {
                if (comment.id!! == commentId) {
                    comment.isLiked = false
                    comment.reactions!!.noOfLikes = comment.reactions!!.noOfLikes!! - 1
                    requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter?.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    override fun onCommentUnlikeFailure(commentId: Int) {
        if (activity != null && isAdded) {
            showToast("Error while unliking comment", Toast.LENGTH_SHORT)
        }
    }

    /**
     * Hands profile navigation to whichever of the two supported activities hosts the fragment,
     * with the same source label.
     */
    fun addProfileFragment(profileId: Int) {
        if (activity != null && (activity is MainActivity || activity is SearchActivity)) {
            if (activity is MainActivity) {
                (activity as MainActivity).openProfileFragment(profileId, "episode_info_to_profile")
            } else {
                (activity as SearchActivity).openProfileFragment(profileId, "episode_info_to_profile")
            }
        }
    }

    /**
     * Hides the bottom player when the user scrolls down and shows it when they scroll up. Each
     * happens once per direction change. For example, scrolling from 0 to 40 hides it, 40 to 80
     * does nothing and 80 to 60 shows it. Equal positions change nothing.
     */
    private fun scrollListener() {
        // This local is captured by the lambda, so the first scroll callback after setup is
        // skipped.
        var isFirstTime = true
        requireView().findViewById<NestedScrollView>(R.id.nsvEpisodeDetails)
            ?.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->

                if (!isFirstTime) {
                    if (scrollY > oldScrollY) {
                        if (!isViewMadeHide) {
                            isViewMadeHide = true
                            hideBottomPlayer()
                        }
                    } else if (scrollY < oldScrollY) {
                        if (isViewMadeHide) {
                            isViewMadeHide = false
                            showBottomPlayer()
                        }
                    }
                }

                isFirstTime = false
            }
    }

    /**
     * Puts the download component back into its plain download state. The RxBus handler calls it
     * when this episode's download is deleted.
     */
    fun resetToDownloadview() {
        requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv)?.setDownloadView()
    }

    /**
     * Plays the fetched channel from this episode's position. The fetched episode list is attached
     * to the channel and the channel is copied through Gson before playback starts. If the slug is
     * not in the list, nothing plays, but the loader is still hidden.
     */
    override fun onChannelsEpisodeApiSuccess(channelsEpisodeResponse: ChannelsEpisodeResponse) {
        if (isAdded && activity != null) {
            requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
            if (channel != null && episode != null && channelsEpisodeResponse.episodes != null && channelsEpisodeResponse.episodes!!.isNotEmpty()) {

                for (i in 0 until channelsEpisodeResponse.episodes!!.size) {
                    val tempEpisode = channelsEpisodeResponse.episodes!![i]
                    if ((tempEpisode.slug ?: throw NullPointerException()) == (episode!!.slug ?: throw NullPointerException())) {
                        channelsEpisodeResponse.channel!!.episodes = channelsEpisodeResponse.episodes
                        val channelForMusicPlayer: Channel? =
                            Gson().fromJson(
                                Gson().toJson(channelsEpisodeResponse.channel),
                                Channel::class.java
                            )
                        MusicPlayer.play(channelForMusicPlayer!!, i, "episode_info_fragment", "episode_info")
                        break
                    }
                }
            }
        }
    }

    override fun onChannelsEpisodeApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
            showToast(message, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Keeps the play button in step with the player for this episode only. The paused state shows
     * the play icon and label. Every other reported state, including buffering or stopped, shows
     * the pause icon and label.
     */
    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(playbackState)
        if (playbackState != null && activity != null && isAdded) {
            val playingEpisode = MusicPlayer.getPlayingEpisode()
            if (episode != null && playingEpisode != null && episode!!.id == playingEpisode.id) {
                if (playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(resources, R.drawable.ic_play, null)
                        requireView().findViewById<MaterialButton>(R.id.playNow)
                            .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    } else {
                        requireView().findViewById<MaterialButton>(R.id.playNow)
                            .icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_play)
                    }

                    requireView().findViewById<MaterialButton>(R.id.playNow)
                        .text = getResources().getString(R.string.play_now)
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        val drawable: VectorDrawableCompat? = VectorDrawableCompat.create(resources, R.drawable.ic_pause, null)
                        requireView().findViewById<MaterialButton>(R.id.playNow)
                            .setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    } else {
                        requireView().findViewById<MaterialButton>(R.id.playNow)
                            .icon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_pause)
                    }

                    requireView().findViewById<MaterialButton>(R.id.playNow)
                        .text = "   " + getResources().getString(R.string.label_pause)
                }
            }
        }
    }

    /**
     * Every analytics event carries channel and episode ids, slugs and titles once both are
     * loaded. The play status is added only when this episode is the one the player holds.
     */
    internal fun getEventBuilder(eventName: String?): EventsManager.EventBuilder {
        val builder: EventsManager.EventBuilder = EventsManager.setEventName(eventName)
        if (channel != null && episode != null) {
            builder
                .addProperty("channel_id", channel?.id)
                .addProperty("channel_slug", channel?.slug)
                .addProperty("channel_title", channel?.title)
                .addProperty("episode_id", episode?.id)
                .addProperty("episode_slug", episode?.slug)
                .addProperty("episode_title", episode?.title)

            val playingEpisode: Episode? = MusicPlayer.getPlayingEpisode()
            if (playingEpisode != null && episode!!.id == playingEpisode.id) {
                builder.addProperty("episode_play_status", MusicPlayer.isPlaying().toString())
            }
        }
        return builder
    }

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onViewCreated, which
     * reads them back.
     */
    companion object {
        private const val ARG_CHANNEL_SLUG = "channel_slug"
        private const val ARG_EPISODE_SLUG = "episode_slug"
        private const val ARG_IS_PLAYLIST = "is_playlist"
        private const val ARG_SHOW_COMMENT = "show_comment"

        /**
         * By default the screen does not treat the channel as a playlist and does not scroll the
         * comments to the top.
         */
        fun newInstance(channelSlug: String, episodeSlug: String, isPlaylist: Boolean = false, showComments: Boolean = false) =
            EpisodeInfoFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CHANNEL_SLUG, channelSlug)
                    putString(ARG_EPISODE_SLUG, episodeSlug)
                    putBoolean(ARG_IS_PLAYLIST, isPlaylist)
                    putBoolean(ARG_SHOW_COMMENT, showComments)
                }
            }
    }

    /**
     * Converts the playlist into a Channel, attaches the fetched episodes and plays from the index
     * whose slug matches this episode. Playback here uses the home playlist source labels, not the
     * episode-info ones.
     */
    override fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?) {
        if (activity != null && isAdded) {
            val progressBar = requireView().findViewById<ProgressBar>(R.id.preLoader)
            progressBar.visibility = View.GONE
            if (response != null && response.channel != null) {
                val channel: Channel = CommonUtil.mapPlaylistToChannel(response.channel!!)
                channel.episodes = response.episodes
                if (channel.episodes != null && !channel.episodes!!.isEmpty() && episode != null) {
                    for (i in 0 until channel.episodes!!.size) {
                        if (channel.episodes!![i].slug.equals(episode!!.slug)) {
                            MusicPlayer.play(channel, i, "home_fragment_playlist", "home_playlist")
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides the loader and shows the server message when the playlist fetch fails, and only while
     * the fragment is attached.
     */
    override fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
            Toast.makeText(
                activity, message,
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }
}
