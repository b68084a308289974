/*
 * Shows radios as cards with an image and title, and marks the radio whose slug matches the
 * episode playing in MusicPlayer. previousPlayingEpisode remembers the episode playing when the
 * adapter was created or last notified. notifyRadio uses it to rebind only the item that was
 * playing and the item playing now. Taps go to the listener with the current adapter position.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.services.player.MusicPlayer

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_radio.view.*

class HomeAllRadiosAdapter(
    val context: Context,
    val radios: ArrayList<Radio>,
    val listener: (Radio, Int, View) -> Unit
) : RecyclerView.Adapter<HomeAllRadiosAdapter.HomeAllViewPagerChannelsViewHolder>() {

    // This is read once at construction and then updated only by notifyRadio.
    private var previousPlayingEpisode: Episode? = MusicPlayer.getPlayingEpisode()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeAllViewPagerChannelsViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false)
        return HomeAllViewPagerChannelsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return radios.size
    }

    override fun onBindViewHolder(holder: HomeAllViewPagerChannelsViewHolder, position: Int) {
        val radio = radios[position]
        ImageManager.loadImage(holder.containerView.ivRadio, radio.image)
        holder.containerView.tvRadioTitle.text = radio.title
        holder.containerView.cvRadio.setOnClickListener {
            // The adapter position is read at click time, so it matches the item's current place
            // in the list.
            listener(radio, holder.adapterPosition, holder.containerView)
        }
        val playingEpisode = MusicPlayer.getPlayingEpisode()
        // The playing episode's slug must be non-null. A radio is selected only when its slug
        // equals that slug, and nothing is selected when no episode is playing.
        holder.containerView.flRadio.isSelected = playingEpisode != null && playingEpisode.slug!! == radio.slug
    }

    // Refreshes the item of the previously playing radio and the one playing now
    fun notifyRadio() {
        // The old item must be notified before previousPlayingEpisode is replaced, or it would
        // stay marked. Only the first radio with a matching slug is notified.
        previousPlayingEpisode?.let { episode ->
            radios.forEachIndexed { i, it ->
                if (episode.slug!! == it.slug) {
                    notifyItemChanged(i)
                    return@let
                }
            }
        }
        // If the same radio is still playing, its item is notified twice. If nothing plays now,
        // only the old item is refreshed.
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        previousPlayingEpisode?.let { episode ->
            radios.forEachIndexed { i, it ->
                if (episode.slug!! == it.slug) {
                    notifyItemChanged(i)
                    return@let
                }
            }
        }
    }

    class HomeAllViewPagerChannelsViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
