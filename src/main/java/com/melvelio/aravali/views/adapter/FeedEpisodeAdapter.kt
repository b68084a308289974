/*
 * Lists episodes horizontally inside a feed row, using commonItemLists, hasMore and pageNo
 * inherited from BaseEpisodeAdapter. Episode elements bind to a card and other elements to a
 * loader row, and binding the last row while hasMore is set passes pageNo to listener. Tapping a
 * card passes its Episode to that same listener, and ItemDecoration spaces the cards.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.CommonUtil

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_feed_episode.view.*

class FeedEpisodeAdapter(
    val context: Context,
    val episodes: ArrayList<Episode>,
    var more: Boolean,
    val listener: (Any) -> Unit
) : BaseEpisodeAdapter<FeedEpisodeAdapter.EpisodeViewHolder>() {

    companion object {
        const val EPISODE_VIEW = 0
        const val PROGRESS_VIEW = 1
    }

    init {
        // The constructor flag is copied into the inherited hasMore that onBindViewHolder reads.
        // When it is set, two loader rows follow the episodes.
        hasMore = more
        commonItemLists.addAll(episodes)
        if (hasMore) {
            pageNo++
            commonItemLists.add(PROGRESS_VIEW)
            commonItemLists.add(PROGRESS_VIEW)
        }
    }


    override fun getItemViewType(position: Int): Int {
        return if (commonItemLists[position] is Episode) {
            EPISODE_VIEW
        } else {
            PROGRESS_VIEW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder(
            if (viewType == EPISODE_VIEW)
                LayoutInflater.from(context).inflate(R.layout.item_feed_episode, parent, false)
            else
                LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false)
        )

    }

    override fun getItemCount() = commonItemLists.size
    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        if (holder.itemViewType == EPISODE_VIEW)
            setEpisodeView(holder)

        if (holder.adapterPosition == itemCount - 1) {
            if (hasMore) {
                listener(pageNo)
            }
        }
    }

    class EpisodeViewHolder(override val containerView: View) :
        BaseEpisodeViewHolder(containerView), LayoutContainer

    //** EPISODE VIEW **//
    private fun setEpisodeView(holder: EpisodeViewHolder) {
        val item = commonItemLists[holder.adapterPosition] as Episode

        // Every field is set on both branches, so a recycled card never keeps a previous episode's
        // image, title, channel name or badge.
        if (item.imageSize?.size_200 != null) {
            ImageManager.loadImage(
                holder.containerView.episodeImageIv, item.imageSize?.size_200
            )
        } else {
            holder.containerView.episodeImageIv.setImageResource(R.drawable.ic_place_holder_episode)

        }

        if (!CommonUtil.textIsEmpty(item.title)) {
            holder.containerView.episodeTitleTv.text = item.title
        } else {
            holder.containerView.episodeTitleTv.text = ""
        }

        if (!CommonUtil.textIsEmpty(item.channel?.title)) {
            holder.containerView.episodeChannelNameTv.text = item.channel?.title
        } else {
            holder.containerView.episodeChannelNameTv.text = ""
        }

        // The badge shows only when a channel exists and verified is true, and null or false hides
        // it.
        if (item.channel != null && item.channel!!.verified != null && item.channel!!.verified!!) {
            holder.containerView.verified.visibility = View.VISIBLE
        } else {
            holder.containerView.verified.visibility = View.GONE
        }

        // The click handler is replaced on each bind, so a tap reports the episode the card now
        // shows.
        holder.containerView.setOnClickListener {
            listener(item)
        }
    }

    class ItemDecoration(
        private val firstItemSpace: Int,
        private val lastItemSpace: Int,
        private val rightMargin: Int
    ) : RecyclerView.ItemDecoration() {
        /**
         * Sets pixel offsets. With 20/20/10dp, three cards get 20dp left and 10dp right on the
         * first, 10dp right on the middle and 20dp right on the last, while a single card gets
         * 20dp on both sides.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = firstItemSpace
            }
            // A lastItemSpace of 0 turns the last-item case off, so that item falls through to
            // rightMargin.
            if (lastItemSpace != 0) {
                if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                    outRect.right = lastItemSpace
                    return
                }
            }
            outRect.right = rightMargin
        }
    }

}
