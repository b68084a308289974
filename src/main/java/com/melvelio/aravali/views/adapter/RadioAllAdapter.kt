/*
 * Shows a vertical list of genre rows, each with a title header and a horizontal nested list of
 * radios run by a RadioAllInnerAdapter. Taps leave through the single listener callback, tagged
 * PLAY_RADIO or FETCH_RADIOS. When playback changes, notifyRadio posts UPDATE_RADIO payloads to
 * every row. The payload overload of onBindViewHolder then forwards them to each row's inner
 * adapter instead of rebuilding the row. previousPlayingChannel keeps the last radio channel seen,
 * so rows are refreshed for both the old channel and the new one.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.services.player.MusicPlayer
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_radio_all_layout.view.*

class RadioAllAdapter(val context: Context, val genreList: List<Genre>, val listener: (Genre,
                                                                                          Int, String, Int) -> Unit,
):
    RecyclerView.Adapter<RadioAllAdapter.RadioAllViewHolder>() {

    // Starts as whatever MusicPlayer reports when the adapter is built; notifyRadio later reads
    // and replaces it.
    private var previousPlayingChannel: Channel? = MusicPlayer.getPlayingChannel()

    class RadioAllViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer

    override fun onBindViewHolder(
        holder: RadioAllViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A String payload, which notifyRadio sends as UPDATE_RADIO, only makes the existing inner
        // adapter refresh its highlighted radio, so the row keeps its header, layout manager and
        // inner adapter.
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                if (payload is String) {
                    (holder.containerView.radiosRcv.adapter as? RadioAllInnerAdapter)?.notifyRadio()
                }
            }
        } else {
            // With no payloads, the base implementation falls through to the full two-argument
            // bind below.
            super.onBindViewHolder(holder, position, payloads)
        }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioAllViewHolder {
        return RadioAllViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_radio_all_layout,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return genreList.size
    }

    override fun onBindViewHolder(holder: RadioAllViewHolder, position: Int) {

        val genre = genreList[holder.adapterPosition]
        holder.containerView.radiosHeaderTv.text = genre.title

        if (genre.radios != null) {
            // A new inner adapter is built on every full bind. A radio tap reports the genre, the
            // radio's index in the row, PLAY_RADIO and this row's index.
            val radioInnerAdapter = RadioAllInnerAdapter(context, genre.radios!!, {
                _, radioPosition ->
                listener(genre, radioPosition, PLAY_RADIO, holder.adapterPosition)
            })

            holder.containerView.radiosRcv.isNestedScrollingEnabled = false
            holder.containerView.radiosRcv.layoutManager = LinearLayoutManager(
                context, RecyclerView.HORIZONTAL, false
            )

            // Item decorations stay attached when a row view is recycled, so the count check stops
            // a reused row from adding a second set of offsets.
            if (holder.containerView.radiosRcv.itemDecorationCount == 0) {
                context.apply {
                    val startMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
                    val endMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
                    val middleMargin = resources.getDimensionPixelSize(R.dimen.dp_4)
                    holder.containerView.radiosRcv.addItemDecoration(
                        RadiosItemDecoration(
                            startMargin, middleMargin, endMargin
                        )
                    )
                }
            }
            holder.containerView.radiosRcv.adapter = radioInnerAdapter
        } else {
            holder.containerView.radiosRcv.adapter = null
        }

        // Only the last genre row gets the dp_70 bottom margin. Other rows are reset to zero
        // because a recycled view keeps the margin from its previous bind.
        if (holder.adapterPosition == genreList.size - 1) {
            val layoutParams = holder.containerView.radiosRcv.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.dp_70))
        } else {
            val layoutParams = holder.containerView.radiosRcv.layoutParams as FrameLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, 0)
        }

        // hasMore is nullable, and null counts as false. The header text and the more view both
        // send FETCH_RADIOS with the row's position and 0.
        if (genre.hasMore == true) {
            holder.containerView.radiosHeaderMore.visibility = View.VISIBLE
            holder.containerView.radiosHeaderMore.setOnClickListener {
                listener(genre, holder.adapterPosition, FETCH_RADIOS, 0)
            }

            holder.containerView.radiosHeaderTv.setOnClickListener {
                listener(genre, holder.adapterPosition, FETCH_RADIOS, 0)
            }
        } else {
            holder.containerView.radiosHeaderMore.visibility = View.GONE
            // Clears the header's click action so a recycled row does not keep a fetch action from
            // an earlier genre.
            holder.containerView.radiosHeaderTv.setOnClickListener(null)
        }
    }

    // Sets the spacing of a horizontal list. The first item gets startMargin on the left, the last
    // gets endMargin on the right, and every inner edge gets half of betweenMargin. For example,
    // with dp_4 between, neighbours sit 2+2 = 4dp apart. A single item matches the first branch,
    // so its right edge gets half the gap rather than endMargin.
    class RadiosItemDecoration(
        val startMargin: Int, val betweenMargin: Int, val endMargin: Int
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // The cast requires this decoration to sit only on lists whose adapter is a
            // RadioAllInnerAdapter.
            val genreItemsAdapter = parent.adapter as RadioAllInnerAdapter

            // Views without an adapter position, such as ones being removed, get no offsets.
            if (itemPosition == RecyclerView.NO_POSITION) return

            when (itemPosition) {
                0 -> {
                    outRect.left = startMargin
                    outRect.right = betweenMargin / 2
                }
                genreItemsAdapter.itemCount - 1 -> {
                    outRect.right = endMargin
                    outRect.left = betweenMargin / 2
                }
                else -> {
                    outRect.right = betweenMargin / 2
                    outRect.left = betweenMargin / 2
                }
            }
        }
    }

    // Refreshes every row when the previously or currently playing channel is a radio
    fun notifyRadio() {
        // If the old channel was a radio, every row is refreshed so each inner adapter can clear
        // its old highlight.
        previousPlayingChannel?.let {
            if (it.type?.type == "radio") {
                for (index in genreList.indices) {
                    notifyItemChanged(index, UPDATE_RADIO)
                }
            }
        }
        previousPlayingChannel = null

        // A new radio channel is stored and every row is refreshed again. A non-radio channel
        // leaves the stored value null.
        MusicPlayer.getPlayingChannel()?.let {
            if (it.type?.type == "radio") {
                previousPlayingChannel = MusicPlayer.getPlayingChannel()
                for (index in genreList.indices) {
                    notifyItemChanged(index, UPDATE_RADIO)
                }
            }
        }
    }

    // These strings serve as action tags for listener and as the row-refresh payload.
    companion object {
        const val PLAY_RADIO = "play_radio"
        const val FETCH_RADIOS = "fetch_radios"
        const val UPDATE_RADIO = "update_radio"
    }
}
