package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.response.HomeDataResponse
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.widgets.scroller.AutoScrollViewPager

import kotlinx.android.extensions.LayoutContainer

/**
 * homeDataResponse is kept and later grown by addMoreData. recommendedChannelResponse is replaced
 * by addRecommendedData and also gates the recommendation request in onBindViewHolder. listener is
 * the only outlet for clicks, page requests and scroll-back signals. Its second argument is a row
 * or inner position, or -1 where the code sends none.
 */
class HomeAllViewPagerAdapter(
    val context: Context,
    val homeDataResponse: HomeDataResponse,
    var recommendedChannelResponse: RecommendedChannelResponse?,
    val listener: ((Any, pos: Int) -> Unit)
) : RecyclerView.Adapter<HomeAllViewPagerAdapter.HomeAllViewPagerHolder>() {
    /**
     * Rows in display order. Because the element type is Any, remove(PROGRESS_VIEW) and remove(4)
     * remove the Int marker value, not the element at index 4.
     */
    private val commonItemLists: ArrayList<Any> = ArrayList()
    /**
     * Number of the next page to request through the listener. It starts at 1. It is raised once
     * in init for the first page and once for each non-empty page in addMoreData, so right after
     * construction the next request is for page 2.
     */
    var pageNo = 1
    /**
     * Passed as the last argument to every HomeAllChannelsAdapter this class creates.
     */
    var TAG = HomeAllViewPagerAdapter::class.java.simpleName
    /**
     * Read and set by both setRadioView and setPlaylistView. home_radio_section_viewed is
     * therefore sent once per adapter instance, by whichever of those rows binds first.
     */
    var isRadioViewEventSent: Boolean = false
    var touched = false
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * adapter. The touch listeners of all inner rows post to this one handler.
     */
    val handler: Handler = Handler()
    /**
     * Publishes RECYCLER_VIEW_SCROLL with true. The inner-row touch listeners cancel and repost it
     * 250 ms ahead on every touch event, so it runs only after touches on the inner rows have
     * stopped for that long.
     */
    val runnable: Runnable = Runnable {
        RxBus.publish(RxEvent.Action(RxEventType.RECYCLER_VIEW_SCROLL, true))
    }

    /**
     * Builds the first row list in a fixed order: sections and loader, then the banner inserted by
     * index, then the recommended row appended. The banner must come after the sections because
     * its index is clamped to the list size at that moment.
     */
    init {
        // Read with !!, so a null from FirebaseRemoteConfigManager.getLong throws and the adapter
        // is not built.
        val bannerPosition: Long =
            FirebaseRemoteConfigManager.getLong("home_banner_position")!!
        // With no data items, neither sections nor loader are added, and pageNo stays 1.
        if (!homeDataResponse.dataItems.isNullOrEmpty()) {
            pageNo++
            commonItemLists.addAll(homeDataResponse.dataItems!!)
            if (homeDataResponse.hasMore != null && homeDataResponse.hasMore!!) {
                // hasMore must be exactly true. The loader row added here is what triggers the
                // next page request when it is bound as the last row.
                commonItemLists.add(PROGRESS_VIEW)
            }
        }
        // The banner row is placed at the position given by remote config
        if (!homeDataResponse.banners.isNullOrEmpty()) {
            // A remote-config value past the current size puts the banner last. Example: three
            // data items plus the loader give size 4, and a position of 2 yields
            // [item, item, BANNER, item, PROGRESS].
            commonItemLists.add(bannerPosition.toInt().coerceAtMost(commonItemLists.size), BANNER_VIEW)
        }
        // When recommendations come with the first page, their row goes at the end and the loader
        // marker is taken out, so the list ends on the recommendations.
        if (recommendedChannelResponse?.channels != null && !recommendedChannelResponse?.channels.isNullOrEmpty()) {
            commonItemLists.add(recommendedChannelResponse!!)
            // remove(4) deletes the first Int element equal to 4, which is PROGRESS_VIEW's value,
            // not index 4. When no loader was added, nothing is removed.
            commonItemLists.remove(4)
        }
    }

    /**
     * Returns the live list itself. Changes made through it are not announced to RecyclerView
     * unless the caller notifies.
     */
    fun getCommonItemLists(): ArrayList<Any> = commonItemLists
    /**
     * Int markers map to their own view type, and any other Int falls back to LANGUAGE_VIEW.
     * HomeDataItem rows map by their type string, so a null or unknown type becomes CHANNELS_VIEW.
     * Any other object is taken to be the recommended row. Example: a HomeDataItem whose type is
     * "genre" gives CHANNELS_VIEW.
     */
    override fun getItemViewType(position: Int): Int {
        return if (commonItemLists[position] is Int) {
            when (commonItemLists[position]) {
                BANNER_VIEW -> BANNER_VIEW
                PROGRESS_VIEW -> PROGRESS_VIEW
                else -> LANGUAGE_VIEW
            }
        } else if (commonItemLists[position] is HomeDataItem) {
            val dataItem = commonItemLists[position] as HomeDataItem
            when (dataItem.type) {
                "radio" -> RADIOS_VIEW
                "playlist" -> PLAYLIST_VIEW
                "mixed_items" -> MIXED_ITEMS
                "playlist_group" -> PLAYLIST_GROUP_VIEW
                "new-release-group" -> NEW_RELEASED
                else -> CHANNELS_VIEW
            }
        } else{
            RECOMMENDED_VIEW
        }
    }

    /**
     * Layouts are shared across types. Radio and playlist rows both inflate layout_radio_card.
     * Channel, playlist-group and recommended rows all inflate item_home_channels_layout.
     * RecyclerView pools holders by view type, so a holder is only ever rebound by the same set
     * method; this keeps the decorations and inner adapters attached to those lists matched to one
     * kind of row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAllViewPagerHolder {
        return HomeAllViewPagerHolder(
            when (viewType) {
                BANNER_VIEW -> LayoutInflater.from(context)
                    .inflate(R.layout.common_scroll_banner, parent, false)
                CHANNELS_VIEW -> LayoutInflater.from(context)
                    .inflate(R.layout.item_home_channels_layout, parent, false)
                NEW_RELEASED -> LayoutInflater.from(context)
                    .inflate(R.layout.item_new_release_layout, parent, false)
                RADIOS_VIEW -> LayoutInflater.from(context)
                    .inflate(R.layout.layout_radio_card, parent, false)
                PLAYLIST_VIEW -> LayoutInflater.from(context)
                    .inflate(R.layout.layout_radio_card, parent, false)
                PLAYLIST_GROUP_VIEW -> LayoutInflater.from(context)
                    .inflate(R.layout.item_home_channels_layout, parent, false)
                RECOMMENDED_VIEW -> LayoutInflater.from(context)
                    .inflate(R.layout.item_home_channels_layout, parent, false)
                MIXED_ITEMS -> LayoutInflater.from(context)
                    .inflate(R.layout.common_recyclerview, parent, false)
                PROGRESS_VIEW -> LayoutInflater.from(context)
                    .inflate(R.layout.item_progress, parent, false)
                else -> LayoutInflater.from(context)
                    .inflate(R.layout.item_home_language, parent, false)
            }
        )
    }

    override fun getItemCount(): Int = commonItemLists.size

    override fun onBindViewHolder(
        holder: HomeAllViewPagerHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Partial rebind path used by notifyAdapter. Any String payload other than UPDATE_RADIO is
        // treated as UPDATE_PLAYLIST. Both branches cast the rcvRadios adapter, so the row must be
        // a radio row holding a HomeAllRadiosAdapter or a playlist row holding an EpisodeAdapter
        // (none when its episode list was empty, and then nothing is refreshed).
        // Non-String payloads are ignored and cause no full rebind.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                if (it is String) {
                    if (it == UPDATE_RADIO) {
                        val radios = holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios)
                        // Cast without a null check, so a radio row whose rcvRadios has no adapter
                        // throws here.
                        val adapter = radios.adapter as HomeAllRadiosAdapter
                        adapter.notifyRadio()
                    } else {
                        val radios = holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios)
                        val adapter = radios.adapter as EpisodeAdapter?
                        adapter?.notifyEpisode()
                    }
                }
            }
        } else {
            // An empty payload list means a full bind, which the base class routes to the
            // two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads)
        }

    }

    /**
     * Dispatches on the holder's view type. PROGRESS_VIEW has no branch, so the loader row only
     * shows its inflated layout, but it still runs the paging and scroll-back checks below.
     */
    override fun onBindViewHolder(holder: HomeAllViewPagerHolder, position: Int) {
        when (holder.itemViewType) {
            BANNER_VIEW -> {
                setBannerView(holder)
            }
            CHANNELS_VIEW -> {
                setChannelsView(holder)
            }
            NEW_RELEASED -> {
                setNewReleaseView(holder)
            }
            RADIOS_VIEW -> {
                setRadioView(holder)
            }
            LANGUAGE_VIEW -> {
                setLanguageView(holder)
            }
            RECOMMENDED_VIEW -> {
                setRecommendedView(holder)
            }
            MIXED_ITEMS -> {
                setMixedItemsView(holder)
            }
            PLAYLIST_VIEW -> {
                setPlaylistView(holder)
            }
            PLAYLIST_GROUP_VIEW -> {
                setPlaylistGroupView(holder)
            }
        }

        // Reaching the last row asks for the next page, or for recommendations once pages run out
        if (holder.adapterPosition == itemCount - 1) {
            if (homeDataResponse.hasMore != null && homeDataResponse.hasMore!!) {
                // pageNo is the page to load next, for example 2 right after construction with one
                // page.
                listener.invoke(pageNo, -1)
            } else if (recommendedChannelResponse == null) {
                // 0 asks for recommendations. Once recommendedChannelResponse is set, binding the
                // last row requests nothing.
                listener.invoke(0, -1)
            }
        }
        // A row bound past index 6 tells the listener to show the scroll-back control, and a row
        // at 0 to 6 tells it to hide it, so scrolling back up through the top rows hides it again.
        // Example: binding row 7 sends SCROLLBACK_SHOW_ID, and binding row 6 sends
        // SCROLLBACK_HIDE_ID.
        if (position > 6) {
            listener.invoke(SCROLLBACK_SHOW_ID, -1)
        } else {
            listener.invoke(SCROLLBACK_HIDE_ID, -1)
        }
    }

    /**
     * Fills a playlist_group row with a horizontal PlaylistAdapter. A click logs
     * home_section_playlist_channel_clicked with the section's type, slug and row index and the
     * item's index, then passes the playlist and its index to the listener. This row never shows a
     * More link. When playlists is null, only the title is set.
     */
    private fun setPlaylistGroupView(holder: HomeAllViewPagerHolder) {
        val homeDataItem: HomeDataItem = commonItemLists[holder.adapterPosition] as HomeDataItem
        holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv).text =
            homeDataItem.title

        if (homeDataItem.playlists != null) {
            val adapter =
                PlaylistAdapter(context, homeDataItem.playlists!!) { playlist, position ->
                    playlist.getEventBundle("home_section_playlist_channel_clicked").addProperty("section_type", homeDataItem.type).addProperty("section_title_slug", homeDataItem.slug).addProperty("section_index", holder.adapterPosition).addProperty("channel_index", position).send()
                    listener.invoke(playlist, position)
                }
            adapter.setHasStableIds(true)
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).apply {
                layoutManager =
                    LinearLayoutManager(this@HomeAllViewPagerAdapter.context, RecyclerView.HORIZONTAL, false)
                isNestedScrollingEnabled = false
                setHasFixedSize(true)
                // Keeps up to ten off-screen inner items built instead of RecyclerView's default
                // of two, so short back-and-forth scrolls reuse them without rebinding.
                setItemViewCacheSize(10)
            }
            // The same holder is rebound many times, so the decoration is added only when none
            // exists yet. Without this check the offsets would stack on every bind.
            if (holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).itemDecorationCount === 0) {
                val resources = context.resources
                val startMargin =
                    resources.getDimensionPixelSize(R.dimen.dp_20)
                val betweenMargin =
                    resources.getDimensionPixelSize(R.dimen.dp_10)
                val endMargin =
                    resources.getDimensionPixelSize(R.dimen.dp_10)
                holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).addItemDecoration(
                    PlaylistAdapter.ItemDecoration(
                        startMargin,
                        endMargin,
                        betweenMargin
                    )
                )
            }

            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).adapter = adapter
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
                .addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                    // Reports whether this inner row is scrolling: false while it is dragging or
                    // settling, and true otherwise. Returning false never takes the touch from the
                    // inner row, so it still scrolls normally.
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        if (rv.scrollState == RecyclerView.SCROLL_STATE_DRAGGING || rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                            RxBus.publish(RxEvent.Action(RxEventType.RECYCLER_VIEW_SCROLL, false))
                        } else {
                            RxBus.publish(RxEvent.Action(RxEventType.RECYCLER_VIEW_SCROLL, true))
                        }

                        // The handler and runnable are shared, so this cancels a pending post made
                        // by any row, not just this one.
                        handler.removeCallbacks(runnable)
                        handler.postDelayed(runnable, 250)
                        return false
                    }

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                    }

                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    }


                })

            holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility =
                View.GONE

            // Clears scroll listeners only. The item touch listeners added above are a separate
            // list and stay attached.
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).clearOnScrollListeners()
        }
    }

    /**
     * Fills a mixed_items row with a horizontal MixedItemAdapter. mixedItems must be non-null or
     * the !! throws.
     */
    private fun setMixedItemsView(holder: HomeAllViewPagerHolder) {
        val homeDataItem: HomeDataItem = commonItemLists[holder.adapterPosition] as HomeDataItem
        val resources = context.resources
        if (holder.containerView.findViewById<RecyclerView>(R.id.commonRcv).itemDecorationCount === 0) {
            val topMargin = resources.getDimensionPixelSize(R.dimen.dp_14)
            val startAndEndMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
            val betweenMargin = resources.getDimensionPixelSize(R.dimen.dp_4)
            val bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_9)
            // Arguments map by position: topMargin becomes the decoration's startMargin, used left
            // of the first item, and startAndEndMargin its endMargin, used right of the last item.
            holder.containerView.findViewById<RecyclerView>(R.id.commonRcv).addItemDecoration(
                MixedItemDecoration(
                    topMargin,
                    betweenMargin,
                    startAndEndMargin,
                    bottomMargin
                )
            )
        }

        holder.containerView.findViewById<RecyclerView>(R.id.commonRcv).apply {
            layoutManager = LinearLayoutManager(this@HomeAllViewPagerAdapter.context, RecyclerView.HORIZONTAL, false)
        }
        val adapter =
            MixedItemAdapter(context, homeDataItem.mixedItems!!) { it, pos ->
                listener.invoke(it, pos)
                EventsManager
                    .setEventName("top_bar_box_clicked")
                    .addProperty("id", it.id)
                    .addProperty("title", it.title)
                    .addProperty("slug", it.slug)
                    .send()
            }

        holder.containerView.findViewById<RecyclerView>(R.id.commonRcv)
            .setHasFixedSize(true)
        holder.containerView.findViewById<RecyclerView>(R.id.commonRcv)
            .setItemViewCacheSize(10)
        holder.containerView.findViewById<RecyclerView>(R.id.commonRcv)
            .isNestedScrollingEnabled = false
        holder.containerView.findViewById<RecyclerView>(R.id.commonRcv)
            .adapter = adapter
        holder.containerView.findViewById<RecyclerView>(R.id.commonRcv).apply {
            // Listeners from earlier binds are removed before the empty one is added, so each bind
            // ends with exactly one scroll listener on this list.
            clearOnScrollListeners()
        }
        holder.containerView.findViewById<RecyclerView>(R.id.commonRcv)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    /**
     * Fills the banner row from homeDataResponse.banners. The !! holds because init inserts
     * BANNER_VIEW only when banners is non-empty. A banner click logs home_banner_channel_clicked
     * and passes the banner's uri, parsed into a Uri, to the listener with -1.
     */
    private fun setBannerView(holder: HomeAllViewPagerHolder) {
        val imageVPadapter =
            ImageViewPagerAdapter(
                context,
                homeDataResponse.banners!!
            ) { uri ->
                EventsManager
                    .setEventName("home_banner_channel_clicked")
                    .addProperty("banner_id", uri.id)
                    .addProperty("banner_uri", uri.uri)
                    .send()
                listener.invoke(
                    Uri.parse(uri.uri),
                    -1
                )
            }
        // Keeps every banner page alive beside the current one, so auto-scroll never recreates
        // pages. With 5 banners the limit is 5.
        holder.containerView.findViewById<AutoScrollViewPager>(R.id.bannerVP).offscreenPageLimit =
            homeDataResponse.banners!!.size

        // With clipToPadding off, pages draw into the side padding set below, so parts of the
        // neighbouring banners show at the edges.
        holder.containerView.findViewById<AutoScrollViewPager>(R.id.bannerVP).clipToPadding =
            false

        val resources = context.resources
        holder.containerView.findViewById<AutoScrollViewPager>(R.id.bannerVP).setPadding(
            resources.getDimensionPixelSize(R.dimen.dp_16),
            resources.getDimensionPixelSize(R.dimen.dp_10),
            resources.getDimensionPixelSize(R.dimen.dp_16),
            resources.getDimensionPixelSize(R.dimen.dp_10)
        )

        holder.containerView.findViewById<AutoScrollViewPager>(R.id.bannerVP).adapter =
            imageVPadapter
        // Called on every bind, so a rebound banner row starts auto-scroll again.
        holder.containerView.findViewById<AutoScrollViewPager>(R.id.bannerVP).startAutoScroll()

    }

    /**
     * Fills a playlist row: icon, title, description and a vertical EpisodeAdapter of the
     * playlist's episodes. The icon uses iconSize.size_128 when that text is not empty and falls
     * back to svgIcon. When both are empty, the image view keeps whatever it showed before.
     */
    private fun setPlaylistView(holder: HomeAllViewPagerHolder) {
        val homeDataItem: HomeDataItem = commonItemLists[holder.adapterPosition] as HomeDataItem
        if (homeDataItem.iconSize != null && !CommonUtil.textIsEmpty(homeDataItem.iconSize!!.size_128)) {
            ImageManager.loadImageCircular(
                holder.containerView.findViewById(R.id.civRadio),
                homeDataItem.iconSize!!.size_128
            )
        } else if (!CommonUtil.textIsEmpty(homeDataItem.svgIcon)) {
            ImageManager.loadSVGImageCircular(
                holder.containerView.findViewById(R.id.civRadio),
                homeDataItem.svgIcon
            )
        }
        holder.containerView.findViewById<AppCompatTextView>(R.id.radiosTitle).text =
            homeDataItem.title
        holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios).apply {
            // No orientation is given, so this episode list is vertical, unlike the horizontal
            // list the radio row builds in the same layout.
            layoutManager = LinearLayoutManager(this@HomeAllViewPagerAdapter.context)
            isNestedScrollingEnabled = false
            setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.white))
        }

        // With a null or empty episode list no adapter is set. A freshly inflated row then has
        // none, and the UPDATE_PLAYLIST payload path skips it.
        if (!homeDataItem.episodes.isNullOrEmpty()) {
            val adapter = EpisodeAdapter(
                context,
                homeDataItem.episodes!!,
                false, null, null, null,
                listener = object : BaseEpisodeAdapter.BaseEpisodeAdapterListener {
                    override fun onEpisodeInfo(pos: Int, item: Episode) {
                    }

                    override fun onInfo(pos: Int, item: Episode) {
                    }

                    override fun onComment(pos: Int, item: Episode) {
                    }

                    override fun onEdit(pos: Int, item: Episode) {
                    }

                    override fun onDownload(pos: Int, item: Episode) {
                    }

                    override fun onDownloadCancel(pos: Int, item: Episode) {
                    }

                    override fun onDelete(pos: Int, item: Episode) {
                    }

                    override fun onDownloadedClick(pos: Int, item: Episode) {
                    }

                    override fun onDownloadAll(type: String) {
                    }

                    override fun onPlay(pos: Int, item: Episode) {
                        // The type_id, type_title and type_slug properties are always empty
                        // strings in this event.
                        EventsManager.setEventName("home_playlist_title_clicked")
                            .addProperty("type_id", "")
                            .addProperty("type_title", "")
                            .addProperty("type_slug", "")
                            .addProperty("playlist_title", homeDataItem.title)
                            .addProperty("playlist_id", homeDataItem.id)
                            .addProperty("playlist_slug", homeDataItem.slug)
                            .addProperty("episode_title", item.title)
                            .addProperty("episode_id", item.id)
                            .addProperty("episode_slug", item.slug)
                            .send()
                        // Sends a three-element list of section, episode and episode index,
                        // together with the row position. This keeps a play distinct from the
                        // header tap below, which sends the bare HomeDataItem.
                        val list = ArrayList<Any>()
                        list.add(homeDataItem)
                        list.add(item)
                        list.add(pos)
                        listener.invoke(list, holder.adapterPosition)
                    }

                    override fun pleaseLogin(
                        pos: Int,
                        item: Episode,
                        action: String,
                        meta: String
                    ) {
                    }

                    override fun onReverse() {
                    }

                    override fun onRecommendedChannel(innerChannel: Channel, pos: Int) {
                    }

                    override fun onHeaderClicked(pos: Int, channel: Channel) {
                    }

                    override fun onContinueListening(resumeEpisode: Episode) {
                    }

                    override fun onLikeUnlike(pos: Int, item: Episode) {
                    }

                    override fun onShareEpisode(pos: Int, item: Episode) {
                        // Sends SHARE_ID with the row position. The episode itself is not passed.
                        listener.invoke(SHARE_ID, holder.adapterPosition)

                    }

                    override fun onLoadMoreData(pageNo: Int) {
                    }

                    override fun onShowScrollBack(show: Boolean) {
                    }
                })
            // Tells EpisodeAdapter to lay out its items in PLAY_LIST mode.
            adapter.setEpisodeType(EpisodeListType.PLAY_LIST)
            holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios).adapter = adapter
        }
        // A tap on the header logs the playlist event without episode fields and sends the section
        // with its row position.
        holder.containerView.findViewById<ConstraintLayout>(R.id.clRadio).setOnClickListener {
            EventsManager.setEventName("home_playlist_title_clicked")
                .addProperty("type_id", "")
                .addProperty("type_title", "")
                .addProperty("type_slug", "")
                .addProperty("playlist_title", homeDataItem.title)
                .addProperty("playlist_id", homeDataItem.id)
                .addProperty("playlist_slug", homeDataItem.slug)
                .send()
            listener.invoke(
                homeDataItem,
                holder.adapterPosition
            )
        }
        holder.containerView.findViewById<AppCompatTextView>(R.id.radioDescription).text =
            homeDataItem.description

        // Playlist rows hide the description block, which radio rows show.
        holder.containerView.findViewById<FrameLayout>(R.id.flDescription).visibility = View.GONE

        // Because the flag is shared, a playlist row bound before any radio row sends the
        // radio-section event and stops the radio row from sending it later.
        if (!isRadioViewEventSent) {
            isRadioViewEventSent = true
            EventsManager.setEventName("home_radio_section_viewed")
                .send()
        }
    }

    /**
     * Fills a radio row: SVG icon, title, description and a horizontal HomeAllRadiosAdapter.
     * radioChannels must be non-null or the !! throws.
     */
    private fun setRadioView(holder: HomeAllViewPagerHolder) {
        val homeDataItem: HomeDataItem = commonItemLists[holder.adapterPosition] as HomeDataItem
        ImageManager.loadSVGImageCircular(
            holder.containerView.findViewById(R.id.civRadio),
            homeDataItem.svgIcon
        )
        holder.containerView.findViewById<AppCompatTextView>(R.id.radiosTitle).text =
            homeDataItem.title
        holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios).apply {
            layoutManager = LinearLayoutManager(this@HomeAllViewPagerAdapter.context, RecyclerView.HORIZONTAL, false)
            isNestedScrollingEnabled = false
        }
        // Radio rows show the description block and hide the separator.
        holder.containerView.findViewById<FrameLayout>(R.id.flDescription).visibility = View.VISIBLE

        holder.containerView.findViewById<View>(R.id.seperator).visibility = View.GONE

        val resources = context.resources
        // Same once-per-view rule as the other rows. RadiosItemDecoration reads
        // HomeAllRadiosAdapter's count, which matches the adapter set below.
        if (holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios).itemDecorationCount === 0) {
            val startMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
            val endMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
            val betweenMargin = resources.getDimensionPixelSize(R.dimen.dp_4)
            holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios).addItemDecoration(
                RadiosItemDecoration(
                    startMargin,
                    betweenMargin,
                    endMargin
                )
            )
        }
        // A radio click sends the whole section with the inner radio's index, not the row
        // position.
        val adapter =
            HomeAllRadiosAdapter(context, homeDataItem.radioChannels!!) { it, pos, view ->
                listener.invoke(homeDataItem, pos)
            }
        holder.containerView.findViewById<ConstraintLayout>(R.id.clRadio).setOnClickListener {
            // A tap on the header sends an empty string with -1.
            listener.invoke("", -1)
        }
        holder.containerView.findViewById<AppCompatTextView>(R.id.radioDescription).text =
            homeDataItem.description

        holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios).adapter = adapter
        if (!isRadioViewEventSent) {
            isRadioViewEventSent = true
            EventsManager.setEventName("home_radio_section_viewed")
                .send()
        }
    }

    /**
     * Fills a channel section row. type must be non-null, because ChannelListType.getByType and
     * the resume_channels check both apply !! to it. A channel click logs
     * home_section_channel_clicked, then passes the channel to the listener with -1.
     */
    private fun setChannelsView(holder: HomeAllViewPagerHolder) {
        val homeDataItem: HomeDataItem = commonItemLists[holder.adapterPosition] as HomeDataItem
        holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv).text =
            homeDataItem.title
        if (homeDataItem.channels != null) {
            val adapter = HomeAllChannelsAdapter(
                context,
                homeDataItem.channels!!,
                ChannelListType.getByType(homeDataItem.type!!),
                TAG
            ) { obj, pos, view ->
                if (obj is Channel) {
                    EventsManager
                        .setEventName("home_section_channel_clicked")
                        .addProperty("section_type", homeDataItem.type)
                        .addProperty("section_index", holder.adapterPosition)
                        .addProperty("channel_index", pos)
                        .addProperty(
                            "channel_id",
                            obj.id
                        ).addProperty(
                            "channel_slug",
                            obj.slug
                        )
                        .apply {
                            // section_title_slug falls back to the section type when the slug is
                            // empty.
                            if (!CommonUtil.textIsEmpty(homeDataItem.slug)) {
                                addProperty("section_title_slug", homeDataItem.slug)

                            } else {
                                addProperty("section_title_slug", homeDataItem.type)
                            }
                            // n_new_episode is added only for a positive count, so channels with
                            // no new episodes omit the property.
                            if (obj.newEpisodesCount > 0) {
                                addProperty("n_new_episode", obj.newEpisodesCount)
                            }
                        }
                        .send()
                    listener.invoke(obj, -1)
                }
            }
            // Stable ids let the inner list keep item views across data changes, as long as the
            // adapter supplies ids.
            adapter.setHasStableIds(true)
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).apply {
                layoutManager =
                    LinearLayoutManager(this@HomeAllViewPagerAdapter.context, RecyclerView.HORIZONTAL, false)
                isNestedScrollingEnabled = false
                setHasFixedSize(true)
                setItemViewCacheSize(10)
            }
            if (holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).itemDecorationCount === 0) {
                val resources = context.resources
                val startMargin =
                    resources.getDimensionPixelSize(R.dimen.dp_20)
                val betweenMargin =
                    resources.getDimensionPixelSize(R.dimen.dp_10)
                val endMargin =
                    if (homeDataItem.type == ChannelListType.RESUME_CHANNELS.type) resources.getDimensionPixelSize(
                        R.dimen.dp_3
                    ) else resources.getDimensionPixelSize(
                        R.dimen.dp_10
                    )
                holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).addItemDecoration(
                    ChannelsItemDecoration(
                        startMargin,
                        endMargin,
                        betweenMargin
                    )
                )
            }

            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).adapter = adapter
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
                .isNestedScrollingEnabled = false
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
                .addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                    // Same scroll reporting as the playlist-group row: false while this list is
                    // dragging or settling, true otherwise, then a delayed true through the shared
                    // runnable.
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        if (rv.scrollState == RecyclerView.SCROLL_STATE_DRAGGING || rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                            RxBus.publish(RxEvent.Action(RxEventType.RECYCLER_VIEW_SCROLL, false))
                        } else {
                            RxBus.publish(RxEvent.Action(RxEventType.RECYCLER_VIEW_SCROLL, true))
                        }

                        handler.removeCallbacks(runnable)
                        handler.postDelayed(runnable, 250)
                        return false
                    }

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                    }

                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                    }


                })

            // The More link shows only for content-type, group and genre sections whose hasNext is
            // true, and every other case hides it. Example: a genre section with hasNext null
            // hides it.
            if (homeDataItem.type == "content-type" && homeDataItem.hasNext == true) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility =
                    View.VISIBLE
            } else if (homeDataItem.type == "group" && homeDataItem.hasNext == true) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility =
                    View.VISIBLE
            } else if (homeDataItem.type == "genre" && homeDataItem.hasNext == true) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility =
                    View.VISIBLE
            } else {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility =
                    View.GONE
            }
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
                .clearOnScrollListeners()
            // Click handlers follow the visibility just set. When More is visible, both it and the
            // header log home_section_more_clicked and open the section. Otherwise both handlers
            // are cleared, so a rebound view keeps none from an earlier section.
            if (holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility == View.VISIBLE) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore)
                    .setOnClickListener {
                        EventsManager.setEventName("home_section_more_clicked")
                            .addProperty("section_type", homeDataItem.type)
                            .addProperty("section_title_slug", homeDataItem.slug)
                            .addProperty("section_index", holder.adapterPosition)
                            .send()
                        listener.invoke(homeDataItem, -1)
                    }
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
                    .setOnClickListener {
                        EventsManager
                            .setEventName("home_section_more_clicked")
                            .addProperty("section_type", homeDataItem.type)
                            .addProperty("section_title_slug", homeDataItem.slug)
                            .addProperty("section_index", holder.adapterPosition)
                            .send()
                        listener.invoke(homeDataItem, -1)
                    }
            } else {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore)
                    .setOnClickListener(null)
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
                    .setOnClickListener(null)
            }
            // Resume sections get extra vertical padding on the list, and log
            // home_continue_listening_viewed with their channel count on every bind.
            if (homeDataItem.type?.equals("resume_channels")!!) {
                holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).setPadding(
                    0, context.resources.getDimensionPixelSize(R.dimen.dp_9)
                    , 0, context.resources.getDimensionPixelSize(R.dimen.dp_15)
                )
                EventsManager
                    .setEventName("home_continue_listening_viewed")
                    .addProperty("channel_count", if(homeDataItem.channels != null) homeDataItem.channels?.size else null)
                    .send()
            }

            // A section that follows a mixed, radio or playlist row gets extra header padding
            if (holder.adapterPosition > 0 && commonItemLists[holder.adapterPosition - 1] is HomeDataItem) {
                if ((commonItemLists[holder.adapterPosition - 1] as HomeDataItem).type != null && ((commonItemLists[holder.adapterPosition - 1] as HomeDataItem).type == "mixed_items" || (commonItemLists[holder.adapterPosition - 1] as HomeDataItem).type == "radio" || (commonItemLists[holder.adapterPosition - 1] as HomeDataItem).type == "playlist")
                ) {
                    val resources = context.resources
                    holder.containerView.findViewById<LinearLayout>(R.id.llHeader)
                        .setPadding(
                            resources.getDimensionPixelSize(R.dimen.dp_20),
                            resources.getDimensionPixelSize(R.dimen.dp_10),
                            resources.getDimensionPixelSize(R.dimen.dp_20),
                            resources.getDimensionPixelSize(R.dimen.dp_20)
                        )
                }
            }

        }

    }

    /**
     * Fills the recommended row from the RecommendedChannelResponse stored in the list. channels
     * must be non-null, and its null entries are dropped into a new list. The list's layoutParams
     * must be FrameLayout.LayoutParams, or the cast that sets the bottom margin throws.
     */
    private fun setRecommendedView(holder: HomeAllViewPagerHolder) {
        val homeDataItem: RecommendedChannelResponse =
            commonItemLists[holder.adapterPosition] as RecommendedChannelResponse
        holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv).text =
            homeDataItem.title
        holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).apply {
            isNestedScrollingEnabled = false
            layoutManager =
                LinearLayoutManager(this@HomeAllViewPagerAdapter.context, RecyclerView.HORIZONTAL, false)
            setHasFixedSize(true)
            setItemViewCacheSize(10)
            (layoutParams as FrameLayout.LayoutParams).setMargins(
                0, 0, 0,
                this@HomeAllViewPagerAdapter.context.resources.getDimensionPixelSize(R.dimen.dp_70)
            )
        }


        if (holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).itemDecorationCount === 0) {
            val resources = context.resources
            val startMargin =
                resources.getDimensionPixelSize(R.dimen.dp_20)
            val betweenMargin =
                resources.getDimensionPixelSize(R.dimen.dp_10)
            val endMargin =
                resources.getDimensionPixelSize(R.dimen.dp_10)
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).addItemDecoration(
                ChannelsItemDecoration(
                    startMargin,
                    endMargin,
                    betweenMargin
                )
            )
        }

        // The channel type comes from getByType("recommended") and not from a section type, since
        // this row is not a HomeDataItem.
        val adapter = HomeAllChannelsAdapter(
            context,
            ArrayList(homeDataItem.channels!!.filterNotNull()),
            ChannelListType.getByType("recommended"),
            TAG
        ) { obj, pos, view ->
            if (obj is Channel) {
                // section_type and section_title_slug both carry the response title, because this
                // row has no type or slug.
                EventsManager
                    .setEventName("home_section_channel_clicked")
                    .addProperty("section_type", homeDataItem.title)
                    .addProperty("section_index", holder.adapterPosition)
                    .addProperty("channel_index", pos)
                    .addProperty(
                        "channel_id",
                        obj.id
                    ).addProperty(
                        "channel_slug",
                        obj.slug
                    )
                    .addProperty("section_title_slug", homeDataItem.title)
                    .apply {
                        if (obj.newEpisodesCount > 0) {
                            addProperty("n_new_episode", obj.newEpisodesCount)
                        }
                    }
                    .send()
                listener.invoke(obj, -1)
            }
        }
        adapter.setHasStableIds(true)
        // The header and More both send the whole response with -1. Unlike section rows, the More
        // link's visibility is not changed here.
        holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
            .setOnClickListener {
                listener.invoke(homeDataItem, -1)
            }
        holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore)
            .setOnClickListener {
                listener.invoke(homeDataItem, -1)
            }
        holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).adapter = adapter
        holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).isNestedScrollingEnabled =
            false
    }

    /**
     * Fills a new-release-group row with HomeAllChannelsAdapter in NEWLY_RELEASED mode. Channel
     * clicks log and forward the same way as in setChannelsView. Nothing below the title runs when
     * channels is null.
     */
    private fun setNewReleaseView(holder: HomeAllViewPagerHolder) {
        val homeDataItem: HomeDataItem = commonItemLists[holder.adapterPosition] as HomeDataItem
        holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv).text =
            homeDataItem.title
        if (homeDataItem.channels != null) {

            val adapter = HomeAllChannelsAdapter(
                context,
                homeDataItem.channels
                    ?: ArrayList(),
                ChannelListType.NEWLY_RELEASED,
                TAG
            ) { obj, pos, view ->
                if (obj is Channel) {
                    EventsManager
                        .setEventName("home_section_channel_clicked")
                        .addProperty("section_type", homeDataItem.type)
                        .addProperty("section_index", holder.adapterPosition)
                        .addProperty("channel_index", pos)
                        .addProperty(
                            "channel_id",
                            obj.id
                        ).addProperty(
                            "channel_slug",
                            obj.slug
                        )
                        .apply {
                            if (!CommonUtil.textIsEmpty(homeDataItem.slug)) {
                                addProperty("section_title_slug", homeDataItem.slug)

                            } else {
                                addProperty("section_title_slug", homeDataItem.type)
                            }
                            if (obj.newEpisodesCount > 0) {
                                addProperty("n_new_episode", obj.newEpisodesCount)
                            }
                        }
                        .send()
                    listener.invoke(obj, -1)
                }
            }
            adapter.setHasStableIds(true)
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).apply {
                layoutManager =
                    LinearLayoutManager(this@HomeAllViewPagerAdapter.context, RecyclerView.HORIZONTAL, false)
                isNestedScrollingEnabled = false
                setHasFixedSize(true)
                setItemViewCacheSize(10)
            }
            if (holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).itemDecorationCount === 0) {
                val resources = context.resources
                val startMargin =
                    resources.getDimensionPixelSize(R.dimen.dp_20)
                val betweenMargin =
                    resources.getDimensionPixelSize(R.dimen.dp_10)
                val endMargin =
                    resources.getDimensionPixelSize(R.dimen.dp_10)
                holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).addItemDecoration(
                    ChannelsItemDecoration(
                        startMargin,
                        endMargin,
                        betweenMargin
                    )
                )
            }

            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).adapter = adapter
            // Visibility is only raised here. When hasNext is not true, More keeps whatever
            // visibility the layout or an earlier bind gave it, and the handler branch below
            // follows that value.
            if (homeDataItem.hasNext == true) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility =
                    View.VISIBLE
            }
            if (holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility == View.VISIBLE) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore)
                    .setOnClickListener {
                        EventsManager.setEventName("home_section_more_clicked")
                            .addProperty("section_type", homeDataItem.type)
                            .addProperty("section_title_slug", homeDataItem.slug)
                            .addProperty("section_index", holder.adapterPosition)
                            .send()
                        listener.invoke(homeDataItem, -1)
                    }
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
                    .setOnClickListener {
                        EventsManager
                            .setEventName("home_section_more_clicked")
                            .addProperty("section_type", homeDataItem.type)
                            .addProperty("section_title_slug", homeDataItem.slug)
                            .addProperty("section_index", holder.adapterPosition)
                            .send()
                        listener.invoke(homeDataItem, -1)
                    }
            } else {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore)
                    .setOnClickListener(null)
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
                    .setOnClickListener(null)
            }
        }

    }

    /**
     * Horizontal spacing for HomeAllChannelsAdapter lists. The first item gets startMargin on its
     * left and the last item endMargin on its right. Each gap between neighbours is split as
     * betweenMargin / 2 on either side. Example: a betweenMargin of 10 gives 5 + 5 = 10, and 11
     * also gives 10 through integer division. The adapter cast throws if the list holds any other
     * adapter type.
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
            val itemPosition: Int = parent.getChildAdapterPosition(view)
            val listSize: Int = (parent.adapter as HomeAllChannelsAdapter).itemCount
            // Views that report NO_POSITION, such as ones being removed, keep the zero offsets
            // RecyclerView passes in. A one-item list matches the first branch, so it gets
            // startMargin on the left and betweenMargin / 2 on the right.
            if (itemPosition != RecyclerView.NO_POSITION) {
                if (itemPosition == 0) {
                    outRect.left = startMargin
                    outRect.right = betweenMargin.div(2)
                } else if (itemPosition == listSize.minus(1)) {
                    outRect.right = endMargin
                    outRect.left = betweenMargin.div(2)
                } else {
                    outRect.right = betweenMargin.div(2)
                    outRect.left = betweenMargin.div(2)
                }
            }
        }
    }

    /**
     * Same offset rules as ChannelsItemDecoration, but the item count comes from
     * HomeAllRadiosAdapter, so it fits only lists holding that adapter.
     */
    class RadiosItemDecoration(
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
            val itemPosition: Int = parent.getChildAdapterPosition(view)
            val listSize: Int = (parent.adapter as HomeAllRadiosAdapter).itemCount
            if (itemPosition != RecyclerView.NO_POSITION) {
                if (itemPosition == 0) {
                    outRect.left = startMargin
                    outRect.right = betweenMargin.div(2)
                } else if (itemPosition == listSize.minus(1)) {
                    outRect.right = endMargin
                    outRect.left = betweenMargin.div(2)
                } else {
                    outRect.right = betweenMargin.div(2)
                    outRect.left = betweenMargin.div(2)
                }
            }
        }
    }

    /**
     * Sets only left and right offsets: startMargin left of the first item, endMargin right of the
     * last, and nothing for the others. A one-item list matches the first branch and gets only the
     * left offset.
     */
    class MixedItemDecoration(
        val startMargin: Int,
        val betweenMargin: Int,
        val endMargin: Int,
        val bottomMargin: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val itemPosition: Int = parent.getChildAdapterPosition(view)
            val listSize: Int = (parent.adapter as MixedItemAdapter).itemCount
            if (itemPosition != RecyclerView.NO_POSITION) {
                if (itemPosition == 0) {
                    outRect.left = startMargin
                } else if (itemPosition == listSize.minus(1)) {
                    outRect.right = endMargin
                }
            }
        }
    }

    /**
     * Holds the inflated row as containerView. The set methods look up the row's views with
     * findViewById on every bind.
     */
    class HomeAllViewPagerHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer

    /**
     * Sends home_language_section_viewed on every bind, not once. Both language controls send the
     * string changeLanguage with -1.
     */
    private fun setLanguageView(holder: HomeAllViewPagerHolder) {
        EventsManager.setEventName("home_language_section_viewed").send()
        holder.containerView.findViewById<MaterialButton>(R.id.selectedLangBtn).setOnClickListener {
            listener.invoke("changeLanguage", -1)
        }
        holder.containerView.findViewById<LinearLayout>(R.id.changeLanguageTv).setOnClickListener {
            listener.invoke("changeLanguage", -1)
        }


    }

    /**
     * Appends the next page. pos is read before the loader is removed, so it counts the loader.
     * The first response's dataItems must be non-null, because the new page is also added to it
     * with !!. hasMore is copied only when the page has items. A loader is always appended again
     * and stays until removeLoader or addRecommendedData takes it out.
     */
    fun addMoreData(homeDataResponse: HomeDataResponse) {
        val pos = itemCount
        commonItemLists.remove(PROGRESS_VIEW)
        if (!homeDataResponse.dataItems.isNullOrEmpty()) {
            pageNo++
            this.homeDataResponse.dataItems!!.addAll(homeDataResponse.dataItems!!)
            this.homeDataResponse.hasMore = homeDataResponse.hasMore
            commonItemLists.addAll(homeDataResponse.dataItems!!)
        }
        commonItemLists.add(PROGRESS_VIEW)
        // The loader's row now holds the first new section, or the loader again.
        notifyItemChanged(pos - 1)
        // Example: 6 sections plus the loader give pos 7. Removing the loader leaves 6, three new
        // sections make 9, and the new loader makes 10. Row 6 is reported changed and rows 7 to 9
        // inserted.
        notifyItemRangeInserted(pos, itemCount - pos)
    }

    /**
     * Moves channel to the front of the first resume_channels section. At index 0 nothing changes.
     * At another index the old entry is removed and the passed channel put first. When absent, the
     * channel is put first. With no such section, or one whose channels is null, a new resume
     * section holding only this channel is inserted at row 2, which needs at least two rows
     * already present.
     */
    fun updateContinueListening(channel: Channel) {
        var index = RecyclerView.NO_POSITION
        val resumeChannel: HomeDataItem? =
            if (commonItemLists == null || commonItemLists.size <= 0) null else run {
                // return@run leaves the run block with the first matching section, after recording
                // its row in index.
                commonItemLists.forEachIndexed { i, iter ->
                    if (iter is HomeDataItem && iter.type.equals(ChannelListType.RESUME_CHANNELS.type)) {
                        index = i
                        return@run iter
                    }
                }
                null
            }
        var isChannelFound = false
        if (resumeChannel?.channels != null) {
            for (i in resumeChannel.channels!!.indices) {
                if (resumeChannel.channels!![i].id == channel.id) {
                    // Move the channel to the front unless it is already there
                    if (i != 0) {
                        // Example: channels [A, B, C] with C played become [C, A, B]. The passed
                        // object replaces the old entry.
                        resumeChannel.channels?.removeAt(i)
                        resumeChannel.channels?.add(0, channel)
                        commonItemLists[index] = resumeChannel
                        notifyDataSetChanged()
                    }
                    isChannelFound = true
                    break
                }
            }
            if (!isChannelFound) {
                resumeChannel.channels?.add(0, channel)
                commonItemLists[index] = resumeChannel
                notifyDataSetChanged()
            }
        } else {
            // The new section gets only type, channels and a title from resources. Binding it goes
            // through setChannelsView as a resume row.
            val channels = ArrayList<Channel>()
            channels.add(channel)
            val localResumeList = HomeDataItem()
            localResumeList.type = ChannelListType.RESUME_CHANNELS.type
            localResumeList.channels = channels
            localResumeList.title = context.getString(R.string.resume_channel)
            commonItemLists.add(2, localResumeList)
            notifyItemInserted(2)
        }

    }


    fun addRecommendedData(recommendedChannelResponse: RecommendedChannelResponse) {
        // itemCount is read after the removal, so it equals the loader's old index. Example: 7
        // rows ending in the loader, the removal leaves 6, and row 6 is reported removed.
        if (commonItemLists.remove(PROGRESS_VIEW)) notifyItemRemoved(itemCount)
        // The recommended row is stored and appended only when it has channels, but the viewed
        // event is sent either way, with section_index set to the last row's index.
        if (recommendedChannelResponse.channels != null && !recommendedChannelResponse.channels.isNullOrEmpty()) {
            // The new row goes at the end. Storing the response also stops onBindViewHolder from
            // requesting recommendations again.
            val pos = commonItemLists.size
            this.recommendedChannelResponse = recommendedChannelResponse
            commonItemLists.add(recommendedChannelResponse)
            notifyItemInserted(pos)
        }
        EventsManager.setEventName("home_recommended_viewed")
            .addProperty("section_index", itemCount-1)
            .send()
    }

    fun addLanguageData(showLanguageLayout: Boolean) {

    }

    /**
     * Assumes the loader is the last row, since the removal is reported at the old last index.
     */
    fun removeLoader() {
        if (commonItemLists.contains(PROGRESS_VIEW)) {
            val pos = itemCount
            commonItemLists.remove(PROGRESS_VIEW)
            notifyItemRemoved(pos - 1)
        }

    }

    /**
     * Sends a partial-update payload to the first radio row and to the first playlist row only.
     * return@radioSearch leaves just the radio loop. The plain return ends notifyAdapter at the
     * first playlist row.
     */
    fun notifyAdapter() {
        run radioSearch@{
            commonItemLists.forEachIndexed { index, item ->
                if (item is HomeDataItem && item.type != null && item.type == "radio") {
                    notifyItemChanged(index, UPDATE_RADIO)
                    return@radioSearch
                }
            }
        }
        commonItemLists.forEachIndexed { index, item ->
            if (item is HomeDataItem && item.type != null && item.type == "playlist") {
                notifyItemChanged(index, UPDATE_PLAYLIST)
                return
            }
        }
    }

    /**
     * Joins the slugs of HomeDataItem rows 0 to lastVisibleIndex with commas and skips other rows.
     * A comma follows every section except one at lastVisibleIndex. Example: [BANNER, a, b] with
     * index 2 gives "a,b", while [a, b, PROGRESS] with index 2 gives "a,b,". An index at or past
     * the list size returns an empty string.
     */
    fun getVisibleSectionSlug(lastVisibleIndex: Int): String {
        val builder = StringBuilder()
        if (commonItemLists.size > lastVisibleIndex) {
            (0..lastVisibleIndex).forEach {
                if (commonItemLists[it] is HomeDataItem) {
                    builder.append(
                        (commonItemLists[it] as HomeDataItem).slug
                    )
                    if (it < lastVisibleIndex) {
                        builder.append(",")
                    }
                }
            }
        }
        return builder.toString()
    }

    /**
     * The view-type ids must all differ, because getItemViewType and onCreateViewHolder switch on
     * them. The negative ids travel as the listener's first argument next to the page numbers 0
     * and up sent from onBindViewHolder, so the two never share a value.
     */
    companion object {
        const val UPDATE_RADIO = "update_radio"
        const val UPDATE_PLAYLIST = "update_playlist"
        const val BANNER_VIEW = 0
        const val CHANNELS_VIEW = 1
        const val RADIOS_VIEW = 2
        const val RECOMMENDED_VIEW = 3
        /**
         * Also the Int stored in commonItemLists as the loader marker, which is why remove(4) and
         * remove(PROGRESS_VIEW) find it.
         */
        const val PROGRESS_VIEW = 4
        const val LANGUAGE_VIEW = 5
        const val PLAYLIST_VIEW = 8
        const val MIXED_ITEMS = 6
        const val PLAYLIST_GROUP_VIEW = 7
        const val NEW_RELEASED = 9
        const val SCROLLBACK_HIDE_ID = -222
        const val SHARE_ID = -112
        const val SCROLLBACK_SHOW_ID = -111
        const val SCROLL_BACK_POSITION = 6
    }
}
