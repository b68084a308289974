/*
 * Shows a paged list of episodes for one of two library lists, new updates or recently listened,
 * picked by the "type_slug" argument, and turns taps on rows into playback, downloads, sharing or
 * navigation. getData asks the view model for a page, and the view model answers through
 * onNewUpdateAndRecentListenApiSuccess or onNewUpdateAndRecentListenApiFailure; setData builds the
 * adapter and its ManagerForEpisodeAdapter from the first page and appends later pages to it.
 * Tapping an episode resolves its channel, first from channelSlugResponseMap and otherwise through
 * getChannelBySlug and onChannelApiSuccess, and afterGettingResponseForChannel then plays it or
 * toggles it. RxBus events, download LiveData observers and player callbacks all refresh the same
 * adapter field, which stays null until the first non-empty page arrives.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.LibraryListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.ManagerForEpisodeAdapter
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.NewUpdate
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.NewUpdateResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import com.melvelio.aravali.views.adapter.UpdatesAndRecentlyListenedAdapter
import com.melvelio.aravali.views.module.UpdatesAndRecentlyListenedModule
import com.melvelio.aravali.views.viewmodel.UpdatesAndRecentlyListenedViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentNewErrorStates
import com.melvelio.aravali.views.widgets.UIComponentToolbar

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_new_update.*

import java.net.MalformedURLException

/**
 * Acts as the module's listener, so the page and channel API results come back through the
 * overrides below.
 */
