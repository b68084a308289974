/*
 * Binds Channel entries from the base class's commonItemList into home-screen channel cards, and
 * reports a tapped card to the listener. The list type chosen at construction decides the subtitle
 * text and colours, and whether the margins and new-episode badge apply. A class tag equal to the
 * new-release tag hides the subtitle. Stable item ids come from channel ids.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.fragments.ChannelListFragment

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_home_channel.view.*

class HomeAllChannelsAdapter(
    val context: Context,
    var items: ArrayList<Channel>,
    val type: ChannelListType,
    val classTag: String,
    val listener: (Channel, Int, View) -> Unit
) : BaseChannelAdapter<HomeAllChannelsAdapter.ViewHolder>() {
    // The items are copied into the base class's list once. Later changes to items do not reach
    // what is bound.
    init {
        commonItemList.addAll(items)
        channelListType = type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_home_channel, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every entry in commonItemList is expected to be a Channel; any other type fails this
        // cast.
        val channel = commonItemList[position] as Channel
        // The placeholder is set first so a recycled card does not show the previous channel's
        // image while the new one loads.
        holder.containerView.channelImageIv.setImageResource(R.drawable.ic_place_holder_channel)
        ImageManager.loadImage(holder.containerView.channelImageIv, channel.imageSizes?.size_300)
        holder.containerView.channelTitleTv.text = channel.title
        // A null verified flag is treated the same as false: the tick is hidden.
        if (channel.verified != null) {
            if (channel.verified!!) {
                holder.containerView.verified.visibility = View.VISIBLE
            } else {
                holder.containerView.verified.visibility = View.GONE
            }
        } else {
            holder.containerView.verified.visibility = View.GONE
        }
        if (classTag == ChannelListFragment.NEW_RELEASE_TAG) holder.containerView.channelNameTv.visibility = View.GONE else holder.containerView.channelNameTv.visibility = View.VISIBLE
        // This subtype text is the default subtitle; some list types below replace it.
        holder.containerView.channelNameTv.text =
            CommonUtil.makeSubtype(channel, true, 2, genre, subType)
        when (channelListType) {
            ChannelListType.LATEST_UPDATES, ChannelListType.FOLLOWED_CHANNEL -> {
                // If updatedOn is null, the subtitle keeps the subtype text set above.
                if (channel.updatedOn != null) holder.containerView.channelNameTv.text =
                    context.resources.getString(
                        R.string.updated_date,
                        TimeUtils.getDisplayDate(
                            context,
                            channel.updatedOn
                        )
                    )
            }
            ChannelListType.RESUME_CHANNELS -> {
                // The channel's own resume description wins; otherwise the episode's is used,
                // which may itself be null.
                if (channel.resumeDescription != null) holder.containerView.channelNameTv.text =
                    channel.resumeDescription else holder.containerView.channelNameTv.text =
                    channel.episode?.resumeDescription
            }
            ChannelListType.DOWNLOADED_CHANNEL -> holder.containerView.channelNameTv.visibility = View.GONE
            else -> {}
        }
        // The `!!` relies on channelListType being non-null, which init ensures by copying the
        // non-null type. The colours change only for newly released lists and are not set back for
        // other types.
        if (channelListType?.equals(ChannelListType.NEWLY_RELEASED)!!) {
            holder.containerView.channelNameTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.only_white))
            holder.containerView.channelTitleTv.setTextColor(CommonUtil.getColorFromAttr(R.attr.only_white))
        }
        if (channelListType?.equals(ChannelListType.RESUME_CHANNELS)!! || channelListType?.equals(ChannelListType.FOLLOWED_CHANNEL)!! || channelListType?.equals(ChannelListType.DOWNLOADED_CHANNEL)!!) {
            // Only resume, followed and downloaded lists get the dp_7 top and right margins and
            // the badge logic below.
            context.resources.apply {
                (holder.containerView.llChannel.layoutParams as FrameLayout.LayoutParams).apply {
                    setMargins(0, getDimensionPixelSize(R.dimen.dp_7), getDimensionPixelSize(R.dimen.dp_7), 0)
                }
            }

            // Badge shows the number of new episodes, capped at "9+"
            if ((channel.newEpisodesCount ?: 0) > 0) {
                holder.containerView.badgeTv?.visibility = View.VISIBLE
                // For example, 12 new episodes show "9+" and 3 show "3". The count is known to be
                // non-null here because the check above treats null as 0.
                val tvText = if (channel.newEpisodesCount!! > 9) "9+" else
                    channel.newEpisodesCount.toString()
                holder.containerView.badgeTv.text = (tvText)
            } else {
                holder.containerView.badgeTv?.visibility = View.GONE
            }
        } else {
            // Every other list type always hides the badge.
            holder.containerView.badgeTv.visibility = View.GONE
        }

        holder.containerView.setOnClickListener {
            // Only the view's badge is hidden. channel.newEpisodesCount is left as it is, so a
            // later bind of this item shows the badge again.
            if (holder.containerView.badgeTv.visibility == View.VISIBLE) {
                holder.containerView.badgeTv?.visibility = View.GONE
            }
            // The position passed is the one captured at bind time, not read again on click.
            listener(
                channel,
                position,
                holder.containerView
            )
        }
    }

    class ViewHolder(override val containerView: View) :
        BaseChannelViewHolder(containerView), LayoutContainer

    // Ids are used only for in-range positions that hold a Channel. A channel with a null id fails
    // here. Any other case falls back to super.getItemId.
    override fun getItemId(position: Int): Long {
        return if (position >= 0 && position < commonItemList.size) {
            when (val d = commonItemList[position]) {
                is Channel -> d.id!!.toLong()
                else -> super.getItemId(position)
            }
        } else {
            super.getItemId(position)
        }
    }
}
