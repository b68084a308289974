/*
 * Shows a paged list of episodes, either one user's published episodes or the results of an
 * episode search, and lets the user play, download, like, share, edit or open each one. The
 * arguments set by one of the three newInstance factories choose the mode in onViewCreated: a
 * "search_episode_response" key selects search mode, otherwise episodes are fetched for mUserId.
 * The view model reports results through the IModuleListener callbacks. These pass each page to
 * setEpisodeAdapter, which builds ProfileEpisodeAdapter and ManagerForEpisodeAdapter on the first
 * page and appends later pages. Playing an episode resolves its channel, cached by slug in
 * channelSlugResponseMap, before MusicPlayer starts or toggles it. RxBus subscriptions and
 * LiveData observers keep rows in step with seek position, likes, claps and downloads, and are
 * released in onDestroy.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.gson.Gson
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.ManagerForEpisodeAdapter
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.SearchEpisodeResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.model.response.UserEpisodeResponse
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import com.melvelio.aravali.views.adapter.ProfileEpisodeAdapter
import com.melvelio.aravali.views.module.ProfileEpisodeFragmentModule
import com.melvelio.aravali.views.viewmodel.ProfileEpisodeFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentToolbar

import kotlinx.android.synthetic.main.profile_common_recyclerview.*

import java.io.Serializable

/**
 * Implements the module's listener so API results come back here. Most callbacks first check that
 * the fragment is still attached (activity non-null and isAdded) before touching views or showing
 * toasts.
 */
class ProfileEpisodeFragment : BaseFragment(), ProfileEpisodeFragmentModule.IModuleListener {

    companion object {
        /**
         * The user's id is also stored as "user_id", which profile mode needs.
         */
        fun newInstance(user: User?): ProfileEpisodeFragment {
            val profileEpisodeFragment = ProfileEpisodeFragment()
            val bundle: Bundle = Bundle()
            bundle.putParcelable("user", user)
            user?.id?.let { bundle.putInt("user_id", it) }
            profileEpisodeFragment.arguments = bundle
            return profileEpisodeFragment
        }

        /**
         * Profile mode by id alone. "is_self" is stored explicitly, so onViewCreated takes it as
         * given instead of reading a User's isSelf flag.
         */
        fun newInstance(userId: Int, isSelf: Boolean): ProfileEpisodeFragment {
            val profileEpisodeFragment = ProfileEpisodeFragment()
            val bundle: Bundle = Bundle()
            bundle.putInt("user_id", userId)
            bundle.putBoolean("is_self", isSelf)
            profileEpisodeFragment.arguments = bundle
            return profileEpisodeFragment
        }

        /**
         * Search mode. The presence of "search_episode_response" is what onViewCreated checks to
         * show the toolbar and query the search API instead of a user's episodes. A channelId of 0
         * or less leaves the search without a channel filter (see getSearchResult).
         */
        fun newInstance(searchEpisodeResponse: SearchEpisodeResponse, title:String, channelId:Int, source:String): ProfileEpisodeFragment {
            val bundle: Bundle = Bundle()
            bundle.putParcelable("search_episode_response", searchEpisodeResponse)
            bundle.putString("title", title)
            bundle.putString("source", source)
            bundle.putInt("channel_id", channelId)
            val profileEpisodeFragment = ProfileEpisodeFragment()
            profileEpisodeFragment.arguments = bundle
            return profileEpisodeFragment
        }

    }

