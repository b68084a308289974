/*
 * Binds a horizontal row of radios, showing each one's image and title. The radio whose slug
 * matches MusicPlayer's playing episode is marked through flRadio's selected state, and taps are
 * reported through listener with the radio and its position. previousPlayingEpisode remembers the
 * last episode highlighted, so notifyRadio can refresh the row losing the highlight and the row
 * gaining it. RadioAllAdapter calls notifyRadio through its payload bind.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.services.player.MusicPlayer
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_radio.view.*

class RadioAllInnerAdapter(
    val context: Context,
    val radios: List<Radio>,
    val listener: (Radio, Int) -> Unit
) : RecyclerView.Adapter<RadioAllInnerAdapter.RadioAllInnerViewHolder>() {

    // Captured when the adapter is built, so the first notifyRadio can clear whatever was playing
    // at that time.
    private var previousPlayingEpisode: Episode? = MusicPlayer.getPlayingEpisode()

    class RadioAllInnerViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioAllInnerViewHolder {
        return RadioAllInnerViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_radio, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return radios.size
    }

    override fun onBindViewHolder(holder: RadioAllInnerViewHolder, position: Int) {

        val radio = radios[position]
        ImageManager.loadImage(holder.containerView.ivRadio, radio.image)
        holder.containerView.tvRadioTitle.text = radio.title
        holder.containerView.cvRadio.setOnClickListener {
            Log.d("RadioAllInnerAdapter", "Position ${position.toString()}")
            listener(radio, holder.adapterPosition)
        }

        val playingEpisode = MusicPlayer.getPlayingEpisode()
        // Set on every bind, including to false when nothing is playing, because recycled views
        // would otherwise keep an old selection.
        holder.containerView.flRadio.isSelected = playingEpisode != null && playingEpisode.slug!! == radio.slug
    }

    // Refreshes the row of the previously playing episode, then the row of the current one
    fun notifyRadio() {
        previousPlayingEpisode?.let { playing ->
            for (i in radios.indices) {
                // Only the first radio with a matching slug is refreshed, because the loop breaks
                // there.
                if (playing.slug!! == radios[i].slug) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
        // Updated between the two loops so the first loop refreshes the old row and the second
        // refreshes the new one. If the same radio is still playing, its row is refreshed twice.
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()

        previousPlayingEpisode?.let { playing ->
            for (i in radios.indices) {
                if (playing.slug!! == radios[i].slug) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }
    
    // Refreshes only the stored episode's row. It neither reads MusicPlayer again nor changes
    // previousPlayingEpisode.
    fun notifyPlaying() {
        previousPlayingEpisode?.let { playing ->
            for (i in radios.indices) {
                if (playing.slug!! == radios[i].slug) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }
}
