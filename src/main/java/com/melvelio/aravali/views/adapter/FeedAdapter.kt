/*
 * Shows one user's activity feed as a paged list in which each row carries that user's avatar and
 * name, the activity text and time, and a nested horizontal list of episodes. commonItemLists
 * holds UserProfileActivity rows and, while more pages remain, a trailing Int PROGRESS_VIEW marker
 * that renders as a loader. Binding the last row while hasMore is set passes pageNo to listener.
 * addMoreFeedData appends a page and removeLoader drops the loader, and both notify the change.
 * listener is shared, so it receives either an Int page number or a tapped Episode.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.User
import com.melvelio.aravali.model.UserProfileActivity
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_activity_feed.view.*

class FeedAdapter(
    val context: Context,
    val user: User, val userList: ArrayList<UserProfileActivity>,
    var hasMore: Boolean,
    val listener: (Any) -> Unit
) : RecyclerView.Adapter<FeedAdapter.ViewHolder>() {

    // PROGRESS_VIEW (1) is also the marker element stored in commonItemLists, and the remove(1)
    // calls below depend on that value.
    companion object {
        const val FEED_VIEW = 0
        const val PROGRESS_VIEW = 1
    }

    // Page number handed to listener. It starts at 1 and rises each time a loader row is added, so
    // a feed built with hasMore set first asks for page 2.
    var pageNo = 1
    val commonItemLists: ArrayList<Any> = arrayListOf()

    init {
        commonItemLists.addAll(userList)
        if (hasMore) {
            pageNo++
            commonItemLists.add(PROGRESS_VIEW)
        }
    }

    private val TAG = FeedAdapter::class.java.simpleName

    override fun getItemViewType(position: Int): Int {
        return if (commonItemLists[position] is UserProfileActivity) {
            FEED_VIEW
        } else {
            PROGRESS_VIEW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            if (viewType == FEED_VIEW)
                LayoutInflater.from(context).inflate(R.layout.item_activity_feed, parent, false)
            else
                LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false)
        )

    }

    override fun getItemCount() = commonItemLists.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == FEED_VIEW)
            setFansView(holder)

        // Reaching the last row (the loader when one exists) with hasMore set requests the next
        // page. hasMore is not cleared here, so each later bind of that row calls listener again.
        if (holder.adapterPosition == itemCount - 1) {
            if (hasMore) {
                listener(pageNo)
            }
        }
    }

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    //** FEED VIEW **//
    private fun setFansView(holder: ViewHolder) {
        // The cast holds because only FEED_VIEW holders reach this method.
        val activity = commonItemLists[holder.adapterPosition] as UserProfileActivity

        // Avatar and name come from the profile's user rather than the activity, so every row
        // shows the same person, with a placeholder image and a default name string as fallbacks.
        if (user.avatar?.size_64 != null) {
            ImageManager.loadImageCircular(
                holder.containerView.userImageIv, user.avatar?.size_64
            )
        } else {
            holder.containerView.userImageIv.setImageResource(R.drawable.ic_user_placeholder)
        }

        if (!CommonUtil.textIsEmpty(user.name)) {
            holder.containerView.userNameTv.text = user.name
        } else {
            holder.containerView.userNameTv.text = context.getString(R.string.kuku_fm_user)
        }

        // The text, time and episodes are cleared when absent, because holders are recycled.
        if (!CommonUtil.textIsEmpty(activity.activityText)) {
            holder.containerView.activityTextTv.text = activity.activityText
        } else {
            holder.containerView.activityTextTv.text = ""
        }
        if (!CommonUtil.textIsEmpty(activity.activityTime)) {
            holder.containerView.activityTimeTv.text =
                TimeUtils.getDisplayDate2(context, activity.activityTime)
        } else {
            holder.containerView.activityTimeTv.text = ""
        }
        if (activity.episodes != null) {
            setEpisodeAdapter(holder, activity)
        } else {
            holder.containerView.rcv.adapter = null
        }
    }

    private fun setEpisodeAdapter(holder: ViewHolder, item: UserProfileActivity) {
        // The nested RecyclerView keeps its decorations across recycling, so one is added only on
        // the first bind, since adding it every time would stack the offsets. The values give 20dp
        // before the first episode, 20dp after the last and 10dp after each other one.
        if (holder.containerView.rcv.itemDecorationCount == 0) {
            holder.containerView.rcv.addItemDecoration(
                FeedEpisodeAdapter.ItemDecoration(
                    CommonUtil.dpToPx(20),
                    CommonUtil.dpToPx(20),
                    CommonUtil.dpToPx(10)
                )
            )
        }
        // A new layout manager and adapter are built on every bind. more is false, so the nested
        // list has no loader row and never asks for pages.
        holder.containerView.rcv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = FeedEpisodeAdapter(context, item.episodes!!, false) {
            if (it is Episode) {
                // Skip re-playing an episode that is already playing or buffering
                if (MusicPlayer.getPlayingEpisode()?.id != it.id || (MusicPlayer.getPlayBackState() != PlaybackStateCompat.STATE_BUFFERING && MusicPlayer.getPlayBackState() != PlaybackStateCompat.STATE_PLAYING)) {
                    // A tap therefore reaches listener for a different episode, or for the same
                    // episode when it is in any state other than playing or buffering.
                    listener(it)
                }
                // The event is sent on every tap, including taps skipped above.
                sendEvent(it.channel, it, item.activityTime)
            }
        }
        holder.containerView.rcv.adapter = adapter
        holder.containerView.rcv.isNestedScrollingEnabled = false
    }

    fun addMoreFeedData(userList: ArrayList<UserProfileActivity>, hasMore: Boolean) {
        val count = itemCount
        // On an ArrayList<Any>, remove(1) removes the first element equal to the Int 1, which is
        // the loader marker, not the item at index 1. With no marker present, it changes nothing.
        commonItemLists.remove(1)
        this.hasMore = hasMore
        commonItemLists.addAll(userList)
        if (this.hasMore) {
            pageNo++
            commonItemLists.add(PROGRESS_VIEW)
        }
        // The list only shrinks when the page is empty and no further page exists. Example: 10
        // activities plus the loader gives count 11, and an empty page leaves size 10, so row 10
        // is removed.
        if (count > itemCount) {
            this.hasMore = false
            notifyItemRangeRemoved(itemCount, count - itemCount)
        } else {
            // The loader's row now holds the first new activity.
            notifyItemChanged(count - 1)
            // Example: count 11 with 5 new activities and hasMore true gives size 16, so row 10
            // rebinds as an activity and rows 11 to 15 are inserted.
            notifyItemRangeInserted(count, itemCount - count)
        }
    }

    // Drops the loader without adding data, for example turning 11 rows into 10 and removing row
    // 10. If no loader exists, the removed range is empty, and hasMore is left unchanged.
    fun removeLoader() {
        val count = itemCount
        commonItemLists.remove(1)
        notifyItemRangeRemoved(itemCount, count - itemCount)
    }

    // Every id, slug and the date are asserted with !!, so a null one throws NullPointerException
    // before send() is reached.
    private fun sendEvent(channel: Channel?, episode: Episode?, activityDate: String?) {
        EventsManager.setEventName("profile_activity_episode_clicked")
            .addProperty("profile_id", user.id!!)
            .addProperty("channel_id", channel?.id!!)
            .addProperty("channel_slug", channel.slug!!)
            .addProperty("episode_id", episode?.id!!)
            .addProperty("episode_slug", episode.slug!!)
            .addProperty("activity_date", activityDate!!)
            .send()
    }
}
