/*
 * Shows one playlist: it asks the view model for episode pages by slug, builds a header, a
 * continue-listening card and an episode list, and keeps them in step with the music player and
 * with RxBus events. The view model reports results through the IModuleListener callbacks. The
 * first episode page builds the whole screen through initializePlaylist, and later pages are
 * appended to the adapter. The playlist, episodes and episodeAdapter fields stay null until that
 * first page, which is why several player and bus callbacks check them first. onDestroy disposes
 * the fragment's own subscriptions, calls the view model's onDestroy and removes the download
 * observers.
 */
package com.melvelio.aravali.views.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.ManagerForEpisodeAdapter
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.model.response.SearchPlaylistResponse
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import com.melvelio.aravali.views.adapter.ReorderEpisodeAdapter.ChannelEpisodeItemDecoration
import com.melvelio.aravali.views.adapter.ProfileEpisodeAdapter
import com.melvelio.aravali.views.module.PlaylistFragmentModule
import com.melvelio.aravali.views.viewmodel.PlaylistFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.ShowMoreTextView
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient
import com.melvelio.aravali.views.widgets.UIComponentFans
import com.melvelio.aravali.views.widgets.UIComponentToolbar

import java.net.MalformedURLException
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.jvm.internal.Ref

/**
 * Acts as the view model's listener for playlist, save/remove and like results. Most handlers
 * check both activity and isAdded before touching views, because a network result can arrive after
 * the fragment has been detached.
 */
class PlaylistFragment : BaseFragment(), PlaylistFragmentModule.IModuleListener {
    /**
     * Assigned from the first page response. Its episodes property is then pointed at the same
     * list object as the episodes field, so appending later pages to one also grows the other.
     */
    var playlist: Playlist? = null
    /**
     * Every loaded episode in display order. The first page may be reversed, and later pages are
     * appended in the order they are received. playToMusicPlayer and the continue-listening card
     * search this list for positions.
     */
    var episodes: ArrayList<Episode>? = null
    /**
     * Created in initializePlaylist after the adapter exists. The EPISODE_DOWNLOAD bus handler
     * reads its tempEpisode and tempPos to restart a pending download.
     */
    var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null
    var episodeAdapter: ProfileEpisodeAdapter? = null

    /**
     * Read from the "channel_slug" argument in onViewCreated. It is sent to the view model for
     * fetching, saving and removing, and compared with the slug carried by SAVE_REMOVE_PLAYLIST
     * events.
     */
    var slug: String? = null
    /**
     * Overwritten by every page response and passed to the adapter, both at creation and with each
     * appended page.
     */
    private var hasMore: Boolean? = false
    /**
     * First visible adapter position seen at the previous scroll callback. Comparing it with the
     * current position tells whether the list moved down or up.
     */
    private var firstVisibleInListView: Int = 0
    /**
     * Set while this fragment has hidden the parent's bottom player, so that hide and show are
     * each called only once per change of scroll direction.
     */
    private var isViewMadeHide: Boolean = false
    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    /**
     * Kept in fields so that clearDatabaseObserver can remove exactly these observer instances.
     */
    private var progressiveObserver: Observer<List<EpisodeDownloadEntity>>? = null
    private var nonProgressiveObserver: Observer<List<EpisodeDownloadEntity>>? = null
    var viewModel: PlaylistFragmentViewModel? = null
    /**
     * Owns only the seek-position subscription. The other bus subscriptions are added to the view
     * model's own disposable.
     */
    private val appDisposable = AppDisposable()
    /**
     * Optional. When it is present, initializePlaylist opens the info screen of the matching
     * episode once the first page has loaded.
     */
    private var episodeSlug: String? = null

    /**
     * Broadcasts the removal as a copy of the playlist with an empty episode list, followed by
     * true meaning "removed". The bus handler in onViewCreated reads these as the event's first
     * two items. The button is updated here directly as well.
     */
    override fun onPlaylistRemoveApiSuccess() {
        if (activity != null && isAdded) {
            RxBus.publish(RxEvent.Action(RxEventType.SAVE_REMOVE_PLAYLIST, playlist?.copy(episodes = ArrayList())!!, true))
            playlist?.isFollowed = false
            setPlaylistButton()
        }
    }

