/*
 * Shows channels as square two-column grid cards and drives paging for them through one listener
 * of type Any. The constructor fills the list inherited from BaseChannelAdapter and, when more
 * pages exist, appends two Int placeholders. View type 0 gets a channel card, and any other type
 * gets a progress row. Binding the last row while hasMore is set asks for the next page. The same
 * listener also receives tapped Channel objects and negative Int codes derived from the bound
 * position. removeLoader, setSearchedResult and resetAdapter change the list afterwards and notify
 * the RecyclerView.
 */
package com.melvelio.aravali.views.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.managers.FirebaseRemoteConfigManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.widgets.UIComponentFans

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_home_channel_for_grid.view.*

class HomeOtherChannelsAdapter(
    val context: Context, val items: ArrayList<Channel>, var more: Boolean, var flow: String?,
    val listener: ((Any) -> Unit)
) : BaseChannelAdapter<HomeOtherChannelsAdapter.ViewHolder>() {

    // hasMore and pageNo let later binds decide whether and which page to request. pageNo is
    // raised by one here, so the first page number sent to the listener is one past its starting
    // value.
    init {
        hasMore = more
        originalChannels.addAll(items)

        commonItemList.addAll(items)
        if (hasMore) {
            pageNo = pageNo.plus(1)
            // two loader placeholders at the end of the list
            commonItemList.add(1)
            commonItemList.add(1)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == 0) {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.item_home_channel_for_grid, parent, false)

            ViewHolder(v)
        } else {
            val theView = LayoutInflater.from(context)
                .inflate(R.layout.item_progress, parent, false)

            ViewHolder(theView)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == 0) {
            setChannelView(holder, position)
        }

        // Reaching the final row while more pages are expected sends the current pageNo to the
        // listener as a load-more request; this fires on every bind of that row, not only once.
        if (holder.adapterPosition == (itemCount - 1) && hasMore) {
            listener.invoke(pageNo)
        }
        // These codes depend only on position: position 3 sends -222, position 8 sends -222 then
        // -333, and position 13 sends -111 then -333.
        if (position > 12) {
            listener.invoke(-111)
        } else {
            listener.invoke(-222)
        }

        if (position > 5) {
            listener.invoke(-333)
        }
    }

    private fun setChannelView(holder: ViewHolder, position: Int) {
        // The cast holds only for rows of view type 0, which is why onBindViewHolder calls this
        // just for those.
        val channel = commonItemList[position] as Channel

        holder.containerView.channelImageIv.setImageResource(R.drawable.ic_place_holder_channel)
        // The placeholder drawable shows at once, and the 300-size image load is queued on the
        // view with post, so it runs after the current bind returns.
        holder.containerView.channelImageIv.post {
            ImageManager.loadImage(
                holder.containerView.channelImageIv,
                channel.imageSizes?.size_300
            )
        }

        holder.containerView.channelTitleTv.text = channel.title
        // A null or false verified flag hides the tick; only true shows it.
        if (channel.verified != null) {
            if (channel.verified!!) holder.containerView.verified.visibility = View.VISIBLE
            else holder.containerView.verified.visibility = View.GONE
        } else holder.containerView.verified.visibility = View.GONE
        var genre = StringBuilder()
        if (channel.contentType != null) genre.append(channel.contentType?.title)
        if (channel.genres != null && channel.genres?.size!! > 0) {
            genre = if (!CommonUtil.textIsEmpty(genre.toString())) genre.append(
                " | ${channel.genres?.get(
                    0
                )?.title}"
            )
            else genre.append(channel.genres?.get(0)?.title)
        }

        // Listener counts appear only when the remote config flag
        // "channel_list_listener_visibility" is on and the channel has nListens.
        if (FirebaseRemoteConfigManager.getBoolean("channel_list_listener_visibility") && channel.nListens != null) {
            holder.containerView.fans.setCount(channel)
        } else holder.containerView.fans.visibility = View.GONE

        holder.containerView.channelNameTv.text = CommonUtil.makeSubtype(
            channel,
            showType = true,
            totalCount = 2,
            genre = this.genre,
            subType = subType
        )
        holder.containerView.channelNameTv.visibility = View.VISIBLE

        val spanCount = 2// 2 columns
        // The card is made square at the column width that CommonUtil computes for 2 columns and a
        // 20dp frame, so width and height get the same value.
        val frameWidth: Int = context.resources.getDimensionPixelSize(R.dimen.dp_20)
        val widthInPixels = CommonUtil.getColumnWidthForGrid(context, spanCount, frameWidth)

        holder.containerView.flCardView.layoutParams =
            (holder.containerView.flCardView.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = widthInPixels
                height = widthInPixels
            }

        holder.containerView.setOnClickListener {
            // Tapping a card whose badge is showing hides the badge and zeroes newEpisodesCount,
            // so a later bind of this channel does not show it again.
            if (holder.containerView.badgeTv.visibility == View.VISIBLE) {
                holder.containerView.badgeTv.visibility = View.GONE
                channel.newEpisodesCount = 0
            }

            listener.invoke(channel)
        }

        channelListType?.let {
            if (it == ChannelListType.FOLLOWED_CHANNEL) {
                val params = holder.containerView.clChannel.layoutParams as FrameLayout.LayoutParams
                params.setMargins(
                    0,
                    context.resources.getDimensionPixelSize(R.dimen.dp_8), 0, 0
                )
                if ((channel.newEpisodesCount) > 0) {
                    holder.containerView.badgeTv.visibility = View.VISIBLE
                    val update =
                        if (channel.newEpisodesCount > 9) "9+" else channel.newEpisodesCount.toString()
                    holder.containerView.badgeTv.text = update
                } else {
                    holder.containerView.badgeTv.visibility = View.GONE
                }
            } else {
                holder.containerView.badgeTv.visibility = View.GONE
            }
        } ?: run {
            holder.containerView.badgeTv.visibility = View.GONE
        }
    }

    // Replaces all current rows, including any loader placeholders, with the search results.
    fun setSearchedResult(channels: ArrayList<Channel>) {
        commonItemList.clear()
        commonItemList.addAll(channels)
        notifyDataSetChanged()
    }


    fun resetAdapter() {
        commonItemList.clear()
        notifyDataSetChanged()
    }

    fun removeLoader() {
        val removePos = itemCount
        // removes the loader placeholder elements, not by index
        commonItemList.remove(1)
        commonItemList.remove(1)
        // removePos holds the count from before removal, so the reported range starts at the new
        // count and covers what disappeared; for example, 12 before and 10 after gives start 10
        // and length 2.
        notifyItemRangeRemoved(itemCount, removePos - itemCount)
    }

    class ViewHolder(override val containerView: View) :
        BaseChannelViewHolder(containerView), LayoutContainer {
    }

}
