/*
 * Shows a two-column, paged list of channels inside a fragment, built from one of several argument
 * bundles such as a genre, a genre with a content type, a home item, a recommendation, a user, a
 * search or a deep-link type and slug. onViewCreated reads the bundle and sets the fields, then
 * getData picks the matching view-model request from those same fields. Each view-model callback
 * hides the loader, then passes the page to setChannels, which builds the adapter on the first
 * page and appends later pages. Failures route to toggleErrorState, whose retry button reloads the
 * last requested page. Analytics events fire on the first successful page, on channel taps and on
 * keyword taps.
 */
package com.melvelio.aravali.views.fragments

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.model.response.ContentTypeGroupResponse
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.model.response.GenreResponse
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.model.response.SearchChannelResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.HomeAllChannelsAdapter
import com.melvelio.aravali.views.adapter.HomeAllViewPagerAdapter
import com.melvelio.aravali.views.adapter.HomeKeywordsContentTypeAdapter
import com.melvelio.aravali.views.adapter.HomeKeywordsGenresAdapter
import com.melvelio.aravali.views.adapter.HomeOtherChannelsAdapter
import com.melvelio.aravali.views.module.ChannelListFragmentModule
import com.melvelio.aravali.views.viewmodel.ChannelListFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentErrorStates
import com.melvelio.aravali.views.widgets.UIComponentToolbar
import kotlinx.android.synthetic.main.fragment_channel_list.*
import kotlin.math.abs

class ChannelListFragment : BaseFragment(), ChannelListFragmentModule.IGenreContentTypeCallBack {

    /**
     * Created in onViewCreated, so the data methods below must not run before the view exists;
     * every request and callback goes through it.
     */
    private var channelListFragmentViewModel: ChannelListFragmentViewModel? = null
    private var genre: Genre? = null
    private var contentType: ContentType? = null
    private var homeDataItem: HomeDataItem? = null
    /**
     * Toolbar title. It stays empty for deep-link lists, which lets the success callbacks fill the
     * title from the response instead.
     */
    private var mTitle: String = ""
    private var mSubTitle: String = ""
    /**
     * Slug sent with the back-to-top analytics events; for genre-plus-type lists it joins both
     * slugs with " | ".
     */
    private var mSlug: String = ""
    /**
     * When this equals "home_to_genre_content_type", the genre is the title and the type the
     * subtitle, and the genre endpoint is used; any other value reverses both.
     */
    private var flow: String? = null
    private var channels: ArrayList<Channel>? = null
    private var recommendedChannelResponse: RecommendedChannelResponse? = null
    /**
     * Last requested page, kept so the error-state retry button reloads the same page that failed.
     */
    private var pageNo: Int = 1
    /**
     * Set only for the subscribed-channels list; getData checks it before every other source.
     */
    private var followedChannel: Boolean = false
    private var userId: Int? = null
    private var intentItemType: String? = null
    private var intentItemSlug: String? = null
    /**
     * Makes sure the screen-viewed event is sent once, on the first successful page, and not for
     * every page appended later.
     */
    private var isEventSent: Boolean = false
    private var subType: SubType? = null
    private var searchChannelResponse: SearchChannelResponse? = null

    /**
     * First visible adapter position seen by the scroll listener, compared with the new one to
     * tell scrolling down from scrolling up.
     */
    private var firstVisibleInListview = 0
    /**
     * Tracks whether the bottom player is currently hidden, so hide and show are each called once
     * per change of direction.
     */
    private var isViewMadeHide: Boolean = false

    /**
     * Subscription count passed in from the caller, only reported in the subscribed-screen
     * analytics events.
     */
    private var subscribedCount: Int = 0