    var viewModel: ProfileEpisodeFragmentViewModel? = null
    private var episodeAdapter: ProfileEpisodeAdapter? = null
    /**
     * Read from "user_id". Apart from driving the profile request, its presence also decides
     * whether onPlay sends profile_episode_clicked and whether sendEvent adds profile_id.
     */
    var mUserId: Int? = null
    private var isSelf = false
    /**
     * Only consulted as the fallback source of isSelf when no "is_self" argument was given.
     */
    private var mUserMeta: User? = null
    val appDisposable: AppDisposable = AppDisposable()
    /**
     * Filled only from user-episode pages; search pages never enter it. The seek-position listener
     * forwards updates only while it is non-empty.
     */
    private val episodes: ArrayList<Episode?> = ArrayList()
    /**
     * Created together with the adapter when the first page arrives. Until then it is null, and
     * every call made through it is skipped.
     */
    var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null
    /**
     * The episode whose play was last requested. onPlay compares repeat taps against it, and
     * afterGettingReponseForChannel looks up its id in the channel's episode list.
     */
    var episode: Episode? = null
    private var tempPos = -1
    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    /**
     * Kept as fields so that clearDatabaseObserver can remove exactly the instances that
     * setDataBaseViewModel attached.
     */
    private var progressiveObserver: Observer<List<EpisodeDownloadEntity>>? = null
    private var nonProgressiveObserver: Observer<List<EpisodeDownloadEntity>>? = null
    /**
     * Non-null marks search mode for addMoreEpisodes, onPlay, sendEvent and the adapter's episode
     * type.
     */
    var searchEpisodeResponse:SearchEpisodeResponse? = null
    private var mTitle = ""
    private var channelId:Int = 0
    /**
     * Compared with "source_channel_screen" and "source_search_screen" in onPlay to pick the
     * analytics event name; any other value sends neither event.
     */
    var source:String? = null

    override fun onSearchResultApiSuccess(response: SearchResponse?) {
        if (activity == null || !isAdded || response == null)
            return

        // Sent once per fragment instance, on the first result page only. The flag is never reset,
        // so loading more pages does not send the event again.
        if(!channelSearchResultEventFired){
            channelSearchResultEventFired = true
            EventsManager.setEventName("channel_search_results_viewed")
                .addProperty("no_of_episodes", response?.episodes?.items?.size)
                    .addProperty("search_keyword", mTitle)
                    .send()
        }

        // Each search page goes through setEpisodeAdapter. The first page builds the adapter and
        // later pages are appended to it.
        setEpisodeAdapter(response!!.episodes!!.items as ArrayList<Episode?>, response!!.episodes!!.hasMore!!)
    }

