/*
 * Binding loads each card's 300 size image through ImageManager and sets its title; the click
 * listener reads the holder's position only when tapped. The items list is used as passed in, so
 * changes to it need a notify call from the caller. ItemDecoration is separate and is added to the
 * RecyclerView to space the cards.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Playlist
import kotlinx.android.extensions.LayoutContainer

/**
 * A horizontal row of playlist cards (image and title). A tap passes the playlist and its
 * position to listener.
 */
class PlaylistAdapter(
    val context: Context,
    val items: ArrayList<Playlist>,
    val listener: (Playlist, Int) -> Unit
) : RecyclerView.Adapter<PlaylistAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The playlist id, so callers can turn on stable ids.
     */
    override fun getItemId(position: Int): Long {
        // Playlist id 42 gives 42; a null id at position 3 falls back to 3.
        return items[position].id?.toLong() ?: position.toLong()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val playlist = items[position]
        ImageManager.loadImage(holder.containerView.findViewById<AppCompatImageView>(R.id.playlistImageIv), playlist.imageSizes?.size_300)
        holder.containerView.findViewById<AppCompatTextView>(R.id.playlistTitleTv).text = playlist.title
        // adapterPosition is read at tap time, so it reflects moves made after this bind.
        holder.containerView.setOnClickListener { listener.invoke(playlist, holder.adapterPosition) }
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * startMargin before the first card, endMargin after the last, and betweenMargin split in
     * halves between neighbours.
     */
    class ItemDecoration(
        private val startMargin: Int,
        private val endMargin: Int,
        private val betweenMargin: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // A child with no adapter position gets no offsets.
            if (position == RecyclerView.NO_POSITION) return
            // With start 16, end 16 and between 8: the first card gets left 16, right 4; middle
            // cards 4 and 4, so neighbours sit 8 apart; the last gets left 4, right 16. A single
            // card gets both start and end. The halves use integer division, so an odd between of
            // 9 leaves a gap of 8.
            outRect.left = if (position == 0) startMargin else betweenMargin / 2
            outRect.right = if (position == parent.adapter!!.itemCount - 1) endMargin else betweenMargin / 2
        }
    }
}
