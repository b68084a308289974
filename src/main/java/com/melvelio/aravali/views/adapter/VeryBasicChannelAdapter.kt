/*
 * Rows show each channel's 150 size image, loaded through ImageManager, and its title. The items
 * list is used as passed in.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import kotlinx.android.extensions.LayoutContainer

/**
 * A plain list of channels (picture and title) to pick one from; a tap passes the channel to
 * listener.
 */
class VeryBasicChannelAdapter(
    val context: Context,
    val items: ArrayList<Channel>,
    val listener: (Any?) -> Unit
) : RecyclerView.Adapter<VeryBasicChannelAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_very_basic_channel, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val channel = items[position]
        // A null imageSizes passes null on to loadImage.
        ImageManager.loadImage(holder.containerView.findViewById<AppCompatImageView>(R.id.channelImageIv), channel.imageSizes?.size_150)
        holder.containerView.findViewById<AppCompatTextView>(R.id.channelTitleTv).text = channel.title
        // The listener gets the Channel captured at bind time, not a position, and receives it
        // typed as Any?, so callers cast it back.
        holder.containerView.setOnClickListener { listener.invoke(channel) }
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
