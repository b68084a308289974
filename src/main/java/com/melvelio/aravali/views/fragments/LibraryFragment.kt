/*
 * Builds the library screen: a search bar, three shortcut rows (downloads, listening history, new
 * updates) and a tab pager with pages for subscribed channels, saved playlists and followed
 * profiles. onViewCreated creates the view model, subscribes to RxBus actions, then calls
 * initialize() to wire the search bar and rows and initializeViewPager() to build the pages. The
 * counters nFollowedChannels, nFollowedPlaylists and nFollowedProfiles are shared state: the first
 * followed-channel response seeds them, bus events adjust them, and setTabsText turns them into
 * tab titles. Typed or submitted queries go to the view model, and its IModuleListener callbacks
 * pass the results to the matching child page.
 */
package com.melvelio.aravali.views.fragments

import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.LibraryListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.model.response.SavedPlaylistResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.CommonViewStatePagerAdapter
import com.melvelio.aravali.views.module.LibraryFragmentModule
import com.melvelio.aravali.views.viewmodel.LibraryFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory

import io.reactivex.functions.Consumer

/**
 * Receives the view model's API callbacks through LibraryFragmentModule.IModuleListener; each
 * success callback returns early once the fragment is detached, so results arriving late never
 * touch the view.
 */
class LibraryFragment : BaseFragment(), LibraryFragmentModule.IModuleListener {
    /**
     * Created in onViewCreated; its appDisposable holds the RxBus subscription, and onDestroy is
     * forwarded to it.
     */
    private var viewModel: LibraryFragmentViewModel? = null

    private var viewPagerAdapter: CommonViewStatePagerAdapter? = null
    /**
     * The page references stay null until initializeViewPager runs, which is why every call on
     * them uses a safe call.
     */
    private var subscriptionFragment: LibrarySubscriptionFragment? = null
    private var playlistFragment: LibraryPlaylistFragment? = null
    private var followedProfileFragment: FollowedProfileFragment? = null

    /**
     * Holds only the debounced search that is still pending, so the next keystroke can cancel it.
     */
    private var searchRunnable: SearchRunnable? = null
    /**
     * Handler() binds to the looper of the thread that constructs the fragment; both the debounce
     * and its cancellation go through this one instance.
     */
    private var searchHandler = Handler()
    /**
     * The last query that was applied; the channel search callback forwards it, and the focus
     * listener reads it to decide whether the app bar expands.
     */
    var queryText = ""
    /**
     * Set only in the non-empty branch of the download observer and sent as an analytics property
     * when the downloads row is clicked.
     */
    private var nDownloadCounts = 0
    private var nFollowedChannels = 0
    private var nFollowedPlaylists = 0
    private var nFollowedProfiles = 0
    /**
     * Lets only the first followed-channel response copy server counts into the counters; later
     * responses (more pages) leave local +1/-1 adjustments alone until a login or logout event
     * clears it.
     */
    private var isTabTextSet = false
    private var nNewUpdateCounts = 0

    private var databaseEntityViewModel: DatabaseEntityViewModel? = null

