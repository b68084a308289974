/*
 * Backs a paged grid of playlists in a RecyclerView. commonItemLists holds the shown cells:
 * Playlist objects, plus two trailing Int 1 markers drawn as progress cells while hasMore is true.
 * Binding the last cell asks the listener for page pageNo, and the caller answers with
 * addMorePlaylists or removeLoader. originalPlaylists keeps every loaded page, so
 * setSearchedResult can swap in results and resetToOriginal can bring the full list back.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.utils.CommonUtil
import kotlinx.android.extensions.LayoutContainer

/**
 * listener gets one of three pairs, each with a position: a Playlist on click, pageNo for paging,
 * or SCROLLBACK_SHOW_ID or SCROLLBACK_HIDE_ID. pageNo only counts up from 1 here, so it stays
 * apart from the two negative ids.
 */
class LibraryPlaylistAdapter(val context: Context, val playlists: ArrayList<Playlist>, var hasMore: Boolean, val listener: (Any, Int) -> Unit)
    : RecyclerView.Adapter<LibraryPlaylistAdapter.ViewHolder>() {

    var pageNo: Int = 1
    val commonItemLists = ArrayList<Any>()
    /**
     * Cells bound at position 13 onward send SCROLLBACK_SHOW_ID, and positions 0 to 12 send
     * SCROLLBACK_HIDE_ID.
     */
    var scrollBackPosition = 12
    var originalPlaylists = ArrayList<Playlist>()

    init {
        commonItemLists.addAll(playlists)
        originalPlaylists.addAll(playlists)
        // The constructor's list counts as page 1, so when more exists the first request asks for
        // page 2.
        if (hasMore) {
            pageNo++
            commonItemLists.add(1)
            commonItemLists.add(1)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (commonItemLists[position] is Playlist)
            PLAYLIST_VIEW
        else
            PROGRESS_VIEW
    }

    companion object {
        const val PLAYLIST_VIEW = 0
        const val PROGRESS_VIEW = 1
        const val SCROLLBACK_SHOW_ID = -111
        const val SCROLLBACK_HIDE_ID = -222
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(if (viewType == PLAYLIST_VIEW) LayoutInflater.from(context).inflate(R.layout.item_playlist_for_grid, parent, false) else LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false))
    }

    override fun getItemCount(): Int {
        return commonItemLists.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == PLAYLIST_VIEW) setPlaylistView(holder, position)

        // Binding the final cell while more pages exist triggers the next load.
        if (holder.adapterPosition == itemCount - 1 && hasMore) {
            listener(pageNo, holder.adapterPosition)
        }
        if (position > scrollBackPosition)
            listener.invoke(SCROLLBACK_SHOW_ID, holder.adapterPosition)
        else
            listener.invoke(SCROLLBACK_HIDE_ID, holder.adapterPosition)
    }

    private fun setPlaylistView(holder: ViewHolder, position: Int) {
        val playlist = commonItemLists[position] as Playlist

        //setCard
        ImageManager.loadImage(holder.containerView.findViewById<AppCompatImageView>(R.id.playlistImageIv), playlist.imageSizes?.size_300)
        holder.containerView.findViewById<AppCompatTextView>(R.id.playlistTitleTv).text = playlist.title
        holder.containerView.findViewById<AppCompatTextView>(R.id.playlistChannelNameTv).text = playlist.title

        //onClick
        holder.containerView.setOnClickListener { listener.invoke(playlist, holder.adapterPosition) }

        //calculate 2 column span
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp_15)
        // The card width is reset on every bind from CommonUtil.getColumnWidthForGrid with 2 and a
        // 15dp padding. This overrides the width the layout gives flCardView.
        val columnWidthForGrid = CommonUtil.getColumnWidthForGrid(context, 2, padding)
        val params = holder.containerView.findViewById<FrameLayout>(R.id.flCardView).layoutParams as ConstraintLayout.LayoutParams
        params.width = columnWidthForGrid
        holder.containerView.findViewById<FrameLayout>(R.id.flCardView).layoutParams = params
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    fun addMorePlaylists(playlists: ArrayList<Playlist>, hasMore: Boolean) {
        // If the id of the first incoming playlist is already loaded, the whole batch is dropped
        // as a repeat and no notify is sent.
        if (originalPlaylists.size > 0 && playlists.size > 0) {
            for (playlist in originalPlaylists) {
                if (playlist.id == playlists[0].id) return
            }
        }

        val itemCountBeforeRefresh = itemCount
        // On a list of Any, remove(1) takes out the first Int 1. These two calls therefore strip
        // both progress markers, and they do nothing when no markers are present.
        commonItemLists.remove(1)
        commonItemLists.remove(1)
        this.hasMore = hasMore
        commonItemLists.addAll(playlists)
        originalPlaylists.addAll(playlists)
        if (this.hasMore) {
            pageNo++
            commonItemLists.add(1)
            commonItemLists.add(1)
        }
        // Worked counts, starting from 10 playlists plus 2 markers, which is 12 cells. Adding 0
        // with no more gives 10 cells, so positions 10 and 11 are removed. Adding 2 with no more
        // gives 12, so every cell is refreshed. Adding 4 with more gives 16, so 4 cells are
        // inserted from 12.
        if (itemCountBeforeRefresh > itemCount) {
            //last page no progress
            this.hasMore = false
            notifyItemRangeRemoved(itemCount, itemCountBeforeRefresh - itemCount)
        } else if (itemCountBeforeRefresh == itemCount) {
            //last page have more playlists
            notifyItemRangeChanged(0, itemCount)
        } else
            notifyItemRangeInserted(itemCountBeforeRefresh, itemCount - itemCountBeforeRefresh)
    }

    fun removePlaylist(playlist: Playlist) {
        // Only the first match is removed, and only from commonItemLists, so originalPlaylists
        // still holds it for resetToOriginal.
        try {
            if (commonItemLists != null && commonItemLists.size > 0) {
                for (i in 0 until commonItemLists.size) {
                    if (commonItemLists[i] is Playlist) {
                        val l = commonItemLists[i] as Playlist
                        if (l.id == playlist.id) {
                            commonItemLists.removeAt(i)
                            notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A playlist goes to the front of the shown list only when no entry has its id.
     * originalPlaylists is left unchanged.
     */
    fun addPlaylist(playlist: Playlist) {
        try {
            var exists = false
            if (commonItemLists != null) {
                for (i in 0 until commonItemLists.size) {
                    if (commonItemLists[i] is Playlist) {
                        val l = commonItemLists[i] as Playlist
                        if (l.id == playlist.id) {
                            exists = true
                            break
                        }
                    }
                }
            }

            if (!exists) {
                commonItemLists.add(0, playlist)
                notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Ends paging without new data. With 12 cells including 2 markers, the count drops to 10 and
     * positions 10 and 11 are reported removed.
     */
    fun removeLoader() {
        val itemCountBeforeRefresh = itemCount
        commonItemLists.remove(1)
        commonItemLists.remove(1)
        hasMore = false
        notifyItemRangeRemoved(itemCount, itemCountBeforeRefresh - itemCount)
    }

    /**
     * Search results replace the shown list without markers, and originalPlaylists and hasMore are
     * not changed.
     */
    fun setSearchedResult(playlists: ArrayList<Playlist>) {
        commonItemLists.clear()
        commonItemLists.addAll(playlists)
        notifyDataSetChanged()
    }

    fun resetToOriginal() {
        commonItemLists.clear()
        commonItemLists.addAll(originalPlaylists)
        notifyDataSetChanged()
    }

    fun resetAdapter() {
        originalPlaylists.clear()
        commonItemLists.clear()
        notifyDataSetChanged()
    }

    class ItemDecoration(var context: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // The first two adapter positions get a 20dp top gap. The last cell gets an 80dp
            // bottom gap and every other cell gets 20dp at the bottom.
            if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1)
                outRect.top = context.resources.getDimensionPixelSize(R.dimen.dp_20)

            if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1)
                outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.dp_80)
            else
                outRect.bottom = context.resources.getDimensionPixelSize(R.dimen.dp_20)
        }
    }
}