class UpdatesAndRecentlyListenedFragment : BaseFragment(),
    UpdatesAndRecentlyListenedModule.IModuleListener {
    /**
     * Slug read from the arguments in onViewCreated; getData, the toolbar title, analytics and the
     * empty-state text branch on it, and a value matching neither list type loads nothing.
     */
    internal var type: String? = null

    internal var viewModel: UpdatesAndRecentlyListenedViewModel? = null

    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    private var adapter: UpdatesAndRecentlyListenedAdapter? = null
    /**
     * Both observers are kept in fields so clearDatabaseObserver can remove the exact instances it
     * registered.
     */
    private var progressiveObserver: Observer<List<EpisodeDownloadEntity>?>? = null
    private var nonProgressiveObserver: Observer<List<EpisodeDownloadEntity>?>? = null

    /**
     * Created in setData together with the adapter, so every download action routed through it is
     * a no-op until the first non-empty page.
     */
    internal var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null
    /**
     * Episode last tapped for playback; afterGettingResponseForChannel finds its index by id in
     * the channel's episode list.
     */
    internal var episode: Episode? = null

    /**
     * Position of the first visible row at the previous scroll callback; compared against the new
     * one to tell scroll direction.
     */
    private var firstVisibleInListview: Int = 0
    /**
     * True while the bottom player is hidden, so hide and show are each called once per direction
     * change rather than on every scroll event.
     */
    private var isViewMadeHide: Boolean = false

    companion object {
        val TAG: String = UpdatesAndRecentlyListenedFragment::class.java.simpleName
        /**
         * The "type_slug" and "new_update_count" keys written here are the ones onViewCreated and
         * the toolbar title code read back.
         */
        fun newInstance(type: String, updateCount: Int): UpdatesAndRecentlyListenedFragment {
            val args = Bundle()
            args.putString("type_slug", type)
            args.putInt("new_update_count", updateCount)
            val upRecentFrag = UpdatesAndRecentlyListenedFragment()
            upRecentFrag.arguments = args
            return upRecentFrag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPlayerCallBack()
        // Runs once per fragment creation rather than per view creation, so seek updates keep
        // running across view recreation while the fragment exists.
        MusicPlayer.startUpdatingSeekPerSecond()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_new_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(
            this,
            FragmentViewModelFactory(this)
        )
            .get(UpdatesAndRecentlyListenedViewModel::class.java)
        // The type must be read before getData(1), because getData branches on it and requests
        // nothing while it is null.
        arguments?.let {
            if (it.containsKey("type_slug")) {
                type = it.getString("type_slug")
            }
        }
        getData(1)
        // The button jumps to the top and hides itself; the adapter shows it again through
        // onShowScrollBack.
        scrollBack.setOnClickListener {
            commonRcv.scrollToPosition(0)
            scrollBack.visibility = View.GONE
        }

        toolbar.setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                fragmentManager?.popBackStack()
            }

            override fun onMenuOptionClicked(resId: Int?) {
                resId?.let {
                    if (it == R.id.whatsapp_share) {
                    }
                }
            }
        })

        // For new updates the title is a plural string filled with the formatted count; a count of
        // zero or less is forced to quantity 1, so 0 gives the singular form with "0", while 5
        // picks the form for 5.
        if (type == LibraryListType.NEW_UPDATES.type) {
            //set new updates title
            val newUpdateCount = arguments!!.getInt("new_update_count", 0)
            if (newUpdateCount <= 0) {
                toolbar?.let {
                    val s: String =
                        context?.resources?.getQuantityText(R.plurals.library_new_updates, 1)
                            .toString()  // when countNew is 1
                    var str = String.format(
                        s,
                        CommonUtil.coolFormat(newUpdateCount, 0)
                    )
                    it.setTitle(str)
                }
            } else {
                toolbar?.let {
                    val s: String =
                        context?.resources?.getQuantityText(
                            R.plurals.library_new_updates,
                            newUpdateCount
                        )
                            .toString()
                    var str = String.format(
                        s,
                        CommonUtil.coolFormat(newUpdateCount, 0)
                    )
                    it.setTitle(str)
                }
            }
        } else if (type == LibraryListType.RECENTLY_LISTENED.type) {
            toolbar?.let {
                val str = getString(R.string.recently_listened)
                it.setTitle(str)
            }
        }

        // Clearing and detaching the adapter makes setData treat the next response as a first page
        // and build a fresh adapter; with no adapter yet, as in the empty state, the spinner just
        // stops and nothing is refetched.
        pullToRefresh.setOnRefreshListener {
            if (commonRcv.adapter != null) {
                (commonRcv.adapter as UpdatesAndRecentlyListenedAdapter).clearData()
                commonRcv.adapter = null
                getData(1)
            } else
                pullToRefresh.isRefreshing = false
        }

        setDataBaseViewModel()
        setNestedScrollListener()

        //add logic to updateEpisodes whenever an episode seek position update if this episode is present in the list
        viewModel?.appDisposable?.add(RxBus.listen(RxEvent.UpdateSeekPosition::class.java)
            .subscribe(object : Consumer<RxEvent.UpdateSeekPosition> {
                // Ignored while detached, while no adapter is attached, and for a position of
                // zero; otherwise the adapter updates the matching episode's progress.
                override fun accept(it: RxEvent.UpdateSeekPosition) {
                    if (isAdded) {
                        if (commonRcv.adapter != null && it.seekPosition > 0) {
                            adapter?.notifySeekPosition(it.episodeId, it.seekPosition)
                        }
                    }
                }

            }))

        viewModel?.appDisposable?.add(RxBus.listen(RxEvent.Action::class.java)
            .subscribe(object : Consumer<RxEvent.Action> {
                override fun accept(it: RxEvent.Action) {
                    when (it.eventType) {
                        // Retries a pending download whose episode and position were stashed in
                        // the manager's tempEpisode and tempPos; a position of -1 means nothing is
                        // pending, and the stashed episode must carry a channel.
                        RxEventType.EPISODE_DOWNLOAD -> {
                            if (managerForEpisodeAdapter?.tempEpisode != null) {
                                if (managerForEpisodeAdapter?.tempPos!! > -1) {
                                    managerForEpisodeAdapter?.let {
                                        it.onDownload(
                                            managerForEpisodeAdapter?.tempPos!!,
                                            managerForEpisodeAdapter?.tempEpisode!!,
                                            managerForEpisodeAdapter?.tempEpisode?.channel!!
                                        )
                                    }
                                }
                            }
                        }
                        RxEventType.CLAP -> {
                            // Expects the event's first item to be an Episode; an empty item list
                            // or another type would throw here.
                            adapter?.updateClap(it.items[0] as Episode)
                        }
                        else -> {
                        }
                    }

                }
            }))

        // The empty-state button only has an effect when the host is MainActivity, where it opens
        // Explore.
        states?.setListener(object : UIComponentNewErrorStates.Listener {
            override fun onButtonClicked() {
                //take user to Explore
                if (activity is MainActivity) {
                    (activity as MainActivity).openExplore()
                }
            }
        })
    }

    /**
     * Page 1 is asked for on view creation and after pull-to-refresh; higher pages come from the
     * adapter through onLoadMoreData.
     */
    fun getData(pageNo: Int) {
        if (type == LibraryListType.NEW_UPDATES.type)
            viewModel?.getNewUpdateData(pageNo)
        else if (type == LibraryListType.RECENTLY_LISTENED.type)
            viewModel?.getRecentListensData(pageNo)
    }


    override fun onNewUpdateAndRecentListenApiSuccess(response: NewUpdateResponse) {
        if (activity != null && isAdded) {
            // The response list must be non-null; a result that arrives after the fragment is
            // detached is dropped.
            setData(response.list!!, response.hasMore)
        }
    }

    override fun onNewUpdateAndRecentListenApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            pullToRefresh.isRefreshing = false
            preLoader.visibility = View.GONE
            // The empty state appears only when no list is shown yet, so a failed later page keeps
            // the rows already loaded.
            if (commonRcv.adapter == null) {
                zeroCase(message)
            }
        }
    }

    /**
     * Covers three cases: a non-empty page with no adapter builds one, a non-empty page with an
     * adapter is appended through addMoreData, and an empty page shows the empty state only when
     * no list exists yet; hasMore must be non-null whenever items arrive.
     */
    fun setData(items: ArrayList<NewUpdate>, hasMore: Boolean?) {
        if (!isAdded)
            return

        pullToRefresh.isRefreshing = false
        if (items.size > 0) {
            states?.visibility = View.GONE

            // A null adapter marks the first page, either on initial load or after pull-to-refresh
            // detached the previous one.
            if (commonRcv.adapter == null) {
                preLoader.visibility = View.GONE
                // The download repository comes from the activity-scoped database view model set
                // up in setDataBaseViewModel.
                adapter = UpdatesAndRecentlyListenedAdapter(context!!,
                    items,
                    LibraryListType.getByType(type!!),
                    databaseEntityViewModel?.episodeDownloadRepo, hasMore!!, object :
                        BaseEpisodeAdapter.BaseEpisodeAdapterListener {
                        // Sends an analytics event named after the list type with the tapped
                        // index, then either toggles the current track or starts resolving the
                        // tapped episode's channel.
                        override fun onPlay(pos: Int, item: Episode) {
                            if (type == LibraryListType.NEW_UPDATES.type) {
                                item.getEventBundle("new_updates_episode_clicked")
                                    .addProperty("episode_index", pos)
                                    .send()
                            } else if (type == LibraryListType.RECENTLY_LISTENED.type) {
                                item.getEventBundle("history_episode_clicked")
                                    .addProperty("episode_index", pos)
                                    .send()
                            }
                            // Tapping the already selected episode toggles play/pause instead of
                            // fetching its channel again. If it is not the player's current
                            // episode, its channel is looked up again.
                            if (episode?.id == item.id && MusicPlayer.getPlayingEpisode()?.id == item.id) {
                                if (MusicPlayer.getPlayingEpisode()?.id == item.id) {
                                    val playbackState = MusicPlayer.getPlayBackState()
                                    if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
                                        return  //  don't toggle playback while the track is buffering
                                    }
                                    MusicPlayer.resumeOrPause("")
                                }
                                return
                            }
                            // Stored before the channel lookup, because
                            // afterGettingResponseForChannel locates the start index by this
                            // episode's id.
                            episode = item

                            // A cached channel response skips the network call; on a miss,
                            // onChannelApiSuccess fills the cache and then continues the same
                            // path.
                            if (channelSlugResponseMap.containsKey(item.channel?.slug!!)) {
                                afterGettingResponseForChannel(channelSlugResponseMap[item.channel?.slug!!])
                            } else {
                                viewModel?.getChannelBySlug(item.channel?.slug!!)
                            }
                        }

                        override fun onContinueListening(resumeEpisode: Episode) {}
                        override fun onLikeUnlike(pos: Int, item: Episode) {}
                        override fun onComment(pos: Int, item: Episode) {
                            // Opens episode info only inside a ContainerFragment and only for
                            // episodes with a channel; unlike onEpisodeInfo it passes two extra
                            // flags, false and true.
                            if (item.channel != null && parentFragment != null && parentFragment is ContainerFragment) {
                                (parentFragment as ContainerFragment).addFragment(
                                    EpisodeInfoFragment.newInstance(
                                        item.channel?.slug!!,
                                        item.slug!!,
                                        false,
                                        true
                                    ), "channel_to_episode_info"
                                )
                            }
                        }

                        override fun onDownload(pos: Int, item: Episode) {
                            managerForEpisodeAdapter?.onDownload(
                                pos,
                                item,
                                item.channel!!
                            )
                        }

                        override fun onDownloadCancel(pos: Int, item: Episode) {
                            managerForEpisodeAdapter?.cancelDownload(item)
                        }

                        override fun onDownloadedClick(pos: Int, item: Episode) {
                            // When the dialog reports true, a SearchActivity host is closed first,
                            // then an event asks for the downloads screen to open.
                            managerForEpisodeAdapter?.onDownloadedClickDialog(
                                pos,
                                item,
                                false,
                                null
                            ) { res ->
                                if (res) {
                                    if (activity is SearchActivity) {
                                        (activity as SearchActivity).finish()
                                    }
                                    RxBus.publish(
                                        RxEvent.Action(RxEventType.OPEN_DOWNLOADS_FRAGMENT)
                                    )
                                }
                            }
                        }

                        override fun onDelete(pos: Int, item: Episode) {
                            managerForEpisodeAdapter?.deleteDownload(pos, item)
                        }

                        override fun onInfo(pos: Int, item: Episode) {
                            managerForEpisodeAdapter?.showFailedDownloadDialog(pos, item)
                        }

                        override fun pleaseLogin(pos: Int, item: Episode, action: String, meta: String) {
                            managerForEpisodeAdapter?.pleaseLogin(pos, item, action)
                        }

                        override fun onShareEpisode(pos: Int, item: Episode) {
                            // Shares with an empty package type; see share for how progress is
                            // shown.
                            share("", item)
                        }

                        override fun onShowScrollBack(show: Boolean) {
                            scrollBack.visibility = if (show) View.VISIBLE else View.GONE
                        }

                        // Adapter-driven paging reuses getData, so later pages go through the same
                        // success callback and setData appends them.
                        override fun onLoadMoreData(pageNo: Int) {
                            getData(pageNo)
                        }

                        override fun onDownloadAll(type: String) {}
                        override fun onEpisodeInfo(pos: Int, item: Episode) {
                            if (item.channel != null && parentFragment != null && parentFragment is ContainerFragment) {
                                (parentFragment as ContainerFragment).addFragment(
                                    EpisodeInfoFragment.newInstance(
                                        item.channel?.slug!!,
                                        item.slug!!
                                    ), "channel_to_episode_info"
                                )
                            }
                        }

                        override fun onHeaderClicked(pos: Int, channel: Channel) {
                            addChannelFragment(channel.slug!!)
                        }

                        override fun onEdit(pos: Int, item: Episode) {
                            val intent = Intent(activity, InitiateNewEpisodeActivity::class.java)
                            intent.putExtra("channel_id", item.channel?.id)
                            intent.putExtra("episode", item as Parcelable)
                            startActivity(intent)
                        }

                        override fun onReverse() {
                        }

                        override fun onRecommendedChannel(
                            innerChannel: Channel,
                            pos: Int
                        ) {
                            // not required
                        }

                    })
                // The layout manager is set again for each new adapter, while the separator
                // decoration is added only when none exists, so refreshes do not stack separators.
                commonRcv.layoutManager = LinearLayoutManager(context!!)
                //set decorator to rc
                if (commonRcv.itemDecorationCount == 0) {
                    commonRcv.addItemDecoration(
                        UpdatesAndRecentlyListenedAdapter.ItemDecoration(
                            ContextCompat.getDrawable(
                                context!!,
                                R.drawable.separator
                            )
                        )
                    )
                }
                commonRcv.adapter = adapter
                // Built after the adapter so it wraps the current instance; each refresh replaces
                // both.
                managerForEpisodeAdapter =
                    ManagerForEpisodeAdapter(this, databaseEntityViewModel, adapter)
            } else {
                (commonRcv.adapter as UpdatesAndRecentlyListenedAdapter).addMoreData(
                    items,
                    hasMore!!
                )
            }
        } else {
            // An empty later page just stops the spinner and keeps the existing rows.
            if (commonRcv.adapter == null) {
                if (type == LibraryListType.NEW_UPDATES.type) {
                    val str = getString(R.string.no_updates_available)
                    zeroCase(str)
                } else if (type == LibraryListType.RECENTLY_LISTENED.type) {
                    val str = getString(R.string.you_havenot_listen)
                    zeroCase(str)

                }
            }
        }
    }

    /**
     * Fills the shared empty-state view with an empty title, the given text and a
     * discover-channels button, whose click is wired in onViewCreated.
     */
    private fun zeroCase(description: String) {
        preLoader.visibility = View.GONE
        states?.visibility = View.VISIBLE
        states?.setData(
            "",
            description,
            getString(R.string.discover_channels)
        )
    }

    fun addChannelFragment(channelSlug: String) {
        if (parentFragment is ContainerFragment)
            (parentFragment as ContainerFragment).addChannelFragment(channelSlug)
    }

    /**
     * The early return makes setup run at most once per fragment; the view model is scoped to the
     * activity, so it is the same instance other users of that activity get.
     */
    private fun setDataBaseViewModel() {
        if (databaseEntityViewModel != null) {
            return
        }
        databaseEntityViewModel = ViewModelProviders.of(activity!!)
            .get(DatabaseEntityViewModel::class.java)

        // Redraws active download rows only when the progressive list is non-empty; observation
        // follows the fragment's lifecycle, not the view's.
        progressiveObserver = Observer { episodes ->
            if (episodes != null && !episodes.isEmpty()) {
                Log.d("Download progress", "------------")
                adapter?.updateActiveEpisodes()
            }
        }

        databaseEntityViewModel?.getProgressiveDownloadEpisodes(null)
            ?.observe(this, progressiveObserver!!)

        // Unlike the progressive observer, this one redraws on every emission, including an empty
        // or null list, and posts the work to the UI thread.
        nonProgressiveObserver = Observer {
            activity?.runOnUiThread {
                adapter?.updateActiveEpisodes()
            }
        }
        databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(null)
            ?.observe(
                this,
                nonProgressiveObserver!!
            )
    }

    /**
     * Called from onDestroy; each removal runs only when that LiveData still reports observers,
     * and uses the observer instances saved at registration.
     */
    private fun clearDatabaseObserver() {
        if (databaseEntityViewModel != null) {
            if (databaseEntityViewModel?.getProgressiveDownloadEpisodes(null)?.hasObservers()!!) {
                databaseEntityViewModel?.getProgressiveDownloadEpisodes(null)
                    ?.removeObserver(progressiveObserver!!)
            }
            if (databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(null)?.hasObservers()!!) {
                databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(null)
                    ?.removeObserver(nonProgressiveObserver!!)
            }
        }
    }

    /**
     * Plays the tapped episode within its channel's episode list, or toggles it if the player
     * already has it; a null response or an empty episode list does nothing.
     */
    fun afterGettingResponseForChannel(resp: ChannelsEpisodeResponse?) {
        if (activity != null && isAdded) {
            if (resp == null) {
                return
            }

            // The JSON round trip gives a separate Channel object, so assigning episodes below
            // does not change the channel held in the cached response.
            val channel: Channel = Gson().fromJson(Gson().toJson(resp.channel), Channel::class.java)
            if (resp.episodes != null) {
                if (resp.episodes.size == 0) {
                    return
                }

                // Index search example: with episode ids [7, 9, 12] and the selected id 9 the loop
                // stops at index 1 with found set; with id 20 it runs to index 2 without a match
                // and falls back to 0.
                var initialIndex: Int = -1
                var found = false
                for (episode in resp.episodes) {
                    initialIndex++
                    if (episode.id == this.episode?.id) {
                        found = true
                        break
                    }
                }
                // fall back to the first episode when the selected one isn't in the list
                if (!found || initialIndex == -1 || initialIndex >= resp.episodes.size) {
                    initialIndex = 0
                }
                // The player receives the whole episode list plus a start index, so playback can
                // go on from the chosen episode within the channel.
                channel.episodes = ArrayList()
                channel.episodes!!.addAll(resp.episodes)
                val playingEpisode: Episode? = MusicPlayer.getPlayingEpisode()
                var playingId: Int? = null
                if (playingEpisode != null) {
                    playingId = playingEpisode.id
                }
                // playingId stays null when nothing is playing, so the comparison fails and a
                // fresh play starts.
                if (playingId == channel.episodes!!.get(initialIndex).id) {
                    if (MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_BUFFERING) {
                        return  //  don't toggle playback while the track is buffering
                    }
                    MusicPlayer.resumeOrPause("")
                    return
                }
                MusicPlayer.play(
                    channel,
                    initialIndex,
                    "profile_feed_fragment_adapter",
                    "profile_feed_episode"
                )

            }
        }
    }

    /**
     * Only responses that carry a channel are cached, keyed by the channel's slug; every response,
     * even null, is still passed on, and a null one returns early there.
     */
    override fun onChannelApiSuccess(response: ChannelsEpisodeResponse?) {
        if (response != null && response.channel != null) {
            val s = response.channel?.slug!!
            channelSlugResponseMap[s] = response
        }
        afterGettingResponseForChannel(response)

    }


    /**
     * A failed channel lookup plays nothing and shows no message.
     */
    override fun onChannelApiFailure(statusCode: Int, message: String) {}

    /**
     * The view model is shut down and the database observers removed together when the fragment
     * itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (viewModel != null)
            viewModel?.onDestroy()
        clearDatabaseObserver()

    }

    /**
     * Any metadata change redraws the adapter's playing-episode state, so the highlighted row
     * follows the player.
     */
    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        super.onMetadataChanged(mediaMetadata)
        if (adapter != null)
            adapter?.notifyEpisode()
    }

    /**
     * Playback state changes, such as play, pause or buffering, refresh the same episode
     * indicators.
     */
    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(playbackState)
        if (adapter != null)
            adapter?.notifyEpisode()
    }

    /**
     * Hides the bottom player while scrolling down and shows it while scrolling up; for example a
     * first visible row moving from 3 to 5 hides it, and moving back to 4 shows it.
     */
    private fun setNestedScrollListener() {
        // the first scroll callback is skipped
        var isFirstTime = true
        // isFirstTime is a local captured by this listener, so only the first callback after
        // attaching is skipped, and that callback also leaves firstVisibleInListview unchanged.
        commonRcv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!isFirstTime) {
                    val lm = commonRcv.layoutManager as LinearLayoutManager
                    val firstVisibleItem: Int = lm.findFirstVisibleItemPosition()
                    if (firstVisibleItem > firstVisibleInListview) {
                        if (!isViewMadeHide) {
                            hideBottomPlayer()
                            isViewMadeHide = true
                        }
                    } else if (firstVisibleItem < firstVisibleInListview) {
                        if (isViewMadeHide) {
                            showBottomPlayer()
                            isViewMadeHide = false
                        }
                    }
                    // Updated on every later callback, so direction is always judged against the
                    // previous event rather than the starting position.
                    firstVisibleInListview = firstVisibleItem

                }
                isFirstTime = false
            }
        })

    }

    /**
     * The episode must be non-null; the listener shows a progress sheet when sharing starts and
     * hides it and the toolbar progress when it ends, and a MalformedURLException from building
     * the task is only printed.
     */
    fun share(packageType: String, episode: Episode?) {
        try {
            shareTask = ShareManager(
                context,
                packageType,
                episode!!,
                false,
                object : ShareManager.ShareListener {
                    override fun onShareTaskInitiated() {
                        if (isAdded) {
                            shareTaskProgressDialog()
                        }
                    }

                    override fun onShareTaskCompleted() {
                        if (isAdded) {
                            toolbar?.toggleToolbarProgressVisible(false)
                            viewModel?.dismissBottomSheetDialog()
                        }
                    }

                    override fun onUpdateSharePercentage(per: Int) {
                    }
                })
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a connecting sheet with a cancel button; a false result cancels the running share
     * task, hides the toolbar progress and dismisses the sheet.
     */
    private fun shareTaskProgressDialog() {
        viewModel?.showBottomSheetDialog(
            R.layout.bs_dialog_alert,
            getString(R.string.connecting),
            "",
            false,
            layoutInflater,
            activity!!,
            false,
            true,
            "",
            getString(R.string.cancel)
        ) {
            if (!it) {
                shareTask?.cancelShareTask()
                toolbar.toggleToolbarProgressVisible(false)
                viewModel?.dismissBottomSheetDialog()
            }
        }
    }

    /**
     * Channel responses cached by slug for the fragment's lifetime; pull-to-refresh does not clear
     * it, so replaying a channel after a refresh uses its earlier episode list.
     */
    val channelSlugResponseMap: HashMap<String, ChannelsEpisodeResponse> = HashMap()
}