    companion object {
        /**
         * Takes no arguments, so no arguments bundle is attached.
         */
        fun newInstance(): LibraryFragment {
            val fragment = LibraryFragment()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same view model instance survives configuration changes
        // while the fragment lives.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this))
            .get(LibraryFragmentViewModel::class.java)
        viewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.Action::class.java)
                .subscribe(object : Consumer<RxEvent.Action> {
                    override fun accept(it: RxEvent.Action) {
                        when (it.eventType) {
                            RxEventType.LOGOUT -> {
                                isTabTextSet = false
                                setViewAsIfUserIsLoggedOut()
                            }
                            RxEventType.LOGGED_IN -> {
                                isTabTextSet = false
                                setViewAsIfUserIsLoggedIn()
                            }
                            RxEventType.SUBSCRIBE_UNSUBSCRIBE -> {
                                // Expects the channel at index 1 of items; a null list, a list of
                                // one item or a non-Channel there ends handling with no change.
                                if (it.items == null || it.items?.size!! <= 1 || it.items?.get(1) !is Channel) {
                                    return
                                }
                                val channel = it.items?.get(1) as Channel
                                // A null isFollowed is treated like an unfollow, so the count is
                                // decremented and the channel removed.
                                if (channel.isFollowed != null && channel.isFollowed!!) {
                                    nFollowedChannels += 1
                                    subscriptionFragment?.addChannel(channel)
                                } else {
                                    nFollowedChannels -= 1
                                    subscriptionFragment?.removeChannel(channel)
                                }
                                setTabsText()
                            }
                            RxEventType.SAVE_REMOVE_PLAYLIST -> {
                                if (it.items == null || it.items?.size!! <= 1) return
                                // Expects the Playlist at index 0 and a Boolean at index 1, where
                                // true means the playlist was removed.
                                if (it.items?.get(0) !is Playlist || it.items?.get(1) !is Boolean) {
                                    return
                                }
                                val playlist = it.items?.get(0) as Playlist
                                val isRemoved = it.items?.get(1) as Boolean
                                if (isRemoved) {
                                    nFollowedPlaylists -= 1
                                    playlistFragment?.removePlaylist(playlist)
                                } else {
                                    nFollowedPlaylists += 1
                                    playlistFragment?.addPlaylist(playlist)
                                }
                                setTabsText()
                            }
                            else -> {
                            }
                        }
                    }
                })
        )
        // Both calls use requireView(), so they must stay in onViewCreated. Bus events handled
        // before initializeViewPager finishes leave the tab titles unchanged, because setTabsText
        // returns while viewPagerAdapter is null.
        initialize()
        initializeViewPager()

    }

    fun initialize() {
        enableSearchView(FirebaseAuthUserManager.isUserLoggedIn())

        requireView().findViewById<SearchView>(R.id.searchView)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Query callbacks can still fire after the fragment is detached; returning
                    // false then leaves the event to the SearchView's default handling.
                    return if (isAdded) {
                        // Cancels a pending debounced search so a submit does not run the same
                        // query a second time 500 ms later.
                        if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable)
                        getLibrarySearchResult(query)
                        getPlaylistSearchResult(query)
                        hideKeyboard()
                        // For an empty submitted query the search methods leave queryText as it
                        // was, so it is cleared here.
                        queryText = query
                        true
                    } else false
                }

                // Debounces the search while the user is typing
                override fun onQueryTextChange(newText: String): Boolean {
                    return if (isAdded) {
                        if (searchRunnable != null) searchHandler.removeCallbacks(searchRunnable)
                        searchRunnable = null
                        // Typing "a" then "ab" within 500 ms posts a runnable for "a", then
                        // removes it and posts one for "ab"; only "ab" is searched, 500 ms after
                        // the last keystroke.
                        searchRunnable = SearchRunnable(newText)
                        searchHandler.postDelayed(searchRunnable, 500)
                        true
                    } else false
                }
            })

        (requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<View>(R.id.search_src_text) as TextView)
            .apply {
                // activity!! throws if the fragment is not attached; initialize only runs from
                // onViewCreated, where it is attached.
                val font: Typeface? = ResourcesCompat.getFont(activity!!, R.font.roboto_regular)
                setHintTextColor(CommonUtil.getColorFromAttr(R.attr.textSearch))
                setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
                typeface = font
                textSize = 18F
            }
        (requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<View>(R.id.search_close_btn) as ImageView)
            .setColorFilter(Color.parseColor("#BAB5C6"))

        // Shows a count of 0 until the first followed-channel response replaces it.
        requireView().findViewById<AppCompatTextView>(R.id.newUpdatesTv).text =
            String.format(
                context?.resources?.getQuantityText(R.plurals.library_new_updates, 0).toString(),
                CommonUtil.coolFormat(0.0, 0)
            )


        (requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<View>(R.id.submit_area) as LinearLayout).background = null


        // The searchable configuration is looked up for the host activity's component; when none
        // is declared, getSearchableInfo returns null and both setSearchableInfo calls are
        // skipped.
        val manager = context!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchable = manager.getSearchableInfo(activity!!.componentName)

        if (searchable != null) {
            requireView().findViewById<SearchView>(R.id.searchView).setSearchableInfo(searchable)
            setSearchableInfo(searchable)
        }

        // Replaces the voice button's icon and sends its clicks to the inherited onVoiceClicked
        // after logging an event.
        requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<ImageView>(R.id.search_voice_btn)
            .apply {
                setImageResource(R.drawable.ic_mic)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        EventsManager.setEventName("library_search_bar_mic_clicked").send()
                        onVoiceClicked()
                    }
                })
            }

        requireView().findViewById<LinearLayout>(R.id.myDownloadLl)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    EventsManager.setEventName("library_downloads_clicked")
                        .addProperty("downloads_count", nDownloadCounts)
                        .send()

                    (parentFragment as ContainerFragment).addMyDownloadsFragment()
                }
            })

        requireView().findViewById<LinearLayout>(R.id.recentlyUpdatedLl)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    EventsManager.setEventName("library_history_clicked").send()
                    addFragment(
                        UpdatesAndRecentlyListenedFragment.newInstance(
                            LibraryListType.RECENTLY_LISTENED.type,
                            0
                        ),
                        UpdatesAndRecentlyListenedFragment.TAG
                    )
                }
            })

        requireView().findViewById<LinearLayout>(R.id.newUpdatesLl)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    EventsManager.setEventName("library_new_updates_clicked")
                        .addProperty("new_update_count", nNewUpdateCounts)
                        .send()
                    // The new-updates list receives the current count; it is still 0 until a
                    // followed-channel response reports a non-zero count.
                    addFragment(
                        UpdatesAndRecentlyListenedFragment.newInstance(
                            LibraryListType.NEW_UPDATES.type,
                            nNewUpdateCounts
                        ),
                        UpdatesAndRecentlyListenedFragment.TAG
                    )
                }
            })
        requireView().findViewById<SearchView>(R.id.searchView).isFocusable = (false)
        // The 100 ms delay lets the focus change settle before the app bar moves; it expands only
        // when the query is empty and focus was lost, and collapses in every other case.
        requireView().findViewById<SearchView>(R.id.searchView)
            .setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            // The delayed runnable can outlive the fragment's attachment, so it
                            // checks isAdded before calling requireView().
                            if (!isAdded) return

                            if (CommonUtil.textIsEmpty(queryText) && !hasFocus) {
                                requireView().findViewById<AppBarLayout>(R.id.appbar)
                                    .setExpanded(true)
                            } else {
                                requireView().findViewById<AppBarLayout>(R.id.appbar)
                                    .setExpanded(false)
                            }
                        }
                    }, 100)
                }
            })
        // Runs last, after the views it updates have been set up.
        setDataBaseViewModel()
    }

    /**
     * Child pages are notified only when the connection returns; a lost connection is not
     * forwarded.
     */
    fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected) {
            subscriptionFragment?.onNetworkConnectionChanged(isConnected)
            playlistFragment?.onNetworkConnectionChanged(isConnected)
            followedProfileFragment?.onNetworkConnectionChanged(isConnected)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }

    /**
     * channels and hasNext are unwrapped with !!, so a response with either null throws a
     * NullPointerException.
     */
    override fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse) {
        if (activity == null || !isAdded) return
        subscriptionFragment?.setSubscriptionData(
            followedChannelResponse.channels!!,
            followedChannelResponse.hasNext!!
        )
        if (!isTabTextSet) {
            isTabTextSet = true
            // A count of 0 asks for the quantity-1 plural string but formats 0 into it, and
            // nNewUpdateCounts keeps its previous value.
            if (followedChannelResponse.nNewsUpdates == 0) {
                requireView().findViewById<AppCompatTextView>(R.id.newUpdatesTv).text =
                    String.format(
                        context?.resources?.getQuantityText(R.plurals.library_new_updates, 1)
                            .toString(),
                        CommonUtil.coolFormat(followedChannelResponse.nNewsUpdates, 0)
                    )
            } else {
                // For 5 new updates, nNewUpdateCounts becomes 5 and the plural string is chosen
                // with quantity 5.
                nNewUpdateCounts = followedChannelResponse.nNewsUpdates
                requireView().findViewById<AppCompatTextView>(R.id.newUpdatesTv).text =
                    String.format(
                        context?.resources?.getQuantityText(
                            R.plurals.library_new_updates,
                            followedChannelResponse.nNewsUpdates
                        ).toString(), CommonUtil.coolFormat(followedChannelResponse.nNewsUpdates, 0)
                    )
            }
            // Overwrites any local adjustments with the server counts, then rebuilds the tab
            // titles.
            nFollowedChannels = followedChannelResponse.nFollowedChannels
            nFollowedPlaylists = followedChannelResponse.nFollowedPlaylists
            nFollowedProfiles = followedChannelResponse.nFollowedProfiles
            setTabsText()
        }
    }

    override fun onFollowedChannelApiFailure(statusCode: Int, message: String) {
    }

    override fun onSavedPlaylistApiSuccess(response: SavedPlaylistResponse) {
        if (activity == null || !isAdded) return
        playlistFragment?.setPlaylistData(response.playlist!!, response.hasNext!!)
    }

    override fun onSavedPlaylistApiFailure(statusCode: Int, message: String) {
    }

    override fun onSearchFollowedChannelApiSuccess(response: FollowedChannelResponse) {
        if (activity == null || !isAdded) return
        // Passes the queryText current at the time the response arrives, which can differ from the
        // query that was sent if the user kept typing.
        subscriptionFragment?.setSubscriptionSearchResult(response.channels!!, queryText)
    }

    override fun onSearchFollowedChannelApiFailure(statusCode: Int, message: String) {
    }

    override fun onSearchPlaylistApiSuccess(response: SavedPlaylistResponse) {
        if (activity == null || !isAdded) return
        playlistFragment?.setPlaylistSearchResult(response.playlist!!)
    }

    override fun onSearchPlaylistApiFailure(statusCode: Int, message: String) {
    }

    /**
     * Tab positions 0, 1 and 2 match the order in which initializeViewPager adds the pages. For
     * each counter, zero or below selects the quantity-1 plural and anything higher the quantity-4
     * plural, with the number formatted by coolFormat. For example, nFollowedPlaylists = 3 gives
     * tab 1 the quantity-4 string with 3 formatted in.
     */
    private fun setTabsText() {
        if (viewPagerAdapter == null) return
        if (nFollowedChannels <= 0) {
            requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.text =
                String.format(
                    context?.resources?.getQuantityText(R.plurals.library_subscription_tab, 1)
                        .toString(), CommonUtil.coolFormat(nFollowedChannels, 0)
                )
        } else {
            requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.text =
                String.format(
                    context?.resources?.getQuantityText(R.plurals.library_subscription_tab, 4)
                        .toString(), CommonUtil.coolFormat(nFollowedChannels, 0)
                )
        }
        if (nFollowedPlaylists <= 0) {
            requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.text =
                String.format(
                    context?.resources?.getQuantityText(R.plurals.library_playlist_tab, 1)
                        .toString(), CommonUtil.coolFormat(nFollowedPlaylists, 0)
                )
        } else {
            requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.text =
                String.format(
                    context?.resources?.getQuantityText(R.plurals.library_playlist_tab, 4)
                        .toString(), CommonUtil.coolFormat(nFollowedPlaylists, 0)
                )
        }

        if (nFollowedProfiles <= 0) {
            requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(2)?.text =
                String.format(
                    context?.resources?.getQuantityText(R.plurals.library_following_tab, 1)
                        .toString(), CommonUtil.coolFormat(nFollowedProfiles, 0)
                )
        } else {
            requireView().findViewById<TabLayout>(R.id.tabs).getTabAt(2)?.text =
                String.format(
                    context?.resources?.getQuantityText(R.plurals.library_following_tab, 4)
                        .toString(), CommonUtil.coolFormat(nFollowedProfiles, 0)
                )
        }
    }

    private fun initializeViewPager() {
        // Initial titles use quantity 0 and a count of 0 until setTabsText replaces them with real
        // counts.
        val subscriptionFragmentTitle = String.format(
            context?.resources?.getQuantityText(R.plurals.library_subscription_tab, 0).toString(),
            CommonUtil.coolFormat(0.0, 0)
        )
        val playlistFragmentTitle = String.format(
            context?.resources?.getQuantityText(R.plurals.library_playlist_tab, 0).toString(),
            CommonUtil.coolFormat(0.0, 0)
        )
        // The tab listener captures this string and finds the following tab by checking whether a
        // page title contains it, ignoring case.
        var followedProfileFragmentTitle = String.format(
            context?.resources?.getQuantityText(R.plurals.library_following_tab, 0).toString(),
            CommonUtil.coolFormat(0.0, 0)
        )

        // childFragmentManager makes the pages children of this fragment, which is also where the
        // lookups below look for restored pages.
        viewPagerAdapter = CommonViewStatePagerAdapter(childFragmentManager)

        // A restored screen (the theme switch recreates the main screen) keeps the pages its pager restores, so its restored search reaches pages with a view
        subscriptionFragment = childFragmentManager.fragments.firstOrNull { it is LibrarySubscriptionFragment } as LibrarySubscriptionFragment? ?: LibrarySubscriptionFragment.newInstance()
        viewPagerAdapter?.addItem(subscriptionFragment!!, subscriptionFragmentTitle)

        playlistFragment = childFragmentManager.fragments.firstOrNull { it is LibraryPlaylistFragment } as LibraryPlaylistFragment? ?: LibraryPlaylistFragment.newInstance()
        viewPagerAdapter?.addItem(playlistFragment!!, playlistFragmentTitle)

        SharedPreferenceManager.getUser()
        followedProfileFragment = childFragmentManager.fragments.firstOrNull { it is FollowedProfileFragment } as FollowedProfileFragment?
            ?: FollowedProfileFragment.newInstance("me", "following")
        viewPagerAdapter?.addItem(followedProfileFragment!!, followedProfileFragmentTitle)

        requireView().findViewById<ViewPager>(R.id.viewPager)?.adapter = viewPagerAdapter
        // setupWithViewPager creates the tabs from the adapter's page titles and keeps the tab
        // selection in step with the pager.
        requireView().findViewById<TabLayout>(R.id.tabs)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        requireView().findViewById<TabLayout>(R.id.tabs)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Only the followed-profiles page logs an event from here; subscription and
                    // playlist page events are sent by the page-change listener.
                    if (tab != null && viewPagerAdapter?.getPageTitle(tab.position) != null) {
                        if (viewPagerAdapter?.getPageTitle(tab.position)
                                ?.contains(followedProfileFragmentTitle, true)!!
                        ) {
                            EventsManager.setEventName("library_following_clicked")
                                .addProperty("following_count", nFollowedProfiles)
                                .send()
                        }
                    }
                }
            })
        // With one page kept on each side of the current one, all three pages stay alive while the
        // middle page is shown.
        requireView().findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 1
        setSwipeListenerOnMainViewPager()
    }

    /**
     * Records the position of the page selected most recently; it is public and written only by
     * the page-change listener.
     */
    var tempTabPosition = 0
    private fun setSwipeListenerOnMainViewPager() {
        requireView().findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Position 2, the followed-profiles page, sends no event here.
                when (position) {
                    0 -> {
                        EventsManager.setEventName("library_subscription_clicked")
                            .addProperty("subscription_count", nFollowedChannels)
                            .send()
                    }
                    1 -> {
                        EventsManager.setEventName("library_playlists_clicked")
                            .addProperty("playlist_count", nFollowedPlaylists)
                            .send()
                    }
                }
                tempTabPosition = position
            }
        })
    }

    /**
     * Sends the fragment to a ContainerFragment parent if there is one, otherwise to a
     * SearchActivity host; any other host ignores the request.
     */
    fun addFragment(fragment: Fragment, tag: String) {
        if (parentFragment is ContainerFragment) {
            (parentFragment as ContainerFragment).addFragment(fragment, tag)
        } else if (activity is SearchActivity) (activity as SearchActivity).addFragment(
            fragment,
            tag
        )
    }

    fun addChannelFragment(channelSlug: String) {
        // With no ContainerFragment parent, the request is ignored.
        if (parentFragment is ContainerFragment)
            (parentFragment as ContainerFragment).addChannelFragment(channelSlug)
    }

    fun addPlaylistFragment(channelSlug: String) {
        if (parentFragment is ContainerFragment)
            (parentFragment as ContainerFragment).addPlayListFragment(channelSlug)
    }

    /**
     * Passes the page number straight to the view model; setViewAsIfUserIsLoggedIn requests page
     * 1, and the result arrives in onFollowedChannelApiSuccess.
     */
    fun getSubscriptionData(pageNo: Int) {
        viewModel?.getFollowedChannels(pageNo)
    }

    /**
     * The result arrives in onSavedPlaylistApiSuccess, which hands it to the playlist page.
     */
    fun getPlaylistData(pageNo: Int) {
        viewModel?.getBookmarkedPlaylist(pageNo)
    }

    fun scrollToTop() {
        requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(true)
    }

    /**
     * Returns the SearchView's internal text field, not the SearchView itself.
     */
    private fun getSearchView() =
        requireView().findViewById<SearchView>(R.id.searchView)
            .findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)

    /**
     * Shows the search field and hides zeroTv.
     */
    private fun enableSearchView(view: Boolean) {
        getSearchView().visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.zeroTv).visibility = View.GONE
    }

    fun setSearchQuery(query: String) {
        requireView().findViewById<AppBarLayout>(R.id.appbar).setExpanded(false)
        // Passing true submits the query, so onQueryTextSubmit runs the search at once instead of
        // waiting for the debounce.
        requireView().findViewById<SearchView>(R.id.searchView).setQuery(query, true)
    }

    fun hideKeyboard() {
        // Does nothing when the search view is not focused, so the keyboard is hidden only after
        // focus is cleared here.
        if (requireView().findViewById<SearchView>(R.id.searchView).hasFocus()) {
            requireView().findViewById<SearchView>(R.id.searchView).clearFocus()
            CommonUtil.hideKeyboard(context!!)
        }
    }

    fun getLibrarySearchResult(query: String) {
        // An empty query makes no request and puts the subscription page back to its list from
        // before the search. Any other query is sent as a map with the single key "q".
        if (CommonUtil.textIsEmpty(query)) {
            subscriptionFragment?.resetToOriginal()
        } else {
            var map = HashMap<String, String>()
            map.put("q", query)
            viewModel?.getLibrarySearchResult(map)
            // Only this method and callers set queryText; the playlist search below leaves it
            // unchanged.
            queryText = query
        }
    }

    fun getPlaylistSearchResult(query: String) {
        if (CommonUtil.textIsEmpty(query)) {
            // Works the same way as the channel search, against the playlist page and the playlist
            // endpoint.
            playlistFragment?.resetToOriginal()
        } else {
            var map = HashMap<String, String>()
            map.put("q", query)
            viewModel?.getPlaylistSearchResult(map)
        }
    }

    /**
     * An inner class, so run() can reach the fragment's views and search methods.
     */
    private inner class SearchRunnable
    internal constructor(var query: String) : Runnable {

        override fun run() {
            // The runnable fires 500 ms after posting, by which time the fragment may be detached.
            if (isAdded) {
                requireView().findViewById<AppBarLayout>(R.id.appbar)?.setExpanded(false)
                getLibrarySearchResult(query)
                getPlaylistSearchResult(query)
                queryText = query
            }
        }
    }

    /**
     * The bus handler has already cleared isTabTextSet, so the page-1 followed-channel response
     * seeds the counters again. Followed profiles are cleared here but not requested again.
     */
    private fun setViewAsIfUserIsLoggedIn() {
        playlistFragment?.resetAdapter()
        subscriptionFragment?.resetAdapter()
        followedProfileFragment?.resetAdapter()

        enableSearchView(FirebaseAuthUserManager.isUserLoggedIn())

        getSubscriptionData(1)
        getPlaylistData(1)
    }

    /**
     * Zeroes the channel and playlist counts so their tabs show zero at once; nFollowedProfiles is
     * not reset here.
     */
    private fun setViewAsIfUserIsLoggedOut() {
        playlistFragment?.resetAdapter()
        subscriptionFragment?.resetAdapter()
        followedProfileFragment?.resetAdapter()

        nFollowedChannels = 0
        nFollowedPlaylists = 0
        setTabsText()
    }

    private fun setDataBaseViewModel() {
        // Downloads in any of these four states count toward the My Downloads total.
        val currentState = arrayOf(
            FileStreamingStatus.INQUEUE.name,
            FileStreamingStatus.PROGRESS.name,
            FileStreamingStatus.FAILED.name,
            FileStreamingStatus.FINISHED.name
        )
        // Scoped to the activity, so this fragment shares the instance with other fragments of the
        // same activity.
        databaseEntityViewModel =
            ViewModelProviders.of(activity!!).get(DatabaseEntityViewModel::class.java)
        databaseEntityViewModel?.getEpisodeDownloadByStatusLive(currentState)
            ?.observe(this, object : Observer<List<EpisodeDownloadEntity?>> {
                override fun onChanged(downloadEpisodeList: List<EpisodeDownloadEntity?>?) {
                    // An empty list shows 0 with the quantity-1 plural; a list of 7 sets
                    // nDownloadCounts to 7 and shows 7 with the quantity-4 plural.
                    if (downloadEpisodeList!!.isEmpty()) {
                        requireView().findViewById<AppCompatTextView>(R.id.tvDownloaded)?.let { tv ->
                            tv.text = String.format(
                                context?.resources?.getQuantityText(
                                    R.plurals.library_my_downloads,
                                    1
                                ).toString(), CommonUtil.coolFormat(downloadEpisodeList.size, 0)
                            )
                        }
                    } else {
                        nDownloadCounts = downloadEpisodeList.size
                        requireView().findViewById<AppCompatTextView>(R.id.tvDownloaded)?.let { tv ->
                            tv.text = String.format(
                                context?.resources?.getQuantityText(
                                    R.plurals.library_my_downloads,
                                    4
                                ).toString(), CommonUtil.coolFormat(downloadEpisodeList.size, 0)
                            )
                        }
                    }
                }
            })
    }
}
