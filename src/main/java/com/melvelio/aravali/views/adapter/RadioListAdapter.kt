/*
 * Shows the radios of one genre as a list. Each row gets its image, its title, a click that
 * reports the genre and the row's current position, and a playback state taken from MusicPlayer.
 * The adapter remembers the last playing episode it saw. notifyRadio uses that memory to redraw
 * both the old row and the new row when playback moves to another radio. notifyPlaying redraws
 * only the remembered row, for play or pause changes.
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
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.services.player.MusicPlayer

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_radio_list.*

class RadioListAdapter(
    val context: Context,
    val genre: Genre,
    val listener: (Genre, Int) -> Unit
) :
    RecyclerView.Adapter<RadioListAdapter.RadioListViewHolder>() {

    companion object {
        const val PLAY_RADIO = "play_radio"
    }

    // Set from the player when the adapter is built. notifyRadio needs it to find the row whose
    // highlight must be cleared.
    private var previousPlayingEpisode: Episode? = MusicPlayer.getPlayingEpisode()
    // Holds the genre's own list, and the !! throws at construction if the genre has no radio
    // list.
    private val radios: ArrayList<Radio> = genre.radios!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioListViewHolder {
        return RadioListViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_radio_list, parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return radios.size
    }

    override fun onBindViewHolder(holder: RadioListViewHolder, position: Int) {
        radios[position].apply {
            ImageManager.loadImage(holder.radioListImage, this.image)
            holder.radioListTitle.text = this.title
            holder.cvRadioList.setOnClickListener {
                // adapterPosition is read when the click happens, so it reflects the row's
                // position at that moment, not at bind time.
                listener.invoke(genre, holder.adapterPosition)
            }

            val playingAudio = MusicPlayer.getPlayingEpisode()
            // The row is highlighted when the playing episode's slug equals this radio's slug, and
            // never when nothing is playing.
            holder.flRadioList.isSelected = if (playingAudio != null) playingAudio.slug?.equals(this.slug)!! else false
            if (MusicPlayer.isSameEpisodeInPlayer(this)) {
                // The bars are hidden when the player is paused or the equalizer is in battery
                // save mode, even if this radio is the loaded one.
                if (!MusicPlayer.isPlaying() || holder.playerEqualizer.isInBatterySaveMode) {
                    holder.playerEqualizer.stopBars()
                    holder.playerEqualizer.visibility = View.GONE
                } else {
                    holder.playerEqualizer.visibility = View.VISIBLE
                    holder.playerEqualizer.animateBars()
                }
            } else {
                // Holders are recycled, so a holder that animated for another radio must be
                // stopped and hidden here.
                holder.playerEqualizer.stopBars()
                holder.playerEqualizer.visibility = View.GONE
            }
        }
    }

    // Refreshes the row of the previously playing radio and then the row of the one playing now
    fun notifyRadio() {
        // The old row must be refreshed before the field is overwritten. Example: playback moves
        // from the radio at index 2 to the one at index 5, so row 2 is notified first, then row 5.
        if (previousPlayingEpisode != null) {
            for ((i, episode) in radios.withIndex()) {
                if (previousPlayingEpisode?.slug?.equals(episode.slug)!!) {
                    notifyItemChanged(i)
                    break
                }
            }
        }

        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()

        if (previousPlayingEpisode != null) {
            for ((i, episode) in radios.withIndex()) {
                if (previousPlayingEpisode?.slug?.equals(episode.slug)!!) {
                    notifyItemChanged(i)
                    break
                }
            }
        }

    }

    // The player is not re-read here. This relies on notifyRadio having already recorded the
    // current episode, and it redraws that single row.
    fun notifyPlaying() {
        if (previousPlayingEpisode == null || radios.isEmpty()) return
        for ((i, episode) in radios.withIndex()) {
            if (previousPlayingEpisode?.slug?.equals(episode.slug)!!) {
                notifyItemChanged(i)
                return
            }
        }
    }

    // LayoutContainer lets the synthetic view properties used in onBindViewHolder look up their
    // views in containerView.
    class RadioListViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer
}
