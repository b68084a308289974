/*
 * Runs a search screen that shows suggestions and saved search history while the user types, and
 * on submit loads grouped search results that can start playback or open other screens. Typed text
 * is held back 500 ms by a SearchRunnable posted on searchHandler, which then filters local
 * history and requests suggestions. A submitted query goes through getSearchResult to the view
 * model, whose callbacks either fill the result list or, when channelId > 0, hand the episodes to
 * the host activity. The fields queryText, episode, isSelfSearch and the channel cache are shared
 * between the listeners, adapter callbacks and API callbacks. onCreateView must read the arguments
 * before onViewCreated, which uses channelId and query and creates the view model and database
 * manager that every later call relies on.
 */
package com.melvelio.aravali.views.fragments

import android.app.SearchManager
import android.app.SearchableInfo
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.InputType
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.melvelio.aravali.R
import com.melvelio.aravali.database.SearchDatabaseManager
import com.melvelio.aravali.database.entities.SearchEntity
import com.melvelio.aravali.listeners.DatabaseListener
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.model.response.SearchSuggestionResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.SearchResultAdapter
import com.melvelio.aravali.views.adapter.SearchSuggestionAdapter
import com.melvelio.aravali.views.module.SearchFragmentModule
import com.melvelio.aravali.views.viewmodel.SearchFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory

