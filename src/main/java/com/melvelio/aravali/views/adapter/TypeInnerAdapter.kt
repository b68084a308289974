/*
 * Builds a list of home sections from three sources held together in commonItemList: an optional
 * genre strip, the HomeDataItem sections and an optional trailing progress row. getItemViewType
 * maps each entry to a layout, onCreateViewHolder inflates it, and onBindViewHolder passes the
 * holder to one set* method. That method fills the header and sets up a nested list with its own
 * adapter and item decoration. Clicks inside the nested lists go to ITypeInnerAdapterListener
 * along with the section and its current adapter position. Paging is driven by binding: showing
 * the last row while hasMore is true asks the listener for more data, and the caller answers with
 * addMoreData or noDataFound.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.utils.CommonUtil
import kotlinx.android.extensions.LayoutContainer

/**
 * hasMore is a var because addMoreData and noDataFound overwrite it later; only a value of true
 * counts as more pages, so null behaves like false everywhere.
 */
class TypeInnerAdapter(
    val context: Context,
    val genreList: List<Genre>?,
    dataItemList: List<HomeDataItem>?,
    var hasMore: Boolean?,
    val iTypeInnerAdapterListener: ITypeInnerAdapterListener
) : RecyclerView.Adapter<TypeInnerAdapter.TypeInnerViewHolder>() {

    /**
     * Holds two kinds of entries: the Int markers GENRE and PROGRESS, and HomeDataItem sections.
     * GENRE can only appear first and PROGRESS only last, and both getItemViewType and the paging
     * methods rely on that order.
     */
    val commonItemList: ArrayList<Any> = arrayListOf()
    /**
     * Read each time an ITEM section is bound, so a new value only reaches sections that are bound
     * afterwards.
     */
    var subType: SubType? = null
    /**
     * For example, 3 genres, 2 sections and hasMore true give [GENRE, A, B, PROGRESS]. An empty or
     * null genre list leaves out the marker, which is what lets setGenreView use genreList!!
     * safely.
     */
    init {
        if (genreList != null) {
            if (genreList.isNotEmpty()) commonItemList.add(GENRE)
        }
        if (dataItemList != null) {
            if (dataItemList.isNotEmpty()) commonItemList.addAll(dataItemList)
        }
        if (hasMore == true) {
            commonItemList.add(PROGRESS)
        }
    }

    /**
     * Int entries resolve by value, so anything other than GENRE counts as PROGRESS. A
     * HomeDataItem is routed by its exact type string. Any other type, including null, and any
     * entry of another class falls through to ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return if (commonItemList[position] is Int) {
            if (commonItemList[position] == GENRE) GENRE else PROGRESS
        } else {
            if (commonItemList[position] is HomeDataItem && (commonItemList[position] as HomeDataItem).type.equals("new-release-group")) {
                NEW_RELEASED
            } else if (commonItemList[position] is HomeDataItem && (commonItemList[position] as HomeDataItem).type.equals("playlist_group")) {
                PLAYLIST_GROUP_VIEW
            } else if (commonItemList[position] is HomeDataItem && (commonItemList[position] as HomeDataItem).type.equals("playlist")) {
                PLAYLIST_VIEW
            } else ITEM
        }
    }


    /**
     * ITEM and PLAYLIST_GROUP_VIEW share the same channel-row layout and differ only in how they
     * are bound. PROGRESS and any unknown view type get the progress layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeInnerViewHolder {
        val view = when (viewType) {
            GENRE -> (LayoutInflater.from(context).inflate(
                R.layout.item_type_genres,
                parent,
                false
            ))
            NEW_RELEASED -> LayoutInflater.from(context).inflate(
                R.layout.item_new_release_layout,
                parent,
                false
            )
            ITEM -> (LayoutInflater.from(context).inflate(
                R.layout.item_home_channels_layout,
                parent,
                false
            ))
            PLAYLIST_GROUP_VIEW -> (LayoutInflater.from(context).inflate(
                R.layout.item_home_channels_layout,
                parent,
                false
            ))
            PLAYLIST_VIEW -> (LayoutInflater.from(context).inflate(
                R.layout.layout_radio_card,
                parent,
                false
            ))
            else -> (LayoutInflater.from(context).inflate(
                R.layout.item_progress,
                parent,
                false
            ))
        }

        return TypeInnerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return commonItemList.size
    }

    /**
     * PROGRESS rows have no bind step; they only show the inflated spinner layout.
     */
    override fun onBindViewHolder(holder: TypeInnerViewHolder, position: Int) {
        when (holder.itemViewType) {
            GENRE -> setGenreView(holder)
            NEW_RELEASED -> setNewReleaseView(holder)
            ITEM -> setDataItemView(holder)
            PLAYLIST_GROUP_VIEW -> setPlaylistGroupView(holder)
            PLAYLIST_VIEW -> setPlaylistView(holder)
        }
        // Binding the last row is the paging trigger. With [A, B, PROGRESS] and hasMore true,
        // binding position 2 calls getMoreData, and this can repeat each time that row is bound
        // again before addMoreData arrives.
        if (commonItemList.size - 1 == holder.adapterPosition) {
            if (hasMore == true) {
                iTypeInnerAdapterListener.getMoreData()
            }
        }

        // lastSectionViewed fires only when there is nothing left to load and the final real
        // section is bound.
        if (hasMore == true) return
        if (commonItemList.size - 1 == holder.adapterPosition) {
            iTypeInnerAdapterListener.lastSectionViewed()
        }
    }

    /**
     * Builds a fresh GenreTagsAdapter on every bind, so the strip always reflects genreList as it
     * is now.
     */
    private fun setGenreView(holder: TypeInnerViewHolder) {
        val genreTagsAdapter = GenreTagsAdapter(
            context,
            genreList!!,
            listener = { genre: Genre, position: Int -> iTypeInnerAdapterListener.onGenreClick(genre, position) })

        val rcvGenre = holder.containerView.findViewById<RecyclerView>(R.id.rcvGenre)
        val linLayoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rcvGenre.layoutManager = linLayoutManager
        // Decorations survive view recycling, so this check keeps a rebound holder from collecting
        // a second GenresItemDecoration and doubling its margins.
        if (rcvGenre.itemDecorationCount == 0) {
            val startMargin = context.resources.getDimensionPixelSize(R.dimen.dp_12)
            val endMargin = context.resources.getDimensionPixelSize(R.dimen.dp_12)
            val betweenMargin = context.resources.getDimensionPixelSize(R.dimen.dp_5)
            rcvGenre.addItemDecoration(
                GenresItemDecoration(
                    startMargin,
                    betweenMargin,
                    endMargin
                )
            )
        }
        rcvGenre.adapter = genreTagsAdapter
    }

    /**
     * Reads the section through holder.adapterPosition rather than the bind position. The lambdas
     * below also read it at click time, so they report where the section sits when the click
     * happens.
     */
    private fun setNewReleaseView(holder: TypeInnerViewHolder) {
        val item = commonItemList[holder.adapterPosition] as HomeDataItem
        val channelsHeaderTv =
            holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
        channelsHeaderTv.text = item.title

        // When channels is null nothing below runs. The nested list, the "more" label and the
        // click listeners then keep whatever a previous bind left on this recycled holder.
        if (item.channels != null) {
            val newChannelsAdapter = HomeAllChannelsAdapter(
                context,
                item.channels!!,
                ChannelListType.NEWLY_RELEASED,
                TAG
            ) { obj: Any, position: Int, view: View ->
                if (obj is Channel)
                    iTypeInnerAdapterListener.onChannelClick(
                        item,
                        holder.adapterPosition,
                        obj,
                        position
                    )
            }
            // This has to happen before the adapter is attached, because RecyclerView refuses to
            // change stable-id mode once an adapter has observers.
            newChannelsAdapter.setHasStableIds(true)

            val channelsRcv = holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
            val linLayoutManager: RecyclerView.LayoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            channelsRcv.layoutManager = linLayoutManager
            channelsRcv.isNestedScrollingEnabled = false
            channelsRcv.setHasFixedSize(true)
            // The nested row keeps up to 10 off-screen item views ready, so scrolling back does
            // not rebind them.
            channelsRcv.setItemViewCacheSize(10)


            // ChannelsItemDecoration casts the row's adapter to HomeAllChannelsAdapter, which
            // holds because that is the adapter set just below.
            if (channelsRcv.itemDecorationCount == 0) {
                val startMargin = context.resources.getDimensionPixelSize(R.dimen.dp_20)
                val endMargin = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                val betweenMargin = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                channelsRcv.addItemDecoration(
                    ChannelsItemDecoration(
                        startMargin,
                        betweenMargin,
                        endMargin
                    )
                )
            }

            channelsRcv.adapter = newChannelsAdapter

            // This branch only ever makes the label visible. When hasNext is not true, the check
            // below sees whatever visibility the layout or an earlier bind gave it.
            if (item.hasNext == true) {
                val channelsHeaderMore =
                    holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore)
                channelsHeaderMore.visibility = View.VISIBLE
            }

            // The header title and the "more" label both open the full section, but only while the
            // label is visible. Otherwise both listeners are cleared so a recycled holder cannot
            // carry over old clicks.
            val isVisible =
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility == View.VISIBLE
            if (isVisible) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).setOnClickListener {
                    iTypeInnerAdapterListener.onMoreClick(
                        item,
                        holder.adapterPosition
                    )
                }
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
                    .setOnClickListener {
                        iTypeInnerAdapterListener.onMoreClick(
                            item,
                            holder.adapterPosition
                        )
                    }
            } else {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore)
                    .setOnClickListener(null)
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
                    .setOnClickListener(null)
            }
        }
    }

    private fun setDataItemView(holder: TypeInnerViewHolder) {
        val item = commonItemList[holder.adapterPosition] as HomeDataItem
        val channelsHeaderTv =
            holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
        channelsHeaderTv.text = item.title

        // Same flow as setNewReleaseView, with two differences: the list type comes from the
        // section's own type, and the "more" label is set to visible or gone explicitly on every
        // bind.
        if (item.channels != null) {
            // item.type!! requires every ITEM section to carry a type. A null type routes here
            // from getItemViewType and then throws.
            val channelsAdapter = HomeAllChannelsAdapter(
                context,
                item.channels!!,
                ChannelListType.getByType(item.type!!),
                TAG
            ) { obj: Any, position: Int, view: View ->
                if (obj is Channel)
                    iTypeInnerAdapterListener.onChannelClick(
                        item,
                        holder.adapterPosition,
                        obj,
                        position
                    )
            }
            // subType and genre are copied into the child adapter at bind time, so later changes
            // need a rebind to take effect.
            channelsAdapter.subType = subType
            channelsAdapter.genre = item.genre
            channelsAdapter.setHasStableIds(true)

            val channelsRcv = holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
            val linearLayoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            channelsRcv.layoutManager = linearLayoutManager
            channelsRcv.isNestedScrollingEnabled = false
            channelsRcv.setHasFixedSize(true)
            channelsRcv.setItemViewCacheSize(10)

            if (channelsRcv.itemDecorationCount == 0) {
                val startMargin = context.resources.getDimensionPixelSize(R.dimen.dp_20)
                val endMargin = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                val betweenMargin = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                channelsRcv.addItemDecoration(
                    ChannelsItemDecoration(
                        startMargin,
                        betweenMargin,
                        endMargin
                    )
                )
            }
            channelsRcv.adapter = channelsAdapter


            if (item.hasNext == true) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility = View.VISIBLE
            } else {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility = View.GONE
            }

            val isVisible =
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility == View.VISIBLE
            if (isVisible) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).setOnClickListener {
                    iTypeInnerAdapterListener.onMoreClick(
                        item,
                        holder.adapterPosition
                    )
                }
                holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
                    .setOnClickListener {
                        iTypeInnerAdapterListener.onMoreClick(
                            item,
                            holder.adapterPosition
                        )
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
     * Playlist groups never offer a "more" link. The label is always hidden, and no click listener
     * is set on the title.
     */
    private fun setPlaylistGroupView(holder: TypeInnerViewHolder) {
        val item = commonItemList[holder.adapterPosition] as HomeDataItem
        val channelsHeaderTv =
            holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
        channelsHeaderTv.text = item.title

        if (item.playlists != null) {
            val adapter = PlaylistAdapter(
                context,
                item.playlists!!,
                listener = { playlist: Playlist, position: Int ->
                    iTypeInnerAdapterListener.onPlaylistClicked(
                        item,
                        holder.adapterPosition,
                        playlist,
                        position
                    )
                })
            // Stable ids are turned on before the adapter is attached, for the same reason as in
            // the channel rows.
            adapter.setHasStableIds(true)
            val channelsRcv = holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
            channelsRcv.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            channelsRcv.isNestedScrollingEnabled = false

            channelsRcv.setHasFixedSize(true)
            channelsRcv.setItemViewCacheSize(10)

            if (channelsRcv.itemDecorationCount == 0) {
                val startMargin = context.resources.getDimensionPixelSize(R.dimen.dp_20)
                val endMargin = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                val betweenMargin = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                // Uses PlaylistAdapter's own decoration instead of ChannelsItemDecoration, whose
                // adapter cast would fail on a PlaylistAdapter.
                channelsRcv.addItemDecoration(PlaylistAdapter.ItemDecoration(startMargin, betweenMargin, endMargin))
            }

            channelsRcv.adapter = adapter

            holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility = View.GONE
            // Removes any scroll listeners attached to this nested list, including ones left over
            // from earlier use of the recycled view.
            channelsRcv.clearOnScrollListeners()
        }
    }

    /**
     * Binds a single playlist card: a round icon, a title, a vertical list of its episodes and a
     * description. A tap on the card opens the whole playlist.
     */
    private fun setPlaylistView(holder: TypeInnerViewHolder) {
        val item = commonItemList[holder.adapterPosition] as HomeDataItem
        // The 128 icon wins when present and non-empty; otherwise the SVG icon is used. When both
        // are empty no load runs, and the image view keeps what it already shows.
        when {
            item.iconSize != null && !CommonUtil.textIsEmpty(item.iconSize!!.size_128) -> {
                ImageManager.loadImageCircular(
                    holder.containerView.findViewById(R.id.civRadio),
                    item.iconSize!!.size_128
                )
            }
            !CommonUtil.textIsEmpty(item.svgIcon) -> {
                ImageManager.loadSVGImageCircular(
                    holder.containerView.findViewById(R.id.civRadio),
                    item.svgIcon
                )
            }
        }
        holder.containerView.findViewById<AppCompatTextView>(R.id.radiosTitle).text = item.title
        val radios = holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios)
        // LinearLayoutManager(context) defaults to vertical, so episodes stack under the card
        // title instead of scrolling sideways.
        val llm = LinearLayoutManager(context)
        radios.layoutManager = llm
        radios.isNestedScrollingEnabled = false
        radios.setBackgroundColor(CommonUtil.getColorFromAttr(R.attr.white))
        if (radios.itemDecorationCount == 0) {
            // Margins are read but no decoration is added for this list
            val topMargin = context.resources.getDimensionPixelSize(R.dimen.dp_8)
            val bottomMargin = context.resources.getDimensionPixelSize(R.dimen.dp_8)
            val sideMargin = context.resources.getDimensionPixelSize(R.dimen.dp_4)
        }
        // Without episodes no adapter is set here, so rcvRadios keeps any adapter from an earlier
        // bind of this holder.
        if (item.episodes != null && item.episodes!!.isNotEmpty()) {
            // Only onPlay and onShareEpisode are forwarded; every other episode action is ignored
            // inside this card.
            val radioAdapter =
                EpisodeAdapter(context, item.episodes!!, false, null, null, null, object : BaseEpisodeAdapter.BaseEpisodeAdapterListener {
                    override fun onPlay(pos: Int, episode: Episode) {
                        iTypeInnerAdapterListener.onEpisodeClicked(item, holder.adapterPosition, episode, pos)
                    }

                    override fun onComment(pos: Int, item: Episode) {}

                    override fun onEpisodeInfo(pos: Int, episode: Episode) {}

                    override fun onDownload(pos: Int, item: Episode) {}

                    override fun onDownloadedClick(pos: Int, item: Episode) {}

                    override fun onDownloadCancel(pos: Int, item: Episode) {}

                    override fun onDelete(pos: Int, item: Episode) {}

                    override fun onLikeUnlike(pos: Int, item: Episode) {}

                    override fun onEdit(pos: Int, item: Episode) {}

                    override fun pleaseLogin(pos: Int, item: Episode, action: String, startTime: String) {}

                    // Here item refers to the enclosing HomeDataItem, because this override names
                    // its parameter episode. In the empty overrides, item is the Episode parameter
                    // instead.
                    override fun onShareEpisode(pos: Int, episode: Episode) {
                        iTypeInnerAdapterListener.onShareClicked(item, holder.adapterPosition, episode, pos)
                    }

                    override fun onLoadMoreData(pageNo: Int) {}

                    override fun onDownloadAll(type: String) {}

                    override fun onShowScrollBack(show: Boolean) {}

                    override fun onContinueListening(resumeEpisode: Episode) {}

                    override fun onReverse() {}
                    override fun onInfo(pos: Int, episode: Episode) { }
                    override fun onHeaderClicked(pos: Int, channel: Channel) { }
                    override fun onRecommendedChannel(innerChannel: Channel, position: Int) {}
                })
            // The episode type is set after construction but before the adapter is attached to the
            // list.
            radioAdapter.setEpisodeType(EpisodeListType.PLAY_LIST)
            holder.containerView.findViewById<RecyclerView>(R.id.rcvRadios).adapter = radioAdapter
        }
        // The card-level click uses the two-argument onPlaylistClicked, which has no specific
        // playlist or position, unlike the group rows.
        holder.containerView.findViewById<ConstraintLayout>(R.id.clRadio)
            .setOnClickListener {
                iTypeInnerAdapterListener.onPlaylistClicked(
                    item,
                    holder.adapterPosition
                )
            }

        holder.containerView.findViewById<AppCompatTextView>(R.id.radioDescription).text =
            item.description
    }

    /**
     * Wraps the inflated row; containerView is the view every set* method searches with
     * findViewById.
     */
    class TypeInnerViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * Splits spacing so neighbours share the gap. With betweenMargin 10, each inner edge gets 5,
     * giving a 10 gap between items. The first item gets startMargin on the left and the last gets
     * endMargin on the right.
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
            // Views being removed report NO_POSITION; they get no offsets from this decoration.
            val position = parent.getChildAdapterPosition(view)
            // Only itemCount is used, but the cast requires the row's adapter to be a
            // HomeAllChannelsAdapter.
            val recyclerViewListAdapter = parent.adapter as HomeAllChannelsAdapter
            if (position != RecyclerView.NO_POSITION) {
                // The first branch that matches wins, so a single-item row (position 0 is also the
                // last) gets startMargin and half the gap, not endMargin.
                when (position) {
                    0 -> {
                        outRect.left = startMargin
                        outRect.right = betweenMargin / 2
                    }
                    recyclerViewListAdapter.itemCount - 1 -> {
                        outRect.right = endMargin
                        outRect.left = betweenMargin / 2
                    }
                    else -> {
                        outRect.right = betweenMargin / 2
                        outRect.left = betweenMargin / 2
                    }
                }
            }
        }
    }

    /**
     * With [A, B, PROGRESS], adding [C, D] with hasMore true gives [A, B, C, D, PROGRESS]: index 2
     * changes to C and 2 rows are inserted from index 3. With hasMore false it gives [A, B, C, D],
     * still change index 2 and insert 1 row at 3.
     */
    fun addMoreData(dataItems: ArrayList<HomeDataItem>, hasMore: Boolean?) {
        // Captured before any change, so it counts the progress row that is about to be removed.
        val oldItemCount = itemCount
        this.hasMore = hasMore
        // Removes the PROGRESS marker by value, not by index, and does nothing if no marker is
        // present.
        commonItemList.remove(PROGRESS)
        commonItemList.addAll(dataItems)
        if (hasMore == true) {
            commonItemList.add(PROGRESS)
        }
        // The progress row now holds the first new item.
        notifyItemChanged(oldItemCount - 1)
        notifyItemRangeInserted(oldItemCount, itemCount - oldItemCount)
    }

    /**
     * Ends paging: hasMore becomes false so later binds report lastSectionViewed, and the progress
     * row is removed and announced only if it was actually there.
     */
    fun noDataFound() {
        val oldItemCount = itemCount
        this.hasMore = false
        // The progress row is always last, so its index is oldItemCount - 1.
        if (commonItemList.remove(PROGRESS)) notifyItemRemoved(oldItemCount - 1)
    }

    /**
     * Same offset rule as ChannelsItemDecoration, but it casts the adapter to GenreTagsAdapter, so
     * it only fits the genre strip.
     */
    class GenresItemDecoration(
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
            val recyclerViewListAdapter = parent.adapter as GenreTagsAdapter
            if (position != RecyclerView.NO_POSITION) {
                when (position) {
                    0 -> {
                        outRect.left = startMargin
                        outRect.right = betweenMargin / 2
                    }
                    recyclerViewListAdapter.itemCount - 1 -> {
                        outRect.right = endMargin
                        outRect.left = betweenMargin / 2
                    }
                    else -> {
                        outRect.right = betweenMargin / 2
                        outRect.left = betweenMargin / 2
                    }
                }
            }
        }
    }

    /**
     * Receives every user action and paging signal from this adapter. Positions are adapter
     * positions at the moment of the event.
     */
    interface ITypeInnerAdapterListener {
        fun onGenreClick(genre: Genre, position: Int)
        fun onShareClicked(
            homeDataItem: HomeDataItem,
            homeDataItemPosition: Int,
            episode: Episode,
            episodePosition: Int
        )

        fun onEpisodeClicked(
            homeDataItem: HomeDataItem,
            homeDataItemPosition: Int,
            episode: Episode,
            episodePosition: Int
        )

        fun onMoreClick(homeDataItem: HomeDataItem, homeDataPosition: Int)
        fun onChannelClick(
            homeDataItem: HomeDataItem,
            homeDataPosition: Int,
            channel: Channel,
            channelPosition: Int
        )

        fun getMoreData()
        /**
         * Fired by a playlist inside a playlist group, with the tapped playlist and its position
         * in the nested row.
         */
        fun onPlaylistClicked(
            homeDataItem: HomeDataItem,
            homeDataItemPosition: Int,
            playlist: Playlist,
            position: Int
        )

        /**
         * Fired by a tap on a single playlist card, which has no nested selection to report.
         */
        fun onPlaylistClicked(homeDataItem: HomeDataItem, homeDataItemPosition: Int)
        fun lastSectionViewed()
    }

    /**
     * GENRE and PROGRESS double as the Int markers stored in commonItemList, so their values must
     * stay distinct from one another.
     */
    companion object {
        const val GENRE = 0
        const val ITEM = 1
        const val PROGRESS = 2
        const val NEW_RELEASED = 3
        const val PLAYLIST_GROUP_VIEW = 4
        const val PLAYLIST_VIEW = 5
        /**
         * Payload sent by notifyAdapter. This adapter does not override the payload bind, so the
         * row is fully rebound.
         */
        const val UPDATE_PLAYLIST = "update_playlist"
        val TAG = TypeInnerAdapter::class.java.simpleName
    }

    /**
     * Refreshes only the first section whose type is "playlist", then stops the scan. If there is
     * none, nothing is notified.
     */
    fun notifyAdapter() {
        for (index in commonItemList.indices) {
            val item = commonItemList[index]
            if (item is HomeDataItem && item.type == "playlist") {
                notifyItemChanged(index, UPDATE_PLAYLIST)
                break
            }
        }
    }
}
