/*
 * Shows a single channel screen. When the device is online, onViewCreated asks the view model for
 * page 1 of the channel's episodes. When it is offline, it rebuilds the channel from locally
 * stored downloads instead. Either way, the header and a three-tab pager (episodes, details,
 * comments) are filled from the same channel object. The view model answers through the
 * IModuleListener callbacks, and whether channelEpisodesFragment is null decides if a response
 * builds the whole screen or only appends to or replaces the episode list in the existing tab.
 * Channels the viewer may see stats for also get a stats card, loaded by a separate request.
 * Channels owned by the viewer get an upload list observed from the database. RxBus subscriptions
 * are kept in the view model's appDisposable, and a reconnect while offline triggers a fresh
 * page-1 load.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.constants.Constants
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.entities.EpisodeUploadEntity
import com.melvelio.aravali.enums.DatabaseTaskType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.ShareManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.managers.worker.ScheduleWorkManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.ChannelStats
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.WebViewData
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.RecommendedChannelsResponse
import com.melvelio.aravali.notifications.WorkerNotification
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.AWSUtil
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.FileUtils
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.activities.ChannelReorderEpisodeActivity
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.activities.WebViewActivity
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import com.melvelio.aravali.views.adapter.RecommendedChannelsAdapter
import com.melvelio.aravali.views.adapter.UploadEpisodeAdapter
import com.melvelio.aravali.views.module.ChannelFragmentModule
import com.melvelio.aravali.views.viewmodel.ChannelFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentFans
import com.melvelio.aravali.views.widgets.UIComponentSubscribe
import com.melvelio.aravali.views.widgets.UIComponentToolbar
import com.melvelio.aravali.views.widgets.xcardview.CardView

import java.net.MalformedURLException
import java.util.Date

import kotlin.math.abs

class ChannelRedesignedFragment : BaseFragment(), ChannelFragmentModule.IModuleListener {

    private val TAG = ChannelRedesignedFragment::class.java.simpleName
    /**
     * Read from the "channel_slug" argument in onViewCreated and sent with every episode-page
     * request and the channel_viewed event.
     */
    private var slug = ""
    /**
     * Set only when the arguments contain "episode_slug"; otherwise it stays null and the lookup
     * in the first-page handler is skipped.
     */
    private var episodeSlug: String? = null

    private var viewModel: ChannelFragmentViewModel? = null
    private var channelDetailsFragment: ChannelDetailsFragment? = null
    private var channelCommentsFragment: ChannelCommentsFragment? = null
    private var channelEpisodesFragment: ChannelEpisodesFragment? = null
    /**
     * Rebuilt from scratch on every stats success, so the stats tabs always reflect the latest
     * response and never accumulate old pages.
     */
    private var fragmentPagerAdapter: KFragmentPagerAdapter? = null
    /**
     * Backing list handed to UploadEpisodeAdapter when it is created; later rows reach the adapter
     * through addItems from the database observer.
     */
    private var uploadedEpisodes: ArrayList<EpisodeUploadEntity> = ArrayList()
    private var uploadEpisodeAdapter: UploadEpisodeAdapter? = null
    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    private var createAndEditChannelFragment: CreateAndEditChannelFragment? = null
    private var channelStats: ChannelStats? = null
    /**
     * Set when the stats-detail link is tapped. If the chart had expired and stats are fetched
     * again, onChannelStatsApiSuccess sees this flag and opens the chart as soon as fresh data
     * arrives. The flag is cleared whenever the chart is opened or the device is offline.
     */
    private var cluvioStatsClicked = false
    /**
     * True while the screen shows data rebuilt from the database; the connectivity subscription
     * refetches only while it is true.
     */
    var isInOfflineMode = false
    /**
     * Previously selected stats tab, sent as old_tab with each tab change; it starts at 0, the
     * first tab.
     */
    private var oldTabStatViewpagerPosition = 0
    private var statsPageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Last selected main tab, recorded by the main pager listener; setScrollListener watches the
     * episodes list for 0 and the comments list for any other value.
     */
    var tempTabPosition: Int = 0
    /**
     * Records whether scroll handling has hidden the bottom player, so hide and show are each sent
     * once per change of direction rather than on every scroll tick.
     */
    private var isViewMadeHide = false
    /**
     * Raised on reconnect and passed to the episodes tab by initializeViewPager, which lowers it
     * again right after, so only the next build sees it.
     */
    private var setChannelAgain = false
    /**
     * First visible adapter position at the previous scroll callback; comparing it with the
     * current one gives the scroll direction.
     */
    private var firstVisibleInListview: Int = 0
    /**
     * When true, the next later-page response replaces the episode list instead of appending to
     * it; both the success and failure handlers clear it.
     */
    var episodeReorder = false
    private var viewPagerAdapter: CommonViewStatePagerAdapter? = null

    /**
     * The channel currently shown; null until the first response arrives or the offline rebuild
     * finds a stored channel.
     */
    var channel: Channel? = null

    companion object {

        /**
         * Builds the fragment with only "channel_slug" in its arguments; onViewCreated asserts
         * that this key is present.
         */
        fun newInstance(slug: String): ChannelRedesignedFragment {
            val fragment = ChannelRedesignedFragment()
            val bundle = Bundle()
            bundle.putString("channel_slug", slug)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Same as the single-slug factory, but also stores "episode_slug", which onViewCreated
         * copies into episodeSlug.
         */
        fun newInstance(slug: String, episodeSlug: String): ChannelRedesignedFragment {
            val fragment = ChannelRedesignedFragment()
            val bundle = Bundle()
            bundle.putString("channel_slug", slug)
            bundle.putString("episode_slug", episodeSlug)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * MusicPlayer's per-second seek updates start here and are stopped in onDestroy, so the two
     * calls stay paired over the fragment's lifetime.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initSubscribeHelper()
        initPlayerCallBack()
        MusicPlayer.startUpdatingSeekPerSecond()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_channel_redesign, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The first view model is scoped to this fragment and built by a factory that receives it
        // as listener. The database view model is scoped to the activity, so other fragments of
        // the same activity share that instance.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(ChannelFragmentViewModel::class.java)
        databaseEntityViewModel = ViewModelProviders.of(activity!!).get<DatabaseEntityViewModel>(DatabaseEntityViewModel::class.java)
        // The non-null assertion throws if the fragment was created without a channel slug.
        slug = arguments?.getString("channel_slug")!!
        arguments?.let {
            if (it.containsKey("episode_slug")) {
                episodeSlug = arguments?.getString("episode_slug")!!
            }
        }
        EventsManager
            .setEventName("channel_viewed")
            .addProperty("channel_slug", slug)
            .send()
        // Online: a normal page-1 request. Offline: show the offline bar and rebuild the channel
        // from the database instead.
        if(ConnectivityReceiver.isConnected(activity)) {
            fetchData(1)
        } else {
            requireView().findViewById<LinearLayout>(R.id.offlineBar)?.visibility = View.VISIBLE
            isInOfflineMode = true
            // If no stored channel matches the slug, nothing is built and the screen shows only
            // the offline bar.
            val channelEntity = databaseEntityViewModel?.getChannelBySlug(slug)
            channelEntity?.let { channelEntity ->
                channel = MapDbEntities.channelEntityToChannel(channelEntity)
                // The stored episode list is replaced with the channel's downloaded episodes, each
                // mapped from its download entity, so offline only playable items appear.
                channel?.episodes = arrayListOf()
                val episodeDownloadEntities = databaseEntityViewModel?.getEpisodeDownloadEntitiesByChannelId(channel?.id!!)
                episodeDownloadEntities!!.forEach { episodeDownloadEntity ->
                    channel?.episodes?.add(MapDbEntities.episodeDownloadEntityToEpisode(episodeDownloadEntity))
                }
                // Runs after 250 ms, by which time the view may be gone; the getView() check keeps
                // setChannel from calling requireView on a destroyed view. Passing false tells the
                // episodes tab there are no further pages to load.
                Handler().postDelayed({
                    if (getView() != null) {
                        setChannel()
                        initializeViewPager(false)
                    }
                }, 250)
            }
        }
        setClickListener()
        // The percentage is how far the app bar has collapsed: an offset of -120 on a range of 240
        // gives 0.5. Only at 0, when the bar is fully expanded, is the bottom player shown again.
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener { appBarLayout, i ->
            val percentage: Float = abs(i).toFloat() / appBarLayout.totalScrollRange
            if (percentage == 0f) showBottomPlayer()
        }

        // Action events are handed to ChannelRedesignedEventConsumer together with this fragment;
        // the subscription is stored in the view model's appDisposable.
        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.Action::class.java).subscribe(ChannelRedesignedEventConsumer<Any>(this))
        )
        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.NetworkConnectivity::class.java).subscribe { event ->
                if (event.isConnected && isInOfflineMode) {
                    isInOfflineMode = false
                    setChannelAgain = true
                    // Page 1 then rebuilds the screen instead of being appended.
                    channelEpisodesFragment = null
                    requireView().findViewById<LinearLayout>(R.id.offlineBar)?.visibility = View.GONE
                    fetchData(1)
                }
            }
        )
        requireView().findViewById<UIComponentSubscribe>(R.id.subscribe).setIsChannelFragment()
    }

    /**
     * Page 1 hides the offline bar and shows the full-screen loader; later pages only send the
     * request. Either way, the result arrives in onChannelsEpisodeApiSuccess or
     * onChannelsEpisodeApiFailure.
     */
    fun fetchData(pageNo: Int) {
            if (pageNo == 1) {
                requireView().findViewById<LinearLayout>(R.id.offlineBar)?.visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE
            }
        viewModel?.getEpisodesByChannelSlug(slug, pageNo)
    }

    override fun onChannelsEpisodeApiSuccess(channelsEpisodeResponse: ChannelsEpisodeResponse) {
        // The response can arrive after the fragment has been detached, when requireView would
        // throw.
        if (!isAdded) return
        // A null episodes tab means either the first page or a rebuild after reconnect, so the
        // whole screen is built from this response. Otherwise the response is a later page or a
        // reordered list.
        if (channelEpisodesFragment == null) {
            channel = channelsEpisodeResponse.channel
            // The request carried the sort ("reverse"), so the server's order is the one shown.
            channel?.episodes = channelsEpisodeResponse.episodes
            requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
            setChannel()
            initializeViewPager(channelsEpisodeResponse.hasMore)

            // Recommended channels are requested once per full build and are delivered to both the
            // episodes and details tabs; the non-null assertion requires the response to carry a
            // channel.
            viewModel?.getRecommendedChannels(channel?.id!!)

            val epSlug = episodeSlug

            if (channel != null && epSlug != null && !CommonUtil.textIsEmpty(epSlug)) {
                // Walks the episodes looking for the requested slug; a match triggers no action.
                for (i in channel?.episodes!!.indices) {
                    channel?.episodes!![i].slug?.contains(epSlug)!!
                }
            }
        } else {
            requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
            channelsEpisodeResponse.episodes?.let {
                // Append path: with 20 episodes shown and page 2 returning 20 more, the shared
                // list grows to 40 and the tab receives only the 20 new items plus hasMore.
                // Reorder path: the list is replaced and the tab is reset.
                if (!episodeReorder) {
                    channel?.episodes?.addAll(it)
                    channelEpisodesFragment?.addMoreEpisodes(it, channelsEpisodeResponse.hasMore)
                } else {
                    episodeReorder = false
                    channel?.episodes = it
                    channelEpisodesFragment?.resetForReorder(it, channelsEpisodeResponse.hasMore)
                }
            }
        }
    }

    /**
     * Clearing episodeReorder here means a failed reorder reload does not turn the next page into
     * a replacement.
     */
    override fun onChannelsEpisodeApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            episodeReorder = false
            requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
            val errorMessage = requireView().findViewById<AppCompatTextView>(R.id.errorMessage)
            // The range is inclusive: 400 through 404 show the invalid-channel text, while for
            // example 500 shows the message passed in.
            if (statusCode in 400..404) {
                errorMessage.text = getString(R.string.invalid_channel)
            } else {
                errorMessage.text = message
            }
            errorMessage.visibility = View.VISIBLE
        }
    }

    /**
     * A null response is ignored; otherwise the same response object goes to whichever of the two
     * tabs exists.
     */
    override fun onRecommendedChannelsApiSuccess(response: RecommendedChannelsResponse?) {
        if (activity != null && isAdded) {
            response?.let { channelEpisodesFragment?.setRecommendedResponse(it) }
            response?.let { channelDetailsFragment?.setRecommendedChannels(it) }
        }
    }

    override fun onRecommendedChannelsApiFailure(statusCode: Int, message: String) {
    }

    /**
     * Runs only while uploadEpisodeAdapter is null, and setUploadItemAdapter assigns it at the
     * end. As a result, repeated setChannel calls, such as after a reconnect, register the upload
     * observer only once.
     */
    private fun setDataBaseViewModel() {
        if (uploadEpisodeAdapter == null) {
            // Upload rows in any status other than these four are not listed.
            val statusArray = arrayOf(
                FileStreamingStatus.INQUEUE.name,
                FileStreamingStatus.PROGRESS.name,
                FileStreamingStatus.FAILED.name,
                FileStreamingStatus.WAITING_FOR_NETWORK.name
            )
            // The observer is bound to this fragment's lifecycle. The non-null assertion on
            // channel.id means this must run only after channel is set.
            databaseEntityViewModel?.getEpisodeUploadByChannelIdAndStatus(
                statusArray, channel?.id!!
            )
                ?.observe(
                    this,
                    Observer { episodeUploadEntities ->
                        if (episodeUploadEntities!!.size > 0) {
                            uploadEpisodeAdapter?.addItems(episodeUploadEntities as ArrayList<EpisodeUploadEntity>)
                            requireView().findViewById<View>(R.id.uploadsSeperator).visibility =
                                View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.itemUploads).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.uploadsSeperator).visibility =
                                View.GONE
                            requireView().findViewById<RecyclerView>(R.id.itemUploads).visibility =
                                View.GONE
                        }
                    }
                )
            setUploadItemAdapter()
        }
    }

    /**
     * Nothing happens when there is no channel or no episodes. For play-all, the first episode's
     * saved seek is reset, so playback starts from its beginning.
     */
    private fun playToMusicPlayer(pos: Int, playingFrom: String, eventName: String) {
        if (channel != null && channel?.episodes?.isNotEmpty() == true) {
            if(playingFrom.equals("channel_fragment_play_all")) {
                channel?.episodes!![0].lastSeekPosition = 0
            }
            // Serializing and parsing with Gson builds a separate Channel object, so the player
            // gets its own instance rather than the fragment's.
            val c = Gson().fromJson(Gson().toJson(channel), Channel::class.java)
            MusicPlayer.play(c!!, pos, playingFrom, eventName)
            // Bottom-player display goes through ContainerFragment. Clearing isViewMadeHide keeps
            // the scroll logic in step with the player now being visible.
            val fragment = parentFragment
            if (fragment is ContainerFragment) {
                fragment.showBottomPlayer()
                isViewMadeHide = false
            }
        }
    }

    /**
     * Fills the header from channel. Owners see create, edit and change-order controls; other
     * viewers see the subscribe and fans widgets. Both branches assert non-null values (episodes
     * for owners, channel for others), so it must run after channel is loaded.
     */
    internal fun setChannelBasicInfo() {
        val channelPicture = requireView().findViewById<AppCompatImageView>(R.id.channelPicture)
        ImageManager.loadImage(channelPicture, channel?.imageSizes?.size_300)

        requireView().findViewById<LinearLayout>(R.id.content).visibility = View.VISIBLE

        val channelTitle = requireView().findViewById<TextView>(R.id.channelTitle)
        channelTitle.text = channel?.title

        if (channel?.verified == true) {
            requireView().findViewById<AppCompatImageView>(R.id.verified).visibility = View.VISIBLE
        }
        val typeGenre = requireView().findViewById<TextView>(R.id.typeGenre)
        typeGenre.text = CommonUtil.makeSubtype(channel, true, 4)

        val channelCreatorName = requireView().findViewById<TextView>(R.id.channelCreatorName)
        channelCreatorName.text = channel?.author?.name

        requireView().findViewById<TabLayout>(R.id.tabs).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.channelViewPager).visibility = View.VISIBLE

        if (channel?.isSelf == true) {
            requireView().findViewById<UIComponentSubscribe>(R.id.subscribe).visibility = View.GONE
            requireView().findViewById<UIComponentFans>(R.id.fans).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.createEpisode).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lledit).visibility = View.VISIBLE

            val changeOrder = requireView().findViewById<MaterialButton>(R.id.changeOrder)
            changeOrder.visibility = View.VISIBLE
            // Reordering needs at least two episodes: with one episode the button stays visible
            // but is disabled and drawn at half opacity.
            if (channel?.episodes!!.size < 2) {
                changeOrder.isEnabled = false
                changeOrder.alpha = 0.5f
                changeOrder.isClickable = false
            } else {
                changeOrder.visibility = View.VISIBLE
                changeOrder.isEnabled = true
                changeOrder.alpha = 1f
                changeOrder.isClickable = true
            }
        } else {
            // The "channel_screen" string is passed as given to the subscribe widget.
            requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)
                .setChannel(channel!!, "channel_screen")
            requireView().findViewById<UIComponentFans>(R.id.fans).setCount(channel)
            requireView().findViewById<UIComponentFans>(R.id.fans).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.lledit).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.createEpisode).visibility = View.GONE
        }
    }

    /**
     * Builds the header, the toolbar and the owner-only parts. The menu check makes the toolbar
     * setup happen only on the first call, so share and search handlers are not added twice when
     * the screen is rebuilt.
     */
    private fun setChannel() {
        setChannelBasicInfo()

        val menu = requireView().findViewById<UIComponentToolbar>(R.id.toolbar).menu
        if (menu == null || menu.size() == 0) {
            requireView().findViewById<UIComponentToolbar>(R.id.toolbar).setOptionalMenu(R.menu.channel)
            requireView().findViewById<UIComponentToolbar>(R.id.toolbar)
                .setCommonShareClick {
                    // The non-null assertion on the language slug throws if the channel has no
                    // language; the share event is sent before sharing starts.
                    channel?.getEventBundle("channel_share_clicked")?.apply {
                        this.addProperty("channel_language", channel?.language?.slug!!)
                    }?.send()
                    onShareClicked("*")
                }
            requireView().findViewById<UIComponentToolbar>(R.id.toolbar)
                .setWhatsAppShareClick {
                    channel?.getEventBundle("channel_pref_share_clicked")?.apply {
                        this.addProperty("channel_language", channel?.language?.slug!!)
                    }?.send()
                    onShareClicked("com.whatsapp")
                }
            requireView().findViewById<UIComponentToolbar>(R.id.toolbar)
                .setSearchClick {
                    EventsManager.setEventName("channel_search_button_clicked")
                        .addProperty("channel_slug", channel?.slug)
                        .addProperty("channel_id", channel?.id)
                        .addProperty("channel_title", channel?.title)
                        .send()
                    // Search is routed by host type: MainActivity opens the search activity, and
                    // SearchActivity opens its own search fragment with this channel.
                    val act = activity
                    if (act is MainActivity) {
                        act.startSearchActivity(it, "", channel)
                    }
                    if (act is SearchActivity) {
                        act.openSearchFragment(channel)
                    }
                }
        }
        // Sets up the upload list observer once per fragment instance; see setDataBaseViewModel.
        setDataBaseViewModel()
        // The title starts blank. The listener below shows the channel title only when the bar is
        // fully collapsed (percentage 1, e.g. offset -240 on a range of 240) and blanks it
        // otherwise. The emptiness checks avoid setting the same text on every offset change.
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar).title = ""
        requireView().findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener { appBarLayout, i ->
            if (requireView().findViewById<UIComponentToolbar>(R.id.toolbar) != null) {
                val percentage = (abs(i).toFloat() / appBarLayout.totalScrollRange)
                if (percentage >= 1f) {
                    if (CommonUtil.textIsEmpty(requireView().findViewById<UIComponentToolbar>(R.id.toolbar).title.toString())) {
                            requireView().findViewById<UIComponentToolbar>(R.id.toolbar)
                                .setTitle(channel?.title!!)
                    }
                } else {
                    if (!CommonUtil.textIsEmpty(requireView().findViewById<UIComponentToolbar>(R.id.toolbar).title?.toString())) {
                            requireView().findViewById<UIComponentToolbar>(R.id.toolbar).title = ""
                    }
                }
            }
        }
        // The hidden detail link stands for "stats not loaded yet", because it becomes visible
        // only after a success that carries a chart URL. This keeps a rebuild from requesting
        // stats a second time.
        if (channel?.canViewStats!!) {
            if ((requireView().findViewById<AppCompatTextView>(R.id.seeStatsDetail)).visibility == View.GONE) {
                requireView().findViewById<ProgressBar>(R.id.statsPreLoader).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.statsCard).visibility = View.VISIBLE
                viewModel?.getChannelStats(channel?.slug!!)
            }
        }
    }

    /**
     * Wires every fixed control of the screen. It is called once from onViewCreated, before any
     * channel is loaded, so each handler reads channel at click time.
     */
    fun setClickListener() {

        requireView().findViewById<UIComponentToolbar>(R.id.toolbar)
            .setClickListener(object : UIComponentToolbar.ClickListener {
                override fun onBackClicked() {
                    fragmentManager?.popBackStack()
                }

                override fun onMenuOptionClicked(id: Int?) {
                    when (id) {
                        R.id.whatsapp_share -> {
                        }
                    }
                }
            })

        // Logs the play-all event with an is_first_play flag derived from channel.episode's saved
        // seek, then plays from index 0 with the play-all source.
        requireView().findViewById<MaterialButton>(R.id.playAll).setOnClickListener {
            val bundle = channel?.getEventBundle("channel_play_all_clicked")
            val episode = channel?.episode
            if (episode != null && episode.lastSeekPosition!! > 0) {
                bundle?.addProperty("is_first_play", "true")
            } else {
                bundle?.addProperty("is_first_play", "false")
            }
            bundle?.send()
            playToMusicPlayer(0, "channel_fragment_play_all", "channel_play_all")
        }

        requireView().findViewById<UIComponentFans>(R.id.fans).setOnClickListener {
            channel?.getEventBundle("channel_listens_clicked")?.apply {
                this.addProperty("listen_count", channel?.nListens)
            }?.send()
        }

        // The author's profile opens through ContainerFragment when that is the parent; inside
        // SearchActivity it is added directly to R.id.container.
        requireView().findViewById<TextView>(R.id.channelCreatorName).setOnClickListener {
            channel?.getEventBundle("channel_publisher_name_clicked")
                ?.addProperty("publisher_name", channel?.author?.name)?.send()

            val containerFragment = parentFragment
            if (containerFragment is ContainerFragment) {
                (parentFragment as ContainerFragment).addFragment(
                    ProfileFragment.newInstance(channel?.author?.id),
                    "to_channel"
                )
            }
            val act = activity
            if (act is SearchActivity) {
                FragmentHelper.add(R.id.container, fragmentManager!!, ProfileFragment.newInstance(channel?.author?.id), "to_channel")
            }
        }

        requireView().findViewById<LinearLayout>(R.id.createEpisode).setOnClickListener {
            EventsManager.setEventName("channel_add_episode_clicked")
                .addProperty("channel_id", channel?.id)
                .addProperty("channel_slug", channel?.slug)
                .addProperty("channel_title", channel?.title)
                .send()
            // Users with the required profile details go straight to episode creation. Others are
            // sent to profile editing with "create_episode_flow" as the goto target. The assertion
            // throws if no user is stored.
            if (SharedPreferenceManager.getUser()?.hasRequiredDetails()!!) {
                val intent = Intent(activity, InitiateNewEpisodeActivity::class.java)
                intent.putExtra("channel_id", channel?.id)
                startActivity(intent)
            } else {
                val intent = Intent(context, EditProfileActivity::class.java)
                intent.putExtra("to_edit_profile", "creator")
                intent.putExtra("user", SharedPreferenceManager.getUser() as Parcelable?)
                intent.putExtra("goto", "create_episode_flow")
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.lledit).setOnClickListener {
            EventsManager.setEventName("channel_edit_clicked")
                .addProperty("channel_id", channel?.id)
                .addProperty("channel_slug", channel?.slug)
                .addProperty("channel_title", channel?.title)
                .send()
            showEditChannelFragment()

        }
        // The flag is set before openCluvioStats, so that if the chart has expired, the refetch
        // path can open it once new stats arrive.
        requireView().findViewById<AppCompatTextView>(R.id.seeStatsDetail).setOnClickListener {
            cluvioStatsClicked = true
            EventsManager.setEventName("channel_stats_detail_clicked")
                .addProperty("channel_id", channel?.id)
                .addProperty("channel_slug", channel?.slug)
                .addProperty("channel_title", channel?.title)
                .addProperty("details_url", channelStats?.cluvioChartDetails?.chartUrl)
                .send()
            openCluvioStats()
        }
        requireView().findViewById<MaterialButton>(R.id.changeOrder).setOnClickListener {
            // Guarded again here, matching the disabled state set in setChannelBasicInfo. The
            // channel travels as JSON through SharedPreferenceManager.setTempChannel, not as an
            // intent extra.
            if (channel?.episodes!!.size > 1) {
                EventsManager
                    .setEventName("channel_change_order_clicked")
                    .addBundle(channel?.getBasicChannelBundle()!!)
                    .send()
                val mChannel = Gson().toJson(channel)
                SharedPreferenceManager.setTempChannel(mChannel)

                startActivity(ChannelReorderEpisodeActivity.newInstance(activity!!))
            }
        }
    }

    /**
     * Returns early if detached. Otherwise it stores the stats, rebuilds the stats pager on the UI
     * thread and hides the stats loader. The detail link is shown only when a chart URL exists,
     * and a pending click from openCluvioStats is completed here.
     */
    override fun onChannelStatsApiSuccess(channelsEpisodeResponse: ChannelStats) {
        if (!isAdded || (activity == null)) {
            return
        }
        activity?.runOnUiThread {
            channelStats = channelsEpisodeResponse
            setStatDetailsView()
            requireView().findViewById<ProgressBar>(R.id.statsPreLoader)?.visibility =
                View.GONE
            if (!channelStats?.cluvioChartDetails?.chartUrl.isNullOrEmpty()) {
                val view = requireView().findViewById<AppCompatTextView>(R.id.seeStatsDetail)
                view?.visibility = View.VISIBLE
                if (cluvioStatsClicked) {
                    cluvioStatsClicked = false
                    openCluvioStats()
                }
            }
        }
    }

    /**
     * A failure shows the message as a long toast and hides the whole stats card, not just its
     * loader.
     */
    override fun onChannelStatsApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            showToast(message, Toast.LENGTH_LONG)
            requireView().findViewById<ProgressBar>(R.id.statsPreLoader).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.statsCard).visibility = View.GONE
        }
    }

    /**
     * Opens the chart only while it is valid: with an expiry of 10:00 and a current time of 09:59
     * the web view opens, but at 10:05 the stats are fetched again and the stats pager is hidden
     * until they arrive. On that path cluvioStatsClicked stays true, so the success handler
     * reopens the chart. When offline, the flag is cleared and a toast is shown.
     */
    fun openCluvioStats() {
        if (ConnectivityReceiver.isConnected(activity)) {
            val date: Date =
                TimeUtils.string2DateFormat(channelStats?.cluvioChartDetails?.expiryTime)
            val currentTime = System.currentTimeMillis()
            if (currentTime < date.time) {
                cluvioStatsClicked = false
                startActivity(
                    WebViewActivity.newInstance(
                        activity!!,
                        WebViewData(
                            channelStats?.cluvioChartDetails?.chartUrl,
                            channel?.title,
                            channelStats?.cluvioChartDetails?.expiryTime,
                            "cluvio_stats"
                        ),
                        this.channel
                    )
                )
            } else {
                requireView().findViewById<ProgressBar>(R.id.statsPreLoader).visibility =
                    View.VISIBLE
                requireView().findViewById<CardView>(R.id.statsCard).visibility = View.VISIBLE
                viewModel?.getChannelStats(channel?.slug!!)
                requireView().findViewById<FrameLayout>(R.id.statsCardLayout).visibility =
                    View.GONE
            }
        } else {
            cluvioStatsClicked = false
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Shows the toolbar progress before building the share task. The ShareManager callbacks in
     * share, or a cancel in the progress dialog, turn it off again.
     */
    fun onShareClicked(packageType: String) {
        if (channel != null) {
           requireView().findViewById<UIComponentToolbar>(R.id.toolbar).toggleToolbarProgressVisible(true)
            share(packageType)
        }
    }

    override fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String) {
    }

    override fun onEpisodeLikeUnlikeSuccess(
        episodeId: Int,
        isLiked: Boolean,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
    }

    /**
     * Builds a ShareManager for this channel and stores it in shareTask, so the progress dialog's
     * cancel can stop it. Its start callback opens that dialog, and its completion callback hides
     * the toolbar progress and closes the dialog, each only while the fragment is still added.
     */
    fun share(packageType: String) {
        try {
            val context = context
            shareTask =
                ShareManager(
                    context,
                    packageType,
                    channel!!,
                    false,
                    object : ShareManager.ShareListener {
                        override fun onShareTaskInitiated() {
                            if (isAdded) {
                                shareTaskProgressDialog()
                            }
                        }

                        override fun onUpdateSharePercentage(per: Int) {
                        }

                        override fun onShareTaskCompleted() {
                            if (isAdded) {
                                requireView().findViewById<UIComponentToolbar>(R.id.toolbar)?.toggleToolbarProgressVisible(false)
                                viewModel?.dismissBottomSheetDialog()
                            }
                        }
                    })
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
    }

    /**
     * Non-dismissable "connecting" sheet with only a cancel button. A false result from the sheet
     * cancels the stored share task, hides the toolbar progress and closes the sheet.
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
                requireView().findViewById<UIComponentToolbar>(R.id.toolbar).toggleToolbarProgressVisible(false)
                viewModel?.dismissBottomSheetDialog()
            }
        }
    }

    /**
     * One-button "coming soon" sheet that closes itself when the sheet reports true.
     */
    private fun showOnlyMessageDialog() {
        viewModel?.showBottomSheetDialog(
            R.layout.bs_dialog_alert,
            getString(R.string.coming_soon),
            "",
            true,
            layoutInflater,
            activity!!,
            true,
            false,
            getString(R.string.ok),
            ""
        ) {
            if (it) {
                viewModel?.dismissBottomSheetDialog()
            }
        }
    }

    /**
     * Besides the seek-update stop, the fragment's view model receives onDestroy here.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
        MusicPlayer.stopUpdatingSeekPerSecond()
    }

    /**
     * Tabs are added in a fixed order (overall, today, yesterday, this month, last month), and
     * periods missing from the response are skipped. So a tab index does not always mean the same
     * period: if today is null, tab 1 is yesterday. The pager is attached only when at least one
     * tab exists.
     */
    private fun setStatDetailsView() {
        fragmentPagerAdapter = KFragmentPagerAdapter(childFragmentManager)
        if (channelStats != null) {
            EventsManager.setEventName("channel_stats_viewed")
                .addProperty("channel_id", channel?.id)
                .addProperty("channel_slug", channel?.slug)
                .addProperty("channel_title", channel?.title)
                .send()
            channelStats?.overall?.let {
                fragmentPagerAdapter?.addItem(ChannelStatsPagerFragment.newInstance(it),getString(R.string.tab_overall))
            }
            channelStats?.today?.let {
                fragmentPagerAdapter?.addItem(ChannelStatsPagerFragment.newInstance(it),getString(R.string.tab_today))
            }
            channelStats?.yesterday?.let {
                fragmentPagerAdapter?.addItem(ChannelStatsPagerFragment.newInstance(it),getString(R.string.tab_yesterday))
            }
            channelStats?.thisMonth?.let {
                fragmentPagerAdapter?.addItem(ChannelStatsPagerFragment.newInstance(it),getString(R.string.tab_month))
            }
            channelStats?.lastMonth?.let {
                fragmentPagerAdapter?.addItem(ChannelStatsPagerFragment.newInstance(it),getString(R.string.tab_last_month))
            }
            if (fragmentPagerAdapter!!.count > 0) {
                requireView().findViewById<ViewPager>(R.id.statsViewpager).adapter = fragmentPagerAdapter
                requireView().findViewById<TabLayout>(R.id.statsTab).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.statsViewpager))
                requireView().findViewById<FrameLayout>(R.id.statsCardLayout).visibility = View.VISIBLE
            }
            // Called on every stats load, so the listener must be replaced rather than stacked;
            // see setSwipeListenerOnViewPager.
            setSwipeListenerOnViewPager()
        }
    }

    /**
     * Removes the listener from the previous load before adding the new one, so each stats tab
     * change sends exactly one event even after several reloads.
     */
    private fun setSwipeListenerOnViewPager() {
        val statsViewpager = requireView().findViewById<ViewPager>(R.id.statsViewpager)
        statsPageChangeListener?.let { statsViewpager.removeOnPageChangeListener(it) }
        statsPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(pos: Int) {
                // Positions 0 to 4 cover the at most five period tabs built in setStatDetailsView.
                if (pos in 0..4) {
                    sendStatsEvents(pos)
                }
            }
        }
        statsViewpager.addOnPageChangeListener(statsPageChangeListener!!)
    }

    /**
     * Sends the tab positions, not period names, then remembers the new position for the next
     * change. The channel must be non-null.
     */
    fun sendStatsEvents(pos: Int) {
        channel!!.getEventBundle("channel_stats_tab_changed")
            .addProperty("old_tab", oldTabStatViewpagerPosition)
            .addProperty("new_tab", pos)
            .send()
        oldTabStatViewpagerPosition = pos
    }

    /**
     * The edit dialog is shown through the child fragment manager, so it belongs to this fragment.
     */
    private fun showEditChannelFragment() {
        createAndEditChannelFragment = CreateAndEditChannelFragment.newInstance(channel!!)
        createAndEditChannelFragment?.show(
            childFragmentManager,
            CreateAndEditChannelFragment.TAG
        )
    }

    /**
     * Creates the upload list adapter with two actions. Cancel undoes an upload everywhere it
     * lives: the AWS transfer, the scheduled work, the progress notification and the database row.
     * Info opens the retry/delete sheet.
     */
    private fun setUploadItemAdapter() {
        requireView().findViewById<RecyclerView>(R.id.itemUploads)?.layoutManager =
            LinearLayoutManager(context)
        uploadEpisodeAdapter = UploadEpisodeAdapter(
            uploadedEpisodes, activity!!,
            object : UploadEpisodeAdapter.Listener {
                override fun onUploadCancel(pos: Int, item: EpisodeUploadEntity) {
                    val awsUtil = AWSUtil(activity!!)
                    // The transfer is looked up by awsKey followed by the audio file's extension,
                    // and is removed only if one is found.
                    val awsObserver =
                        awsUtil.getTransferObserverByUploadAndKey(
                            item.awsKey + FileUtils.getExtension(
                                item.audioPath
                            )
                        )
                    if (awsObserver != null) {
                        awsUtil.removeTransfer(awsObserver)
                    }
                    // Work is cancelled only when a uuid was stored, which the retry path in
                    // showUploadEntityOptions sets.
                    if (!CommonUtil.textIsEmpty(item.uuid))
                        ScheduleWorkManager.getInstance().cancelWork(item.uuidAsUUID)
                    WorkerNotification.cancelNotification(
                        activity!!,
                        Constants.UPLOAD_PROGRESS_NOTIFICATION_ID
                    )
                    databaseEntityViewModel?.episodeUploadRepo?.databaseTask(
                        DatabaseTaskType.DELETE,
                        item
                    )
                }

                override fun onInfo(pos: Int, item: EpisodeUploadEntity) {
                    showUploadEntityOptions(item)
                }
            })
        requireView().findViewById<RecyclerView>(R.id.itemUploads).adapter = uploadEpisodeAdapter
    }

    /**
     * Opens the same activity used for creating episodes, passing the episode as a Parcelable
     * extra along with the channel id.
     */
    private fun onEpisodeEditClicked(episode: Episode?) {
        EventsManager.setEventName("channel_edit_episode_clicked")
            .addProperty("channel_id", channel?.id)
            .addProperty("channel_title", channel?.title)
            .addProperty("channel_slug", channel?.slug)
            .addProperty("episode_id", episode?.id)
            .addProperty("episode_title", episode?.title)
            .addProperty("episode_slug", episode?.slug)
            .send()
        val intent = Intent(activity, InitiateNewEpisodeActivity::class.java)
        intent.putExtra("channel_id", channel?.id)
        intent.putExtra("episode", episode as Parcelable?)
        startActivity(intent)
    }

    /**
     * Index 0 is Retry and index 1 is Delete, matching the order of lst. The sheet is dismissed
     * after either choice, even when retry fails for lack of a connection.
     */
    private fun showUploadEntityOptions(item: EpisodeUploadEntity) {
        val lst = arrayListOf(getString(R.string.retry), getString(R.string.delete))
        viewModel?.showFloatingBottomSheetDialog(
            R.layout.bs_dialog_media,
            lst,
            layoutInflater,
            activity!!
        ) { view, pos ->
            when (pos) {
                0 -> {
                    if (ConnectivityReceiver.isConnected(activity)) {
                        // The new work id replaces the row's uuid, so a later cancel in
                        // setUploadItemAdapter targets this job. The status moves to PROGRESS
                        // before the row is saved.
                        val workId =
                            ScheduleWorkManager.getInstance().scheduleUploadJob(item.episodeId)
                        item.status = FileStreamingStatus.PROGRESS.name
                        item.uuid = workId
                        databaseEntityViewModel?.episodeUploadRepo?.databaseTask(
                            DatabaseTaskType.UPDATE,
                            item
                        )
                    } else showToast(
                        getString(R.string.no_internet_connection),
                        Toast.LENGTH_LONG
                    )
                }
                1 -> databaseEntityViewModel?.episodeUploadRepo?.databaseTask(
                    DatabaseTaskType.DELETE,
                    item
                )
            }
            viewModel?.dismissFloatingBottomSheetDialog()
        }
    }

    /**
     * Detaching and attaching in one transaction destroys and recreates this fragment's view,
     * which runs onCreateView and onViewCreated again.
     */
    private fun refreshFragment() {
        fragmentManager?.beginTransaction()?.apply {
            detach(this@ChannelRedesignedFragment)
            attach(this@ChannelRedesignedFragment)
            commit()
        }
    }

    /**
     * Creates fresh tab fragments on every call. The new channelEpisodesFragment makes later
     * episode responses count as further pages. All three tabs stay alive because the off-screen
     * limit of 2 covers both neighbours of any tab.
     */
    private fun initializeViewPager(hasMoreEpisodes: Boolean) {
        requireView().findViewById<TabLayout>(R.id.tabs)?.visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(R.id.channelViewPager)?.visibility = View.VISIBLE

        // The episodes label is built from the plural for quantity 2 and formatted with a count of
        // 0.0 through CommonUtil.coolFormat.
        val episodesString =
            getContext()?.resources?.getQuantityText(R.plurals.others_episode, 2).toString()

        val tabEpisodes: String = String.format(
                episodesString,
                CommonUtil.coolFormat(0.0, 0)
            )
        val tabDetails: String = resources.getString(R.string.details)

        var tabComments: String
        // totalComments is asserted non-null. A positive count picks the plural string for that
        // count and formats the number; zero uses the plain comments label.
        if (channel?.totalComments!! > 0) {
            tabComments = String.format(
                    getContext()?.resources?.getQuantityText(
                        R.plurals.channel_number_comments,
                        channel?.totalComments!!
                    ).toString(),
                    CommonUtil.coolFormat(channel?.totalComments!!.toDouble(), 0)
                )
        } else {
            tabComments = getContext()?.resources?.getString(R.string.comments)!!
        }

        viewPagerAdapter = CommonViewStatePagerAdapter(childFragmentManager)
        channelEpisodesFragment = ChannelEpisodesFragment.newInstance()
        viewPagerAdapter!!.addItem(channelEpisodesFragment!!, tabEpisodes)
        channelDetailsFragment = ChannelDetailsFragment.newInstance()
        viewPagerAdapter!!.addItem(channelDetailsFragment!!, tabDetails)
        channelCommentsFragment = ChannelCommentsFragment.newInstance()
        viewPagerAdapter!!.addItem(channelCommentsFragment!!, tabComments)
        requireView().findViewById<ViewPager>(R.id.channelViewPager)?.adapter = viewPagerAdapter
        requireView().findViewById<TabLayout>(R.id.tabs)?.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.channelViewPager))
        requireView().findViewById<ViewPager>(R.id.channelViewPager)?.offscreenPageLimit = 2
        setSwipeListenerOnMainViewPager()

        // The details and comments tabs receive channel.copy(), while the episodes tab gets this
        // fragment's own instance together with the offline, rebuild and hasMore flags.
        channelEpisodesFragment?.setChannel(channel, isInOfflineMode, setChannelAgain, hasMoreEpisodes)
        channelDetailsFragment?.setChannel(channel?.copy())
        channelCommentsFragment?.setChannel(channel?.copy())
        // Lowered right after use, so a later full build not caused by a reconnect passes false.
        setChannelAgain = false
    }

    /**
     * Sends one analytics event per main tab. The comment count is added only when it is non-null,
     * and the selected index is stored in tempTabPosition for setScrollListener.
     */
    private fun setSwipeListenerOnMainViewPager() {
        requireView().findViewById<ViewPager>(R.id.channelViewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(p0: Int) {
                }

                override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                }

                override fun onPageSelected(pos: Int) {
                    when (pos) {
                        0 -> {
                            channel?.getEventBundle("channel_episode_tab_clicked")
                                ?.addProperty("channel_title", channel?.title)?.send()
                        }
                        1 -> {
                            channel?.getEventBundle("channel_details_tab_clicked")
                                ?.addProperty("channel_title", channel?.title)
                                ?.addProperty("content_type", channel?.contentType)
                                ?.send()
                        }
                        2 -> {
                            channel?.getEventBundle("channel_comments_tab_clicked")
                                ?.addProperty("channel_title", channel?.title)?.apply {
                                    if (channel?.totalComments != null)
                                        this.addProperty("comment_count", channel?.totalComments)
                                }?.send()
                        }
                    }
                    tempTabPosition = pos
                }
            })
    }

    /**
     * Routes to ContainerFragment when that is the parent, otherwise to SearchActivity; under any
     * other host the call does nothing.
     */
    fun addFragment(fragment: Fragment, tag: String) {
        val fr = parentFragment
        val act = activity
        if (fr is ContainerFragment) {
            fr.addFragment(fragment, tag)
        } else if (act is SearchActivity) {
            act.addFragment(fragment, tag)
        }
    }

    /**
     * Same routing as addFragment, passing a channel slug instead of a fragment.
     */
    fun addChannelFragment(channelSlug: String) {
        val fr = parentFragment
        val act = activity
        if (fr is ContainerFragment) {
            fr.addChannelFragment(channelSlug)
        } else if (act is SearchActivity) {
            act.addChannelFragment(channelSlug)
        }
    }

    /**
     * Expanding the app bar brings its offset back to 0, which also makes the appbar listener show
     * the bottom player.
     */
    fun scrollToTop() {
        requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true)
    }

    /**
     * Hides the bottom player when the list scrolls forward and shows it when it scrolls back. For
     * example, a first visible position going from 3 to 5 hides the player, and going from 5 to 2
     * shows it. Positions are compared only while the parent is a ContainerFragment.
     */
    private fun setScrollListener() {

        var itemsRecycleView: RecyclerView? = if (tempTabPosition == 0) {
            channelEpisodesFragment?.getRecycleView()
        } else {
            channelCommentsFragment?.recycleView
        }

        firstVisibleInListview = (itemsRecycleView?.layoutManager as LinearLayoutManager)
            .findFirstVisibleItemPosition()
        itemsRecycleView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var isFirstTime = true
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The first callback only clears isFirstTime, so direction is measured from the
                // second callback on, against the position recorded when the listener was added.
                if (!isFirstTime) {
                    if (parentFragment is ContainerFragment) {
                        val currentFirstVisible =
                            (recyclerView.layoutManager as LinearLayoutManager)
                                .findFirstVisibleItemPosition()
                        if (currentFirstVisible > firstVisibleInListview) {
                            if (!isViewMadeHide) {
                                (parentFragment as ContainerFragment).hideBottomPlayer()
                                isViewMadeHide = true
                            }
                        } else if (currentFirstVisible < firstVisibleInListview) {
                            if (isViewMadeHide) {
                                (parentFragment as ContainerFragment).showBottomPlayer()
                                isViewMadeHide = false
                            }
                        }
                        firstVisibleInListview = currentFirstVisible
                    }
                }
                isFirstTime = false
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    /**
     * Posting this shows the bottom player again and clears isViewMadeHide, keeping that flag in
     * step with the scroll logic. Inside this class, the name Runnable refers to this type rather
     * than java.lang.Runnable.
     */
    inner class Runnable : java.lang.Runnable {
        override fun run() {
            if (parentFragment is ContainerFragment) {
                (parentFragment as ContainerFragment).showBottomPlayer()
                isViewMadeHide = false
            }
        }
    }

    /**
     * Does nothing once detached. Otherwise it adds the profile to R.id.container through the
     * child fragment manager, unlike the author click, which uses the parent container or the
     * activity's manager.
     */
    fun addProfileFragment(userId: Int, tag: String) {
        if (!isAdded) return
        val fragment = ProfileFragment.newInstance(userId)
        FragmentHelper.add(
            R.id.container,
            childFragmentManager,
            fragment,
            tag
        )
    }

    /**
     * Horizontal spacing for a list of recommended channels: the first item gets startMargin on
     * the left, the last gets endMargin on the right, and each pair of neighbours splits
     * betweenMargin. With start 16, between 8 and end 16, the first item is 16/4, middle items are
     * 4/4 and the last is 4/16, giving a gap of 8 between items. Integer division makes an odd
     * value such as 9 give 4 per side, a gap of 8.
     */
    class ChannelsItemDecoration(
        val startMargin: Int,
        val betweenMargin: Int,
        val endMargin: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // The cast requires the attached adapter to be a RecommendedChannelsAdapter, and
            // throws otherwise.
            val adapter = parent.adapter as RecommendedChannelsAdapter
            if (position != RecyclerView.NO_POSITION) {
                // The position-0 branch is checked first, so a list with one item gets startMargin
                // on the left and half of betweenMargin on the right, never endMargin.
                if (position == 0) {
                    outRect.left = startMargin
                    outRect.right = betweenMargin / 2
                } else if (position == adapter.itemCount - 1) {
                    outRect.right = endMargin
                    outRect.left = betweenMargin / 2
                } else {
                    outRect.right = betweenMargin / 2
                    outRect.left = betweenMargin / 2
                }
            }
        }
    }
}