class SearchFragment : BaseFragment(), SearchFragmentModule.IModuleListener,
    DatabaseListener<SearchEntity> {
    /**
     * Created in onViewCreated with this fragment as its listener, so history rows come back
     * through onSelect and deletions through onDelete.
     */
    private var searchDatabaseManager: SearchDatabaseManager? = null
    /**
     * Replaced by a new adapter on every successful result response; onMetadataChanged also uses
     * it to refresh radio rows.
     */
    private var searchResultAdapter: SearchResultAdapter? = null
    /**
     * Built once by initializeSuggestionAdapter. Because it is non-null only after suggestions or
     * history have been shown, onQueryTextChange and the delayed startup block also check it.
     */
    private var searchSuggestionAdapter: SearchSuggestionAdapter? = null
    /**
     * Initial query from the "search_query" argument. When it is non-empty, it is submitted about
     * 100 ms after the view is created.
     */
    private var query: String? = null
    /**
     * Stays null until onViewCreated. Requests made through viewModel?. before then do nothing.
     */
    private var viewModel: SearchFragmentViewModel? = null
    /**
     * Channel responses keyed by channel slug and filled by onChannelApiSuccess. A later tap on an
     * episode of a cached channel plays it without a new network call.
     */
    private val channelSlugResponseMap: HashMap<String, ChannelsEpisodeResponse?> =
        HashMap<String, ChannelsEpisodeResponse?>()
    /**
     * The episode last tapped in the results. afterGettingReponseForChannel searches for its id in
     * the channel's episode list.
     */
    private var episode: Episode? = null
    /**
     * Read only when the arguments contain "channel_title". It is used for the channel-specific
     * query hint.
     */
    private var channelTitle: String? = null
    /**
     * A value above 0 switches to channel-scoped search: channel_id is sent with each request,
     * history is neither loaded nor saved, and results open the activity's episode list.
     */
    private var channelId = 0
    /**
     * The pending debounced task. Submit, text change and getSearchResult remove it first, so a
     * suggestion fetch for older text never runs after the query has moved on.
     */
    private var searchRunnable: SearchRunnable? = null
    /**
     * The last submitted or tapped query. It feeds the zero-case message, analytics, the history
     * insert and the list screens opened from the results.
     */
    private var queryText = ""
    /**
     * Set by a completed debounced run, so the next submit is logged as "text_self_searched" and
     * the flag is then cleared.
     */
    private var isSelfSearch = false
    /**
     * Created with the looper of the thread that constructs the fragment. It only delays and
     * cancels SearchRunnable.
     */
    private val searchHandler = Handler()
    override fun onInsert(success: Boolean) {
        super.onInsert(success)
    }

    /**
     * Caches the response under its channel slug before playing. A response without a channel is
     * not cached and is still passed on, where it returns early. A null slug makes the !! throw.
     */
    override fun onChannelApiSuccess(response: ChannelsEpisodeResponse?) {
        if (response?.channel != null) channelSlugResponseMap.put(
            response.channel!!.slug!!,
            response
        )
        afterGettingReponseForChannel(response)
    }

    /**
     * Only shows a toast. this.episode keeps the tapped episode, so tapping it again retries the
     * channel lookup.
     */
    override fun onChannelApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) return
        showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * First hides the keyboard, then takes one of three paths: the zero case, global results
     * (which also saves the query to history), or channel mode. A null response changes nothing,
     * so the preloader stays as it was.
     */
    override fun onSearchResultApiSuccess(response: SearchResponse?) {
        if (activity == null || !isAdded) return
        hideKeyboard()
        if (response != null) {
            // The zero case is shown only when all five sections are null. A response whose
            // sections are present but empty goes on to the branches below.
            if (response.channels == null
                && response.episodes == null
                && response.radio_channels == null
                && response.playlists == null
                && response.users == null
            ) {
                // In the zero case both lists are hidden, so only the message is visible.
                requireView().findViewById<ProgressBar>(R.id.preLoader).visibility =
                    View.GONE
                requireView().findViewById<TextView?>(R.id.noItem)?.text =
                    resources.getString(R.string.zero_case_search, queryText)
                requireView().findViewById<TextView?>(R.id.noItem)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvResult).visibility =
                    View.GONE

                (requireView().findViewById<RecyclerView>(R.id.rcv)).visibility =
                    View.GONE
            } else if (channelId <= 0) {
                // History is written only here, so a global query whose response has all five
                // sections null is never saved, and channel-scoped queries are never saved.
                initializeSearchResultAdapter(response)
                insertSearchTextToDB(queryText)
            } else {
                // Channel mode uses only the episodes section. Any other sections in the response
                // are ignored.
                requireView().findViewById<ProgressBar>(R.id.preLoader).visibility =
                    View.GONE
                // Missing or empty episodes fall back to the same zero-case message, even if other
                // sections have items.
                if (response.episodes?.items != null && response.episodes!!.items!!.isNotEmpty()) {
                    (activity as SearchActivity?)!!.addEpisodeListFragment(
                        response.episodes!!,
                        queryText,
                        channelId,
                        "source_channel_screen"
                    )
                } else {
                    requireView().findViewById<ProgressBar>(R.id.preLoader).visibility =
                        View.GONE
                    requireView().findViewById<TextView?>(R.id.noItem)?.text =
                        resources.getString(R.string.zero_case_search, queryText)
                    requireView().findViewById<TextView?>(R.id.noItem)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcvResult).visibility =
                        View.GONE
                    (requireView().findViewById<RecyclerView>(R.id.rcv))
                        .visibility = View.GONE
                }
            }
        }
    }

    /**
     * Hides the preloader shown by a suggestion or history tap, so a failed search does not leave
     * it spinning.
     */
    override fun onSearchResultApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) return
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * Switches the screen from results to the suggestion list before adding the rows.
     */
    override fun onSearchSuggestionApiSuccess(response: SearchSuggestionResponse?) {
        if (activity == null || !isAdded) return
        if (response != null) {
            initializeSuggestionAdapter()
            searchSuggestionAdapter!!.addSuggestionSearch(response)
        }
    }

    override fun onSearchSuggestionApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) return
        showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * Delivers history rows from searchDatabaseManager, either the full list or a list filtered by
     * the query in SearchRunnable. They go into the same list as suggestions.
     */
    override fun onSelect(data: List<SearchEntity>) {
        if (activity == null || !isAdded) return
        initializeSuggestionAdapter()
        searchSuggestionAdapter!!.addSearchHistory(data)
    }

    /**
     * Reloads the full history after a swipe delete or clear all, but only in global mode, where
     * history is used.
     */
    override fun onDelete(success: Boolean) {
        if (channelId <= 0) searchDatabaseManager!!.select()
    }

    /**
     * Runs 500 ms after the last text change. For example, if "ra" is followed by "rad" within 500
     * ms, the first task is removed and only "rad" queries history and suggestions.
     */
    private inner class SearchRunnable(internal var query: String) : Runnable {
        override fun run() {
            searchDatabaseManager!!.select(query)
            getSearchSuggestion(query)
            isSelfSearch = true
        }
    }

    /**
     * Passes teardown on to the view model after the base class has run its own.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }

    /**
     * Plays the selected episode from within its channel's episode list. It returns early when the
     * fragment is detached, the response has no channel or episodes, or the selected episode is
     * not in the list.
     */
    fun afterGettingReponseForChannel(response: ChannelsEpisodeResponse?) {
        if (activity == null || !isAdded) return
        if (response?.channel == null || response.episodes == null || response.episodes!!.size <= 0) return
        var position = -1
        // The Gson round trip builds a new Channel object. Setting its episodes below therefore
        // leaves the cached response's channel object unchanged.
        val mChannel = Gson().fromJson(Gson().toJson(response.channel), Channel::class.java)
        // Counts forward to the index of the selected id. For example, with ids [7, 9, 12] and
        // selected 9, position becomes 1 and the loop breaks. With selected 5, position reaches 2
        // == size - 1 and is reset to -1.
        for (episode in response.episodes!!) {
            position++
            if (episode.id == this.episode?.id) {
                break
            }
            // no episode matched the selected one
            if (response.episodes!!.size - 1 == position) position = -1
        }
        if (position == -1) return
        mChannel.episodes = ArrayList()
        mChannel.episodes?.addAll(response.episodes!!)

        val playingEpisodeId: Int? = MusicPlayer.getPlayingEpisode()?.id
        // Tapping the episode that is already playing or buffering returns here, so playback does
        // not restart.
        if (playingEpisodeId == mChannel.episodes?.get(position)?.id && (MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_PLAYING || MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_BUFFERING)) {
            return
        }
        // The whole channel is the queue, and position picks the episode inside it.
        MusicPlayer.play(
            mChannel,
            position,
            "profile_feed_fragment_adapter",
            "profile_feed_episode"
        )
    }

    /**
     * Shows the result list, fades out the preloader and logs the section counts. It then builds
     * an adapter whose click callback dispatches on the source string the adapter passes.
     */
    private fun initializeSearchResultAdapter(response: SearchResponse) {
        toggleResultRecycleView(true)
        val mLoadAnimation = AnimationUtils.loadAnimation(
            requireContext(),
            android.R.anim.fade_out
        )
        requireView().findViewById<ProgressBar>(R.id.preLoader)
            .startAnimation(mLoadAnimation)
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        EventsManager.setEventName("search_results_screen_viewed")
            .addProperty("no_of_episodes", response.episodes?.items?.size)
            .addProperty("no_of_channels", response.channels?.items?.size)
            .addProperty("no_of_radios", response.radio_channels?.items?.size)
            .addProperty("no_of_playlists", response.playlists?.items?.size)
            .addProperty("search_keyword", queryText)
            .send()
        requireView().findViewById<RecyclerView>(R.id.rcvResult).layoutManager =
            LinearLayoutManager(requireContext())
        searchResultAdapter = null
        // The click lambda captures this response, so the "show_all_*" branches open the sections
        // of the response that built this adapter.
        searchResultAdapter = SearchResultAdapter(requireActivity()) { it, index, source ->
            when (source) {
                "episodes" -> {
                    if (requireView().findViewById<SearchView>(R.id.searchView).hasFocus())
                        requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
                    val episode = it as Episode
                    episode.getEventBundle("search_results_episode_clicked")
                        .addProperty("episode_title", episode.title)
                        .addProperty(
                            "channel_title",
                            episode.channel?.title
                        )
                        .send()
                    // Nothing happens only when the tapped episode is both the last one selected
                    // and the one currently playing. Otherwise it becomes the selected episode.
                    if (this.episode?.id == episode.id && MusicPlayer.getPlayingEpisode()?.id == episode.id) return@SearchResultAdapter
                    this.episode = episode
                    // A cached channel plays at once. Otherwise getChannelBySlug fetches it, and
                    // playback continues in onChannelApiSuccess.
                    if (episode.channel != null && channelSlugResponseMap.containsKey(episode.channel!!.slug!!)) {
                        afterGettingReponseForChannel(channelSlugResponseMap[episode.channel!!.slug!!])
                    } else if (episode.channel != null) viewModel?.getChannelBySlug(episode.channel!!.slug!!)
                }
                "channels" -> {
                    val channel = it as Channel
                    channel.getEventBundle("search_results_channel_clicked")
                        .addProperty("channel_title", channel.title)
                        .send()
                    // Opens the channel screen in R.id.container by its slug. A null slug makes
                    // the !! throw.
                    FragmentHelper.add(
                        R.id.container,
                        this.fragmentManager!!,
                        ChannelRedesignedFragment.newInstance(channel.slug!!),
                        "to_channel"
                    )

                }
                "radio" -> {
                    // The station is read from the adapter's radioList by index, not from the
                    // clicked item. The whole list is mapped into one channel, so the same index
                    // selects the station within it.
                    val radio = searchResultAdapter?.radioList!![index]
                    if (requireView().findViewById<SearchView>(R.id.searchView).hasFocus())
                        requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
                    EventsManager.setEventName("search_results_radio_clicked")
                        .addProperty("radio_channel_title", radio.title)
                        .addProperty("radio_channel_slug", radio.slug)
                        .send()
                    val channel =
                        CommonUtil.mapRadioToChannelAndEpisode(searchResultAdapter?.radioList!! as ArrayList<Radio>)
                    if (searchResultAdapter?.radioList != null && (searchResultAdapter?.radioList!!.size) > 0) {
                        // Returns without replaying only when the mapped channel is the playing
                        // one and this station is the episode that is playing or buffering.
                        if (MusicPlayer.getPlayingChannel()?.id == channel.id) {
                            val id: Int? = MusicPlayer.getPlayingEpisode()?.id
                            if (id == radio.id && (MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_BUFFERING || MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_PLAYING)) {
                                return@SearchResultAdapter
                            }
                        }
                        MusicPlayer.play(
                            channel,
                            index,
                            "home_fragment_radio",
                            "home_radio"
                        )
                    }
                }
                "user" -> {
                    // Items of any other type are ignored, so this branch logs and navigates only
                    // for a User.
                    if (it is User) {
                        EventsManager.setEventName("search_results_profile_clicked")
                            .addProperty("search_keyword", queryText)
                            .addProperty("clicked_profile_id", it.id)
                            .addProperty("clicked_profile_name", it.name)
                            .addProperty("clicked_profile_index", index)
                            .send()
                        FragmentHelper.add(
                            R.id.container,
                            this.fragmentManager!!,
                            ProfileFragment.newInstance(it.id),
                            "profile"
                        )
                    }
                }
                "playlist_group" -> {
                    // Opens the playlist screen by slug after logging the playlist's id, name and
                    // slug.
                    val playlist = it as Playlist
                    EventsManager.setEventName("search_results_playlist_channel_clicked")
                        .addProperty("playlist_id", playlist.id)
                        .addProperty("playlist_name", playlist.title)
                        .addProperty("playlist_slug", playlist.slug)
                        .send()
                    FragmentHelper.add(
                        R.id.container,
                        this.fragmentManager!!,
                        PlaylistFragment.newInstance(playlist.slug!!),
                        "to_playlist"
                    )
                }
                "show_all_episodes" -> {
                    // Passes channel id 0 and "source_search_screen", unlike the channel-mode call
                    // in onSearchResultApiSuccess.
                    EventsManager.setEventName("search_results_episodes_more_clicked")
                        .send()
                    (activity as SearchActivity?)!!.addEpisodeListFragment(
                        response.episodes!!,
                        queryText,
                        0,
                        "source_search_screen"
                    )
                }
                "show_all_radios" -> {
                    // Hands this response's radio section and the query to the activity's radio
                    // list screen.
                    EventsManager.setEventName("search_results_radios_more_clicked")
                        .send()
                    (activity as SearchActivity?)!!.addRadioListFragment(
                        response.radio_channels!!, queryText
                    )
                }
                "show_all_channels" -> {
                    EventsManager.setEventName("search_results_channels_more_clicked")
                        .send()
                    (activity as SearchActivity?)!!.addChannelListFragment(
                        response.channels!!,
                        queryText
                    )
                }
                "show_all_users" -> {
                    // Only the query is passed. The user list screen receives no items from this
                    // response.
                    EventsManager.setEventName("search_results_profile_more_clicked")
                        .addProperty("search_keyword", queryText)
                        .send()
                    (activity as SearchActivity?)!!.addUserListFragment(queryText)
                }
            }
        }
        val rcvResult = requireView().findViewById<RecyclerView>(R.id.rcvResult)
        // Removes all existing decorations before adding the new adapter's decorator, so repeated
        // result loads do not stack spacing.
        while (rcvResult.itemDecorationCount > 0) rcvResult.removeItemDecorationAt(0)
        requireView().findViewById<RecyclerView>(R.id.rcvResult).addItemDecoration(
            searchResultAdapter!!.SearchResultItemDecorator()
        )
        requireView().findViewById<RecyclerView>(R.id.rcvResult).adapter =
            searchResultAdapter
        searchResultAdapter?.addSearchData(response, queryText)
        // Starting a drag on the results hides the keyboard.
        requireView().findViewById<RecyclerView?>(R.id.rcvResult)
            ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        hideKeyboard()
                    }
                }
            })
    }

    /**
     * Always shows the suggestion list and scrolls it to the top. The setup inside the null check
     * runs only once for this fragment: layout manager, click handler, decoration, swipe helper
     * and scroll listener.
     */
    private fun initializeSuggestionAdapter() {
        toggleResultRecycleView(false)
        if (searchSuggestionAdapter == null) {
            requireView().findViewById<RecyclerView?>(R.id.rcv)
                ?.layoutManager =
                LinearLayoutManager(requireContext())
            searchSuggestionAdapter = SearchSuggestionAdapter(requireActivity()) { it, _, source ->
                when (source) {
                    "type_suggestion" -> {
                        // A suggestion tap records the text as queryText and shows the preloader.
                        // It then submits through setQuery(it, true), which goes to
                        // onQueryTextSubmit and then getSearchResult.
                        if (it is String) {
                            val suggestion = it
                            EventsManager.setEventName("text_suggestion_searched")
                                .addProperty("search_keyword", suggestion).send()
                            requireView().findViewById<ProgressBar>(R.id.preLoader).visibility =
                                View.VISIBLE
                            queryText = it
                            requireView().findViewById<SearchView>(R.id.searchView)
                                .setQuery(it, true)
                            hideKeyboard()
                        }
                    }
                    "type_history" -> {
                        // History taps follow the same path as suggestion taps. Only the logged
                        // event name differs.
                        if (it is String) {
                            val history = it
                            EventsManager.setEventName("text_history_searched")
                                .addProperty("search_keyword", history).send()
                            requireView().findViewById<ProgressBar>(R.id.preLoader).visibility =
                                View.VISIBLE
                            queryText = it
                            requireView().findViewById<SearchView>(R.id.searchView)
                                .setQuery(it, true)
                            hideKeyboard()
                        }
                    }
                    "swipe_delete" -> {
                        // Deletes the swiped row, which causes onDelete to reload the history. It
                        // then runs a search again with the text currently in the search view.
                        if (it is SearchEntity) {
                            searchDatabaseManager!!.delete(it)
                            if (requireView().findViewById<SearchView>(R.id.searchView).query != null) getSearchResult(
                                requireView().findViewById<SearchView>(R.id.searchView).query
                                    .toString()
                            )
                        }
                    }
                    "clear_all" -> {
                        // Clears all saved history. As with swipe delete, onDelete reloads the
                        // list and the current text is searched again.
                        searchDatabaseManager!!.deleteAll()
                        if (requireView().findViewById<SearchView>(R.id.searchView).query != null) getSearchResult(
                            requireView().findViewById<SearchView>(R.id.searchView).query
                                .toString()
                        )
                    }
                }
            }
            requireView().findViewById<RecyclerView?>(R.id.rcv)
                ?.addItemDecoration(searchSuggestionAdapter!!.SuggestionItemDecorator())
            requireView().findViewById<RecyclerView?>(R.id.rcv)
                ?.adapter = searchSuggestionAdapter
            // Zero drag directions turn off reordering, so rows can only be swiped left or right.
            val simpleItemTouchCallback: ItemTouchHelper.SimpleCallback =
                searchSuggestionAdapter!!.RecyclerItemTouchHelper(
                    0,
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                )
            val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback)
            itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rcv))
            requireView().findViewById<RecyclerView?>(R.id.rcv)
                ?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            hideKeyboard()
                        }
                    }
                })
        }
        requireView().findViewById<RecyclerView?>(R.id.rcv)?.scrollToPosition(0)
    }

    /**
     * Reads the arguments before inflating. channel_id is read only when channel_title is present,
     * and defaults to 0.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (arguments != null) {
            if (arguments!!.containsKey("search_query")) {
                query = arguments!!.getString("search_query")
            }
            if (arguments!!.containsKey("channel_title")) {
                channelTitle = arguments!!.getString("channel_title")
                channelId = arguments!!.getInt("channel_id", 0)
            }
        }
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * Creates the view model and database manager first, because the listeners and the delayed
     * block set up below use both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPlayerCallBack()
        viewModel =
            ViewModelProviders.of(this, FragmentViewModelFactory(this))
                .get(
                    SearchFragmentViewModel::class.java
                )
        requireView().findViewById<AppCompatImageView>(R.id.backBtnIv).setOnClickListener {
            hideKeyboard()
            (activity as SearchActivity?)!!.onBackPressed()
        }
        searchDatabaseManager = SearchDatabaseManager(requireContext(), this)
        // Global mode with no initial query loads the full history. With a query, it switches to
        // the result list ahead of the delayed submit. Channel mode loads no history and only sets
        // a hint naming the channel.
        if (channelId <= 0) {
            if (CommonUtil.textIsEmpty(query)) searchDatabaseManager!!.select() else {
                hideKeyboard()
                toggleResultRecycleView(true)
            }
        } else (requireView().findViewById<View?>(R.id.searchView) as SearchView)
            .setQueryHint(
                String.format(
                    resources.getString(R.string.search_hint_for_channel),
                    channelTitle
                )
            )
        // remove the submit area background
        (requireView().findViewById<SearchView>(R.id.searchView).findViewById<View>(R.id.submit_area) as LinearLayout).background =
            null
        // Restyles the search view's internal text field: size, hint and text colours, and font.
        val text = requireView().findViewById<SearchView>(R.id.searchView).findViewById<View>(
            R.id.search_src_text
        ) as AutoCompleteTextView?
        text!!.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(
                R.dimen.app_text_size_large
            ).toFloat()
        )
        text.setHintTextColor(CommonUtil.getColorFromAttr(R.attr.textSearch))
        text.setTextColor(
            CommonUtil.getColorFromAttr(R.attr.textHeading)
        )
        CommonUtil.setCustomFont(text, "roboto_regular")
        (requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<View>(R.id.search_close_btn) as ImageView).setColorFilter(
            Color.parseColor(
                "#BAB5C6"
            )
        )
        // The activity's searchable info is also passed to this fragment's setSearchableInfo.
        val searchManager = requireContext().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchable: SearchableInfo? =
            searchManager.getSearchableInfo(requireActivity().componentName)
        if (searchable != null) {
            // Attach the activity's searchable configuration to the search view.
            requireView().findViewById<SearchView>(R.id.searchView).setSearchableInfo(searchable)
            setSearchableInfo(searchable)
        }

        // The hardware search key submits a non-empty query directly. The key is consumed even
        // when the query is empty, so nothing else handles it.
        requireView().findViewById<SearchView>(R.id.searchView).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                if (!CommonUtil.textIsEmpty(requireView().findViewById<SearchView>(R.id.searchView).query.toString())) {
                    getSearchResult(requireView().findViewById<SearchView>(R.id.searchView).query.toString())
                    hideKeyboard()
                }
                return@setOnKeyListener true
            }
            false
        }
        (requireView().findViewById<View?>(R.id.searchView) as SearchView).setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                // Cancels the pending debounced run, so a suggestion fetch does not follow the
                // search.
                override fun onQueryTextSubmit(s: String): Boolean {
                    if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable)
                    if (isSelfSearch) {
                        EventsManager.setEventName("text_self_searched")
                            .addProperty("search_keyword", s)
                            .send()
                        isSelfSearch = false
                    }
                    queryText = s
                    getSearchResult(s)
                    return true
                }

                // Hides the zero-case message on every change. Empty text reloads the history in
                // global mode and, if the suggestion list already exists, requests blank
                // suggestions at once. Other text is debounced by 500 ms.
                override fun onQueryTextChange(newText: String): Boolean {
                    requireView().findViewById<TextView?>(R.id.noItem)!!.visibility =
                        View.GONE
                    if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable)
                    if (CommonUtil.textIsEmpty(newText)) {
                        if (channelId <= 0) searchDatabaseManager!!.select()
                        if (searchSuggestionAdapter != null) getSearchSuggestion("")
                        return true
                    }
                    searchRunnable = SearchRunnable(newText)
                    searchHandler.postDelayed(searchRunnable, 500L)
                    return true
                }
            })
        // Runs 100 ms later and returns if the fragment is no longer added, because requireView
        // would throw. It sets the search IME action, expands the view, and then either submits
        // the initial query or requests blank suggestions when none have been shown.
        Handler().postDelayed({
            if (!isAdded) return@postDelayed
            requireView().findViewById<SearchView>(R.id.searchView).isActivated = true
            text.imeOptions = EditorInfo.IME_ACTION_SEARCH
            text.inputType = InputType.TYPE_CLASS_TEXT
            requireView().findViewById<SearchView>(R.id.searchView).onActionViewExpanded()
            if (!CommonUtil.textIsEmpty(query)) {
                setSearchTextFromMic(query!!)
            } else if (searchSuggestionAdapter == null) getSearchSuggestion("")
        }, 100)
        // Replaces the voice button's icon and sends taps to onVoiceClicked after logging the
        // event.
        val mic = requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<ImageView>(R.id.search_voice_btn)
        mic.setImageResource(R.drawable.ic_mic)
        mic.setOnClickListener {
            EventsManager.setEventName("search_bar_mic_clicked").send()
            onVoiceClicked()
        }
        // Gaining focus hides the bottom player. Losing focus shows it again 100 ms later, but
        // only if the fragment is still added.
        requireView().findViewById<SearchView>(R.id.searchView)
            .setOnQueryTextFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (isAdded && activity is SearchActivity) (activity as SearchActivity?)!!.hideBottomPlayer()
                } else {
                    Handler().postDelayed({
                        if (!isAdded) return@postDelayed
                        if (activity is SearchActivity) (activity as SearchActivity?)!!.showBottomPlayer()
                    }, 100)
                }
            }
    }

    /**
     * Builds the request parameters. "q" is always set, and "channel_id" only when channelId > 0.
     * For example, 42 and "news" give {channel_id=42, q=news}. Any pending debounced run is
     * cancelled first.
     */
    fun getSearchResult(query: String) {
        if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable)
        val mMap = HashMap<String, String>()
        if (channelId > 0) mMap["channel_id"] =
            channelId.toString()
        mMap["q"] = query
        viewModel?.getSearchResult(mMap)
    }

    /**
     * Uses the same parameters as getSearchResult but does not cancel the pending debounced run.
     * An empty query is used for blank suggestions.
     */
    fun getSearchSuggestion(query: String) {
        val mMap = HashMap<String, String>()
        if (channelId > 0) mMap["channel_id"] =
            channelId.toString()
        mMap["q"] = query
        viewModel?.getSearchSuggestion(mMap)
    }

    private fun insertSearchTextToDB(query: String) {
        // Stores the query with the current time in milliseconds.
        val mSearch = SearchEntity(0, System.currentTimeMillis(), query)
        searchDatabaseManager?.insert(mSearch)
    }

    /**
     * Keeps exactly one of the two lists visible. The fade-in plays only when switching to
     * results.
     */
    private fun toggleResultRecycleView(showResult: Boolean) {
        if (showResult) {
            val mLoadAnimation = AnimationUtils.loadAnimation(
                requireContext(),
                android.R.anim.fade_in
            )
            requireView().findViewById<RecyclerView?>(R.id.rcvResult)
                ?.startAnimation(mLoadAnimation)
        }
        requireView().findViewById<RecyclerView?>(R.id.rcv)?.visibility =
            if (showResult) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView?>(R.id.rcvResult)
            ?.setVisibility(if (showResult) View.VISIBLE else View.GONE)
    }

    // sets the query in the search view and submits it
    fun setSearchTextFromMic(query: String) {
        // Skipped when the fragment has no context. The result list is shown first, so the
        // submitted search lands in a visible list.
        if (context != null) {
            toggleResultRecycleView(true)
            requireView().findViewById<SearchView>(R.id.searchView).setQuery(query, true)
        }
    }

    // clears the search view focus and hides the keyboard
    fun hideKeyboard() {
        if (requireView().findViewById<SearchView>(R.id.searchView).hasFocus()) {
            requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
            CommonUtil.hideKeyboard(requireContext())
        }
    }

    /**
     * Pops one back stack entry and returns false when there is one. It returns true when there is
     * no fragment manager or the back stack is empty.
     */
    fun onBackPressed(): Boolean {
        if (fragmentManager != null) {
            if (fragmentManager!!.backStackEntryCount > 0) {
                fragmentManager!!.popBackStack()
                return false
            }
            return true
        }
        return true
    }

    companion object {
        val TAG = DebugLogger.makeLogTag(
            SearchFragment::class.java
        )

        /**
         * Global-mode instance: no channel_id is set, so channelId stays 0.
         */
        fun newInstance(query: String?): SearchFragment {
            val mFragment = SearchFragment()
            val mBundle = Bundle()
            mBundle.putString("search_query", query)
            mFragment.arguments = mBundle
            return mFragment
        }

        /**
         * Channel-scoped instance. It always puts channel_title, which onCreateView requires
         * before it reads channel_id.
         */
        fun newInstance(channelId: Int, channelTitle: String): SearchFragment {
            val mFragment = SearchFragment()
            val mBundle = Bundle()
            mBundle.putInt("channel_id", channelId)
            mBundle.putString("channel_title", channelTitle)
            mFragment.arguments = mBundle
            return mFragment
        }
    }

    /**
     * Refreshes the radio rows when the playing media changes, so their display follows the
     * player.
     */
    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        super.onMetadataChanged(mediaMetadata)
        searchResultAdapter?.notifyRadioItem()
    }
}
