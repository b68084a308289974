/*
 * Displays search-result radios as rows with an image, a title and a clickable card that passes
 * the whole list and the tapped position to the listener. Each bind asks MusicPlayer for the
 * current episode to mark the matching row selected and to show or hide its equalizer. Rows match
 * episodes by slug. The adapter remembers the last playing episode so that notifyRadio can rebind
 * both the old and the new playing rows.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.widgets.EqualizerView
import com.melvelio.aravali.views.widgets.xcardview.CardView
import kotlinx.android.extensions.LayoutContainer

class SearchRadioListAdapter(
    val context: Context,
    val radios: List<Radio>,
    val listener: (List<Radio>, Int) -> Unit
) : RecyclerView.Adapter<SearchRadioListAdapter.SearchRadioListViewHolder>() {

    class SearchRadioListViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * Set at construction and replaced only in notifyRadio; it marks the row last drawn as
     * playing.
     */
    private var previousPlayingEpisode: Episode? = MusicPlayer.getPlayingEpisode()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchRadioListViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_radio_list, parent, false)
        return SearchRadioListViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return radios.size
    }

    override fun onBindViewHolder(holder: SearchRadioListViewHolder, position: Int) {
        val radio = radios[position]
        ImageManager.loadImage(holder.containerView.findViewById<AppCompatImageView>(R.id.radioListImage), radio.image)

        holder.containerView.findViewById<AppCompatTextView>(R.id.radioListTitle).text = radio.title

        // adapterPosition is read at click time, so the listener gets the row's current index
        // rather than the bound one.
        holder.containerView.findViewById<CardView>(R.id.cvRadioList).setOnClickListener { listener.invoke(radios, holder.adapterPosition) }

        holder.containerView.findViewById<FrameLayout>(R.id.flRadioList).isSelected = MusicPlayer.getPlayingEpisode()?.let { it.slug!! == radio.slug } ?: false

        if (MusicPlayer.isSameEpisodeInPlayer(radio)) {
            // The bars animate only for the playing radio while the player plays and battery save
            // is off; every other case stops and hides them, so a recycled view never keeps an old
            // animation.
            if (MusicPlayer.isPlaying() && !holder.containerView.findViewById<EqualizerView>(R.id.playerEqualizer).isInBatterySaveMode) {
                holder.containerView.findViewById<EqualizerView>(R.id.playerEqualizer).visibility = View.VISIBLE
                holder.containerView.findViewById<EqualizerView>(R.id.playerEqualizer).animateBars()
            } else {
                holder.containerView.findViewById<EqualizerView>(R.id.playerEqualizer).stopBars()
                holder.containerView.findViewById<EqualizerView>(R.id.playerEqualizer).visibility = View.GONE
            }
        } else {
            holder.containerView.findViewById<EqualizerView>(R.id.playerEqualizer).stopBars()
            holder.containerView.findViewById<EqualizerView>(R.id.playerEqualizer).visibility = View.GONE
        }
    }

    /**
     * For example, switching playback from the radio at index 2 to index 5 rebinds 2 and then 5;
     * each pass stops at the first slug match.
     */
    fun notifyRadio() {
        if (previousPlayingEpisode != null) {
            for (i in radios.indices) {
                if (previousPlayingEpisode!!.slug!! == radios[i].slug) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
        // Read only after the old row is notified, or that row would keep its selection and
        // equalizer.
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        if (previousPlayingEpisode != null) {
            for (i in radios.indices) {
                if (previousPlayingEpisode!!.slug!! == radios[i].slug) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * Leaves previousPlayingEpisode unchanged, so it rebinds only the row stored by the last
     * notifyRadio or construction.
     */
    fun notifyPlaying() {
        if (previousPlayingEpisode != null) {
            for (i in radios.indices) {
                if (previousPlayingEpisode!!.slug!! == radios[i].slug) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }
}
