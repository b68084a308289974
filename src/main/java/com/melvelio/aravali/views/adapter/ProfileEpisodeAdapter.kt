/*
 * Binds a list of episodes, plus a loading row, into a RecyclerView. For each row it shows the
 * title, channel, listening progress, download state and action buttons, and passes every tap to a
 * BaseEpisodeAdapterListener. Rows are read from commonItemLists in BaseEpisodeAdapter, which is
 * filled through init(items, more) at construction. previousPlayingEpisode is a snapshot taken
 * from MusicPlayer; each bind reads it to mark the playing row, and notifyEpisode refreshes it.
 * Binding the last row while hasMore is set asks the listener for the next page.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner

import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import com.melvelio.aravali.views.widgets.clap.ClapFAB

import kotlinx.android.extensions.LayoutContainer

/**
 * When isSelf is true, the download slot becomes an edit action and download records are not read.
 * A null viewModel means no download record is found for any row.
 */
class ProfileEpisodeAdapter(
    val context: Context,
    var items: ArrayList<Episode>,
    var isSelf: Boolean,
    var viewModel: DatabaseEntityViewModel?,
    val lifecycleOwner: LifecycleOwner?,
    var more: Boolean,
    val listener: BaseEpisodeAdapter.BaseEpisodeAdapterListener
) : BaseEpisodeAdapter<ProfileEpisodeAdapter.ViewHolder>() {
    private val TAG: String = ProfileEpisodeAdapter::class.java.simpleName
    /**
     * Binding compares this snapshot with rows by id, while notifyEpisode compares it by slug.
     */
    private var previousPlayingEpisode: Episode? = null

    /**
     * mContext is assigned before init(items, more) runs, so the base class already has a context
     * while it takes in the first page.
     */
    init {
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        mContext = context
        init(items, more)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            // view type 3 is an episode row, anything else is the loading row
            if (viewType == 3) {
                LayoutInflater.from(parent.context).inflate(R.layout.item_episode1, parent, false)
            } else {
                LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false)
            }
        )
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Rows that are not episodes skip all binding but still reach the load-more check at the end.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == 3) {
            val item = commonItemLists[position] as Episode
            // The flag is worked out again from previousPlayingEpisode on every bind. A flag set
            // in notifyEpisode therefore lasts only while it agrees with that snapshot by id.
            item.isPlaying = previousPlayingEpisode != null && item.id == previousPlayingEpisode!!.id
            // The local audio path is cleared on every bind and only the FINISHED download branch
            // below sets it again. Without a finished download record, the row's episode carries
            // no local audio path.
            item.audioLocalUrl = ""
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).setText(item.title)
            // Views are recycled, so the title goes back to two lines before being cut to one when
            // a channel title is present.
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).maxLines = 2
            holder.containerView.findViewById<TextView>(R.id.episodeChannelNameTv).setText(if (item.channel != null) item.channel?.title else null)
            if (item.channel != null && item.channel?.title != null) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).maxLines = 1
            }
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTimestampTv).text = TimeUtils.getDisplayDate(context, item.publishedOn).toString()
            // The download record is looked up synchronously while binding. item.id must be
            // non-null here or the !! throws.
            var episodeDownloaded: EpisodeDownloadEntity? = viewModel?.episodeDownloadRepo?.getByIdForAdapter(item.id!!)
            // Progress is written only when a seek position exists, and durationSeconds must then
            // be non-null. For example, lastSeekPosition 90 with durationSeconds 600 fills the bar
            // to 15% and shows it, while a position of 0 hides it.
            if (item.lastSeekPosition != null) {
                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).max = item.durationSeconds!!
                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).progress = item.lastSeekPosition!!
                TimeUtils.setProgressTime(context, item.lastSeekPosition!!, item.durationSeconds!!, holder.containerView.findViewById(R.id.episodeDurationTv))
                if (item.lastSeekPosition!! > 0) {
                    holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility = View.VISIBLE
                } else {
                    holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility = View.GONE
                }
            }

            // The list type is matched case-sensitively against SEARCH_RESULT and PLAY_LIST_GROUP.
            // Only these two types show the channel-name row and the verified badge.
            if (episodeListType != null && (episodeListType?.type.equals(EpisodeListType.SEARCH_RESULT.type, false) || episodeListType?.type.equals(EpisodeListType.PLAY_LIST_GROUP.type, false))
            ) {
                holder.containerView.findViewById<LinearLayout>(R.id.llChannelName).visibility = View.VISIBLE
                // The layout may not contain the verified view, so it is checked for null before
                // use. The badge shows only when channel.verified is true.
                if (holder.containerView.findViewById<AppCompatImageView>(R.id.verified) != null) {
                    if (item.channel != null && item.channel!!.verified != null && item.channel!!.verified!!) {
                        holder.containerView.findViewById<AppCompatImageView>(R.id.verified).visibility = View.VISIBLE
                    } else {
                        holder.containerView.findViewById<AppCompatImageView>(R.id.verified).visibility = View.GONE
                    }
                }
                holder.containerView.findViewById<TextView>(R.id.episodeChannelNameTv).visibility = View.VISIBLE
                // In these two list types, the progress time is written again when lastSeekPosition
                // is set, and durationSeconds must then be non-null too.
                if (item.lastSeekPosition != null) {
                    TimeUtils.setProgressTime(context, item.lastSeekPosition!!, item.durationSeconds!!, holder.containerView.findViewById(R.id.episodeDurationTv))
                }
            } else {
                holder.containerView.findViewById<LinearLayout>(R.id.llChannelName).visibility = View.GONE
                holder.containerView.findViewById<TextView>(R.id.episodeChannelNameTv).visibility = View.GONE
                holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTimestampTv).visibility = View.VISIBLE
            }
            // The image source is chosen in order: a non-empty local image from the download
            // record, then the 300-size remote image, then null.
            ImageManager.loadImage(
                holder.containerView.findViewById<AppCompatImageView>(R.id.episodeImageIv),
                if (episodeDownloaded != null && !CommonUtil.textIsEmpty(episodeDownloaded.imageLocalUrl)) episodeDownloaded.imageLocalUrl
                else if (item.imageSize != null) item.imageSize?.size_300
                else null
            )
            // Own-profile rows only get an edit click. That listener passes the position captured
            // at bind time, while the other listeners read adapterPosition when tapped.
            if (isSelf) {
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setEditView()
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).findViewById<FrameLayout>(R.id.episodeEdit).setOnClickListener {
                    listener.onEdit(position, item)
                }
            } else {
                if (episodeDownloaded != null) {
                    // Rows that have a download record are registered with their current adapter
                    // position. Rows without one are unregistered in the else branch below.
                    addActiveEpisodeId(holder.adapterPosition, item.id!!)
                    // Any other status leaves the action view as the previous bind left it.
                    when (episodeDownloaded.fileStreamingStatusAsEnum) {
                        FileStreamingStatus.FAILED -> holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setErrorView()
                        FileStreamingStatus.FINISHED -> {
                            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setDownloadedView()
                            item.audioLocalUrl = episodeDownloaded.audioLocalUrl
                            item.imageLocalUrl = episodeDownloaded.imageLocalUrl
                        }
                        FileStreamingStatus.INQUEUE -> holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setInQueueView()
                        FileStreamingStatus.PROGRESS -> holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setProgressView(episodeDownloaded.percentageDownload)
                        else -> {
                        }
                    }
                    // Listeners go on all four state containers whatever the current status.
                    // Progress and queue taps cancel, a downloaded tap opens the downloaded
                    // action, and an error tap shows info.
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).findViewById<FrameLayout>(R.id.episodeProgressCont).setOnClickListener {
                        listener.onDownloadCancel(holder.adapterPosition, item)
                    }
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).findViewById<FrameLayout>(R.id.episodeInQueueCont).setOnClickListener {
                        listener.onDownloadCancel(holder.adapterPosition, item)
                    }
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).findViewById<FrameLayout>(R.id.episodeDownloadedCont).setOnClickListener {
                        listener.onDownloadedClick(holder.adapterPosition, item)
                    }
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).findViewById<FrameLayout>(R.id.episodeErrorCont).setOnClickListener {
                        listener.onInfo(holder.adapterPosition, item)
                    }
                } else {
                    removeActiveEpisodeId(item.id!!)
                    // An episode that cannot be downloaded gets a disabled, non-clickable action
                    // view at 30% opacity.
                    if (item.isCanDownload) {
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setDownloadView()
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).findViewById<FrameLayout>(R.id.episodeDownloadCont).setOnClickListener {
                            // Login is checked when the button is tapped, not when the row is
                            // bound. A logged-out user triggers pleaseLogin tagged "download".
                            if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                listener.onDownload(holder.adapterPosition, item)
                            } else {
                                listener.pleaseLogin(holder.adapterPosition, item, "download", "")
                            }
                        }
                    } else {
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).isEnabled = false
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).alpha = 0.3f
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).isClickable = false
                    }
                }
            }
            // Completion is read from the text currently in the duration view. If it equals the
            // completed string, the card and title are dimmed to 40%; otherwise both return to
            // full opacity, which undoes the dimming on recycled rows.
            if (holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv).text == context.resources.getString(R.string.completed)) {
                holder.containerView.findViewById<CardView>(R.id.cardViewEp).alpha = 0.4F
                holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).alpha = 0.4F
            } else {
                holder.containerView.findViewById<CardView>(R.id.cardViewEp).alpha = 1.0F
                holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).alpha = 1.0F
            }

            holder.containerView.findViewById<CardView>(R.id.cardViewEp).setOnClickListener {
                listener.onPlay(holder.adapterPosition, item)
            }
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).setOnClickListener {
                listener.onPlay(holder.adapterPosition, item)
            }

            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info).visibility = View.VISIBLE
            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info).findViewById<FrameLayout>(R.id.episodeInfo).visibility = View.VISIBLE
            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info).findViewById<FrameLayout>(R.id.episodeInfo).setOnClickListener {
                listener.onEpisodeInfo(holder.adapterPosition, item)
            }
            holder.containerView.findViewById<AppCompatImageView>(R.id.btmCommentIv).setOnClickListener {
                listener.onComment(holder.adapterPosition, item)
            }
            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share).visibility = View.VISIBLE
            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share).findViewById<FrameLayout>(R.id.episodeShare).visibility = View.VISIBLE
            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share).findViewById<FrameLayout>(R.id.episodeShare).setOnClickListener {
                listener.onShareEpisode(holder.adapterPosition, item)
            }
            // The clap widget is reset before the episode's count is applied, so a recycled row
            // starts from this episode's userClaps.
            holder.containerView.findViewById<ClapFAB>(R.id.clap).reset()
            holder.containerView.findViewById<ClapFAB>(R.id.clap).setClapCount(item.userClaps)
            holder.containerView.findViewById<ClapFAB>(R.id.clap).listener = object : ClapFAB.OnClapListener {
                // The episode is looked up by the row's position at the time of the clap, not by
                // the item captured at bind time. When the maximum is reached, nothing is sent and
                // the count is not stored.
                override fun onFabClapped(clapFab: ClapFAB, count: Int, isMaxReached: Boolean) {
                    if (!isMaxReached) {
                        if (commonItemLists[holder.adapterPosition] is Episode) {
                            episodeClap(commonItemLists[holder.adapterPosition] as Episode)
                            (commonItemLists[holder.adapterPosition] as Episode).userClaps = count
                        }
                    }
                }
            }
            // The play icon and its background are cleared first. The pause icon appears only when
            // this row is the playing episode and the player is actually playing; every other case
            // shows play.
            holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setBackgroundResource(0)
            holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setImageResource(0)
            if (item.isPlaying) {
                holder.containerView.findViewById<View>(R.id.transparentBlack).visibility = View.VISIBLE
                if (MusicPlayer.isPlaying()) holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setImageResource(R.drawable.ic_pause_white)
                else holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setImageResource(R.drawable.ic_play_white)
            } else {
                holder.containerView.findViewById<View>(R.id.transparentBlack).visibility = View.GONE
                holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setImageResource(R.drawable.ic_play_white)
            }
        }
        // This check runs for every view type. For example, with 20 rows, binding index 19 while
        // hasMore is true calls onLoadMoreData(pageNo).
        if (holder.adapterPosition == itemCount - 1 && hasMore) {
            listener.onLoadMoreData(pageNo)
        }
    }

    /**
     * The positions stored through addActiveEpisodeId no longer match once the list is reversed,
     * so they are cleared. The rebind triggered by notifyDataSetChanged adds them back for rows
     * that have a download record. isReversed flips after every call.
     */
    fun reverse() {
        activeEpisodeIds.clear()
        commonItemLists.reverse()
        notifyDataSetChanged()
        isReversed = !isReversed
    }

    // Clears the playing flag of the previously playing episode, then marks the one now playing
    fun notifyEpisode() {
        if (previousPlayingEpisode != null) {
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Episode) {
                    // Matching is done by slug, and only the first match is updated because of the
                    // break. A null slug on the previous episode makes the !! throw.
                    if (previousPlayingEpisode?.slug?.equals((commonItemLists[i] as Episode).slug)!!) {
                        (commonItemLists[i] as Episode).isPlaying = false
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        }
        // The snapshot is refreshed from the player here. The rebind that follows compares by id,
        // so a row matched here by slug keeps its playing mark only if its id also matches.
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        if (previousPlayingEpisode != null) {
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Episode) {
                    if (previousPlayingEpisode?.slug?.equals((commonItemLists[i] as Episode).slug)!!) {
                        Log.d("Playing Episode", "$i, ${previousPlayingEpisode?.title}")
                        (commonItemLists[i] as Episode).isPlaying = true
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        }
    }

    /**
     * containerView, exposed through LayoutContainer, is the root that every findViewById call in
     * onBindViewHolder searches.
     */
    class ViewHolder(override val containerView: View) : BaseEpisodeViewHolder(containerView), LayoutContainer
}
