/*
 * Shows a list of text rows in the item_bs_media layout, where one chosen row can also show a live
 * orange suffix after its title. Binding writes the plain title and click handler, then sends row
 * 1 (when sleepTimer is set) to the sleep-timer path, or row 2 (when playBack is set) to the
 * playback-speed path. The sleep-timer path reads a saved slug and end time, then runs either a
 * CountDownTimer or a per-second java.util.Timer that tracks the episode's remaining time. Each
 * holder keeps its timers, so a rebind can cancel the previous one before starting another.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.SleepTimer
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.PlayingSpeed
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.services.player.service.contentcatalogs.MusicLibrary
import com.melvelio.aravali.utils.CommonUtil
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_bs_media.*

class CommonListAdapter(
    val ct: Context,
    private val mData: ArrayList<Any>,
    val sleepTimer: Boolean = false,
    val playBack: Boolean = false
) : RecyclerView.Adapter<CommonListAdapter.ViewHolder>() {
    // Optional; while it is null, row taps do nothing.
    private var mClickListener: ItemClickListener? = null

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_bs_media, parent, false)
        return ViewHolder(view)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return mData.size
    }

    // Binding order matters: the plain title is written first, so the special rows still show it
    // until a timer tick or the speed label replaces it.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every item must be a String, or this cast throws ClassCastException.
        val value = mData[position] as String
        holder.title.text = value
        holder.containerView?.setOnClickListener {
            mClickListener?.onItemClick(value, position)
        }
        // These are else-if branches on fixed positions: with both flags set, row 1 gets the timer
        // and row 2 gets the speed, and no row gets both.
        if (sleepTimer && position == 1) {
            setSleepTimer(holder, value)
        } else if (playBack && position == 2) {
            setPlaybackSpeed(holder, value)
        }
    }

    // The view is force-unwrapped, so it must not be null. LayoutContainer lets synthetic views
    // such as title be looked up through containerView.
    class ViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!),
        LayoutContainer {
        /**
         * Both timers are stored on the holder so the next bind of this recycled holder can cancel
         * them.
         */
        var countDownTimer: CountDownTimer? = null
        var timer: Timer? = null
    }

    fun setClickListener(itemClickListener: ItemClickListener) {
        this.mClickListener = itemClickListener
    }

    // An empty slug starts nothing, so the row keeps the plain title set in onBindViewHolder.
    private fun setSleepTimer(holder: ViewHolder, value: String) {
        // Rebinding must stop the old countdown first, or it would keep writing its text into this
        // reused title.
        if (holder.countDownTimer != null) {
            holder.countDownTimer?.cancel()
        }

        if (holder.timer != null) {
            holder.timer?.cancel()
            holder.timer = null
        }

        // Read as an absolute end time in millis; it is compared against the current clock below.
        val time = SharedPreferenceManager.getSleepTimerInMillis()
        var secondsText: String
        var minutesText: String
        val slug = SharedPreferenceManager.getSleepTimerSlug()
        if (slug.isNotEmpty()) {
            val currentTime = Calendar.getInstance()
            when (SleepTimer.getBySlug(slug)) {
                SleepTimer.EPISODE_ENDS -> {
                    setEpisodeEndTimer(holder, value)
                }

                else -> {
                    // A non-positive saved time starts no countdown.
                    if (time > 0) {
                        // Time left until the saved end time. For example, an end time 270000 ms
                        // after now gives a 270000 ms countdown that first shows 04:30.
                        val timeInMillis = time - (currentTime.timeInMillis)

                        holder.countDownTimer = object : CountDownTimer(timeInMillis, 1000) {
                            override fun onFinish() {
                                holder.title.text = value
                                // Clearing the slug means later binds of this row start no timer.
                                SharedPreferenceManager.setSleepTimerSlug("")
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                val secondsInMilli: Long = 1000
                                // Example: 125400 ms left gives 125 s, which is 2 minutes and 5 s,
                                // displayed as " 02:05". Minutes are not wrapped at 60, so 75
                                // minutes shows as 75:00.
                                var elapsedSeconds = millisUntilFinished / secondsInMilli
                                var elapsedMinutes = elapsedSeconds / 60

                                elapsedSeconds %= 60

                                val spannableCounter =
                                    StringBuilder()

                                secondsText = if (elapsedSeconds < 10) "0$elapsedSeconds" else {
                                    "" + elapsedSeconds
                                }
                                minutesText = if (elapsedMinutes < 10) "0$elapsedMinutes" else {
                                    "" + elapsedMinutes
                                }

                                spannableCounter.append(" $minutesText:$secondsText")

                                // Joining value, a space and a counter that begins with a space
                                // puts two spaces before the time. The span starting at
                                // value.length colours both spaces and the counter.
                                val titleSpannableString =
                                    SpannableString(value + " " + spannableCounter.toString())
                                try {
                                    titleSpannableString.setSpan(
                                        ForegroundColorSpan(
                                            CommonUtil.getColorFromAttr(
                                                R.attr.orange
                                            )
                                        ),
                                        value.length,
                                        titleSpannableString.toString().length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                holder.title.text = titleSpannableString

                            }
                        }

                        (holder.countDownTimer as CountDownTimer).start()
                    }
                }
            }
        }
    }

    // Counts down the remaining time of the current episode. The first tick runs after 1 ms and
    // then one runs every 1000 ms, on the Timer's own thread.
    private fun setEpisodeEndTimer(holder: ViewHolder, value: String) {
        holder.timer = Timer()
        var secondsText: String
        var minutesText: String
        holder.timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Example: a total of 600000 and a seek position of 455000 give 145000, which is
                // 145 s, shown as 02:25.
                val difference =
                    MusicLibrary.getTotalDuration() - MusicLibrary.getSeekPosition()
                var secondsRemaining =
                    (difference / 1000).toLong()
                var minutesRemaining = secondsRemaining / 60

                secondsRemaining %= 60

                secondsText =
                    if (secondsRemaining < 10) "0$secondsRemaining" else {
                        "" + secondsRemaining
                    }
                minutesText =
                    if (minutesRemaining < 10) "0$minutesRemaining" else {
                        "" + minutesRemaining
                    }

                val spannableCounter =
                    StringBuilder()

                spannableCounter.append(" $minutesText:$secondsText")

                val titleSpannableString =
                    SpannableString(value + " " + spannableCounter.toString())
                try {
                    titleSpannableString.setSpan(
                        ForegroundColorSpan(
                            CommonUtil.getColorFromAttr(
                                R.attr.orange
                            )
                        ),
                        value.length,
                        titleSpannableString.toString().length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Once both parts reach zero the timer stops itself and the plain title comes
                // back.
                if (minutesRemaining <= 0 && secondsRemaining <= 0) {
                    holder.timer?.cancel()
                    holder.title.text = value
                } else {
                    holder.title.text = titleSpannableString
                }
            }
        }, 1, 1000)
    }

    // At normal speed the row shows only its title. Any other speed appends that speed's localized
    // label in orange.
    private fun setPlaybackSpeed(holder: ViewHolder, value: String) {
        val playingSpeed = MusicPlayer.getPlayingSpeed()
        if (playingSpeed != PlayingSpeed.ONE_00.slug) {
            val playbackText =
                when (PlayingSpeed.getBySlug(playingSpeed)) {
                    PlayingSpeed.ZERO_75 -> {
                        ct.resources.getString(R.string.speed_075x)
                    }

                    PlayingSpeed.ONE_00 -> {
                        ct.resources.getString(R.string.original_speed)
                    }

                    PlayingSpeed.ONE_25 -> {
                        ct.resources.getString(R.string.speed_125x)
                    }

                    PlayingSpeed.ONE_50 -> {
                        ct.resources.getString(R.string.speed_150x)
                    }

                    PlayingSpeed.ONE_75 -> {
                        ct.resources.getString(R.string.speed_175x)
                    }

                    PlayingSpeed.TWO_00 -> {
                        ct.resources.getString(R.string.speed_2x)
                    }
                }
            val titleSpannableString = SpannableString("$value $playbackText")
            try {
                titleSpannableString.setSpan(
                    ForegroundColorSpan(CommonUtil.getColorFromAttr(R.attr.orange)),
                    value.length,
                    titleSpannableString.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            holder.title.text = titleSpannableString
        } else {
            holder.title.text = value
        }
    }

    // Receives the row's String as Any, together with the position it was bound at.
    interface ItemClickListener {
        fun onItemClick(item: Any, itemPosition: Int)
    }
}