    override fun onSearchResultApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded)
            return
        showToast(message, Toast.LENGTH_SHORT)
    }


    /**
     * Channel responses cached by channel slug for the life of the fragment, with no eviction.
     * Once a channel has been fetched, onPlay can start any episode of that channel without
     * another request.
     */
    val channelSlugResponseMap = HashMap<String, ChannelsEpisodeResponse>()

    /**
     * The response is cached before the attachment check in afterGettingReponseForChannel. A
     * response that arrives after detachment still fills the cache. A response with no channel is
     * not cached but is still passed on.
     */
    override fun onChannelApiSuccess(response: ChannelsEpisodeResponse?) {
        if (response?.channel != null) {
            channelSlugResponseMap[response.channel!!.slug!!] = response
        }
        afterGettingReponseForChannel(response)
    }

    override fun onChannelApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded)
            return
        showToast(message, Toast.LENGTH_SHORT)
    }

    override fun onGetUserEpisodesApiSuccess(response: UserEpisodeResponse) {
        if (activity == null || !isAdded)
            return
        // A page counts as data only when it has at least one episode and a non-null hasMore.
        // Otherwise the empty-state views are shown and the list is hidden.
        if (response.episodes != null && response.episodes!!.size > 0 && response.hasMore != null) {
            // Added to the field before the adapter is fed, which opens the gate on seek-position
            // updates.
            episodes.addAll(response.episodes as ArrayList<Episode?>)
            setEpisodeAdapter(
                    response.episodes as ArrayList<Episode?>,
                    response.hasMore!!
            )
            rcv.visibility = View.VISIBLE
        } else {
            noDataTv.visibility = View.VISIBLE
            noDataNSV.visibility = View.VISIBLE
            noDataTv.text = getString(R.string.no_episode_published_yet)
            rcv.visibility = View.GONE
        }
    }

    override fun onGetUserEpisodesApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded)
            return
        showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * The adapter is not updated directly. The published event reaches the UpdateLikeUnLike
     * subscription in onViewCreated, which calls updateLikeUnlike, and any other listener on the
     * bus receives the new like count too.
     */
    override fun onEpisodeLikeUnlikeSuccess(episodeId: Int, isLiked: Boolean, episodeLikeEpisodeResponse: LikeEpisodeResponse) {
        RxBus.publish(RxEvent.UpdateLikeUnLike(isLiked, 0, episodeId, episodeLikeEpisodeResponse.nLikes))
    }

    override fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String) {
        if (activity == null || !isAdded)
            return
        Toast.makeText(activity!!, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Starts playback for the episode stored in `episode`, using the full episode list of its
     * channel.
     */
    fun afterGettingReponseForChannel(response: ChannelsEpisodeResponse?) {
        if (activity == null || !isAdded)
            return
        if (response == null) return
        // The Gson round trip builds a separate Channel object. Setting its episodes list
        // therefore leaves response.channel, which is also held in the cache, unchanged.
        val channel: Channel = Gson().fromJson(Gson().toJson(response.channel), Channel::class.java)
        val responseEpisodes = response!!.episodes ?: return
        if (responseEpisodes == null || responseEpisodes!!.size == 0) return
        var pos = -1;
        // Linear search by id. For example, if the selected episode is the third item, pos becomes
        // 2.
        for ((i, item) in responseEpisodes.withIndex()) {
            if (item.id == episode?.id) {
                pos = i
                break
            }
        }
        // Fall back to the first episode when the selected one is not in the list
        if (pos == -1 || pos >= responseEpisodes.size) {
            pos = 0
        }
        channel.episodes = ArrayList()
        channel.episodes!!.addAll(responseEpisodes!!)
        // If the player already holds the target episode, it is toggled. A playback state equal to
        // 6 makes this a no-op. Otherwise the whole channel list and the start index are handed to
        // MusicPlayer.play.
        if (MusicPlayer.getPlayingEpisode()?.id == channel.episodes!![pos].id) {
            if (MusicPlayer.getPlayBackState() == 6) {
                return
            }
            MusicPlayer.resumeOrPause("")
        } else {
            MusicPlayer.play(channel, pos, "profile_feed_fragment_adapter", "profile_feed_episode")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up before any view exists. The player callbacks at the end of the class can
        // therefore arrive before the adapter does; they guard with isAdded and a null-safe
        // adapter call.
        initPlayerCallBack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The factory is given this fragment, and the view model comes back scoped to it.
        viewModel = ViewModelProviders.of(this,
                FragmentViewModelFactory(this))
                .get(ProfileEpisodeFragmentViewModel::class.java)

        // Stored in the fragment's own appDisposable, which onDestroy disposes. Only positive seek
        // positions reach the adapter.
        appDisposable.add(RxBus.listen(RxEvent.UpdateSeekPosition::class.java)
                .subscribe {
                    if (isAdded && episodeAdapter != null && episodes.isNotEmpty() && it.seekPosition > 0) {
                        episodeAdapter?.notifySeekPosition(it.episodeId, it.seekPosition)
                    }
                })
        if (arguments != null && arguments!!.containsKey("user")) {
            mUserMeta = arguments?.getParcelable("user")
        }

        if (arguments != null && arguments!!.containsKey("user_id")) {
            mUserId = arguments?.getInt("user_id")
        }
        // An explicit "is_self" argument wins. Without one, isSelf becomes true only when the
        // passed User reports isSelf.
        if (arguments != null && arguments!!.containsKey("is_self")) {
            isSelf = arguments?.getBoolean("is_self")!!
        } else {
            if (mUserMeta != null && mUserMeta!!.isSelf!!) {
                isSelf = true
            }
        }
        // The preloader stays visible until setEpisodeAdapter builds the adapter from the first
        // page.
        if (arguments != null && arguments!!.containsKey("search_episode_response")) {
            mTitle = arguments?.getString("title")!!
            source = arguments?.getString("source")!!
            searchEpisodeResponse = arguments!!.getParcelable("search_episode_response")
            channelId = arguments!!.getInt("channel_id")
            preLoader.visibility = View.VISIBLE
        }

        // Chooses the mode. Search mode gets a toolbar whose back action is handled only when
        // hosted by SearchActivity, and requests search page 1. Profile mode hides the app bar and
        // requests the user's page 1.
        if (arguments != null && arguments!!.containsKey("search_episode_response")) {
            appBar.visibility = View.VISIBLE
            toolbar.setTitle(getString(R.string.search_episode_header, mTitle))
            toolbar.setClickListener(object : UIComponentToolbar.ClickListener {
                override fun onBackClicked() {
                    if (activity is SearchActivity) {
                        (activity as SearchActivity).onBackPressed()
                    }
                }

                override fun onMenuOptionClicked(resId: Int?) { }
            })
            // Page numbers start at 1. Later numbers come from the adapter through onLoadMoreData.
            getSearchResult(1)
        } else {
            viewModel?.getEpisodes(mUserId!!, 1)
            appBar.visibility = View.GONE
        }
        // Unlike the seek listener, these subscriptions go into the view model's appDisposable
        // rather than the fragment's.
        viewModel?.let {
            it.appDisposable?.let {
                it.add(RxBus.listen(RxEvent.Action::class.java)
                        .subscribe {
                            when (it.eventType) {
                                RxEventType.EPISODE_DOWNLOAD -> {
                                    // Download and like events repeat the action for the episode
                                    // and position that the manager remembered. Nothing happens
                                    // when no episode is remembered.
                                    if (managerForEpisodeAdapter?.tempEpisode != null && managerForEpisodeAdapter?.tempPos!! > -1)
                                        managerForEpisodeAdapter?.onDownload(managerForEpisodeAdapter?.tempPos!!, managerForEpisodeAdapter?.tempEpisode!!, managerForEpisodeAdapter?.tempEpisode?.channel!!)
                                }
                                RxEventType.EPISODE_LIKE_UNLIKE -> {
                                    if (managerForEpisodeAdapter?.tempEpisode != null && managerForEpisodeAdapter?.tempPos!! > -1)
                                        viewModel?.likeUnlike(managerForEpisodeAdapter?.tempEpisode!!)
                                }
                                RxEventType.DOWNLOADED_EPISODE_DELETED -> {
                                    // The first item of the event is taken to be an Episode, for
                                    // both deletion and clap updates.
                                    episodeAdapter?.updateDeletedItem(it.items[0] as Episode)
                                }
                                RxEventType.CLAP -> {
                                    episodeAdapter?.updateClap(it.items[0] as Episode)
                                }
                                else -> {
                                }
                            }
                        })
            }
        }

        viewModel?.let {
            it.appDisposable?.let {
                it.add(RxBus.listen(RxEvent.UpdateLikeUnLike::class.java)
                        .subscribe {
                            // Events that arrive while the fragment is not added are dropped.
                            if (!isAdded)
                                return@subscribe
                            episodeAdapter?.updateLikeUnlike(it.episodeId, it.isLiked)
                        })
            }
        }

        setDataBaseViewModel()
    }

    /**
     * Runs once per fragment; the null check makes repeated calls no-ops. The
     * DatabaseEntityViewModel is activity-scoped, so it is shared with other fragments of the same
     * activity. It is observed with this fragment as the LifecycleOwner.
     */
    private fun setDataBaseViewModel() {
        if (databaseEntityViewModel != null)
            return
        if (databaseEntityViewModel == null) {
            databaseEntityViewModel = ViewModelProviders.of(activity!!).get(DatabaseEntityViewModel::class.java)
        }
        progressiveObserver = object : Observer<List<EpisodeDownloadEntity>> {
            override fun onChanged(t: List<EpisodeDownloadEntity>?) {
                // Both observers react the same way: any non-empty download list refreshes the
                // adapter's active episodes, and empty emissions are ignored.
                if (t != null && t.isNotEmpty()) {
                    episodeAdapter?.updateActiveEpisodes()
                }
            }
        }
        databaseEntityViewModel?.getProgressiveDownloadEpisodes(null)?.observe(this as LifecycleOwner, progressiveObserver!!)
        nonProgressiveObserver = object : Observer<List<EpisodeDownloadEntity>> {
            override fun onChanged(t: List<EpisodeDownloadEntity>?) {
                if (t != null && t.isNotEmpty()) {
                    episodeAdapter?.updateActiveEpisodes()
                }
            }
        }
        databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(null)?.observe(this as LifecycleOwner, nonProgressiveObserver!!)
    }

    /**
     * Removes the observer instances stored by setDataBaseViewModel. The hasObservers checks skip
     * removal when nothing is attached.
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


    private var channelSearchResultEventFired = false
    /**
     * The parameter `episodes` is the current page and shadows the accumulated field of the same
     * name. The first call happens when the RecyclerView has no adapter yet; it builds everything.
     * Every later call appends the page.
     */
    private fun setEpisodeAdapter(episodes: ArrayList<Episode?>, hasMore: Boolean) {
        val rcv = rcv
        if (rcv?.adapter == null) {
            preLoader?.visibility = View.GONE
            val layoutManager = LinearLayoutManager(activity)
            rcv?.layoutManager = layoutManager
            (rcv?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // The adapter receives isSelf, the shared database view model, this fragment as
            // lifecycle owner, and the first page's hasMore, which tells it whether to request
            // more pages.
            episodeAdapter = ProfileEpisodeAdapter(
                    activity!!,
                    episodes as ArrayList<Episode>,
                    isSelf, databaseEntityViewModel,
                    this as LifecycleOwner,
                    hasMore,
                    object : BaseEpisodeAdapter.BaseEpisodeAdapterListener {

                        override fun onContinueListening(resumeEpisode: Episode) { }

                        override fun onLoadMoreData(pageNo: Int) {
                            addMoreEpisodes(pageNo)
                        }

                        // The analytics event is sent only when hosted by SearchActivity. The
                        // actual download is left to the manager.
                        override fun onDownload(pos: Int, item: Episode) {
                            if(activity is SearchActivity){
                                item.getEventBundle("search_results_episode_download_clicked").send()
                            }
                            managerForEpisodeAdapter?.onDownload(pos, item, item.channel!!)
                        }

                        override fun onDelete(pos: Int, item: Episode) {
                            managerForEpisodeAdapter?.deleteDownload(pos, item)
                        }

                        override fun onDownloadedClick(pos: Int, item: Episode) {
                            // The callback receives true when the user chooses to go to downloads.
                            // The search activity is then closed, if that is the host, and
                            // OPEN_DOWNLOADS_FRAGMENT is published on the bus.
                            managerForEpisodeAdapter?.onDownloadedClickDialog(pos, item, false, null) {
                                if (it) {
                                    if (activity is SearchActivity) (activity as SearchActivity).finish()
                                    RxBus.publish(RxEvent.Action(RxEventType.OPEN_DOWNLOADS_FRAGMENT))
                                }
                            }
                        }


                        override fun onPlay(pos: Int, item: Episode) {

                            // This one-episode channel copy serves only as event properties.
                            // Playback itself uses the full channel list in
                            // afterGettingReponseForChannel.
                            val channel: Channel = Gson().fromJson(Gson().toJson(item.channel), Channel::class.java)
                            channel.episodes = ArrayList()
                            channel.episodes!!.add(item)

                            mUserId?.let {
                                sendEvent("profile_episode_clicked", channel, item)
                            }

                            searchEpisodeResponse?.let {
                                if (source.equals("source_channel_screen"))
                                sendEvent("channel_search_results_episode_clicked", channel, item)
                                else if (source.equals("source_search_screen"))
                                    sendEvent("search_results_episodes_episode_clicked", channel, item)
                            }

                            // A repeat tap on the last selected episode only toggles when the
                            // player holds that episode. If the player holds anything else, the
                            // tap goes on to the channel lookup below.
                            if (episode?.id == item.id) {
                                if (MusicPlayer.getPlayingEpisode()?.id == item.id) {
                                    if (MusicPlayer.getPlayBackState() == 6) {
                                        return
                                    }
                                    MusicPlayer.resumeOrPause("")
                                    return
                                }
                            }
                            // Stored before the lookup so that afterGettingReponseForChannel finds
                            // this episode in the channel list. For example, tapping episode B
                            // after A sets episode to B. If B's channel slug is already cached,
                            // playback starts at once. Otherwise getChannelBySlug is called, and
                            // onChannelApiSuccess continues the flow.
                            episode = item
                                if (channelSlugResponseMap.containsKey(item.channel?.slug!!)) {
                                    afterGettingReponseForChannel(channelSlugResponseMap[item.channel?.slug!!])
                                } else {
                                    viewModel?.getChannelBySlug(item.channel?.slug!!)
                                }
                        }

                        // Where episode info opens depends on the host. A ProfileFragment or
                        // ContainerFragment parent adds it through its own addFragment, and a
                        // SearchActivity host adds it to R.id.container. Unlike onEpisodeInfo,
                        // this passes the two extra arguments false and true.
                        override fun onComment(pos: Int, item: Episode) {
                            if (parentFragment is ProfileFragment) {
                                (parentFragment as ProfileFragment).addFragment(EpisodeInfoFragment.newInstance(item.channel?.slug!!, item.slug!!, false, true), "channel_to_episode_info")
                            }
                            if (parentFragment is ContainerFragment && item.channel != null) {
                                (parentFragment as ContainerFragment).addFragment(EpisodeInfoFragment.newInstance(item.channel!!.slug!!, item.slug!!, false, true), "channel_to_episode_info")
                            }
                            if (activity is SearchActivity && item.channel != null) {
                                FragmentHelper.add(R.id.container, fragmentManager!!, EpisodeInfoFragment.newInstance(item.channel!!.slug!!, item.slug!!, false, true), "search_to_episode_info")
                            }
                        }

                        // The view model's result comes back through onEpisodeLikeUnlikeSuccess,
                        // which publishes it on RxBus.
                        override fun onLikeUnlike(pos: Int, item: Episode) {
                            if(activity is SearchActivity){
                                item.getEventBundle("search_results_episode_like_clicked").send()
                            }
                            viewModel?.likeUnlike(item)
                        }


                        // The edit screen receives the episode's channel id and the episode itself
                        // as extras.
                        override fun onEdit(pos: Int, item: Episode) {
                            val intent: Intent = Intent(activity, InitiateNewEpisodeActivity::class.java)
                            intent.putExtra("channel_id", item.channel?.id as Serializable?)
                            intent.putExtra("episode", item as Parcelable)
                            startActivity(intent)
                        }

                        override fun onInfo(pos: Int, item: Episode) {
                            // Delegated to the manager, which shows the failed-download dialog for
                            // this row.
                            managerForEpisodeAdapter?.showFailedDownloadDialog(pos, item)
                        }

                        override fun onDownloadAll(type: String) {
                        }

                        override fun onDownloadCancel(pos: Int, item: Episode) {
                            managerForEpisodeAdapter?.cancelDownload(item)
                        }

                        // Opens the same info screen as onComment but with the two-argument
                        // newInstance. A search event is sent only when hosted by SearchActivity.
                        override fun onEpisodeInfo(pos: Int, item: Episode) {
                            if (parentFragment is ProfileFragment && item.channel != null) {
                                (parentFragment as ProfileFragment).addFragment(EpisodeInfoFragment.newInstance(item.channel!!.slug!!, item.slug!!), "channel_to_episode_info")
                            }
                            if (parentFragment is ContainerFragment && item.channel != null) {
                                (parentFragment as ContainerFragment).addFragment(EpisodeInfoFragment.newInstance(item.channel!!.slug!!, item.slug!!), "channel_to_episode_info")
                            }
                            if (activity is SearchActivity && item.channel != null) {
                                item.getEventBundle("search_results_episode_info_clicked").send()
                                FragmentHelper.add(R.id.container, fragmentManager!!, EpisodeInfoFragment.newInstance(item.channel!!.slug!!, item.slug!!), "search_to_episode_info")
                            }
                        }

                        override fun onHeaderClicked(pos: Int, channel: Channel) {
                        }

                        override fun onShowScrollBack(show: Boolean) {}
                        override fun onReverse() {}

                        override fun onRecommendedChannel(channel: Channel, pos: Int) {}

                        // The share analytics event is sent only in SearchActivity. Sharing
                        // happens only when the episode has a channel.
                        override fun onShareEpisode(pos: Int, item: Episode) {
                            if(activity is SearchActivity){
                                EventsManager.setEventName("search_results_episode_share_clicked")
                                        .addProperty("channel_slug", item.channel?.slug)
                                        .addProperty("channel_id", item.channel?.id)
                                        .addProperty("channel_title", item.channel?.title)
                                        .addProperty("episode_slug", item.slug)
                                        .addProperty("episode_id", item.id)
                                        .addProperty("episode_title", item.title)
                                        .addProperty("video_url", item.shareMediaUrl)
                                        .send()
                            }

                            item.channel?.let { shareEpisode(it, item) }
                        }

                        // The meta argument is not passed on; the manager receives position,
                        // episode and action.
                        override fun pleaseLogin(pos: Int, item: Episode, action: String, meta: String) {
                            managerForEpisodeAdapter?.pleaseLogin(pos, item, action)
                        }
                    }
            )
            rcv?.adapter = episodeAdapter
            // Created right after the adapter and bound to it, the database view model and this
            // fragment, so it exists only once the first page has been shown.
            managerForEpisodeAdapter = ManagerForEpisodeAdapter(this, databaseEntityViewModel, episodeAdapter)
            // Search mode switches the adapter to the SEARCH_RESULT list type once, at creation.
            searchEpisodeResponse?.let {
                episodeAdapter?.setEpisodeType(EpisodeListType.SEARCH_RESULT)
            }
        } else {
            episodeAdapter?.addMoreEpisodes(episodes as ArrayList<Episode>, hasMore)
        }
    }

    /**
     * Search mode re-queries with the same parameters for the next page. Profile mode asks for the
     * next page of mUserId's episodes.
     */
    fun addMoreEpisodes(pageNo: Int) {
        searchEpisodeResponse?.let {
            getSearchResult(pageNo)
        } ?: kotlin.run {
            viewModel?.getEpisodes(mUserId!!, pageNo)
        }
    }

    /**
     * For example, channelId 12, mTitle "rain" and page 2 give {channel_id=12, q=rain,
     * type=episode, page=2}. With channelId 0, channel_id is left out.
     */
    private fun getSearchResult(pageNo:Int){
        var searchMap = HashMap<String, String>().apply {
            if(channelId > 0)
                put("channel_id", channelId.toString())
            put("q", mTitle)
            put("type", "episode")
            put("page", pageNo.toString())
        }

        viewModel?.getSearchResult(searchMap)
    }

    /**
     * Disposes the fragment's own subscriptions, hands cleanup to the view model, and then
     * detaches the database observers.
     */
    override fun onDestroy() {
        super.onDestroy()
        appDisposable.dispose()
        viewModel?.onDestroy()
        clearDatabaseObserver()
    }

    /**
     * Expects non-null channel and episode ids and slugs. profile_id is added whenever mUserId is
     * set, and the two titles only in search mode.
     */
    fun sendEvent(eventName: String, channel: Channel?, episode: Episode?) {
        EventsManager.setEventName(eventName)
                .apply {
                    addProperty("channel_id", channel?.id!!)
                    addProperty("channel_slug", channel.slug!!)
                    addProperty("episode_id", episode?.id!!)
                    addProperty("episode_slug", episode.slug!!)
                    mUserId?.let {
                        addProperty("profile_id", mUserId!!)
                    }
                    searchEpisodeResponse?.let {
                        addProperty("channel_title", channel.title!!)
                        addProperty("episode_title", episode.title!!)
                    }
                }
                .send()
    }

    override fun onResume() {
        super.onResume()
        // Re-syncs the adapter's active episodes on every resume, in addition to the updates
        // pushed by the database observers.
        episodeAdapter?.updateActiveEpisodes()
    }

    /**
     * Both player callbacks redraw through notifyEpisode. The isAdded guard drops callbacks that
     * arrive while detached, since they are set up in onCreate and not tied to the view.
     */
    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(playbackState)
        if (!isAdded)
            return
        episodeAdapter?.notifyEpisode()
    }

    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        super.onMetadataChanged(mediaMetadata)
        if (!isAdded)
            return
        episodeAdapter?.notifyEpisode()
    }
}