    companion object {
        val TAG = ChannelListFragment::class.java.simpleName
        /**
         * Tag handed to the newly-released adapter so that it can be told apart from other channel
         * adapters.
         */
        val NEW_RELEASE_TAG = "$TAG-new-release"

        /**
         * Each factory writes a different set of argument keys, and onViewCreated tells the list
         * kinds apart by those keys alone.
         */
        fun newInstance(genre: Genre): ChannelListFragment {
            val bundle = Bundle()
            bundle.putParcelable("genre", genre)
            val fragment = ChannelListFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(intentItemType: String, intentItemSlug: String): ChannelListFragment {
            val bundle = Bundle()
            bundle.putString("intent_item_type", intentItemType)
            bundle.putString("intent_item_slug", intentItemSlug)
            val fragment = ChannelListFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Writes both "genre" and "content-type", which makes onViewCreated take its combined
         * genre-and-type branch before the genre-only one.
         */
        fun newInstance(
            genre: Genre,
            contentType: ContentType,
            subType: SubType?,
            flow: String
        ): ChannelListFragment {
            val bundle = Bundle()
            bundle.putParcelable("genre", genre)
            bundle.putParcelable("content-type", contentType)
            if (subType != null) {
                bundle.putParcelable("sub_type", subType)
            }
            bundle.putString("flow", flow)
            val fragment = ChannelListFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Optional sub type and content type are only stored when non-null, so that getParcelable
         * returns null for them later.
         */
        fun newInstance(
            homeDataItem: HomeDataItem,
            subType: SubType? = null,
            contentType: ContentType? = null,
        ): ChannelListFragment {
            val bundle = Bundle()
            bundle.putParcelable("home_data_item", homeDataItem)
            if (subType != null) {
                bundle.putParcelable("sub_type", subType)
            }

            if (contentType != null) {
                bundle.putParcelable("content-type", contentType)
            }
            val fragment = ChannelListFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Only type.type is stored, as a marker key; onViewCreated treats any list carrying
         * "channel_list_type" as the subscribed list.
         */
        fun newInstance(type: ChannelListType, title: String, subscribedCount: Int): ChannelListFragment {
            val bundle = Bundle()
            bundle.putString("channel_list_type", type.type)
            bundle.putString("title", title)
            bundle.putInt("subscribed_count", subscribedCount)
            val fragment = ChannelListFragment()
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(userId: Int, title: String): ChannelListFragment {
            val bundle = Bundle()
            bundle.putInt("user_id", userId)
            bundle.putString("title", title)
            val fragment = ChannelListFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The response already holds page one, so getData shows its channels without a network
         * call and fetches only later pages.
         */
        fun newInstance(recommendedChannelResponse: RecommendedChannelResponse): ChannelListFragment {
            val bundle = Bundle()
            bundle.putParcelable("recommended", recommendedChannelResponse)
            val fragment = ChannelListFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The title doubles as the search query sent in getSearchResult.
         */
        fun newInstance(
            searchChannelResponse: SearchChannelResponse,
            title: String
        ): ChannelListFragment {
            val bundle = Bundle()
            bundle.putParcelable("search_channel_response", searchChannelResponse)
            bundle.putString("title", title)
            val fragment = ChannelListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_channel_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        channelListFragmentViewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this))
            .get(ChannelListFragmentViewModel::class.java)
        // Keys are checked in a fixed order, so a bundle holding several keys takes the first
        // branch that matches; "genre" with "content-type" must come before "genre" alone.
        if (arguments!!.containsKey("channel_list_type")) {
            followedChannel = true
            mTitle = arguments!!.getString("title")!!
            mSlug = arguments!!.getString("title")!!
            subscribedCount = arguments!!.getInt("subscribed_count")
            EventsManager.setEventName("subscribed_screen_viewed")
                .addProperty("subscribed_count", subscribedCount.toString())
                .send()
        } else if (arguments!!.containsKey("genre") && arguments!!.containsKey("content-type")) {
            genre = arguments?.getParcelable<Genre>("genre") as Genre
            contentType = arguments!!.getParcelable("content-type")
            flow = arguments!!.getString("flow")
            subType = arguments!!.getParcelable("sub_type")
            // Example: genre slug "drama" and type slug "audio" give "drama | audio" for this flow
            // and "audio | drama" for any other.
            if (flow!! == "home_to_genre_content_type") {
                mTitle = genre?.title!!
                mSubTitle = contentType?.title!!
                mSlug = genre?.slug!! + " | " + contentType?.slug!!
            } else {
                // A sub type, when present, gives a narrower title than the content type.
                mTitle = if (subType != null) subType?.title!! else contentType?.title!!
                mSubTitle = genre?.title!!
                mSlug = contentType?.slug!! + " | " + genre?.slug!!
            }
        } else if (arguments!!.containsKey("genre")) {
            genre = arguments?.getParcelable<Genre>("genre") as Genre
            mTitle = genre?.title!!
            mSlug = genre?.slug!!
        } else if (arguments!!.containsKey("home_data_item")) {
            homeDataItem = arguments!!.getParcelable("home_data_item")
            subType = arguments!!.getParcelable("sub_type")
            contentType = arguments!!.getParcelable("content-type")
            mTitle = homeDataItem?.title!!
            mSlug = homeDataItem?.slug!!
        } else if (arguments!!.containsKey("recommended")) {
            recommendedChannelResponse = arguments!!.getParcelable("recommended")
            mTitle = recommendedChannelResponse?.title!!
            mSlug = recommendedChannelResponse?.title!!
            // The recommended screen-view event fires here, at setup, because page one needs no
            // request that could carry it later.
            sendEvent(recommendedChannelResponse!!)
        } else if (arguments!!.containsKey("user_id")) {
            userId = arguments!!.getInt("user_id")
            mTitle = arguments!!.getString("title")!!
            mSlug = arguments!!.getString("title")!!
        } else if (arguments!!.containsKey("intent_item_type")) {
            // Deep-link lists leave mTitle empty; the type decides the request in getData and the
            // title arrives with the response.
            intentItemType = arguments!!.getString("intent_item_type")
            intentItemSlug = arguments!!.getString("intent_item_slug")
        } else if (arguments!!.containsKey("search_channel_response")) {
            mTitle = arguments!!.getString("title")!!
            searchChannelResponse = arguments!!.getParcelable("search_channel_response")
        }

        // Search lists show the query inside a formatted header string instead of using it as a
        // plain title.
        if (arguments!!.containsKey("search_channel_response")) {
            toolbar.title = getString(R.string.search_channel_header, mTitle)
        } else {
            toolbar.title = mTitle
        }
        toolbar.setOptionalMenu(R.menu.search_menu)
        // With a subtitle, the styles are swapped so the title is drawn small in the subheading
        // colour and the subtitle large in the heading colour.
        if (!CommonUtil.textIsEmpty(mSubTitle)) {
            toolbar.subtitle = mSubTitle
            toolbar.setTitleTextAppearance(
                this@ChannelListFragment.context!!,
                R.style.TextAppearance_AppCompat_Small
            )
            toolbar.setTitleTextColor(CommonUtil.getColorFromAttr(R.attr.textSubHeading))
            toolbar.setSubtitleTextAppearance(
                this@ChannelListFragment.context!!,
                R.style.TextAppearance_AppCompat_Title
            )
            toolbar.setSubtitleTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
        }
        // The search icon opens search in whichever host activity holds the fragment; other hosts
        // do nothing.
        toolbar.setSearchClick {
            when (activity) {
                is MainActivity -> (activity as MainActivity).startSearchActivity(it, "", null)
                is SearchActivity -> (activity as SearchActivity).openSearchFragment()
            }
        }
        toolbar.setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                // The back stack is popped first; only the subscribed list also logs its own back
                // event, with the count it was opened with.
                fragmentManager?.popBackStack()
                if (followedChannel) {
                    EventsManager.setEventName("subscribed_screen_back_clicked")
                        .addProperty("subscribed_count", "$subscribedCount")
                        .send()
                }
            }

            override fun onMenuOptionClicked(integer: Int?) {
            }
        })
        // Loads page one. Later pages are requested by the adapter through the Int branch of its
        // click callback in setChannels.
        getData(1)

        setNestedScrollListener()

        // Jumps to the top, expands the app bar again and hides the button until the adapter asks
        // for it once more.
        scrollBack.setOnClickListener {
            rcvChannels.scrollToPosition(0)
            EventsManager.setEventName("channel_list_screen_back_to_top_clicked")
                .addProperty("screen_name", mTitle)
                .addProperty("screen_title_slug", mSlug)
                .send()
            appBar.setExpanded(true)
            scrollBack.visibility = View.GONE
        }

        // A fraction of 0 means the bar is fully expanded, and the bottom player is shown then.
        // Example: offset -150 with range 300 gives 0.5, so nothing happens. If the range is 0,
        // 0f/0 gives NaN, which never equals 0.
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { view, verticalOffset ->
            val percentage: Float =
                abs(verticalOffset).toFloat() / view.totalScrollRange
            if (percentage == 0F) showBottomPlayer()
        })

        // Keeps the list in step with follow changes made elsewhere: the channel in the event's
        // second item is added when followed and removed otherwise. The subscription is added to
        // the view model's disposable, and onDestroy hands teardown to the view model.
        channelListFragmentViewModel?.appDisposable?.add(
            RxBus.listen(RxEvent.Action::class.java)
                .subscribe {
                    val type = it.eventType
                    when {
                        type === RxEventType.SUBSCRIBE_UNSUBSCRIBE -> {
                            // Requires at least two items with a Channel at index 1, and does
                            // nothing before the first page has created the adapter.
                            if (it.items != null && it.items!!.size > 1 && it.items?.get(1) is Channel) {
                                if (rcvChannels.adapter != null) {
                                    val channel = it.items?.get(1) as Channel
                                    (rcvChannels.adapter as HomeOtherChannelsAdapter).let { adapter ->
                                        if (channel.isFollowed == true) adapter.addChannel(
                                            channel
                                        )
                                        else adapter.delete(channel)
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                }
        )

        // Retry clears the error view and re-requests pageNo, so a failed page three is asked for
        // again, not page one.
        errorState.setListener(object : UIComponentErrorStates.Listener {
            override fun onButtonClicked() {
                toggleErrorState(false, "")
                getData(pageNo)
            }
        })
    }

    /**
     * Search paging sends the title as "q", with the type fixed to "channel" and the page number
     * as a string.
     */
    private fun getSearchResult(page: Int) {
        val params = HashMap<String, String>()
        params["q"] = mTitle
        params["type"] = "channel"
        params["page"] = page.toString()
        channelListFragmentViewModel?.getSearchResult(params)
    }

    /**
     * Stores the page first, so a connectivity failure still leaves the right page for the retry
     * button.
     */
    private fun getData(pageNo: Int) {
        this.pageNo = pageNo
        if (!ConnectivityReceiver.isConnected(context)) {
            preLoader.visibility = View.GONE
            toggleErrorState(true, "")
            return
        }

        // The full-screen loader is only shown for page one; later pages load without it.
        if (pageNo == 1) {
            preLoader.visibility = View.VISIBLE
        }

        // The checks run in the same priority as onViewCreated, and the first source that is set
        // decides the request. genre with contentType is tested before homeDataItem and before
        // genre alone.
        if (followedChannel) {
            channelListFragmentViewModel?.getFollowedChannels(pageNo)
        } else if (genre != null && contentType != null) {
            if (flow!! == "home_to_genre_content_type") {
                channelListFragmentViewModel?.getGenreDataByContentType(
                    genre?.slug!!,
                    contentType?.slug!!,
                    subType,
                    pageNo
                )
            } else {
                channelListFragmentViewModel?.getChannelBuyContentTypeGenre(
                    contentType!!,
                    genre!!,
                    subType,
                    pageNo
                )
            }
        } else if (homeDataItem != null) {
            channelListFragmentViewModel?.getChannelList(homeDataItem!!, contentType, subType, pageNo)
        } else if (recommendedChannelResponse != null) {
            // Page one comes from the response passed in the arguments; later pages come from the
            // recommended endpoint.
            if (pageNo == 1) {
                preLoader.visibility = View.GONE
                setChannels(
                    ArrayList(recommendedChannelResponse!!.channels!!.filterNotNull()),
                    recommendedChannelResponse!!.hasMore!!
                )
            } else {
                channelListFragmentViewModel?.getRecommendedData(pageNo)
            }
        } else if (searchChannelResponse != null) {
            getSearchResult(pageNo)
        } else if (userId != null) {
            channelListFragmentViewModel?.getFollowedChannelByUserId(
                userId!!,
                pageNo
            )
        } else if (genre != null) {
            channelListFragmentViewModel?.getGenreData(genre?.slug!!, pageNo)
        } else if (intentItemType != null) {
            // An unknown deep-link type matches no branch, so no request is made and the loader
            // stays as it was.
            when (intentItemType) {
                "content-type" -> channelListFragmentViewModel?.getContentTypeData(
                    intentItemSlug!!,
                    pageNo
                )
                "group" -> channelListFragmentViewModel?.getGroupData(intentItemSlug!!, pageNo)
                "genre" -> channelListFragmentViewModel?.getGenreData(intentItemSlug!!, pageNo)
            }
        } else {
            preLoader.visibility = View.GONE
            setChannels(this.channels!!, false)
        }
    }

    /**
     * Callers must pass one page at a time. The first call builds the adapter, grid and
     * decoration. Each later call appends through addMoreChannels, along with the new hasMore
     * flag.
     */
    private fun setChannels(items: ArrayList<Channel>, hasMore: Boolean) {
        // A page that arrives after the fragment is detached is dropped.
        if (!isAdded) return
        if (rcvChannels.adapter == null) {
            val homeOtherChannelsAdapter =
                HomeOtherChannelsAdapter(activity!!, items, hasMore, flow) { data ->
                    when (data) {
                        is Channel -> {
                            // The click event is sent before navigation, while the fragment's
                            // fields still describe the current list.
                            sendChannelClickEvent(data)

                            // In MainActivity navigation goes through the parent
                            // ContainerFragment; in SearchActivity the activity adds the channel
                            // screen itself.
                            if (activity is MainActivity) {
                                (parentFragment as ContainerFragment).addChannelFragment(data.slug!!)
                            }

                            if (activity is SearchActivity) {
                                (activity as SearchActivity).addChannelFragment(data.slug!!)
                            }
                        }

                        is Int -> {
                            if (data > 0) getData(data)
                            // -111 asks for the back-to-top button to be shown
                            else if (data == -111) {
                                if (scrollBack.visibility == View.GONE) {
                                    scrollBack.visibility = View.VISIBLE
                                    EventsManager.setEventName("channel_list_screen_back_to_top_viewed")
                                        .addProperty("screen_name", mTitle)
                                        .addProperty("screen_title_slug", mSlug)
                                        .send()
                                }
                            } else {
                                if (scrollBack.visibility == View.VISIBLE) {
                                    scrollBack.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            // genre and subType are set after construction, so the adapter already holds them when
            // it is attached below.
            homeOtherChannelsAdapter.genre = genre
            homeOtherChannelsAdapter.subType = subType
            // Two columns. The scroll listener's cast to LinearLayoutManager holds because
            // GridLayoutManager extends it.
            rcvChannels.layoutManager =
                WrapContentGridLayoutManager(this.context!!, 2)
            // The extra bottom space of 90 dp on the last row keeps the final cards clear of
            // overlays at the bottom of the screen.
            rcvChannels.addItemDecoration(
                ChannelItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.dp_20),
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    resources.getDimensionPixelSize(R.dimen.dp_20),
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    CommonUtil.dpToPx(90)
                )
            )
            rcvChannels.adapter = homeOtherChannelsAdapter

            // A search list takes precedence over the subscribed-list type; other lists keep the
            // adapter's default type.
            if (searchChannelResponse != null)
                homeOtherChannelsAdapter.channelListType = ChannelListType.SEARCH_RESULT
            else if (followedChannel) {
                homeOtherChannelsAdapter.channelListType =
                    ChannelListType.FOLLOWED_CHANNEL

            }
        } else {
            (rcvChannels.adapter as HomeOtherChannelsAdapter).addMoreChannels(items, hasMore)
        }
    }

    /**
     * A null channel list is ignored without clearing the loader. Otherwise the page is shown and,
     * once only, the genre-type screen event is sent with this page's size.
     */
    override fun onChannelsByGenreSuccess(genreResponse: GenreResponse) {
        if (activity == null) return
        if (!isAdded) return
        if (genreResponse.channels == null) return

        preLoader.visibility = View.GONE
        setChannels(genreResponse.channels as ArrayList<Channel>, genreResponse.hasMore!!)
        if (!isEventSent) {
            isEventSent = true
            sendEvent(genre!!, contentType!!, genreResponse.channels!!.size)
        }
    }

    override fun onChannelsByGenreFailure(message: String) {
        if (activity == null) return
        if (!isAdded) return
        preLoader.visibility = View.GONE
        toggleErrorState(true, message)
    }

    /**
     * Switches between the error view and the list, so only one of the two is ever visible. When
     * showing the error, it re-enables the retry button and puts the message into the description.
     */
    fun toggleErrorState(visibleErrorState: Boolean, message: String) {
        errorState.visibility = if (visibleErrorState)
            View.VISIBLE
        else
            View.GONE

        rcvChannels.visibility = if (visibleErrorState)
            View.GONE
        else
            View.VISIBLE

        if (visibleErrorState) {
            errorState.visibility = View.VISIBLE
            errorState.button?.isEnabled = true
            errorState.description?.text = message
        }
    }

    override fun onChannelsByContentTypeGroupSuccess(
        contentTypeGroupResponse: ContentTypeGroupResponse
    ) {
        if (activity == null) return
        if (!isAdded) return

        preLoader.visibility = View.GONE

        // The genre keyword row is built only when the response carries at least one genre.
        if (contentTypeGroupResponse.genres != null && !contentTypeGroupResponse.genres!!.isEmpty()) {
            setKeywordsAdapter(contentTypeGroupResponse)
        }

        // The title is filled from the response only while it is still empty, as on deep-link
        // lists. Group is tried before content type, and once a title is set the second check no
        // longer matches.
        if (contentTypeGroupResponse.group != null && CommonUtil.textIsEmpty(toolbar.title as String)) {
            toolbar.title = contentTypeGroupResponse.group!!.title
        }

        if (contentTypeGroupResponse.contentType != null && CommonUtil.textIsEmpty(toolbar.title as String)) {
            toolbar.title = contentTypeGroupResponse.contentType!!.title
        }

        setChannels(
            contentTypeGroupResponse.channels as ArrayList<Channel>,
            contentTypeGroupResponse.hasMore!!
        )

        // The newly-released strip is shown only when the response item has a non-empty channel
        // list.
        if (contentTypeGroupResponse.item != null && contentTypeGroupResponse.item?.channels != null && contentTypeGroupResponse.item?.channels!!.size > 0)
            setNewlyReleasedChannels(
                contentTypeGroupResponse.item?.channels,
                contentTypeGroupResponse.item?.title!!
            )

        if (!isEventSent) {
            isEventSent = true

            // The event kind follows the screen's source: a home item, then genre with type, then
            // the response's own group or type.
            if (homeDataItem != null) {
                sendEvent(homeDataItem!!, contentTypeGroupResponse)
            } else if (genre != null && contentType != null) {
                sendEvent(genre!!, contentType!!, (contentTypeGroupResponse.channels as ArrayList<Channel>).size)
            } else {
                sendEvent(contentTypeGroupResponse)
            }
        }
    }

    override fun onChannelsByContentTypeGroupFailure(message: String) {
        if (activity == null) return
        if (!isAdded) return

        preLoader.visibility = View.GONE
        toggleErrorState(true, message)
    }

    /**
     * hasNext is the paging flag in this response type, and it plays the same role as hasMore
     * elsewhere.
     */
    override fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse) {
        if (activity == null) return
        if (!isAdded) return
        if (followedChannelResponse.channels == null) return

        preLoader.visibility = View.GONE
        setChannels(followedChannelResponse.channels!!, followedChannelResponse.hasNext!!)
    }

    override fun onFollowedChannelApiFailure(statusCode: Int, message: String) {
        if (activity == null) return
        if (!isAdded) return

        preLoader.visibility = View.GONE
        toggleErrorState(true, message)
    }

    override fun onRecommendedApiSuccess(recommendedChannelResponse: RecommendedChannelResponse) {
        if (activity == null) return
        if (!isAdded) return
        if (recommendedChannelResponse.channels == null) return

        preLoader.visibility = View.GONE
        // Null entries are filtered out, so the adapter never receives a null channel.
        setChannels(ArrayList(recommendedChannelResponse.channels!!.filterNotNull()), recommendedChannelResponse.hasMore!!)
    }

    override fun onRecommendedApiFailure(message: String) {
        if (activity == null) return
        if (!isAdded) return

        preLoader.visibility = View.GONE
        toggleErrorState(true, message)
    }

    override fun onChannelsByUserIdSuccess(response: FollowedChannelResponse) {
        if (activity == null) return
        if (!isAdded) return

        preLoader.visibility = View.GONE
        val channels = response.channels
        // An empty first page shows the "not following yet" text. An empty later page returns and
        // leaves the loaded list as it is, because the adapter already exists.
        if (channels == null || channels.size <= 0) {
            if (rcvChannels.adapter == null) {
                noDataTv.text = getString(R.string.no_channel_followed_yet)
                noDataTv.visibility = View.VISIBLE
                rcvChannels.visibility = View.GONE
            }
            return
        }

        // The no-data text is hidden after each successful page, in case an earlier empty response
        // had shown it.
        setChannels(channels, response.hasNext!!)
        noDataTv.visibility = View.GONE
        rcvChannels.visibility = View.VISIBLE
    }

    override fun onChannelsByUserIdFailure(message: String) {
        if (activity == null) return
        if (!isAdded) return

        preLoader.visibility = View.GONE
        toggleErrorState(true, message)
    }

    override fun onGenreApiSuccess(genreResponse: GenreResponse) {
        if (activity == null) return
        if (!isAdded) return
        if (genreResponse.channels == null) return

        preLoader.visibility = View.GONE
        // The keyword row is built before the genre field is replaced, and its click handler reads
        // that field later, when a chip is tapped.
        setKeywordsAdapter(genreResponse)
        // Replaces the genre with the server's copy, which deep-link genre lists need, since they
        // start without one.
        this.genre = genreResponse.genre
        setChannels(genreResponse.channels as ArrayList<Channel>, genreResponse.hasMore!!)
        if (!isEventSent) {
            isEventSent = true
            sendEvent(genre, genreResponse)
        }

        // A deep-link genre list gets its title from the response, but only while mTitle is still
        // empty.
        if (intentItemType == "genre" && genreResponse.genre != null && CommonUtil.textIsEmpty(mTitle)) {
            toolbar.title = genreResponse.genre?.title!!
        }
    }

    override fun onGenreApiFailure(message: String) {
        if (activity == null) return
        if (!isAdded) return

        preLoader.visibility = View.GONE
        toggleErrorState(true, message)
    }

    /**
     * Built only once per view; later pages leave the existing chip row as it is.
     */
    private fun setKeywordsAdapter(genreResponse: GenreResponse) {
        if (rcvKeywords.adapter == null) {
            rcvKeywords.visibility = View.VISIBLE
            keyWordsDivider.visibility = View.VISIBLE
            if (genreResponse.contentTypes != null) {
                val homeKeywordsAdapter =
                    HomeKeywordsContentTypeAdapter(
                        activity!!,
                        genreResponse.contentTypes!!
                    ) { data ->
                        val genre = if (intentItemType == "genre" && genreResponse.genre != null) this@ChannelListFragment.genre!! else arguments!!.getParcelable<Genre>("genre") as Genre
                        // Opens a new list for this genre and the tapped content type, then logs
                        // the tap.
                        addChannelsFragment(genre, data)
                        sendEvent(data)
                    }
                rcvKeywords.layoutManager =
                    LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
                rcvKeywords.addItemDecoration(
                    KeywordItemDecoration(
                        resources.getDimensionPixelSize(R.dimen.dp_18),
                        resources.getDimensionPixelSize(R.dimen.dp_5),
                        resources.getDimensionPixelSize(R.dimen.dp_12)
                    )
                )
                rcvKeywords.adapter = homeKeywordsAdapter
            }
        }
    }

    /**
     * The chip row and divider are set to GONE here, even when the adapter is attached below.
     */
    private fun setKeywordsAdapter(contentTypeGroupResponse: ContentTypeGroupResponse) {
        if (rcvKeywords.adapter == null) {
            rcvKeywords.visibility = View.GONE
            keyWordsDivider.visibility = View.GONE
            if (contentTypeGroupResponse.genres != null) {
                val homeKeywordsAdapter =
                    HomeKeywordsGenresAdapter(
                        activity!!,
                        contentTypeGroupResponse.genres as ArrayList<Genre>
                    ) { data ->
                        addChannelsFragment(contentTypeGroupResponse.contentType!!, data)
                        sendEvent(data)
                    }
                rcvKeywords.layoutManager =
                    LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
                rcvKeywords.addItemDecoration(
                    KeywordItemDecoration(
                        resources.getDimensionPixelSize(R.dimen.dp_20),
                        resources.getDimensionPixelSize(R.dimen.dp_12),
                        resources.getDimensionPixelSize(R.dimen.dp_12)
                    )
                )
                rcvKeywords.adapter = homeKeywordsAdapter
            }
        }
    }

    /**
     * Hides the bottom player while the list scrolls down and shows it again while it scrolls up.
     * Example: first visible item 0 to 2 hides it, 2 to 1 shows it, and 2 to 2 changes nothing.
     */
    private fun setNestedScrollListener() {
        rcvChannels.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var isFirstTime = true
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The first callback is skipped without recording a position, so
                // firstVisibleInListview stays 0 until the second callback.
                if (!isFirstTime) {
                    val manager = rcvChannels.layoutManager as LinearLayoutManager
                    val firstVisibleItem: Int = manager.findFirstVisibleItemPosition()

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
                    firstVisibleInListview = firstVisibleItem
                }
                isFirstTime = false
            }
        })
    }

    /**
     * Shows a horizontal strip of new channels above the main list, or hides it for a null or
     * empty list.
     */
    private fun setNewlyReleasedChannels(items: ArrayList<Channel>?, headerText: String) {
        if (items == null || items.size <= 0) {
            newlyReleasedLayout.visibility = View.GONE
            return
        } else {
            newlyReleasedLayout.visibility = View.VISIBLE
        }

        // The layout params are set again on each call, keeping a 12 dp bottom margin under the
        // strip.
        newlyReleasedLayout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 0, 0, CommonUtil.dpToPx(12))
        }
        channelsHeaderTv.text = headerText

        val adapter = HomeAllChannelsAdapter(
            this.context!!,
            items,
            ChannelListType.NEWLY_RELEASED,
            NEW_RELEASE_TAG
        ) { data, position, type ->
            if (data is Channel) {
                if (activity is MainActivity) {
                    (parentFragment as ContainerFragment).addChannelFragment(data.slug!!)
                }

                if (activity is SearchActivity) {
                    (activity as SearchActivity).addChannelFragment(data.slug!!)
                }
            }
        }
        // Stable ids let the strip keep item views across changes, so long as the adapter supplies
        // ids.
        adapter.setHasStableIds(true)

        channelsRcv.layoutManager =
            LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        // Nested scrolling is turned off so the horizontal strip does not pass its scrolls to the
        // outer vertical scroll.
        channelsRcv.isNestedScrollingEnabled = false
        channelsRcv.setHasFixedSize(true)
        channelsRcv.setItemViewCacheSize(10)

        // The count check stops a second call from stacking another decoration on top of the
        // first.
        if (channelsRcv.itemDecorationCount == 0)
            channelsRcv.addItemDecoration(
                HomeAllViewPagerAdapter.ChannelsItemDecoration(
                    context!!.resources.getDimensionPixelSize(R.dimen.dp_20),
                    context!!.resources.getDimensionPixelSize(R.dimen.dp_12),
                    context!!.resources.getDimensionPixelSize(R.dimen.dp_10)
                )
            )
        channelsRcv.adapter = adapter
        // Drops any scroll listeners left on this strip from an earlier setup.
        channelsRcv.clearOnScrollListeners()

        if (channelsHeaderMore.visibility == View.VISIBLE) {
            channelsHeaderMore.setOnClickListener { }
            channelsHeaderTv.setOnClickListener { }
        } else {
            channelsHeaderMore.setOnClickListener(null)
            channelsHeaderTv.setOnClickListener(null)
        }
    }

    /**
     * The two overloads differ only in parameter order: genre then type, or type then genre. The
     * second one also passes a null sub type.
     */
    private fun addChannelsFragment(genre: Genre, contentType: ContentType) {
        (parentFragment as ContainerFragment).addChannelsFragment(genre, contentType)
    }

    private fun addChannelsFragment(contentType: ContentType, genre: Genre) {
        (parentFragment as ContainerFragment).addChannelsFragment(contentType, genre, null)
    }

    /**
     * Sends nothing when the home item has no type, or a type that is neither content type nor
     * group.
     */
    private fun sendEvent(homeDataItem: HomeDataItem, contentTypeGroupResponse: ContentTypeGroupResponse) {
        if (homeDataItem.type != null) {
            if (homeDataItem.type == ChannelListType.CONTENT_TYPE.type) {
                EventsManager.setEventName("type_screen_viewed")
                    .addProperty(
                        "type_slug",
                        homeDataItem.slug
                    ).addProperty(
                        "channel_count_page1",
                        contentTypeGroupResponse.channels?.size
                    ).send()
            } else if (homeDataItem.type == ChannelListType.GROUP.type) {
                EventsManager.setEventName("group_screen_viewed")
                    .addProperty(
                        "type_slug",
                        homeDataItem.slug
                    ).addProperty(
                        "channel_count_page1",
                        contentTypeGroupResponse.channels?.size
                    ).send()
            }
        }
    }

    private fun sendEvent(contentTypeGroupResponse: ContentTypeGroupResponse) {
        val eventName = EventsManager.setEventName("group_screen_viewed")
        // The content type's slug is used only when there is no group; otherwise the group's slug
        // is used.
        if (contentTypeGroupResponse.group == null && contentTypeGroupResponse.contentType != null) {
            eventName.addProperty(
                "type_slug",
                contentTypeGroupResponse.contentType!!.slug
            )
        } else
            eventName.addProperty(
                "type_slug",
                contentTypeGroupResponse.group!!.slug
            )

        eventName.addProperty(
            "channel_count_page1",
            contentTypeGroupResponse.channels?.size
        )
        eventName.send()
    }

    private fun sendEvent(recommendedChannelResponse: RecommendedChannelResponse) {
        EventsManager.setEventName("recommended_screen_viewed")
            .send()
    }

    /**
     * A missing genre is reported as "--" rather than null.
     */
    private fun sendEvent(genre: Genre?, genreResponse: GenreResponse) {
        EventsManager.setEventName("genre_screen_viewed")
            .addProperty(
                "genre_slug",
                genre?.slug ?: "--"
            ).addProperty(
                "channel_count_page1",
                genreResponse.channels?.size
            ).send()
    }

    /**
     * Uses the field genre, which onGenreApiSuccess may have replaced, and not the genre chosen
     * for the tapped chip.
     */
    private fun sendEvent(contentType: ContentType) {
        EventsManager.setEventName("genre_screen_type_clicked")
            .addProperty("type_slug", contentType.slug)
            .addProperty("genre_slug", genre!!.slug)
            .send()
    }

    private fun sendEvent(genre: Genre) {
        EventsManager.setEventName("type_screen_genre_clicked")
            .addProperty("type_slug", homeDataItem?.slug)
            .addProperty("genre_slug", genre.slug)
            .send()
    }

    /**
     * The flow picks between the genre-first and type-first event names; both events carry the
     * same properties.
     */
    private fun sendEvent(genre: Genre, contentType: ContentType, channelSize: Int) {
        if (flow!! == "home_to_genre_content_type") {
            EventsManager.setEventName("genre_type_screen_viewed")
                .addProperty("genre_slug", genre.slug)
                .addProperty("type_slug", contentType.slug)
                .addProperty("channel_count_page1", channelSize)
                .send()
        } else {
            EventsManager.setEventName("type_genre_screen_viewed")
                .addProperty("genre_slug", genre.slug)
                .addProperty("type_slug", contentType.slug)
                .addProperty("channel_count_page1", channelSize)
                .send()
        }
    }

    /**
     * Branches run in a fixed priority, and the first match decides the event. A list loaded by
     * user id matches none of them and sends nothing.
     */
    private fun sendChannelClickEvent(channel: Channel) {
        if (homeDataItem != null) {
            if (homeDataItem!!.type != null) {
                if (homeDataItem!!.type == ChannelListType.CONTENT_TYPE.type) {
                    EventsManager.setEventName("type_screen_channel_clicked")
                        .addProperty(
                            "type_slug",
                            homeDataItem!!.slug
                        ).addProperty(
                            "channel_id",
                            channel.id
                        ).addProperty(
                            "channel_slug",
                            channel.slug
                        ).send()
                } else if (homeDataItem!!.type == ChannelListType.GROUP.type) {
                    EventsManager.setEventName("group_screen_channel_clicked")
                        .addProperty(
                            "type_slug",
                            homeDataItem!!.slug
                        ).addProperty(
                            "channel_id",
                            channel.id
                        ).addProperty(
                            "channel_slug",
                            channel.slug
                        ).send()
                }
            }
        } else if (recommendedChannelResponse != null) {
            EventsManager.setEventName("recommended_screen_channel_clicked")
                .addProperty("channel_id", channel.id)
                .addProperty("channel_slug", channel.slug)
                .send()
        } else if (genre != null && contentType != null) {
            if (flow!! == "home_to_genre_content_type") {
                EventsManager.setEventName("genre_type_screen_channel_clicked")
                    .addProperty("genre_slug", genre!!.slug)
                    .addProperty("type_slug", contentType!!.slug)
                    .addProperty("channel_id", channel.id)
                    .addProperty("channel_slug", channel.slug)
                    .send()
            } else {
                EventsManager.setEventName("type_genre_screen_channel_clicked")
                    .addProperty("genre_slug", genre!!.slug)
                    .addProperty("type_slug", contentType!!.slug)
                    .addProperty("channel_id", channel.id)
                    .addProperty("channel_slug", channel.slug)
                    .send()
            }
        } else if (genre != null) {
            EventsManager.setEventName("genre_screen_channel_clicked")
                .addProperty("genre_slug", genre!!.slug)
                .addProperty("channel_id", channel.id)
                .addProperty("channel_slug", channel.slug)
                .send()
        } else if (searchChannelResponse != null) {
            // Search and subscribed taps start from the channel's own event bundle and add one
            // property each.
            channel.getEventBundle("search_results_channels_channel_clicked")
                .addProperty("channel_title", channel.title)
                .send()
        } else if (followedChannel) {
            channel.getEventBundle("subscribed_screen_channel_clicked")
                .addProperty("updated_on", channel.updatedOn)
                .send()
        }
    }

    /**
     * A grid layout manager that logs an IndexOutOfBoundsException thrown during layout instead of
     * letting it crash the screen.
     */
    inner class WrapContentGridLayoutManager(mContext: Context, spanCount: Int) :
        GridLayoutManager(mContext, spanCount) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                DebugLogger.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
            }
        }
    }

    /**
     * Adds top space to positions 0 and 1, the first row of the two-column grid. The last item
     * gets lastItemSpace at the bottom when that is non-zero, and every other item gets
     * bottomMargin.
     */
    class ChannelItemDecoration(
        val leftMargin: Int,
        val topMargin: Int,
        val rightMargin: Int,
        val bottomMargin: Int,
        val lastItemSpace: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1)
                outRect.top = topMargin

            // Example: with 10 items and lastItemSpace 90 dp in pixels, position 9 gets that space
            // at the bottom and positions 0 to 8 get bottomMargin.
            if (lastItemSpace != 0 && parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1)
                outRect.bottom = lastItemSpace
            else
                outRect.bottom = bottomMargin
        }

    }

    /**
     * Gives horizontal chips an outer margin at each end of the row and half the gap on each inner
     * side, so neighbouring chips are a full betweenMargin apart.
     */
    class KeywordItemDecoration(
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
            super.getItemOffsets(outRect, view, parent, state)
            // Example: with betweenMargin 12, two neighbouring middle chips each give 6, so 12
            // between them.
            val position = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter
            // The first chip gets startMargin on the left and half the gap on the right. The last
            // gets half the gap on the left and endMargin on the right. With one item, only the
            // position-0 branch runs.
            when (position) {
                0 -> {
                    outRect.left = startMargin
                    outRect.right = betweenMargin / 2
                }
                adapter!!.itemCount - 1 -> {
                    outRect.left = betweenMargin / 2
                    outRect.right = endMargin
                }
                else -> {
                    outRect.left = betweenMargin / 2
                    outRect.right = betweenMargin / 2
                }
            }
        }
    }

    /**
     * Search pages pass the items and the hasMore flag from the response's channels block.
     */
    override fun onSearchResultApiSuccess(response: SearchResponse?) {
        if (activity == null) return
        if (!isAdded) return
        preLoader.visibility = View.GONE
        setChannels(response?.channels?.items as ArrayList<Channel>, response.channels.hasMore!!)
    }

    override fun onSearchResultApiFailure(statusCode: Int, message: String) {
        if (activity == null) return
        if (!isAdded) return
        preLoader.visibility = View.GONE
        toggleErrorState(true, message)
    }

    /**
     * View-model teardown is called when the fragment itself is destroyed, not when only its view
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        channelListFragmentViewModel?.onDestroy()
    }
}
