/*
 * Builds a vertical list of library sections (downloaded episodes, downloaded channels, subscribed
 * channels and saved playlists), where each row hosts its own horizontal RecyclerView with a
 * nested adapter. Callers supply or clear each section's data through the add, remove and notify
 * methods. Every add or remove stores the list and calls setSerializedData, which rebuilds
 * commonItemLists as Int markers in a fixed order and refreshes the whole adapter. getItemViewType
 * maps each marker to a view type, and onBindViewHolder sends the holder to the matching set*View
 * method; that method hides the row, fills it from the stored list and shows it again only when
 * the list has items. Item taps and see-all taps all go out through the single listener, either
 * with the clicked object and its position or with a see-all string constant and -1.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_home_channels_layout.view.*

class LibraryFragmentAdapter(
    val context: Context,
    val listener: (Any, Int) -> Unit,
) :
    RecyclerView.Adapter<LibraryFragmentAdapter.ViewHolder>() {

    // Holds each section's data. Null means the section has no row at all, while an empty list
    // keeps the row but leaves it hidden when bound.
    private var downloadList: ArrayList<Episode>? = null
    private var subscribedChannelList: ArrayList<Channel>? = null
    private var downloadedChannelList: ArrayList<Channel>? = null
    private var playlist: ArrayList<Playlist>? = null
    // Holds the rows of the outer list as the Int view-type constants, in the order
    // setSerializedData adds them. The row content is read from the four fields above at bind
    // time, and the size of this list is the item count.
    var commonItemLists: ArrayList<Any> = ArrayList()

    // The four Int constants serve both as view types and as the markers stored in
    // commonItemLists. The two strings are sent to listener with position -1 when a section's
    // see-all text is tapped.
    companion object {
        val TAG: String = LibraryFragmentAdapter::class.java.simpleName
        const val DOWNLOAD_VIEW = 0
        const val SUBSCRIBED_CHANNEL = 1
        const val PLAYLIST_VIEW = 2
        const val DOWNLOADED_CHANNEL_VIEW = 3
        const val DOWNLOAD_SEE_ALL = "download_see_all"
        const val SUBSCRIBED_SEE_ALL = "subscribed_see_all"
    }


    // Compares the stored marker with each constant by value, so a row holding 2 yields
    // PLAYLIST_VIEW. Any other value gives -1, which onBindViewHolder has no branch for, so that
    // row is left unbound.
    override fun getItemViewType(position: Int): Int {
        return when {
            commonItemLists[position] == DOWNLOAD_VIEW -> DOWNLOAD_VIEW
            commonItemLists[position] == SUBSCRIBED_CHANNEL -> SUBSCRIBED_CHANNEL
            commonItemLists[position] == PLAYLIST_VIEW -> PLAYLIST_VIEW
            commonItemLists[position] == DOWNLOADED_CHANNEL_VIEW -> DOWNLOADED_CHANNEL_VIEW
            else -> -1
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        // Every section uses the same layout, with a header, a see-all text and a nested list.
        // Sections differ only in how they are bound, so viewType is not read here.
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_home_channels_layout, parent, false)
        return ViewHolder(
            view
        )
    }

    override fun getItemCount(): Int {
        return commonItemLists.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        // Dispatches on the holder's view type rather than its position. RecyclerView pools
        // recycled holders per view type, so a holder is only ever rebound by the same set*View
        // method, which keeps the decoration and padding set on its first bind matching its
        // section.
        when (holder.itemViewType) {
            DOWNLOAD_VIEW -> setDownloadView(holder)
            SUBSCRIBED_CHANNEL -> setChannelsView(holder)
            PLAYLIST_VIEW -> setPlaylistView(holder)
            DOWNLOADED_CHANNEL_VIEW -> setDownloadedChannelsView(holder)
        }
    }

    private fun setDownloadView(holder: ViewHolder) {
        // Hiding first clears whatever a recycled holder showed before. The views are shown again
        // at the end only when the list has items.
        hideViews(holder)
        downloadList?.let { list ->
            holder.containerView.channelsHeaderTv.text = context.getString(R.string.my_downloads)
            holder.containerView.channelsHeaderMore.text = context.getString(R.string.see_all)
            // Builds a new inner adapter on every bind. Its click callback logs an event, then
            // forwards the episode to listener only when its status is FINISHED; any other status
            // shows a toast and the click goes no further.
            val adapter =
                MyDownloadsAdapter(
                    context,
                    list
                ) { episode, position, _ ->
                    episode.getEventBundle("library_downloads_episode_clicked").send()
                    when (episode.fileStreamingStatus) {
                        FileStreamingStatus.FINISHED -> {
                            listener(episode, position)
                        }
                        else -> {
                            Toast.makeText(
                                context,
                                "This episode is in progress to download",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

            // The layout manager and list settings are reapplied on every bind, replacing those
            // left by an earlier bind of the recycled holder.
            holder.containerView.channelsRcv.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            holder.containerView.channelsRcv.isNestedScrollingEnabled = false
            holder.containerView.channelsRcv.setHasFixedSize(true)
            holder.containerView.channelsRcv.setItemViewCacheSize(10)
            holder.containerView.channelsRcv.adapter = adapter
            // Decorations stack, so one is added only the first time this nested list is bound,
            // and later binds reuse it.
            if (holder.containerView.channelsRcv.itemDecorationCount == 0) {
                val resources = context.resources
                val startPadding = resources.getDimensionPixelSize(R.dimen.dp_20)
                val verticalSpacing = resources.getDimensionPixelSize(R.dimen.dp_10)
                val endPadding = resources.getDimensionPixelSize(R.dimen.dp_10)
                holder.containerView.channelsRcv.addItemDecoration(
                    MyDownloadsAdapter.ItemDecoration(
                        startPadding, endPadding, verticalSpacing
                    )
                )
            }
            // Reads downloadList when tapped, so the logged count reflects the list at that moment
            // rather than at bind time.
            holder.containerView.channelsHeaderMore.setOnClickListener {
                EventsManager
                    .setEventName("library_downloads_all_clicked")
                    .addProperty("downloads_count", downloadList!!.size)
                    .send()
                listener(DOWNLOAD_SEE_ALL, -1)
            }
        }
        // setSerializedData adds DOWNLOAD_VIEW only while downloadList is non-null, so this row is
        // bound only when the assertion holds.
        if (downloadList!!.size > 0) {
            holder.containerView.channelsHeaderTv.visibility = View.VISIBLE
            holder.containerView.channelsHeaderMore.visibility = View.VISIBLE
            holder.containerView.channelsRcv.visibility = View.VISIBLE
        }
    }

    private fun setPlaylistView(holder: ViewHolder) {
        hideViews(holder)
        // The header comes from a plurals resource picked by list.size, so, for example, 1 and 3
        // saved playlists can select different quantity forms.
        playlist?.let { list ->
            holder.containerView.channelsHeaderTv.text =
                context.resources.getQuantityText(R.plurals.no_of_saved_playlist, list.size)
            holder.containerView.channelsHeaderMore.text = context.getString(R.string.see_all)
            val adapter =
                PlaylistAdapter(
                    context,
                    playlist!!
                ) { playlist, position ->
                    listener(playlist, position)
                }
            // Stable ids must be enabled before the adapter is attached further down.
            // RecyclerView.Adapter throws if this setting is changed once the adapter has
            // observers.
            adapter.setHasStableIds(true)
            holder.containerView.channelsRcv.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            holder.containerView.channelsRcv.isNestedScrollingEnabled = false
            holder.containerView.channelsRcv.setHasFixedSize(true)
            holder.containerView.channelsRcv.setItemViewCacheSize(10)
            if (holder.containerView.channelsRcv.itemDecorationCount == 0) {
                val resources = context.resources
                val startPadding = resources.getDimensionPixelSize(R.dimen.dp_20)
                val verticalSpacing = resources.getDimensionPixelSize(R.dimen.dp_10)
                val endPadding = resources.getDimensionPixelSize(R.dimen.dp_10)
                holder.containerView.channelsRcv.addItemDecoration(
                    PlaylistAdapter.ItemDecoration(
                        startPadding, endPadding, verticalSpacing
                    )
                )
            }
            holder.containerView.channelsRcv.adapter = adapter
            // The see-all text stays hidden for playlists, and the visibility block below keeps it
            // GONE as well.
            holder.containerView.channelsHeaderMore.visibility = View.GONE
            // Ensures no scroll listener from an earlier bind stays attached to the reused nested
            // list.
            holder.containerView.channelsRcv.clearOnScrollListeners()
        }
        if (playlist!!.size > 0) {
            holder.containerView.channelsHeaderTv.visibility = View.VISIBLE
            holder.containerView.channelsHeaderMore.visibility = View.GONE
            holder.containerView.channelsRcv.visibility = View.VISIBLE
        }
    }

    private fun setChannelsView(holder: ViewHolder) {
        hideViews(holder)
        subscribedChannelList?.let { list ->
            holder.containerView.channelsHeaderTv.text =
                context.getString(R.string.subscribed_channels)
            holder.containerView.channelsHeaderMore.text = context.getString(R.string.see_all)
            // Subscribed channels use HomeAllChannelsAdapter with FOLLOWED_CHANNEL, and a tap
            // passes the channel and its position to listener.
            val adapter =
                HomeAllChannelsAdapter(
                    context,
                    subscribedChannelList!!,
                    ChannelListType.FOLLOWED_CHANNEL,
                    TAG
                ) { channel, position, _ ->
                    listener(channel, position)
                }
            adapter.setHasStableIds(true)

            holder.containerView.channelsRcv.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            holder.containerView.channelsRcv.isNestedScrollingEnabled = false
            holder.containerView.channelsRcv.setHasFixedSize(true)
            holder.containerView.channelsRcv.setItemViewCacheSize(10)

            // Arguments are passed by position, so startPadding fills startMargin, the dp_3 value
            // fills ChannelsItemDecoration's betweenMargin, and the dp_10 value fills its
            // endMargin.
            if (holder.containerView.channelsRcv.itemDecorationCount == 0) {
                val resources = context.resources
                val startPadding = resources.getDimensionPixelSize(R.dimen.dp_20)
                val verticalSpacing = resources.getDimensionPixelSize(R.dimen.dp_10)
                val endPadding = resources.getDimensionPixelSize(R.dimen.dp_3)
                holder.containerView.channelsRcv.addItemDecoration(
                    ChannelsItemDecoration(
                        startPadding, endPadding, verticalSpacing
                    )
                )
            }
            holder.containerView.channelsRcv.adapter = adapter
            holder.containerView.channelsHeaderMore.setOnClickListener {
                listener(SUBSCRIBED_SEE_ALL, -1)
            }
            holder.containerView.channelsRcv.clearOnScrollListeners()
        }
        if (subscribedChannelList!!.size > 0) {
            holder.containerView.channelsHeaderTv.visibility = View.VISIBLE
            holder.containerView.channelsHeaderMore.visibility = View.VISIBLE
            holder.containerView.channelsRcv.visibility = View.VISIBLE
        }
        // Padding is set outside the null check, so it is applied even when the list is null or
        // empty, with dp_8 on top and dp_15 on the bottom.
        holder.containerView.channelsRcv.setPadding(
            0,
            context.resources.getDimensionPixelSize(R.dimen.dp_8),
            0,
            context.resources.getDimensionPixelSize(R.dimen.dp_15)
        )
    }

    private fun setDownloadedChannelsView(holder: ViewHolder) {
        hideViews(holder)
        downloadedChannelList?.let { list ->
            holder.containerView.channelsHeaderTv.text =
                context.getString(R.string.my_downloaded_channels)
            holder.containerView.channelsHeaderMore.text = context.getString(R.string.see_all)
            // Uses the same adapter as subscribed channels, but with the DOWNLOADED_CHANNEL list
            // type.
            val adapter =
                HomeAllChannelsAdapter(
                    context,
                    downloadedChannelList!!,
                    ChannelListType.DOWNLOADED_CHANNEL,
                    TAG
                ) { channel, position, _ ->
                    listener(channel, position)
                }
            adapter.setHasStableIds(true)
            holder.containerView.channelsRcv.layoutManager = LinearLayoutManager(
                context, LinearLayoutManager.HORIZONTAL, false
            )
            holder.containerView.channelsRcv.isNestedScrollingEnabled = false
            holder.containerView.channelsRcv.setHasFixedSize(true)
            holder.containerView.channelsRcv.setItemViewCacheSize(10)
            // we are using this below line to set ItemDecoration in the RecyclerView
            if (holder.containerView.channelsRcv.itemDecorationCount == 0) {
                val resources = context.resources
                val startPadding = resources.getDimensionPixelSize(R.dimen.dp_20)
                val verticalSpacing = resources.getDimensionPixelSize(R.dimen.dp_10)
                val endPadding = resources.getDimensionPixelSize(R.dimen.dp_3)
                holder.containerView.channelsRcv.addItemDecoration(
                    ChannelsItemDecoration(
                        startPadding, endPadding, verticalSpacing
                    )
                )
            }
            holder.containerView.channelsRcv.adapter = adapter
            // Tapping see-all here does nothing. Unlike the subscribed row, the see-all text is
            // never made visible for this section; only the header and the list are shown.
            holder.containerView.channelsHeaderMore.setOnClickListener { }
            holder.containerView.channelsRcv.clearOnScrollListeners()
        }
        if (downloadedChannelList!!.size > 0) {
            holder.containerView.channelsHeaderTv.visibility = View.VISIBLE
            holder.containerView.channelsRcv.visibility = View.VISIBLE
        }
        holder.containerView.channelsRcv.setPadding(
            0,
            context.resources.getDimensionPixelSize(R.dimen.dp_8),
            0,
            context.resources.getDimensionPixelSize(R.dimen.dp_15)
        )
    }

    // Each add method replaces one section's list and rebuilds the rows, so calling it again swaps
    // the data rather than adding a second row.
    fun addSubscribedChannel(items: ArrayList<Channel>) {
        subscribedChannelList = items
        setSerializedData()
    }

    fun addDownloadedEpisode(items: ArrayList<Episode>) {
        downloadList = items
        setSerializedData()
    }

    fun addDownloadedChannel(items: ArrayList<Channel>) {
        downloadedChannelList = items
        setSerializedData()
    }

    fun addSavedPlaylist(items: ArrayList<Playlist>) {
        playlist = items
        setSerializedData()
    }

    // setSerializedData clears and rebuilds commonItemLists anyway, so the row disappears because
    // the field is now null, whatever the marker removal beforehand did.
    fun removePlaylist() {
        commonItemLists.remove(PLAYLIST_VIEW)
        playlist = null
        setSerializedData()
    }

    fun removeDownloadedEpisode() {
        commonItemLists.remove(DOWNLOAD_VIEW)
        downloadList = null
        setSerializedData()
    }

    fun removeDownloadedChannels() {
        commonItemLists.remove(DOWNLOADED_CHANNEL_VIEW)
        downloadedChannelList = null
        setSerializedData()
    }

    fun removeSubscribedChannel() {
        commonItemLists.remove(SUBSCRIBED_CHANNEL)
        subscribedChannelList = null
        setSerializedData()
    }


    // Rebuilds the rows in a fixed order (downloads, downloaded channels, subscribed channels,
    // playlists) and skips null sections. With only downloads and playlists set, commonItemLists
    // becomes [0, 2]. The closing notifyDataSetChanged makes RecyclerView rebind every row from
    // this rebuilt list, whatever the insert notifications before it reported.
    private fun setSerializedData() {
        commonItemLists.clear()
        if (downloadList != null) {
            commonItemLists.add(DOWNLOAD_VIEW)
            notifyItemInserted(0)
        }
        if (downloadedChannelList != null) {
            commonItemLists.add(DOWNLOADED_CHANNEL_VIEW)
            notifyItemInserted(3)
        }
        if (subscribedChannelList != null) {
            commonItemLists.add(SUBSCRIBED_CHANNEL)
            notifyItemInserted(1)
        }
        if (playlist != null) {
            commonItemLists.add(PLAYLIST_VIEW)
            notifyItemInserted(2)
        }
        //reset the view to avoid inconsistency
        notifyDataSetChanged()
    }

    // Swaps the download list without rebuilding rows. It finds the row whose marker is
    // DOWNLOAD_VIEW and rebinds only that row, which creates a fresh inner adapter from the new
    // list. If downloads had no row yet, nothing is notified, and the new data appears only after
    // a later rebuild.
    fun notifyDownloadItemChanged(items: ArrayList<Episode>) {
        downloadList = items
        downloadList?.let {
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Int && commonItemLists[i] == DOWNLOAD_VIEW) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    // Works like notifyDownloadItemChanged, but for the subscribed-channels row.
    fun notifySubscribedItemChanged(items: ArrayList<Channel>) {
        subscribedChannelList = items
        subscribedChannelList?.let {
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Int && commonItemLists[i] == SUBSCRIBED_CHANNEL) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    // Sets all three views to GONE. Each set*View calls this first and then shows the views its
    // section needs.
    private fun hideViews(holder: ViewHolder) {
        holder.containerView.channelsHeaderTv.visibility = View.GONE
        holder.containerView.channelsHeaderMore.visibility = View.GONE
        holder.containerView.channelsRcv.visibility = View.GONE
    }

    // LayoutContainer lets the synthetic accessors such as channelsRcv resolve against
    // containerView.
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    // Sets offsets for items in a horizontal channel list. The first item gets startMargin on its
    // left, the last item gets endMargin on its right, and each shared edge gets half of
    // betweenMargin from both sides. With betweenMargin 6, neighbours sit 3 + 3 = 6 pixels apart.
    class ChannelsItemDecoration constructor(
        val startMargin: Int,
        val betweenMargin: Int,
        val endMargin: Int
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = parent.getChildAdapterPosition(view)
            // The cast expects the nested list's adapter to be a HomeAllChannelsAdapter; any other
            // adapter makes it throw ClassCastException.
            val adapter = parent.adapter as HomeAllChannelsAdapter
            if (pos != RecyclerView.NO_POSITION) {
                // Position 0 is matched first, so with a single item that item gets startMargin
                // but not endMargin. Views with NO_POSITION, such as those being removed, get no
                // offsets.
                when (pos) {
                    0 -> {
                        outRect.left = startMargin
                        outRect.right = betweenMargin / 2
                    }
                    adapter.itemCount - 1 -> {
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

    // Adds a bottom offset of 100 dp, converted to pixels, only to the last item of the list it
    // decorates; other items get none. The list must already have an adapter, because of the
    // non-null assertion.
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            //showing some extra space after last item
            if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1)
                outRect.bottom = CommonUtil.dpToPx(100)

        }
    }
}
