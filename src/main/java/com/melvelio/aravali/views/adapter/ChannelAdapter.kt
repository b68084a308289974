/*
 * Shows a list of channels and, when the list is the viewer's own, one extra create-channel entry
 * after them. The init block fills commonItemList with the channels and, for the viewer's own
 * list, a trailing marker. onCreateViewHolder picks a layout from the view type and stores that
 * type in the holder. setChannel then either fills a channel row or wires the create button. Both
 * kinds of click go to the single listener, which receives either a Channel or a View.
 * ItemDecoration supplies the margins and spacing between rows.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.utils.CommonUtil
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_channel.*

class ChannelAdapter(
    val context: Context,
    var items: ArrayList<Channel>,
    var isMyChannel: Boolean,
    val listener: (Any) -> Unit
) : BaseChannelAdapter<ChannelAdapter.ViewHolder>() {

    init {
        isSelf = isMyChannel
        // Binding reads only from commonItemList, never from items.
        commonItemList.addAll(items as ArrayList<*>)
        if (isSelf) {
            // The Int 2 is added after every channel, so it is always last; with three channels it
            // sits at position 3.
            commonItemList.add(2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            if (viewType == 0) {
                LayoutInflater.from(parent.context).inflate(R.layout.item_channel, parent, false)
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.item_create_channel, parent, false)
            },viewType
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setChannel(holder)
    }

    private fun setChannel(holder: ViewHolder) {
        if (holder.viewType == 0) {
            // Reads by adapterPosition, not by the position argument, and assumes every type 0
            // entry is a Channel.
            val item = commonItemList[holder.adapterPosition] as Channel
            holder.channelNameTv.text = item.title

            // The plural form is chosen from the raw count, while the text shows the number as
            // formatted by coolFormat.
            holder.channelEpisodeCountTv.text = context.resources.getQuantityString(
                R.plurals.no_of_episodes,
                item.totalEpisodes,
                CommonUtil.coolFormat(item.totalEpisodes, 0)
            )
            // followersCount must be non-null here, or the forced unwrap throws.
            holder.channelSubscriberCountTv.text =
                CommonUtil.coolFormat(item.followersCount!!, 0)
            holder.channelSubscriberCountStringTv.text =
                context.resources.getQuantityText(R.plurals.no_of_subscribers, item.followersCount!!)
            ImageManager.loadImage(holder.channelImageIv, item.imageSizes?.size_200)
            if (holder.containerView != null) {
                holder.containerView.setOnClickListener {
                    // Channel rows pass the Channel itself to the listener.
                    listener.invoke(item)
                }
            }


            // The badge shows only when verified is true; null and false both hide it.
            if (item.verified != null) {
                if (item.verified!!) {
                    holder.verified.visibility = View.VISIBLE
                } else {
                    holder.verified.visibility = View.GONE
                }
            } else {
                holder.verified.visibility = View.GONE
            }
            // Own channels show the action row, while other channels show the subscribe button,
            // tagged with "profile_channels".
            if (isSelf) {
                holder.channelActionLl.visibility = View.VISIBLE
                holder.subscribe.visibility = View.GONE
            } else {
                holder.channelActionLl.visibility = View.GONE
                holder.subscribe.visibility = View.VISIBLE
                holder.subscribe.setChannel(item,"profile_channels")
            }

        } else {
            // The create entry passes the clicked button View to the listener, so the listener
            // must check the argument's type.
            val button = holder.containerView?.findViewById<MaterialButton>(R.id.createChannelBtn)
            if (button != null) {
                button.setOnClickListener {
                    listener.invoke(it)
                }
            }
        }

    }

    // All values are pixel offsets applied to every row: left and right margins, extra top space
    // on the first row, and bottom spacing.
    class ItemDecoration(
        private val leftMargin: Int,
        private val firstItemSpace: Int,
        private val lastItemSpace: Int,
        private val rightMargin: Int,
        private val verticalSpaceHeight: Int

    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = firstItemSpace
            }
            outRect.left = leftMargin
            outRect.right = rightMargin
            // A lastItemSpace of 0 turns the special case off, so every row, including the last,
            // gets verticalSpaceHeight below it.
            if (lastItemSpace != 0 && parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                outRect.bottom = lastItemSpace
            } else {
                outRect.bottom = verticalSpaceHeight
            }
        }
    }

    // containerView is declared nullable but is force-unwrapped for the superclass, so a null view
    // throws at construction.
    class ViewHolder(override val containerView: View?, val viewType: Int) : BaseChannelViewHolder(containerView!!),
        LayoutContainer
}