    override fun onPlaylistRemoveApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            showToast(message, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Same broadcast as a removal, but with false, so listeners mark the playlist as saved.
     */
    override fun onPlaylistSaveApiSuccess() {
        if (activity != null && isAdded) {
            RxBus.publish(RxEvent.Action(RxEventType.SAVE_REMOVE_PLAYLIST, playlist?.copy(episodes = ArrayList())!!, false))
            playlist?.isFollowed = true
            setPlaylistButton()
        }
    }

    override fun onPlaylistSaveApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            showToast(message, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Tells the first page from later ones by whether the RecyclerView already has an adapter. For
     * the first page it stores the data, hides the preloader, builds the screen and sets the
     * summary line. For a later page it only appends the new episodes to the list and to the
     * adapter.
     */
    override fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?) {
        if (activity != null && response != null && isAdded) {
            hasMore = response.hasMore
            val view = requireView().findViewById<RecyclerView>(R.id.recyclerview)
            if (view?.adapter == null) {
                playlist = response.channel
                episodes = response.episodes
                // Reverses the first page when this slug is in the stored sorted set. For example,
                // [A, B, C] becomes [C, B, A]. This runs only on the first page.
                if (SharedPreferenceManager.isChannelsSlugInChannelsSorted(playlist!!.slug!!))
                    episodes!!.reverse()
                // Shares the list object rather than copying it, so playlist.episodes and episodes
                // stay identical through later appends.
                playlist?.episodes = episodes
                val preLoader = requireView().findViewById<ProgressBar>(R.id.preLoader)
                preLoader?.visibility = View.GONE
                initializePlaylist()
                // An episode with a null durationSeconds counts as 0. For example, durations 300,
                // 600 and 900 give 1800 seconds.
                val seconds = if (response.episodes != null) {
                    response.episodes?.sumOf {
                        it.durationSeconds ?: 0
                    } ?: 0
                } else {
                    0
                }
                // Formats the total from a start of 0 up to the summed seconds, using the app's
                // time formatter.
                val time = TimeUtils.getProgressTime(context, 0, seconds)
                // The plural form is chosen by the number of loaded episodes. With three episodes,
                // for example, the quantity is 3 and the arguments are "3" and the formatted time.
                requireView().findViewById<AppCompatTextView>(R.id.nEpisodes)?.text = resources.getQuantityString(R.plurals.no_of_episodes_with_duration, episodes!!.size, "" + episodes!!.size, time)
                setContinueListening()
            } else {
                // Because playlist.episodes is this same list, play-all and the continue-card
                // index lookup also see episodes from later pages.
                episodes?.addAll(response.episodes!!)
                (requireView().findViewById<RecyclerView>(R.id.recyclerview)?.adapter as ProfileEpisodeAdapter).addMoreEpisodes(response.episodes!!, hasMore!!)
            }
        }
    }

    /**
     * Only hides the preloader. No retry is started from here.
     */
    override fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            val preLoader = requireView().findViewById<ProgressBar>(R.id.preLoader)
            preLoader?.visibility = View.GONE
        }
    }

    companion object {
        val TAG: String = PlaylistFragment::class.java.simpleName

        /**
         * Sets only "channel_slug", which is the one argument onViewCreated requires.
         */
        fun newInstance(slug: String): PlaylistFragment {
            val fragment = PlaylistFragment()
            val bundle = Bundle()
            bundle.putString("channel_slug", slug)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Also passes an episode slug, which makes initializePlaylist open that episode's info
         * screen after loading.
         */
        fun newInstance(channelSlug: String, episodeSlug: String): PlaylistFragment {
            val fragment = PlaylistFragment()
            val bundle = Bundle()
            bundle.putString("channel_slug", channelSlug)
            bundle.putString("episode_slug", episodeSlug)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Puts the search response under its own key, next to the slug.
         */
        fun newInstance(searchPlaylistResponse: SearchPlaylistResponse, slug: String): PlaylistFragment {
            val fragment = PlaylistFragment()
            val bundle = Bundle()
            bundle.putParcelable("search_playlist_response", searchPlaylistResponse)
            bundle.putString("channel_slug", slug)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_playlist, container, false)
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(PlaylistFragmentViewModel::class.java)

        // The !! makes the "channel_slug" argument mandatory, so the fragment has to be built
        // through one of the newInstance factories.
        slug = arguments?.getString("channel_slug")!!
        episodeSlug = arguments?.getString("episode_slug", null)
        EventsManager.setEventName("playlist_channel_viewed").addProperty("channel_slug", slug).send()
        // Requests page 1. Its result comes back through onPlaylistEpisodeApiSuccess.
        viewModel?.getEpisodesBySlug(slug!!, 1)
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                fragmentManager?.popBackStack()
            }

            override fun onMenuOptionClicked(menuRes: Int?) {
            }
        })
        // A single subscription handles every RxEvent.Action and branches on eventType. Event
        // types that are not listed are ignored.
        viewModel?.appDisposable?.add(RxBus.listen(RxEvent.Action::class.java).subscribe {
            when (it.eventType) {
                RxEventType.SAVE_REMOVE_PLAYLIST -> {
                    // Ignores events with fewer than two items or whose first item is not a
                    // Playlist. Only events for this slug change the button, and that includes the
                    // events this fragment publishes itself.
                    if (it.items != null && it.items!!.size > 1 && it.items!![0] is Playlist) {
                        val slugCheck = (it.items!![0] as Playlist).slug!!
                        val isRemoved = it.items!![1] as Boolean
                        if (slugCheck == slug) {
                            if (isRemoved) {
                                playlist?.isFollowed = false
                                setPlaylistButton()
                            } else {
                                playlist?.isFollowed = true
                                setPlaylistButton()
                            }
                        }
                    }
                }
                // Saves the loaded playlist's slug. The playlist must already be loaded, since its
                // slug is force-unwrapped.
                RxEventType.SAVE_PLAYLIST -> {
                    viewModel?.savePlaylist(playlist?.slug!!)
                }
                RxEventType.EPISODE_DOWNLOAD -> {
                    // Restarts a download only when the manager has kept an episode and a position
                    // of 0 or higher.
                    if (managerForEpisodeAdapter?.tempEpisode != null && managerForEpisodeAdapter?.tempPos!! > -1) {
                        managerForEpisodeAdapter?.onDownload(managerForEpisodeAdapter?.tempPos!!, managerForEpisodeAdapter?.tempEpisode!!, playlist!!)
                    }
                }
                RxEventType.DOWNLOADED_EPISODE_DELETED -> {
                    // Expects the first event item to be the deleted Episode.
                    val deletedEpisode = it.items!![0] as Episode
                    episodeAdapter?.updateDeletedItem(deletedEpisode)
                }
                else -> {
                }
            }
        })
        initPlayerCallBack()
        MusicPlayer.startUpdatingSeekPerSecond()
        // For each seek event, finds the loaded episode with a matching id and stops at the first
        // match. Both the adapter and the continue card are updated only when the position is
        // above 0, so position 0 causes no redraw.
        appDisposable.add(RxBus.listen(RxEvent.UpdateSeekPosition::class.java).subscribe {
            if (isAdded) {
                if (episodeAdapter != null) {
                    if (!episodes.isNullOrEmpty()) {
                        for (episode in episodes!!) {
                            if (episode.id != null && episode.id == it.episodeId) {
                                if (it.seekPosition > 0) {
                                    episodeAdapter?.notifySeekPosition(it.episodeId, it.seekPosition)
                                    updateContinueListeningDuration(it)
                                }
                                break
                            }
                        }
                    }
                }
            }
        })
        // Applies like and unlike changes made on other screens to the matching row in this list.
        viewModel?.appDisposable?.add(RxBus.listen(RxEvent.UpdateLikeUnLike::class.java).subscribe {
            if (isAdded) {
                if (episodeAdapter != null) {
                    episodeAdapter?.updateLikeUnlike(it.episodeId, it.isLiked)
                }
            }
        })
        requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)?.setOnClickListener {
            // Requires a loaded playlist, because the event bundle is force-unwrapped. The episode
            // count is sent as text, and it reads "null" when no episodes are loaded.
            playlist?.getEventBundle("playlist_channel_back_to_top_clicked")!!
                .addProperty("episode_count", (episodes?.size).toString())
                .send()
            requireView().findViewById<AppBarLayout>(R.id.appbar)?.setExpanded(true)
            requireView().findViewById<RecyclerView>(R.id.recyclerview)?.smoothScrollToPosition(0)
            requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)?.visibility = View.GONE
        }
    }

    /**
     * Runs once, from the first page. The database view model has to exist before the adapter,
     * which receives it. The manager is created after the adapter, which it wraps.
     */
    private fun initializePlaylist() {
        ImageManager.loadImage(requireView().findViewById(R.id.channelPicture), playlist?.imageSizes?.size_300)
        requireView().findViewById<LinearLayout>(R.id.content)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.channelTitle)?.text = playlist?.title
        requireView().findViewById<ShowMoreTextView>(R.id.channelDescription)?.source = "channel_fragment"
        // When there is no description, the separator is hidden along with the description view.
        if (!CommonUtil.textIsEmpty(playlist?.description)) {
            requireView().findViewById<ShowMoreTextView>(R.id.channelDescription)?.setShowingLine(3)
            requireView().findViewById<ShowMoreTextView>(R.id.channelDescription)?.text = playlist?.description
        } else {
            requireView().findViewById<View>(R.id.descSeperator)?.visibility = View.GONE
            requireView().findViewById<ShowMoreTextView>(R.id.channelDescription)?.visibility = View.GONE
        }
        setPlaylistButton()
        requireView().findViewById<UIComponentFans>(R.id.fans)?.setCount(playlist)
        setDataBaseViewModel()
        setEpisodeAdapter()
        managerForEpisodeAdapter = ManagerForEpisodeAdapter(this@PlaylistFragment, databaseEntityViewModel, episodeAdapter)

        // Show the playlist title in the toolbar only while the app bar is fully collapsed
        requireView().findViewById<AppBarLayout>(R.id.appbar)?.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val collapsedRatio = abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange.toFloat()
            // For example, with a scroll range of 300, an offset of -300 gives 1.0 and sets the
            // title, while -150 gives 0.5 and clears it. Nothing changes when the playlist has no
            // title.
            if (collapsedRatio >= 1)
                if (!CommonUtil.textIsEmpty(playlist?.title))
                    requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.setTitle(playlist?.title!!)
                else Unit
            else
                if (!CommonUtil.textIsEmpty(playlist?.title)) {
                    requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.setTitle("")
                } else Unit
        }

        requireView().findViewById<MaterialButton>(R.id.playAll)?.setOnClickListener {
            val eventBundle = playlist?.getEventBundle("playlist_channel_play_all_clicked")
            // is_first_play is "true" when the playlist's current episode has a last seek position
            // above 0, and "false" otherwise, including when there is no current episode.
            if (playlist?.episode != null && playlist?.episode?.lastSeekPosition!! > 0) {
                eventBundle?.addProperty("is_first_play", "true")
            } else {
                eventBundle?.addProperty("is_first_play", "false")
            }
            eventBundle?.send()
            // Starts at index 0. playToMusicPlayer resets that episode's seek position for this
            // source.
            playToMusicPlayer(0, "playlist_fragment_play_all", "play_list")
        }
        requireView().findViewById<UIComponentFans>(R.id.fans)?.setOnClickListener {
            playlist?.getEventBundle("playlist_channel_listens_clicked")
                ?.addProperty("listen_count", playlist?.nListens)
                ?.send()
        }
        // Shows the button spinner before any work starts. A followed playlist asks for
        // confirmation before removal, and an unfollowed one is saved at once. A logged-out user
        // is sent to login with SAVE_PLAYLIST as the event type.
        requireView().findViewById<FrameLayout>(R.id.savePlaylistBtn)?.setOnClickListener {
            if (FirebaseAuthUserManager.isUserLoggedIn()) {
                togglePlaylistBtnProgress(true)
                if (playlist?.isFollowed == true) {
                    playlist?.getEventBundle("playlist_channel_saved_clicked")?.send()
                    showRemoveConfirmationBSD()
                } else {
                    playlist?.getEventBundle("playlist_channel_save_clicked")?.send()
                    viewModel?.savePlaylist(slug!!)
                }
            } else {
                login(RxEventType.SAVE_PLAYLIST)
            }
        }
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.setOptionalMenu(R.menu.playlist)
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.setCommonShareClick { view ->
            playlist?.getEventBundle("playlist_channel_share_clicked")?.addProperty("channel_language", playlist?.language?.slug!!)?.send()
            // "*" requests a general share, while the other toolbar action passes one specific
            // package name.
            onShareClicked("*")
        }
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.setWhatsAppShareClick { view ->
            playlist?.getEventBundle("playlist_channel_pref_share_clicked")?.addProperty("channel_language", playlist?.language?.slug!!)?.send()
            onShareClicked("com.whatsapp")
        }
        // Open the episode passed in the arguments, if it is part of this playlist
        if (!CommonUtil.textIsEmpty(episodeSlug)) {
            // Only possible under a ContainerFragment. The first episode whose slug matches is
            // opened. Because this block ends the method, the return only stops the search.
            if (playlist?.episodes != null && !playlist?.episodes!!.isNullOrEmpty() && parentFragment != null && parentFragment is ContainerFragment) {
                for (e in playlist?.episodes!!) {
                    if (e.slug!! == episodeSlug) {
                        (parentFragment as ContainerFragment).addFragment(EpisodeInfoFragment.newInstance(playlist?.slug!!, e.slug!!, true), "playlist_to_episode_info")
                        return
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread so the views are touched on the main thread whichever thread
     * published the event. The position is converted from milliseconds to seconds, so 125000 ms
     * sets progress 125. The text pairs that progress with the bar's max, which was set from
     * durationSeconds.
     */
    private fun updateContinueListeningDuration(it: RxEvent.UpdateSeekPosition) {
        activity?.runOnUiThread {
            requireView().findViewById<ProgressBar>(R.id.continueEpisodeProgress)?.progress = TimeUnit.MILLISECONDS.toSeconds(it.seekPosition.toLong()).toInt()
            requireView().findViewById<AppCompatTextView>(R.id.continueEpisodeDurationTv)?.text = TimeUtils.getProgressTime(activity!!, requireView().findViewById<ProgressBar>(R.id.continueEpisodeProgress).progress, requireView().findViewById<ProgressBar>(R.id.continueEpisodeProgress).max)
        }
    }

    /**
     * Builds the card only when the playlist reports a current episode with an id. On click it
     * looks up that episode's index in the loaded list and plays from there. For example, with ids
     * [5, 7, 9] and a current id of 7, the index is 1. An unmatched id falls back to 0.
     */
    private fun setContinueListening() {
        if (playlist?.episode?.id != null) {
            val episode = playlist?.episode
            ImageManager.loadImage(requireView().findViewById(R.id.continueEpisodeImageIv), episode?.imageSize?.size_300)
            requireView().findViewById<AppCompatTextView>(R.id.continueEpisodeTitleTv)?.text = episode?.title
            updatePlayingButtonAndContinueText(episode!!)
            requireView().findViewById<LinearLayout>(R.id.llContinueListening)?.setOnClickListener {
                if (episodes.isNullOrEmpty()) return@setOnClickListener
                if (MusicPlayer.isPlaying()) {
                    episode.getEventBundle("playlist_channel_now_listening_clicked")
                        .addProperty("episode_progress", episode.lastSeekPosition).send()
                } else {
                    episode.getEventBundle("playlist_channel_continue_clicked")
                        .addProperty("episode_progress", episode.lastSeekPosition).send()
                }
                var positionIndex = 0
                for (i in episodes!!.indices) {
                    if (episodes!![i].id == episode.id) {
                        positionIndex = i
                        break
                    }
                }
                // Converts the Playlist into a Channel by a JSON round trip with Gson. Fields are
                // matched by their JSON names, and any Channel lacks are dropped.
                val playingChannelInfo =
                    Gson().fromJson(Gson().toJson(playlist), Channel::class.java)
                MusicPlayer.play(playingChannelInfo!!, positionIndex, "channel_fragment_continue", "channel_resume")
            }
        }
    }

    /**
     * When a loaded episode belongs to the channel the player is using, the playlist's current
     * episode becomes the player's episode. The card's click handler is then replaced so it finds
     * the index at click time, from playlist.episode. After that, the card's image, title, icon
     * and label are set from the player state, and its progress is set from the episode that was
     * passed in.
     */
    private fun updatePlayingButtonAndContinueText(episode: Episode) {
        val episodePlaying = MusicPlayer.getPlayingEpisode()
        val channelPlaying = MusicPlayer.getPlayingChannel()
        for (ep in episodes!!) {
            if (ep.channel?.id == channelPlaying?.id) {
                playlist?.episode = episodePlaying
                requireView().findViewById<LinearLayout>(R.id.llContinueListening)?.setOnClickListener {
                    var positionIndex = 0
                    for (i in episodes!!.indices) {
                        if (episodes!![i].id == playlist?.episode?.id) {
                            positionIndex = i
                            break
                        }
                    }
                    val playingChannelInfo = Gson().fromJson(Gson().toJson(playlist), Channel::class.java)
                    MusicPlayer.play(playingChannelInfo!!, positionIndex, "channel_fragment_continue", "channel_resume")
                }
                break
            }
        }
        // Three outcomes. Player on this episode: show its artwork, title and a pause or play
        // state. Player on a different episode: leave the icon and label as they are. Nothing
        // playing: show the play icon with no padding.
        if (episodePlaying != null) {
            if (MusicPlayer.isSameEpisodeInPlayer(episode)) {

                ImageManager.loadImage(requireView().findViewById(R.id.continueEpisodeImageIv), episodePlaying.imageSize?.size_300)
                requireView().findViewById<AppCompatTextView>(R.id.continueEpisodeTitleTv)?.text = episodePlaying.title
                if (MusicPlayer.isPlaying()) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)?.setImageResource(R.drawable.ic_pause_white)
                    requireView().findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)?.setPadding(0, 0, 0, 0)
                    requireView().findViewById<AppCompatTextView>(R.id.continueListeningText)?.text = resources.getString(R.string.now_listening_to)
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)?.setImageResource(R.drawable.ic_play_white)
                    requireView().findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)?.setPadding(resources.getDimensionPixelSize(R.dimen.dp_3), 0, 0, 0)
                    requireView().findViewById<AppCompatTextView>(R.id.continueListeningText)?.text = resources.getString(R.string.continue_listening_to)

                }
            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)?.setImageResource(R.drawable.ic_play_white)
            requireView().findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)?.setPadding(0, 0, 0, 0)
            requireView().findViewById<AppCompatTextView>(R.id.continueListeningText)?.text = resources.getString(R.string.continue_listening_to)
        }
        // The bar's max is the duration in seconds, and the duration text is built from
        // lastSeekPosition and that max. All of this is skipped when the duration is null.
        if (episode.durationSeconds != null) {
            requireView().findViewById<ProgressBar>(R.id.continueEpisodeProgress)?.max = episode.durationSeconds!!
            requireView().findViewById<ProgressBar>(R.id.continueEpisodeProgress)?.progress = episode.lastSeekPosition!!
            requireView().findViewById<AppCompatTextView>(R.id.continueEpisodeDurationTv)?.text = TimeUtils.getProgressTime(activity!!, episode.lastSeekPosition!!, requireView().findViewById<ProgressBar>(R.id.continueEpisodeProgress).max)
        }
        requireView().findViewById<LinearLayout>(R.id.llContinueListening)?.visibility = View.VISIBLE
        // The card is always visible at this point, so the only deciding condition is an empty
        // description, which hides the divider.
        if (CommonUtil.textIsEmpty(playlist?.description) && requireView().findViewById<LinearLayout>(R.id.llContinueListening).visibility == View.VISIBLE) {
            requireView().findViewById<View>(R.id.descriptionDivider)?.visibility = View.GONE
        }
    }

    /**
     * Also ends any spinner on the button. A null isFollowed counts as not followed.
     */
    private fun setPlaylistButton() {
        togglePlaylistBtnProgress(false)
        if (playlist?.isFollowed != null && playlist?.isFollowed!!) {
            requireView().findViewById<FrameLayout>(R.id.savePlaylistBtn)?.isSelected = true
            requireView().findViewById<AppCompatTextView>(R.id.playlistTv)?.text = context?.getString(R.string.saved_playlist)
        } else {
            requireView().findViewById<FrameLayout>(R.id.savePlaylistBtn)?.isSelected = false
            requireView().findViewById<AppCompatTextView>(R.id.playlistTv)?.text = context?.getString(R.string.save_playlist)
        }
    }

    /**
     * Shows either the spinner or the label, never both at once.
     */
    private fun togglePlaylistBtnProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.playlistProgress)?.visibility = if (show) View.VISIBLE else View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.playlistTv)?.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * Returns early once set up, so observers are registered only once. The view model is scoped
     * to the activity, so other screens of the same activity get the same instance. Both observers
     * follow this fragment's lifecycle, and their queries use the playlist's id.
     */
    private fun setDataBaseViewModel() {
        if (databaseEntityViewModel != null) return
        databaseEntityViewModel = ViewModelProviders.of(activity!!).get(DatabaseEntityViewModel::class.java)
        progressiveObserver = object : Observer<List<EpisodeDownloadEntity>> {
            override fun onChanged(list: List<EpisodeDownloadEntity>?) {
                // Looks only at the first entity in the list. The adapter refreshes when that
                // entity belongs to this playlist.
                if (!list.isNullOrEmpty()) {
                    if (list[0].channelId == playlist?.id) {
                        if (episodeAdapter != null)
                            episodeAdapter?.updateActiveEpisodes()
                    }
                }
            }
        }
        databaseEntityViewModel?.getProgressiveDownloadEpisodes(playlist?.id)?.observe(this as LifecycleOwner, progressiveObserver!!)

        nonProgressiveObserver = PlaylistEpisodeDownloadObserver(this)
        databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(playlist?.id)?.observe(this as LifecycleOwner, nonProgressiveObserver!!)
    }

    /**
     * Removes each observer only when its LiveData still has observers. The LiveData objects are
     * fetched with a null id.
     */
    private fun clearDatabaseObserver() {
        if (databaseEntityViewModel != null) {
            if (databaseEntityViewModel?.getProgressiveDownloadEpisodes(null)?.hasObservers()!!) {
                databaseEntityViewModel?.getProgressiveDownloadEpisodes(null)?.removeObserver(progressiveObserver!!)
            }
            if (databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(null)?.hasObservers()!!) {
                databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(null)?.removeObserver(nonProgressiveObserver!!)
            }
        }
    }

    /**
     * Turning off change animations means that per-row updates, such as seek and like changes,
     * rebind a row without the default change animation.
     */
    private fun setEpisodeAdapter() {
        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerview)?.addItemDecoration(ChannelEpisodeItemDecoration(0, 0, 0, CommonUtil.dpToPx(0), CommonUtil.dpToPx(70)))
        requireView().findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager = linearLayoutManager
        val isSelfFollowed = playlist?.isSelf == true
        (requireView().findViewById<RecyclerView>(R.id.recyclerview)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        episodeAdapter = ProfileEpisodeAdapter(activity!!, episodes!!, isSelfFollowed, databaseEntityViewModel,
                this as LifecycleOwner, hasMore!!, PlaylistEpisodeAdapterListener(this, Ref.BooleanRef()))
        requireView().findViewById<RecyclerView>(R.id.recyclerview)?.adapter = episodeAdapter
        // Called after the layout manager is set, because setScrollListener reads the first
        // visible position from it.
        setScrollListener()
        episodeAdapter!!.setEpisodeType(EpisodeListType.PLAY_LIST_GROUP)

    }

    /**
     * Builds a Channel from the chosen episode's own channel, with type PLAYLIST. Its episode list
     * is replaced by every loaded episode, and playback starts at pos. For example, pos 2 with
     * five loaded episodes plays the third of those five. Nothing happens when no episodes are
     * loaded.
     */
    fun playToMusicPlayer(pos: Int, playingSource: String, actionSource: String) {
        if (!episodes.isNullOrEmpty()) {
            val channel = Gson().fromJson(Gson().toJson(playlist?.episodes!![pos].channel!!), Channel::class.java).apply {
                episodes = ArrayList()
                type = ChannelListType.PLAYLIST
                if (!this@PlaylistFragment.episodes.isNullOrEmpty())
                    // Inside apply, a plain episodes refers to the Channel's list, so the
                    // fragment's list needs the qualified name. addAll copies references, so
                    // resetting item 0 below also changes the fragment's own first Episode.
                    episodes!!.addAll(this@PlaylistFragment.episodes!!)
                // Play all always starts the first episode from the beginning
                if (playingSource == "playlist_fragment_play_all")
                    episodes!![0].lastSeekPosition = 0
            }
            MusicPlayer.play(channel!!, pos, playingSource, actionSource)
        }
    }

    /**
     * The first callback is ignored, because it can come from the initial layout rather than from
     * a user scroll. Afterwards, going from first position 2 to 4 hides the parent's bottom
     * player, and going from 4 to 3 shows it again. Equal positions change nothing.
     */
    private fun setScrollListener() {
        firstVisibleInListView = (requireView().findViewById<RecyclerView>(R.id.recyclerview)?.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        var isFirstTime = true
        // Hide the bottom player while scrolling down and show it again while scrolling up
        requireView().findViewById<RecyclerView>(R.id.recyclerview)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!isFirstTime && parentFragment is ContainerFragment) {
                    val currentFirstVisible = (requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    if (currentFirstVisible > firstVisibleInListView) {
                        if (!isViewMadeHide) {
                            (parentFragment as ContainerFragment).hideBottomPlayer()
                            isViewMadeHide = true
                        }

                    } else if (currentFirstVisible < firstVisibleInListView) {
                        if (isViewMadeHide) {
                            (parentFragment as ContainerFragment).showBottomPlayer()
                            isViewMadeHide = false
                        }
                    }
                    firstVisibleInListView = currentFirstVisible
                }
                isFirstTime = false
            }
        })
    }

    private fun showOnlyMessageDialog() {
        viewModel?.showBottomSheetDialog(R.layout.bs_dialog_alert, getString(R.string.coming_soon), "", true, layoutInflater, activity!!, true, false, getString(R.string.ok), "") {
            if (it) viewModel?.dismissBottomSheetDialog()
        }
    }

    /**
     * Confirming removes the playlist through the view model, and the success callback resets the
     * button. Cancelling only closes the dialog and clears the spinner set by the button click.
     */
    private fun showRemoveConfirmationBSD() {
        viewModel?.showBottomSheetDialog(R.layout.bs_dialog_alert, getString(R.string.do_you_want_to_remove_this_playlist), "", true, layoutInflater, activity!!, true, true, getString(R.string.yes), getString(R.string.no)) {
            if (it) {
                playlist?.getEventBundle("playlist_channel_remove_confirm_clicked")?.addProperty("selected_option", "ok")?.send()
                viewModel?.removePlaylist(slug!!)
                viewModel?.dismissBottomSheetDialog()
            } else {
                playlist?.getEventBundle("playlist_channel_remove_confirm_clicked")?.addProperty("selected_option", "cancel")?.send()
                viewModel?.dismissBottomSheetDialog()
                togglePlaylistBtnProgress(false)
            }
        }
    }

    /**
     * Also unsubscribes the seek listener and detaches the download observers, so none of them
     * outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
        appDisposable.dispose()
        clearDatabaseObserver()
    }

    /**
     * If a loaded episode is the one in the player, the continue card is refreshed and the
     * player's episode is stored as the playlist's current one. The channel spinner is shown only
     * while buffering. The adapter is notified on every state change.
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(state)
        if (!isAdded) {
            return
        }
        if (playlist != null) {
            MusicPlayer.getPlayingChannel()
            for (episode in episodes!!) {
                if (MusicPlayer.isSameEpisodeInPlayer(episode)) {
                    updatePlayingButtonAndContinueText(MusicPlayer.getPlayingEpisode()!!)
                    playlist!!.episode = MusicPlayer.getPlayingEpisode()
                    break
                }
            }
        }
        if (state?.state == PlaybackStateCompat.STATE_BUFFERING) {
            requireView().findViewById<ProgressBar>(R.id.channelProgressLoader).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.channelProgressLoader).visibility = View.GONE
        }
        if (episodeAdapter != null) {
            episodeAdapter?.notifyEpisode()
        }
    }

    /**
     * Checks only the first loaded episode whose channel matches the playing channel. If the
     * player holds that same episode, the card is refreshed. Otherwise the card switches to the
     * paused "continue" look. The adapter is notified whenever a playlist is loaded.
     */
    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        super.onMetadataChanged(mediaMetadata)
        if (!isAdded) {
            return
        }
        if (playlist != null) {
            val channel = MusicPlayer.getPlayingChannel()
            for (episode in episodes!!) {
                if (episode.channel?.id == channel?.id) {
                    if (MusicPlayer.isSameEpisodeInPlayer(episode)) {
                        updatePlayingButtonAndContinueText(MusicPlayer.getPlayingEpisode()!!)
                        playlist!!.episode = MusicPlayer.getPlayingEpisode()
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn).setImageResource(R.drawable.ic_play_white)
                        requireView().findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn).setPadding(resources.getDimensionPixelSize(R.dimen.dp_3), 0, 0, 0)
                        requireView().findViewById<AppCompatTextView>(R.id.continueListeningText).text = resources.getString(R.string.continue_listening_to)
                    }
                    break
                }
            }
            if (episodeAdapter != null)
                episodeAdapter?.notifyEpisode()
        }
    }

    /**
     * Shows the toolbar progress before the share starts. The call does nothing until a playlist
     * is loaded.
     */
    private fun onShareClicked(packageType: String) {
        if (playlist != null) {
            requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.toggleToolbarProgressVisible(true)
            share(packageType)
        }
    }

    /**
     * Stores the new share task in shareTask, so the progress dialog can cancel it. Once the task
     * starts, a cancellable dialog is shown. When it completes, the toolbar progress and the
     * dialog are cleared.
     */
    fun share(packageType: String) {
        try {
            shareTask = ShareManager(context, packageType, playlist!!, true, object : ShareManager.ShareListener {
                override fun onUpdateSharePercentage(per: Int) {
                }

                override fun onShareTaskInitiated() {
                    shareTaskProgressDialog()
                }

                override fun onShareTaskCompleted() {
                    requireView().findViewById<UIComponentToolbar>(R.id.toolbar).toggleToolbarProgressVisible(false)
                    viewModel?.dismissBottomSheetDialog()
                }
            })
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    /**
     * Updates this list, then publishes the new like state and count so that other screens can
     * update too.
     */
    override fun onEpisodeLikeUnlikeSuccess(episodeId: Int, isLiked: Boolean, episodeLikeEpisodeResponse: LikeEpisodeResponse) {
        episodeAdapter?.updateLikeUnlike(episodeId, isLiked)
        RxBus.publish(RxEvent.UpdateLikeUnLike(isLiked, 0, episodeId, episodeLikeEpisodeResponse.nLikes))
    }

    override fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String) {
        if (activity != null && isAdded) {
            Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The dialog has only a cancel action, since its positive text is empty. Cancelling aborts the
     * share task and clears the toolbar progress.
     */
    private fun shareTaskProgressDialog() {
        viewModel?.showBottomSheetDialog(R.layout.bs_dialog_alert, getString(R.string.connecting), "", false, layoutInflater, activity!!, false, true, "", getString(R.string.cancel)) {
            if (!it) {
                shareTask?.cancelShareTask()
                requireView().findViewById<UIComponentToolbar>(R.id.toolbar).toggleToolbarProgressVisible(false)
                viewModel?.dismissBottomSheetDialog()
            }
        }
    }

    /**
     * Refreshes each row's active state when returning to the screen, because playback or
     * downloads may have changed in the meantime.
     */
    override fun onResume() {
        super.onResume()
        episodeAdapter?.updateActiveEpisodes()
    }
}
