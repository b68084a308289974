/*
 * Drives a library screen that shows downloaded episodes, followed channels and saved playlists
 * through one RecyclerView adapter, and lets the user search them. On view creation it builds the
 * view model, requests page 1 of followed channels and bookmarked playlists, and observes the
 * download table through an activity-scoped database view model. Remote results come back through
 * the module listener callbacks, and local download search results come back through onSelect.
 * Flags set by these callbacks decide whether the empty state, the search field or the list is
 * visible. Typed search text is debounced through a Handler, and RxBus events for login,
 * subscription and playlist changes trigger the loads again.
 */
package com.melvelio.aravali.views.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.LibrarySearchDatabaseManager
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.listeners.DatabaseListener
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.model.response.SavedPlaylistResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.LibraryFragmentAdapter
import com.melvelio.aravali.views.module.LibraryFragmentModule
import com.melvelio.aravali.views.viewmodel.LibraryFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentErrorStates
import io.reactivex.functions.Consumer

/**
 * Acts as the module listener for API results and as the database listener whose onSelect receives
 * download entities that match a local search.
 */
class LibraryFragmentOld : BaseFragment(), LibraryFragmentModule.IModuleListener,
    DatabaseListener<EpisodeDownloadEntity> {

    companion object {
        fun newInstance() =
            LibraryFragmentOld()
    }

    /**
     * Taken from the activity's ViewModelProvider, so it outlives this fragment's view;
     * setChannelForPlay also uses it to look up a channel row.
     */
    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    private var adapter: LibraryFragmentAdapter? = null
    private var viewModel: LibraryFragmentViewModel? = null


    /**
     * Set by onSelect to true when the last local download search found nothing;
     * showNoResultsFound needs both this and checkFollowedChannelList to be true before it shows
     * the zero-result text.
     */
    var checkDownloadList = false
    /**
     * Set by the followed-channel search callback to true when the search returned no channels; it
     * starts false, so the zero-result text stays hidden until both searches have reported empty.
     */
    var checkFollowedChannelList = false

    /**
     * Replaces the subscribed section with the search hits. An empty response passes a fresh empty
     * list, so earlier hits are cleared rather than kept. For example, 3 hits set the flag to
     * false and keep the list visible, while 0 hits set it to true and show the zero-result text
     * if the download search was also empty.
     */
    override fun onSearchFollowedChannelApiSuccess(response: FollowedChannelResponse) {
        if (activity != null && isAdded) {
            var list: ArrayList<Channel>? = null
            if (response.channels?.size!! > 0) {
                list = response.channels
                adapter?.notifySubscribedItemChanged(list!!)

            } else {
                adapter?.notifySubscribedItemChanged(ArrayList())
            }
            // list is still null when the response had no channels, so this check covers the empty
            // case as well.
            if (list == null || list.size <= 0) {
                checkFollowedChannelList = true
            } else {
                checkFollowedChannelList = false
            }

            showNoResultsFound()
            // A successful response hides any error panel left by an earlier failure callback.
            requireView().findViewById<UIComponentErrorStates>(R.id.errorState).visibility =
                View.GONE
        }
    }

    /**
     * All failure callbacks share showApiFailureErrorState with the server message; statusCode is
     * not used.
     */
    override fun onSearchFollowedChannelApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            showApiFailureErrorState(message)
        }
    }

    /**
     * Runs only when channels is non-null. With a null list, neither the zero-case check nor the
     * screen-viewed counter is updated.
     */
    override fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse) {
        if (activity != null && isAdded) {
            followedChannelResponse.channels?.let {
                if (it.size > 0) {
                    subscribedChannelList = followedChannelResponse.channels
                    adapter?.addSubscribedChannel(subscribedChannelList!!)
                    isSubscribedLayoutVisible = true
                } else {
                    adapter?.removeSubscribedChannel()
                }
                // True means no followed channels; zeroCaseLibrary combines it with
                // downloadedEpisodesListFlag.
                subscribedChannelListFlag = !(followedChannelResponse.channels?.size!! > 0)
                zeroCaseLibrary()
                // One of the two callers that advance the screen-viewed counter; the download
                // observer is the other.
                sendScreenViewedEvent()
                requireView().findViewById<UIComponentErrorStates>(R.id.errorState).visibility =
                    View.GONE
            }
        }
    }

    override fun onFollowedChannelApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            showApiFailureErrorState(message)
        }
    }

    /**
     * Saved playlists change only the adapter and the error panel. They do not take part in the
     * zero-case flags or the screen-viewed event.
     */
    override fun onSavedPlaylistApiSuccess(response: SavedPlaylistResponse) {
        if (activity != null && isAdded) {
            response.playlist?.let {
                if (it.size > 0) {
                    savedPlaylist = response.playlist
                    adapter?.addSavedPlaylist(savedPlaylist!!)
                    isSavedPlaylistLayoutVisible = true
                } else {
                    adapter?.removePlaylist()
                }
                requireView().findViewById<UIComponentErrorStates>(R.id.errorState).visibility =
                    View.GONE
            }
        }
    }

    override fun onSavedPlaylistApiFailure(statusCode: Int, message: String) {
        if (activity != null && isAdded) {
            showApiFailureErrorState(message)
        }
    }

    private var savedPlaylist: ArrayList<Playlist>? = null

    private var channel: Channel? = null
    /**
     * The last query sent; showNoResultsFound formats it into the zero-result message.
     */
    private var queryText: String = ""
    /**
     * Cleared and refilled on each observer emission. This same list object is assigned to
     * channel.episodes when playback starts, so play indices refer to its order.
     */
    private var downloadedEpisodesList = ArrayList<Episode>()
    private var subscribedChannelList: ArrayList<Channel>? = null
    /**
     * True when the followed-channel response was empty; it starts false until that response
     * arrives.
     */
    private var subscribedChannelListFlag: Boolean = false
    /**
     * True when the download observer reported no rows.
     */
    private var downloadedEpisodesListFlag: Boolean = false
    /**
     * Counts calls to sendScreenViewedEvent; the analytics event fires only when the count reaches
     * exactly 2.
     */
    private var isScreenViewed = 0
    /**
     * Null means that section has not yet reported a non-empty result. These three fields are only
     * ever assigned true.
     */
    private var isDownloadLayoutVisible: Boolean? = null
    private var isSubscribedLayoutVisible: Boolean? = null
    private var isSavedPlaylistLayoutVisible: Boolean? = null
    /**
     * Set back to 1 before each refetch triggered by RxBus, so only the first page is requested
     * here.
     */
    private var currentPage: Int = 1


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_library_old, container, false)
    }

    /**
     * The view model is created before setViewAsIfUserIsLoggedIn because that call requests data
     * through it. LiveData dispatches to the download observer only after the fragment is started,
     * so the adapter created next is in place before the first emission.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this))
            .get(LibraryFragmentViewModel::class.java)
        // The button on the empty-state panel sends the user to the home tab through MainActivity.
        requireView().findViewById<UIComponentErrorStates>(R.id.states)
            .setListener(object : UIComponentErrorStates.Listener {
                override fun onButtonClicked() {
                    if (activity is MainActivity) {
                        (activity as MainActivity).skipToHomeTabOrFinish()
                    }
                }
            })

        setViewAsIfUserIsLoggedIn()
        setLibraryAdapter()
        // Passing this as the listener routes local search results into onSelect.
        librarySearchDatabaseManager = LibrarySearchDatabaseManager(context!!, this)
        // Always hides the text field at first; zeroCaseLibrary shows it again once either
        // downloads or followed channels exist.
        enableSearchView(FirebaseAuthUserManager.isUserLoggedIn())
        requireView().findViewById<SearchView>(R.id.searchView)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // A submit cancels any pending debounced search and runs both searches at once.
                // queryText is also set inside getLibrarySearchResult.
                override fun onQueryTextSubmit(query: String): Boolean {
                    searchRunnable?.let { searchHandler.removeCallbacks(it) }

                    librarySearchDatabaseManager!!.searchedEpisode(query)
                    getLibrarySearchResult(query)
                    hideKeyboard()
                    queryText = query
                    return true
                }

                // Each change cancels the previous pending runnable and posts a new one 500 ms
                // later. Typing "a", "ab" and "abc" within 500 ms therefore runs only one search,
                // for "abc". Clearing the field also schedules a search with an empty query.
                override fun onQueryTextChange(newText: String): Boolean {
                    searchRunnable?.let { searchHandler.removeCallbacks(it) }

                    searchRunnable = null
                    searchRunnable = SearchRunnable(newText)
                    searchHandler.postDelayed(searchRunnable!!, 500)
                    return true
                }
            })
        requireView().findViewById<FrameLayout>(R.id.micFl)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    EventsManager.setEventName("library_search_bar_mic_clicked").send()
                    onVoiceClicked()
                }

            })
        // Restyles the SearchView's inner text field; the textSize setter takes sp units.
        val searchAutoComplete: View =
            requireView().findViewById<SearchView>(R.id.searchView)
                .findViewById<View>(R.id.search_src_text)
        val searchAutoCompleteEditText = searchAutoComplete as TextView?
        val pf =
            ResourcesCompat.getFont(activity!!, R.font.roboto_regular)
        searchAutoCompleteEditText!!.typeface = pf
        searchAutoCompleteEditText.textSize = 18f
        // The RxBus subscription is stored in the view model's disposable container, so it is only
        // added when viewModel is non-null.
        viewModel?.let {
            it.appDisposable?.add(
                RxBus.listen(RxEvent.Action::class.java).subscribe(object :
                    Consumer<RxEvent.Action> {
                    override fun accept(action: RxEvent.Action) {
                        when (action.eventType) {
                            // After login, all sections are reloaded and the search view is
                            // redrawn.
                            RxEventType.LOGGED_IN -> {
                                setViewAsIfUserIsLoggedIn()
                                requireView().findViewById<SearchView>(R.id.searchView).invalidate()
                            }
                            // A subscribe or unsubscribe anywhere refetches page 1 of followed
                            // channels, which reruns the zero-case check.
                            RxEventType.SUBSCRIBE_UNSUBSCRIBE -> {
                                currentPage = 1
                                viewModel?.getFollowedChannels(currentPage)
                            }
                            RxEventType.SAVE_REMOVE_PLAYLIST -> {
                                // A refetch happens only when the event carries no items; an event
                                // with items is ignored.
                                if (action.items != null && action.items!!.size > 0) {
                                } else {
                                    currentPage = 1
                                    viewModel?.getBookmarkedPlaylist(currentPage)
                                }
                            }
                            else -> {
                                // do nothing
                            }
                        }
                    }
                })
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rcvAll)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)


                // Starting a drag on the list removes focus from the search field and hides the
                // keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard()
                }

            }
        })

        searchAutoCompleteEditText.setHintTextColor(Color.parseColor("#4D1C0A41"))

    }

    /**
     * The adapter's click callback dispatches on the item type. String keys mark the two "see all"
     * rows, an Episode plays downloads, a Channel opens the channel screen and a Playlist opens
     * the saved playlist.
     */
    private fun setLibraryAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rcvAll).layoutManager =
            LinearLayoutManager(activity as Context?)

        adapter = LibraryFragmentAdapter(context!!, { data, position ->
            when (data) {
                is String -> {
                    if (data == "download_see_all") {
                        EventsManager.setEventName("library_downloads_all_clicked")
                            .addProperty("downloads_count", downloadedEpisodesList.size).send()
                        addMyDownloadsFragment()
                    } else if (data == "subscribed_see_all") {
                        EventsManager.setEventName("library_subscribed_all_clicked")
                            .addProperty("subscribed_count", subscribedChannelList?.size.toString())
                            .send()
                        // Passes the subscribed count to the channel list screen, falling back to
                        // 0 when the list is null.
                        addGenreContentTypeFragment(subscribedChannelList?.size)
                    }
                }


                is Episode -> {
                    // The position reported by the adapter is used as the episode index inside the
                    // channel built from downloadedEpisodesList.
                    playToMusicPlayer(position, "library_fragment_episode_adapter","library_downloads")
                }

                is Channel -> {
                    val bundle =
                        data.getEventBundle("library_subscribed_channel_clicked").addProperty(
                            "updated_on",
                            data.updatedOn
                        )
                    // The new-episode count is logged only when it is positive.
                    if (data.newEpisodesCount > 0) {
                        bundle.addProperty("n_new_episode", data.newEpisodesCount)
                    }
                    bundle.send()
                    addFragment(ChannelRedesignedFragment.newInstance(data.slug!!), "to_channel")
                }
                is Playlist -> {
                    data.getEventBundle("library_saved_playlist_channel_clicked")
                        .addProperty("updated_on", data.updatedOn).send()
                    addSavedPlaylistFragment(data.slug.toString())
                }
            }
        })

        // Adds the decoration only once, so rebuilding the adapter does not stack spacing.
        if (requireView().findViewById<RecyclerView>(R.id.rcvAll).itemDecorationCount == 0) {
            requireView().findViewById<RecyclerView>(R.id.rcvAll).addItemDecoration(
                LibraryFragmentAdapter.ItemDecoration()
            )
        }
        requireView().findViewById<RecyclerView>(R.id.rcvAll).adapter = adapter
    }

    /**
     * Logs whichever visibility flags are known at the second call. For example, with
     * isDownloadLayoutVisible true and isSubscribedLayoutVisible still null, only
     * is_download_visible is sent. If both are null, the event is sent without either property.
     */
    private fun sendScreenViewedEvent() {
        isScreenViewed += 1
        if (isScreenViewed == 2) {
            val bundle = EventsManager.setEventName("library_screen_viewed")
            if (isDownloadLayoutVisible != null && isSubscribedLayoutVisible != null) {
                bundle.addProperty("is_download_visible", isDownloadLayoutVisible.toString())
                bundle.addProperty("is_subscribed_visible", isSubscribedLayoutVisible.toString())
            } else if (isDownloadLayoutVisible != null) {
                bundle.addProperty("is_download_visible", isDownloadLayoutVisible.toString())
            } else if (isSubscribedLayoutVisible != null) {
                bundle.addProperty("is_subscribed_visible", isSubscribedLayoutVisible.toString())
            }
            bundle.send()
        }
    }

    /**
     * This and the next three helpers cast parentFragment to ContainerFragment, so this fragment
     * must be hosted by one.
     */
    private fun addFragment(fragment: Fragment, tag: String) {
        (parentFragment as ContainerFragment).addFragment(fragment, tag)
    }

    private fun addGenreContentTypeFragment(size: Int?) {
        (parentFragment as ContainerFragment).addChannelsFragment(
            ChannelListType.FOLLOWED_CHANNEL,
            getString(R.string.subscribed_channels),
            size ?: 0
        )
    }

    private fun addMyDownloadsFragment() {
        (parentFragment as ContainerFragment).addMyDownloadsFragment()
    }

    private fun addSavedPlaylistFragment(slug: String) {
        (parentFragment as ContainerFragment).addPlayListFragment(slug)
    }

    /**
     * Runs only while the fragment is added. It registers the download observer, requests page 1
     * of channels and playlists, and shows state 1 until a data callback calls zeroCaseLibrary.
     */
    private fun setViewAsIfUserIsLoggedIn() {
        if (isAdded) {
            setDataBaseViewModel()
            viewModel?.getFollowedChannels(currentPage)
            viewModel?.getBookmarkedPlaylist(currentPage)
            setState(1)
        }
    }

    /**
     * Chooses the panel. 0 shows the login prompt and 1 shows the listen prompt, both hiding the
     * list; any other value hides the panel and shows the list.
     */
    private fun setState(state: Int) {
        when (state) {
            0 -> {
                requireView().findViewById<UIComponentErrorStates>(R.id.states)?.setData(
                    getString(R.string.download_subscribe),
                    getString(R.string.login_to_download_episodes_subscribe_channel),
                    getString(R.string.login_now)
                )
                requireView().findViewById<UIComponentErrorStates>(R.id.states)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvAll)?.visibility = View.GONE
            }
            1 -> {
                requireView().findViewById<UIComponentErrorStates>(R.id.states)?.setData(
                    getString(R.string.download_subscribe),
                    getString(R.string.listen_to_download_or_subscribe),
                    getString(R.string.listen_now)
                )
                requireView().findViewById<UIComponentErrorStates>(R.id.states)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvAll)?.visibility = View.GONE
            }
            else -> {
                requireView().findViewById<UIComponentErrorStates>(R.id.states)?.visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvAll)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The status filter includes FAILED, so failed downloads appear in the list together with
     * queued, in-progress and finished ones.
     */
    private fun setDataBaseViewModel() {
        val listOfStatus: Array<String> = arrayOf(
            FileStreamingStatus.INQUEUE.name,
            FileStreamingStatus.PROGRESS.name,
            FileStreamingStatus.FAILED.name,
            FileStreamingStatus.FINISHED.name
        )

        databaseEntityViewModel = ViewModelProviders.of(activity!!)
            .get(DatabaseEntityViewModel::class.java)
        databaseEntityViewModel?.getEpisodeDownloadByStatusLive(listOfStatus)
            ?.observe(this, Observer { downloadListEntity ->
                downloadedEpisodesList.clear()
                // An empty emission removes the downloads section and sets the zero flag, while
                // isDownloadLayoutVisible keeps its previous value.
                if (downloadListEntity.size > 0) {
                    isDownloadLayoutVisible = true
                    downloadListEntity.forEach {
                        downloadedEpisodesList.add(
                            MapDbEntities.episodeDownloadEntityToEpisode(it)
                        )
                    }
                    adapter?.addDownloadedEpisode(downloadedEpisodesList)
                } else {
                    adapter?.removeDownloadedEpisode()
                }
                downloadedEpisodesListFlag = !(downloadedEpisodesList.size > 0)
                zeroCaseLibrary()
                sendScreenViewedEvent()
            })
    }

    /**
     * The channel must be built first because MusicPlayer.play receives it along with the index.
     */
    private fun playToMusicPlayer(pos: Int, source: String, actionSource: String) {
        setChannelForPlay(pos)

        MusicPlayer.play(channel!!, pos, source,actionSource)
    }

    /**
     * Channel metadata comes from the database row for the first download's channelId; if that is
     * missing, an empty Channel is used. Its episodes are then replaced with every download,
     * whatever its channel, and it is marked DOWNLOADED. For example, downloads from channels A
     * and B play as one queue under A's metadata.
     */
    private fun setChannelForPlay(pos: Int) {
        channel = Channel()
        if (downloadedEpisodesList.size > 0) {
            val channelId = downloadedEpisodesList[0].channelId
            if (channelId != null) {
                val channelEntity = databaseEntityViewModel?.getChannel(channelId)
                if (channelEntity != null) {
                    channel = MapDbEntities.channelEntityToChannel(channelEntity)
                }
            }
        }
        channel?.episodes = downloadedEpisodesList
        channel?.type = ChannelListType.DOWNLOADED
    }

    /**
     * Reloads only on reconnect; losing the connection changes nothing.
     */
    fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            setViewAsIfUserIsLoggedIn()
        }
    }

    /**
     * Removes a pending debounced search so it cannot run after the fragment is destroyed.
     */
    override fun onDestroy() {
        searchRunnable?.let { searchHandler.removeCallbacks(it) }
        super.onDestroy()
        viewModel?.onDestroy()
    }

    /**
     * Playlist search results are ignored, so search shows only downloads and followed channels.
     */
    override fun onSearchPlaylistApiSuccess(response: SavedPlaylistResponse) {

    }

    override fun onSearchPlaylistApiFailure(statusCode: Int, message: String) {

    }

    /**
     * Sends the query to the remote search under the key "q"; the results arrive in the
     * followed-channel search callbacks.
     */
    fun getLibrarySearchResult(query: String) {
        val hashMap = HashMap<String, String>()
        hashMap["q"] = query
        viewModel?.getLibrarySearchResult(hashMap)
        queryText = query
    }

    /**
     * Acts only while the search view has focus, so it is cheap to call on every drag.
     */
    fun hideKeyboard() {
        if (requireView().findViewById<SearchView>(R.id.searchView).hasFocus()) {
            requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
            CommonUtil.hideKeyboard(context!!)
        }
    }

    private var searchRunnable: SearchRunnable? = null
    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private val searchHandler = Handler()

    /**
     * Does the same work as a submit, except that it does not hide the keyboard.
     */
    private inner class SearchRunnable constructor(internal var query: String) :
        Runnable {
        override fun run() {
            librarySearchDatabaseManager!!.searchedEpisode(query)
            getLibrarySearchResult(query)
            queryText = query
        }
    }

    /**
     * Shows the zero-result text only when both searches came back empty; otherwise the list is
     * shown. For example, with downloads empty and one channel found, the list stays visible.
     */
    private fun showNoResultsFound() {
        if (isAdded) {
            if (checkFollowedChannelList && checkDownloadList) {
                requireView().findViewById<TextView?>(R.id.noItem)?.text =
                    resources.getString(R.string.zero_case_search, queryText)
                requireView().findViewById<TextView?>(R.id.noItem)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvAll)?.visibility = View.GONE
            } else {
                requireView().findViewById<TextView?>(R.id.noItem)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rcvAll)?.visibility = View.VISIBLE
            }
        }
    }

    private var librarySearchDatabaseManager: LibrarySearchDatabaseManager? = null

    /**
     * Maps the matching download entities to episodes for the downloads section, and records
     * whether the result was empty for showNoResultsFound.
     */
    override fun onSelect(data: List<EpisodeDownloadEntity>) {
        if (isAdded) {
            val list = ArrayList<Episode>()
            for (i in data) {
                list.add(MapDbEntities.episodeDownloadEntityToEpisode(i))
            }

            adapter?.notifyDownloadItemChanged(list)

            checkDownloadList = list.size <= 0
            showNoResultsFound()
        }
    }

    /**
     * With no downloads and no followed channels, it shows prompt state 1, hides the text field
     * and makes a tap on the search view show a toast. Otherwise it shows the list and the text
     * field. Because both flags start false, an empty download list alone still shows the list
     * until the channel response arrives empty.
     */
    private fun zeroCaseLibrary() {
        if (isAdded) {
            if (downloadedEpisodesListFlag && subscribedChannelListFlag) {
                setState(1)
                getSearchView().visibility = View.GONE
                requireView().findViewById<SearchView>(R.id.searchView).isClickable = true
                requireView().findViewById<TextView>(R.id.zeroTv).visibility = View.VISIBLE
                requireView().findViewById<SearchView>(R.id.searchView)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            showToast(getString(R.string.nothing_to_search), Toast.LENGTH_SHORT)
                        }
                    })
            } else {
                setState(-1)
                getSearchView().visibility = View.VISIBLE
                requireView().findViewById<SearchView>(R.id.searchView).isClickable = false
                requireView().findViewById<TextView>(R.id.zeroTv).visibility = View.GONE
            }
        }
    }

    /**
     * Returns the SearchView's inner text field; the cast needs the androidx SearchView layout.
     */
    private fun getSearchView(): SearchView.SearchAutoComplete {
        return requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
    }

    /**
     * For a logged-out user, the search view stays clickable and a tap starts login with the
     * LIBRARY event type.
     */
    private fun enableSearchView(isUserLoggedIn: Boolean) {
        getSearchView().visibility = View.GONE
        requireView().findViewById<SearchView>(R.id.searchView).isClickable = !isUserLoggedIn
        if (!isUserLoggedIn) {
            requireView().findViewById<TextView>(R.id.zeroTv).visibility = View.VISIBLE
            requireView().findViewById<SearchView>(R.id.searchView)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        login(RxEventType.LIBRARY)
                    }
                })
        }
    }

    /**
     * Shows the error panel with the server message and enables its button.
     */
    private fun showApiFailureErrorState(message: String) {
        requireView().findViewById<UIComponentErrorStates>(R.id.errorState).visibility =
            View.VISIBLE
        requireView().findViewById<UIComponentErrorStates>(R.id.errorState).button?.isEnabled = true
        requireView().findViewById<UIComponentErrorStates>(R.id.errorState).description?.text =
            message
    }

    /**
     * Submitting the query runs onQueryTextSubmit, so both searches start immediately.
     */
    fun setSearchQuery(query: String) {
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(query, true)
    }
}
