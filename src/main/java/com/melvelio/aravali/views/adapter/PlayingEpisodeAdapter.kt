/*
 * Shows a list of episodes in a RecyclerView, using either a player-row layout or a compact
 * feed-card layout chosen by episodeListType. The adapter copies the given episodes into its own
 * list at construction; after that, callers change the list through removeAll, remove,
 * addMoreEpisodes and reverse. Row taps, button taps and load-more requests go to the Listener.
 * Claps update the episode, publish a CLAP event on RxBus and are sent to EpisodeClapManager.
 * setPlaying and unSetPlaying post string payloads that the payload overload turns into opacity
 * changes.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EpisodeClapManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient
import com.melvelio.aravali.views.widgets.clap.ClapFABPlayerEpisode

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_feed_episode.view.*
import kotlinx.android.synthetic.main.item_player_episode.view.*

class PlayingEpisodeAdapter(val context: Context, items: ArrayList<Episode>, val episodeListType: EpisodeListType, val listener: Listener) :
    androidx.recyclerview.widget.RecyclerView.Adapter<PlayingEpisodeAdapter.ViewHolder>() {

    // A new list, so later additions or removals on the caller's list do not reach the adapter.
    val items: ArrayList<Episode> = arrayListOf()
    // Gates only listener.onClick; a promotion row's openOrPlay call still fires when this is
    // false.
    var canClick = true

    companion object {
        /**
         * Payload markers for notifyItemChanged. The payload bind checks only for ADD_OPACITY, so
         * any other string payload restores full opacity.
         */
        const val ADD_OPACITY = "add_opacity"
        const val REMOVE_OPACITY = "remove_opacity"
    }

    init {
        this.items.addAll(items)
    }

    // Every method has an empty default body, so implementers override only the callbacks they
    // need.
    interface Listener {
        fun onShareEpisode(episode: Episode) {}
        fun onOptionClick(episode: Episode, position: Int) {}
        fun onClick(episode: Episode, position: Int) {}
        fun loadMore() {}
        fun onEpisodeInfo(episode: Episode, position: Int) {}
        fun openOrPlay(episode: Episode) {}
        fun openOrPlayButton(episode: Episode) {}

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is ignored, so every row in one adapter uses the same layout.
        val v = if (episodeListType == EpisodeListType.PLAYER) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_player_episode, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_feed_episode, parent, false)
        }
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    // Each String payload sets the row's alpha: 0.4 for ADD_OPACITY, 1.0 for any other string. The
    // super call then runs the two-argument bind as well, which in PLAYER lists sets alpha again
    // from the player state.
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        for (payload in payloads) {
            if (payload is String) {
                if (payload == ADD_OPACITY) {
                    holder.containerView.llRoot.alpha = 0.4f
                } else {
                    holder.containerView.llRoot.alpha = 1.0f
                }
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: Episode = items[position]
        if (episodeListType == EpisodeListType.PLAYER) {
            holder.containerView.titleTv.text = item.title
            // Setting the placeholder first keeps a recycled row from showing the previous
            // episode's image while the new one loads.
            holder.containerView.imageIv.setImageResource(R.drawable.ic_place_holder_episode)
            // A local image path takes priority over the remote 300-size image.
            if (!CommonUtil.textIsEmpty(item.imageLocalUrl)) {
                ImageManager.loadImage(holder.containerView.imageIv as ImageView, item.imageLocalUrl)
            } else {
                ImageManager.loadImage(holder.containerView.imageIv as ImageView, item.imageSize?.size_300)
            }

            // Only the row for the episode currently in the player is shown at full opacity. For a
            // promotion, the openPlay button replaces the option, clap and info buttons, and the
            // frame gets 10dp margins.
            if (MusicPlayer.isSameEpisodeInPlayer(item)) {
                holder.containerView.llRoot.alpha = 1.0f

                if (item.isPromotion != null && item.isPromotion == true) {
                    holder.containerView.optionBtn.visibility = View.GONE
                    holder.containerView.clap.visibility = View.GONE
                    holder.containerView.infoBtn.visibility = View.GONE
                    holder.containerView.openPlay.visibility = View.VISIBLE
                    holder.containerView.openPlay.text = item.actionText
                    holder.containerView.openPlay.setOnClickListener { if (item.uri != null) listener.openOrPlayButton(item) }
                    (holder.containerView.flFrameLayout.layoutParams as FrameLayout.LayoutParams).apply {
                        val dimen = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                        setMargins(dimen, dimen, dimen, dimen)
                    }
                } else {
                    (holder.containerView.flFrameLayout.layoutParams as FrameLayout.LayoutParams).apply {
                        // Rows are recycled, so every branch has to reset the margins and each
                        // button's visibility it may have changed.
                        setMargins(0, 0, 0, 0)
                    }
                    holder.containerView.openPlay.visibility = View.GONE
                    holder.containerView.optionBtn.visibility = View.VISIBLE
                    holder.containerView.clap.visibility = View.VISIBLE
                    holder.containerView.infoBtn.visibility = View.VISIBLE
                }

                // The equalizer animates only while playback is running, battery saving is off and
                // the episode is not a promotion; otherwise it is stopped and hidden.
                if (MusicPlayer.isPlaying() && !holder.containerView.playerEqualizer.isInBatterySaveMode) {

                    if (item.isPromotion != null && item.isPromotion == true) {
                        holder.containerView.playerEqualizer.stopBars()
                        holder.containerView.playerEqualizer.visibility = View.GONE
                    } else {
                        holder.containerView.playerEqualizer.visibility = View.VISIBLE
                        holder.containerView.playerEqualizer.animateBars()
                    }
                } else {
                    holder.containerView.playerEqualizer.stopBars()
                    holder.containerView.playerEqualizer.visibility = View.GONE
                }
            } else {
                (holder.containerView.flFrameLayout.layoutParams as FrameLayout.LayoutParams).apply {
                    setMargins(0, 0, 0, 0)
                }
                // A row whose episode is not in the player is dimmed to 0.4, keeps only the info
                // button and shows no equalizer.
                holder.containerView.openPlay.visibility = View.GONE
                holder.containerView.llRoot.alpha = 0.4f
                holder.containerView.optionBtn.visibility = View.GONE
                holder.containerView.clap.visibility = View.GONE
                holder.containerView.infoBtn.visibility = View.VISIBLE
                holder.containerView.playerEqualizer.stopBars()
                holder.containerView.playerEqualizer.visibility = View.GONE
            }

            (holder.containerView.optionBtn as UIComponentCircleGradient).view.setOnClickListener {
                // adapterPosition is read when the tap happens, so the index reflects any inserts
                // or removals made since binding.
                listener.onOptionClick(item, holder.adapterPosition)
            }

            // Reset comes before setClapCount so a recycled clap widget does not keep the previous
            // episode's state.
            holder.containerView.clap.reset()
            holder.containerView.clap.setClapCount(item.userClaps)
            holder.containerView.clap.setListener(object : ClapFABPlayerEpisode.OnClapListener {
                override fun onFabClapped(clapFab: ClapFABPlayerEpisode, count: Int, isMaxReached: Boolean) {
                    if (items[holder.adapterPosition] is Episode) {
                        // The episode is looked up by its current position and its userClaps is
                        // set to the new count. The clap is sent with the bound item's id and
                        // lastSeekPosition, which must not be null, or the !! operators throw.
                        val episode = items[holder.adapterPosition]
                        episode.userClaps = count
                        RxBus.publish(RxEvent.Action(RxEventType.CLAP, episode))
                        EpisodeClapManager.sendClap(item.id!!, item.lastSeekPosition!!, System.currentTimeMillis())
                    }
                }
            })

            (holder.containerView.infoBtn as UIComponentCircleGradient).view.setOnClickListener {
                listener.onEpisodeInfo(item, holder.adapterPosition)
            }

            // Binding the last row requests more items. For example, with 20 items, binding
            // position 19 calls loadMore.
            if (position == items.size - 1) {
                listener.loadMore()
            }
        } else {
            // A null verified flag is treated as false, so the badge shows only when it is
            // explicitly true.
            holder.containerView.verified.visibility = if (item.channel?.verified != null && item.channel?.verified == true) View.VISIBLE else View.GONE
            holder.containerView.episodeTitleTv.text = item.title
            holder.containerView.episodeChannelNameTv.text = item.channel?.title
            ImageManager.loadImage(holder.containerView.episodeImageIv as ImageView, item.imageSize?.size_300)
        }

        // Applies to both layouts. A promotion with a uri also triggers openOrPlay, regardless of
        // canClick.
        holder.containerView.setOnClickListener {
            if (canClick) listener.onClick(item, holder.adapterPosition)
            if (item.isPromotion != null && item.isPromotion == true) {
                if (item.uri != null) listener.openOrPlay(item)
            }
        }
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    fun setPlaying(pos: Int) {
        // Partial update: onBindViewHolder receives REMOVE_OPACITY in its payloads.
        notifyItemChanged(pos, REMOVE_OPACITY)
    }

    fun unSetPlaying(pos: Int) {
        notifyItemChanged(pos, ADD_OPACITY)
    }

    fun notifyItems() {
        notifyDataSetChanged()
    }

    fun reverse() {
        // Does not notify the RecyclerView; the caller must follow it with notifyItems.
        items.reverse()
    }

    fun removeAll() {
        items.clear()
        notifyDataSetChanged()
    }

    // Removes only the first episode whose id matches. If none matches, the list is unchanged and
    // no refresh happens. Returns the number of items left in either case.
    fun remove(item: Episode): Int {
        for (i in 0 until items.size) {
            if (items[i].id == item.id) {
                items.removeAt(i)
                notifyDataSetChanged()
                break
            }
        }
        return items.size
    }

    fun addMoreEpisodes(episodes: List<Episode>) {
        // The old count is where the insert starts. For example, adding 5 episodes to 10 reports
        // inserted positions 10 to 14.
        val position = itemCount
        items.addAll(episodes)
        notifyItemRangeInserted(position, episodes.size)
    }
}
