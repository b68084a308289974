/*
 * Lists recommended channels, each with its image, title, verified badge and subscribe control. A
 * tap on a row reports the channel, its position and the row view. addItems swaps in a whole new
 * list. updateItem replaces one channel, matched by id, and redraws only that row. getItemId turns
 * the channel id into the row id for positions that are in range.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_recommended_channel.*

class RecommendedChannelsAdapter(
    val context: Context,
    var channels: ArrayList<Channel>,
    var sourceChannel: Channel?,
    val listener: (Channel, Int, View) -> Unit
) :
    RecyclerView.Adapter<RecommendedChannelsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_recommended_channel,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        channels[position].apply {
            // The placeholder is set first so that a recycled row does not keep the previous
            // channel's image until the new load replaces it.
            holder.channelImageIv.setImageResource(R.drawable.ic_place_holder_channel)
            ImageManager.loadImage(holder.channelImageIv, this.imageSizes?.size_300)
            holder.channelTitleTv.text = this.title
            // The badge is shown only when verified is true. A false or null value hides it.
            if (this.verified != null) {
                if (this.verified == true) {
                    holder.verified.visibility = View.VISIBLE
                } else {
                    holder.verified.visibility = View.GONE
                }
            } else {
                holder.verified.visibility = View.GONE
            }
            holder.subscribe.setChannel(
                channel = this,
                sourceChannel = sourceChannel,
                source = "channel_recommended_channels"
            )

            holder.containerView.setOnClickListener {
                // This passes the position captured at bind time, not the holder's current adapter
                // position.
                listener.invoke(this, position, holder.containerView)
            }
        }
    }

    fun addItems(items: ArrayList<Channel>) {
        // This replaces the list rather than appending to it, and notifyDataSetChanged rebinds
        // every visible row.
        channels = items
        notifyDataSetChanged()
    }

    fun updateItem(channel: Channel) {
        channels.forEachIndexed { index, channel1 ->
            if (channel1.id == channel.id) {
                channels[index] = channel
                notifyItemChanged(index)
                // Because forEachIndexed is inline, this return exits updateItem. Only the first
                // channel with a matching id is replaced, and nothing changes when no id matches.
                return
            }
        }
    }

    override fun getItemId(position: Int): Long {
        // Example: with 4 items, position 4 falls to the default, which returns
        // RecyclerView.NO_ID.
        return when (position in 0 until itemCount) {
            // This throws when the channel at an in-range position has no id.
            true -> channels[position].id!!.toLong()
            else -> super.getItemId(position)
        }
    }

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
}
