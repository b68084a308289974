/*
 * Shows suggested channels as square image cards sized for a three-column grid. Channels already
 * followed are drawn grey and half transparent, with a check overlay. A click reports the bound
 * position and the channel to the listener.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.utils.CommonUtil
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_suggest_channel.*

class ChannelSuggestAdapter(
    val context: Context,
    var items: ArrayList<Channel>,
    var more: Boolean,
    val listener: (Int, Channel) -> Unit
) : BaseChannelAdapter<ChannelSuggestAdapter.ViewHolder>() {

    init {
        // hasMore takes the more flag here and is read only outside this adapter.
        hasMore = more
        commonItemList.addAll(items as ArrayList<*>)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_suggest_channel, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        setChannelView(holder, position)
    }

    private fun setChannelView(holder: ViewHolder, position: Int) {
        // Indexes commonItemList with the position passed to onBindViewHolder and casts the entry
        // to Channel.
        val channel = commonItemList[position] as Channel
        ImageManager.loadImage(holder.channelImageIv, channel.imageSizes?.size_300)
        holder.channelTitleTv.text = channel.title
        // isFollowed must be non-null, or the forced unwrap throws.
        if (channel.isFollowed!!) {
            // Followed channels are shown greyed out and dimmed
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val cf = ColorMatrixColorFilter(matrix)
            holder.channelImageIv.colorFilter = cf
            // An alpha of 128 out of 255 draws the image at about half opacity.
            holder.channelImageIv.imageAlpha = 128
            holder.checkCont.visibility = View.VISIBLE
        } else {
            holder.checkCont.visibility = View.GONE
            // Both the filter and the alpha are reset because view holders are reused; without
            // this, a reused card from a followed channel would stay grey.
            holder.channelImageIv.colorFilter = null
            holder.channelImageIv.imageAlpha = 255
        }
        val dim10 = context.resources.getDimensionPixelSize(R.dimen.dp_10)
        // Each card is one third of the grid width after 10dp spacing. Setting the height to the
        // same value makes the card square.
        val width = CommonUtil.getColumnWidthForGrid(context, 3, dim10)
        val imgParams = holder.flCardView.layoutParams as ConstraintLayout.LayoutParams
        imgParams.width = width
        imgParams.height = width
        holder.flCardView.layoutParams = imgParams
        holder.containerView.setOnClickListener {
            // The listener gets the position captured at bind time, not a fresh adapterPosition.
            listener.invoke(position, channel)
        }
    }

    class ViewHolder(override val containerView: View) : BaseChannelViewHolder(containerView),
        LayoutContainer
}
