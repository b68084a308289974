/*
 * Turns a list of LocalAudio items into item_local_audio rows, each showing the title, a short
 * location taken from the path, the age and duration, and a play or pause icon. Rows can also be
 * searched by title. The constructor list stays as the unfiltered source, and rows read from
 * `list`, which starts as a shallow clone of it and is replaced by ValueFilter results. One
 * listener takes both row taps (item, position, view) and, on every bind, a Boolean that says
 * whether the bound position is past scrollBackPosition, so the listener must tell calls apart by
 * the type of the first argument.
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
import kotlinx.android.synthetic.main.item_local_audio.view.*

class LocalAudioAdapter(
    val context: Context?,
    private val localAudioLists: ArrayList<LocalAudio>,
    val listener: (Any, Int, View?) -> Unit
) : RecyclerView.Adapter<LocalAudioAdapter.ViewHolder>(), Filterable {

    // Created on the first getFilter call and reused after that.
    private var valueFilter: ValueFilter? = null
    // Threshold position for the Boolean sent to the listener on each bind. Any value below 1
    // makes every bind report false.
    var scrollBackPosition: Int = 2
    var list: ArrayList<LocalAudio>

    init {
        // ArrayList.clone is shallow. Filtering can reassign `list` without changing the source,
        // but both lists hold the same LocalAudio objects, so flag changes show in both.
        list = localAudioLists.clone() as ArrayList<LocalAudio>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_local_audio, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() =  list.size

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        val item: LocalAudio = list[holder.adapterPosition]

        // Show the last two folders of the audio path as its location
        val uri = item.audioUri?.split("/")?.toTypedArray()
        // For example, "/storage/emulated/0/Music/Album/song.mp3" splits into 7 parts, and parts 4
        // and 5 give "Music/Album". A path with two or fewer parts is shown whole.
        val uriLocation = if (uri != null && uri.size > 2) "${uri[uri.size - 3]}/${uri[uri.size - 2]}" else item.audioUri

        val descriptionBuilder = StringBuilder()
        if (item.dateModified != null) {
            // The age comes first, followed by a separator, only when dateModified is set.
            // Otherwise the line holds just the duration.
            descriptionBuilder.append(TimeUtils.getTimeAgo(context, item.dateModified))
            descriptionBuilder.append("  |  ")
        }
        // audioDuration is in milliseconds and is turned into whole seconds before it is
        // formatted.
        descriptionBuilder.append(
            TimeUtils.getProgressTime(
                context,
                0, TimeUtils.milliSecondsToSeconds(item.audioDuration).toInt()
            )
        )

        holder.containerView.audioTitleTv.text = item.audioTitle
        holder.containerView.audioLocationTv.text = uriLocation
        holder.containerView.audioDurationTv.text = descriptionBuilder
        holder.containerView.actionIconIv.setImageResource(if (item.isPlay) R.drawable.ic_pause_white else R.drawable.ic_play_white)
        holder.containerView.audioTitleTv.setTypeface(if (item.isHighlight) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
        holder.containerView.audioTitleTv.setTextColor(CommonUtil.getColorFromAttr(if(item.isHighlight) R.attr.orange else R.attr.black))

        // The pause icon has no padding, while the play icon is shifted 5 dp to the right.
        if (item.isPlay) {
            holder.containerView.actionIconIv.setPadding(0, 0, 0, 0)
        } else {
            holder.containerView.actionIconIv.setPadding(CommonUtil.dpToPx(5), 0, 0, 0)
        }

        // The row and the action area send the same item and bind-time position. The view argument
        // is what tells the two taps apart.
        holder.containerView.parentLocalAudio.setOnClickListener {
            listener.invoke(item, pos, it)
        }
        holder.containerView.actionFl.setOnClickListener {
            listener.invoke(item, pos, it)
        }

        // Tell the listener whether the bound position is past the scroll-back threshold
        if (scrollBackPosition < 1 || pos <= scrollBackPosition) {
            listener.invoke(false, pos, null)
        } else {
            listener.invoke(true, pos, null)
        }
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer

    override fun getFilter(): Filter {
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter!!
    }

    // Indexes the current, possibly filtered `list`, not the source list.
    fun getCurrentPlayingAudio(pos: Int): LocalAudio {
        return list[pos]
    }

    // The position must be valid in the current `list`. The item itself is passed as the change
    // payload.
    fun resetPreviouslyPlayedAudio(currentPlayingPos: Int) {
        val previousData = list[currentPlayingPos]
        previousData.isPlay = false
        previousData.isHighlight = false
        notifyItemChanged(currentPlayingPos, previousData)
    }

    inner class ValueFilter : Filter() {
        /**
         * Always searches the full source list, whatever filter is already applied.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            if (TextUtils.isEmpty(constraint)) {
                // An empty or null query gives back the source list object itself, so afterwards
                // `list` and the source are the same list.
                results.count = localAudioLists.size
                results.values = localAudioLists
            } else {
                val filterList = ArrayList<LocalAudio>()
                for (item in localAudioLists) {
                    // The match is a case-insensitive substring test on the title.
                    if (item.audioTitle!!.contains(constraint!!, true)) {
                        filterList.add(item)
                    }
                }
                results.count = filterList.size
                results.values = filterList
            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Replaces the shown list and redraws every row, because no finer change notices are
            // sent.
            list = results!!.values as ArrayList<LocalAudio>
            notifyDataSetChanged()
        }
    }
}
