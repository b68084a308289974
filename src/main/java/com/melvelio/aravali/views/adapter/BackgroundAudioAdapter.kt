/*
 * Shows local audio tracks in a RecyclerView, with a play or pause icon per row, a bold orange
 * title for the highlighted track and a loader for recorded items. Rows are bound from list, a
 * copy of the constructor list. ValueFilter swaps list for the title matches, while the
 * constructor list stays the source for every filter pass. Row taps, play-button taps and a
 * per-bind scroll-back flag all go to the same listener, whose first argument is either the
 * LocalAudio or a Boolean. Positions given to getCurrentPlayingAudio and
 * resetPreviouslyPlayedAudio index the shown, possibly filtered list.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_background_audio.view.*

class BackgroundAudioAdapter( val context: Context?, private val localAudioLists: ArrayList<LocalAudio>, val listener: (Any?, Int, View?) -> Unit) : RecyclerView.Adapter<BackgroundAudioAdapter.ViewHolder>(), Filterable {

    private var valueFilter: ValueFilter? = null
    var scrollBackPosition = 2
    // Rows shown now; it starts as a copy so that filtering never changes localAudioLists.
    var list: ArrayList<LocalAudio> = ArrayList(localAudioLists)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundAudioAdapter.ViewHolder {
        val view = LayoutInflater.from(context!!).inflate(R.layout.item_background_audio, parent, false)
        return ViewHolder(view)
    }

    @Suppress("DEPRECATION")
    override fun onBindViewHolder(holder: BackgroundAudioAdapter.ViewHolder, position: Int) {
        val pos = holder.adapterPosition
        val data = list[pos]
        val uri = data.audioUri
        if (uri != null) {
            val split = uri.split("/")
        }

        // The subtitle reads the artist, a pipe, then the duration formatted by TimeUtils.
        val singAndDuration = data.audioArtist.plus(" | ").plus(TimeUtils.milliSecondsToTimer(data.audioDuration))

        holder.containerView.audioTitleTv.text = data.audioTitle
        holder.containerView.audioCategoryTv.text = singAndDuration
        holder.containerView.progressLoader.visibility = View.GONE

        holder.containerView.actionIconIv.setImageResource(if (data.isPlay) R.drawable.ic_pause_white else R.drawable.ic_play_white)

        holder.containerView.audioTitleTv.typeface = if (data.isHighlight) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.containerView.audioTitleTv.setTextColor(if (data.isHighlight)CommonUtil.getColorFromAttr( R.attr.orange) else CommonUtil.getColorFromAttr( R.attr.black))

        // The pause icon gets no left inset, while the play icon is shifted 5 dp to the right.
        if (data.isPlay) {
            holder.containerView.actionIconIv.setPadding(0, 0, 0, 0)
        } else {
            holder.containerView.actionIconIv.setPadding(CommonUtil.dpToPx(5), 0, 0, 0)
        }

        // Recorded items show the loader and enable the action frame, and others hide it and
        // disable the frame, so a recycled view never keeps the previous row's state.
        if (data.recorded!!) {
            holder.containerView.progressLoader.visibility = View.VISIBLE
            holder.containerView.actionFl.isEnabled = true
        } else {
            holder.containerView.progressLoader.visibility = View.GONE
            holder.containerView.actionFl.isEnabled = false
        }

        holder.containerView.parentLocalAudio.setOnClickListener {
            listener(data, position, it)
        }

        holder.containerView.actionPlayPause.setOnClickListener {
            listener(data, position, it)
        }

        // Tells the listener whether this position is past the scroll-back threshold
        if (scrollBackPosition in 1..(position - 1)) {
            // With scrollBackPosition 2, positions 3 and up send true and positions 0 to 2 send
            // false, each time a row binds.
            listener.invoke(true, position, null)
        } else {
            listener.invoke(false, position, null)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ValueFilter : Filter() {

        /**
         * Matches titles as case-insensitive substrings; an empty or null constraint returns the
         * whole constructor list.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            if (TextUtils.isEmpty(constraint)) {
                results.count = localAudioLists.size
                results.values = localAudioLists
            } else {
                val filtersList: MutableList<LocalAudio> = ArrayList()
                for (full in localAudioLists) {
                    val name = full.audioTitle
                    if (name!!.contains(constraint!!, true)) {
                        filtersList.add(full)
                    }
                }
                results.count = filtersList.size
                results.values = filtersList
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Replaces the shown list wholesale and redraws all rows, since no per-item diff is
            // made.
            list = results!!.values as ArrayList<LocalAudio>
            notifyDataSetChanged()
        }

    }

    // Creates the filter once and returns that same instance on every later call.
    override fun getFilter(): Filter {
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter!!
    }

    // Out-of-range positions, including -1, yield a new empty LocalAudio instead of throwing.
    fun getCurrentPlayingAudio(currentPlayingTrackPos: Int): LocalAudio {
        return if (list.indices.contains(currentPlayingTrackPos)) {
            list[currentPlayingTrackPos]
        } else {
            LocalAudio()
        }
    }

    // The position must be valid in list; the method clears the play, recorded and highlight flags
    // and rebinds that row with the item as payload.
    fun resetPreviouslyPlayedAudio(currentPlayingTrackPos: Int) {
        val previousMediaObject = list[currentPlayingTrackPos]
        previousMediaObject.isPlay = false
        previousMediaObject.recorded = false
        previousMediaObject.isHighlight = false
        notifyItemChanged(currentPlayingTrackPos, previousMediaObject)
    }
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
