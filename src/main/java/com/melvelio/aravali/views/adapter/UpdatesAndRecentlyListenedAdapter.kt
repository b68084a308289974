/*
 * Flattens NewUpdate groups into one mixed list of headers, episodes and Int markers, then binds
 * each row as a header, an episode card or a progress row. The constructor and addMoreData both
 * walk the groups the same way: a CommonHeader when any of time, title or channel is set, then the
 * group's episodes, then the marker 6; a trailing 5 is added while more pages remain. Binding
 * reads live state from MusicPlayer and EpisodeDownloadRepo and sends every user action to the
 * BaseEpisodeAdapterListener. notifyEpisode keeps the playing highlight in step with the player,
 * and partial binds with a String payload refresh only the listening progress of an episode row.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.database.repo.EpisodeDownloadRepo
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.LibraryListType
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.CommonHeader
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.NewUpdate
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import com.melvelio.aravali.views.widgets.clap.ClapFAB

import kotlinx.android.extensions.LayoutContainer

class UpdatesAndRecentlyListenedAdapter(
    val context: Context,
    val list: ArrayList<NewUpdate>,
    private val libraryListType: LibraryListType,
    var episodeDownloadRepo: EpisodeDownloadRepo?,
    var more: Boolean,
    val listener: BaseEpisodeAdapter.BaseEpisodeAdapterListener,
) : BaseEpisodeAdapter<UpdatesAndRecentlyListenedAdapter.ViewHolder>() {

    /**
     * Snapshot of the player's episode taken at construction and again in notifyEpisode;
     * setEpisodeData compares each row's id against it to set isPlaying, so it stays stale until
     * notifyEpisode runs.
     */
    private var previousPlayingEpisode: Episode? = null
    /**
     * Rows bound at a position above this value ask the listener to show the scroll-back control;
     * the init block sets it to 6.
     */
    var scrollBackPosition: Int = 0

    /**
     * Example: one group with a title and three episodes, and more set to true, gives [header, e1,
     * e2, e3, 6, 5] (six items), and pageNo goes up by one.
     */
    init {
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        scrollBackPosition = 6
        // hasMore and pageNo live in BaseEpisodeAdapter; pageNo must already be non-null here, or
        // the !! below throws.
        hasMore = more
        list.forEach {
            if (it.time != null || it.title != null || it.channel != null) {
                val commonHeader = CommonHeader(it.time, it.title, it.channel)
                commonItemLists.add(commonHeader)
            }
            if (!it.episodes.isNullOrEmpty()) {
                // Only NEW_UPDATES rows copy the group's channel onto each episode, so episode
                // cards and their channel click have a channel even when the server nests it at
                // group level.
                if (libraryListType == LibraryListType.NEW_UPDATES && it.channel != null) {
                    it.episodes?.forEach { episode ->
                        episode.channel = it.channel
                    }
                }
                commonItemLists.addAll(it.episodes!!)
                // Marker closing each episode group; onCreateViewHolder gives view type 6 the
                // header layout with its texts hidden.
                commonItemLists.add(6)
            }
        }
        if(hasMore) {
            pageNo = pageNo!! + 1
            // Trailing marker, removed again at the start of addMoreData before the next page is
            // appended.
            commonItemLists.add(5)
        }
    }

    /**
     * Uses containerView, as LayoutContainer requires, so every bind looks up child views with
     * findViewById on the recycled row.
     */
    class ViewHolder(override val containerView: View) : BaseEpisodeViewHolder(containerView), LayoutContainer

    /**
     * Headers (2) and type 6 share one layout; type 3 gets the episode card; every other type,
     * including the load-more row, gets the progress layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            2, 6 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_common_header, parent, false))
            3 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_episode1, parent, false))
            else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return commonItemLists.size
    }

    /**
     * A String payload with an episode row redraws only the progress bar and the duration text,
     * leaving listeners and images alone; any other case falls through to super for a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder.itemViewType == 3 && payloads.isNotEmpty()) {
            for (payload in payloads) {
                if (payload is String) {
                    // adapterPosition is read again because the row may have moved since the
                    // payload was queued; the type check guards the cast.
                    if (commonItemLists[holder.adapterPosition] is Episode) {
                        val episode = commonItemLists[holder.adapterPosition] as Episode
                        if(episode.lastSeekPosition != null) {
                            // durationSeconds must be non-null whenever lastSeekPosition is set,
                            // or the !! throws. Example: 120 seconds played of 600 draws the bar
                            // 20% full.
                            holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).max = episode.durationSeconds!!
                            holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).progress = episode.lastSeekPosition!!
                            TimeUtils.setProgressTime(context, episode.lastSeekPosition!!, episode.durationSeconds!!, holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv))
                            // A position of 0 hides the bar but still writes the duration text
                            // through setProgressTime.
                            if(episode.lastSeekPosition!! > 0) {
                                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility = View.VISIBLE
                            } else {
                                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility = View.GONE
                            }
                        }
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Row kind comes from the view type, and each setter casts commonItemLists at that
        // position to CommonHeader or Episode, so the types and the stored items must agree.
        if (holder.itemViewType == 2) {
            setHeaderData(holder)
        } else if (holder.itemViewType == 3) {
            setEpisodeData(holder, holder.adapterPosition)
        } else if (holder.itemViewType == 6) {
            // Type 6 reuses the header layout but shows no text, so it acts as a blank gap after
            // each group.
            holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).visibility = View.GONE
            holder.containerView.findViewById<AppCompatTextView>(R.id.subHeaderTv).visibility = View.GONE
        }
        // Reaching the last row while hasMore is true asks the listener for the next page. This
        // can fire again on each rebind of that row until addMoreData changes the list.
        if (holder.adapterPosition == itemCount - 1 && hasMore) {
            listener.onLoadMoreData(pageNo)
        }

        // With scrollBackPosition at 6, binding position 7 or beyond shows the scroll-back control
        // and lower positions hide it, so the control follows whichever row was bound last.
        if (position > scrollBackPosition) { //SCROLL POSITION
            listener.onShowScrollBack(true)
        } else {
            listener.onShowScrollBack(false)
        }
    }

    /**
     * Formats a CommonHeader by list type, then sets padding on the text views based on whether
     * the sub-header ended up visible.
     */
    private fun setHeaderData(holder: ViewHolder) {
        val item = commonItemLists[holder.adapterPosition] as CommonHeader
        if (libraryListType == LibraryListType.NEW_UPDATES) {
            // In NEW_UPDATES the channel title is the heading and the group title is the subtext;
            // tapping the heading opens that channel through the listener.
            if (item.channel != null) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).text = item.channel?.title
                holder.containerView.findViewById<AppCompatTextView>(R.id.headerSubtextTv).text = item.title
                holder.containerView.findViewById<AppCompatTextView>(R.id.headerSubtextTv).visibility = View.VISIBLE
                holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).setOnClickListener {
                    listener.onHeaderClicked(holder.adapterPosition, item.channel!!)
                }
            }
            // The group time is formatted as a display date under the heading; when it is empty,
            // visibility stays as the recycled view left it.
            if (!CommonUtil.textIsEmpty(item.time)) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.subHeaderTv).text = TimeUtils.getDisplayDate2(context, item.time)
                holder.containerView.findViewById<AppCompatTextView>(R.id.subHeaderTv).visibility = View.VISIBLE
            }
        } else if (libraryListType == LibraryListType.RECENTLY_LISTENED) {
            // In RECENTLY_LISTENED the title and a day-only date share one line, separated by a
            // space, and only when both are non-empty; the sub-header is always hidden.
            if (!CommonUtil.textIsEmpty(item.title) && !CommonUtil.textIsEmpty(item.time)) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).text = item.title + " " + TimeUtils.getDisplayDateOnlyDays(context, item.time)
            }
            holder.containerView.findViewById<AppCompatTextView>(R.id.subHeaderTv).visibility = View.GONE
        }

        // A visible sub-header takes the bottom padding, so the heading block has no bottom
        // padding; without it, the heading alone gets 20 dp on top and 10 dp below.
        if(holder.containerView.findViewById<AppCompatTextView>(R.id.subHeaderTv).visibility == View.VISIBLE) {
            holder.containerView.findViewById<LinearLayout>(R.id.headerLl).setPadding(CommonUtil.dpToPx(20), CommonUtil.dpToPx(15), CommonUtil.dpToPx(20), CommonUtil.dpToPx(0))
            holder.containerView.findViewById<AppCompatTextView>(R.id.subHeaderTv).setPadding(CommonUtil.dpToPx(20), 0, CommonUtil.dpToPx(20), CommonUtil.dpToPx(10))
        } else {
            holder.containerView.findViewById<AppCompatTextView>(R.id.headerTv).setPadding(CommonUtil.dpToPx(20), CommonUtil.dpToPx(20), CommonUtil.dpToPx(20), CommonUtil.dpToPx(10))
        }
    }

    /**
     * Binds one episode card from the list item, its download record and the player snapshot.
     * Every view state is set on each branch because rows are recycled and may carry state from
     * another episode.
     */
    private fun setEpisodeData(holder: ViewHolder, position: Int) {
        val item = commonItemLists[position] as Episode
        // Playing state matches by id against the stored snapshot, not by asking the player live.
        item.isPlaying = previousPlayingEpisode?.let { item.id == it.id } ?: false
        item.audioLocalUrl = ""

        // Download record for this episode, or null when no repo was passed in; id must be
        // non-null.
        val dbItem = episodeDownloadRepo?.getByIdForAdapter(item.id!!)

        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).text = item.title

        // A downloaded local image path wins over the 300-size remote image.
        ImageManager.loadImage(
            holder.containerView.findViewById<AppCompatImageView>(R.id.episodeImageIv), if (dbItem != null && !CommonUtil.textIsEmpty(dbItem.imageLocalUrl)) {
                dbItem.imageLocalUrl
            } else {
                item.imageSize?.size_300
            }
        )

        holder.containerView.findViewById<TextView>(R.id.episodeChannelNameTv).text = item.channel?.title
        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTimestampTv).text = TimeUtils.getDisplayDate(context, item.publishedOn).toString()

        val channelData: Channel? = item.channel
        // The verified badge is set only when the inflated layout has it; a missing or false flag
        // hides it.
        if (holder.containerView.findViewById<ImageView>(R.id.verified) != null) {
            if (channelData?.verified != null) {
                if (channelData.verified == true) {
                    holder.containerView.findViewById<AppCompatImageView>(R.id.verified).visibility = View.VISIBLE
                } else {
                    holder.containerView.findViewById<AppCompatImageView>(R.id.verified).visibility = View.GONE
                }
            } else {
                holder.containerView.findViewById<AppCompatImageView>(R.id.verified).visibility = View.GONE
            }
        }

        // Same progress rendering as the payload bind path, so the two must be changed together.
        if(item.lastSeekPosition != null) {
            holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).max = item.durationSeconds!!
            holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).progress = item.lastSeekPosition!!
            TimeUtils.setProgressTime(context, item.lastSeekPosition!!, item.durationSeconds!!, holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv))
            if(item.lastSeekPosition!! > 0) {
                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility = View.VISIBLE
            } else {
                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility = View.GONE
            }
        }

        // Recently listened cards show a tappable channel row and a one-line title and hide the
        // publish time. Progress visibility is set again here even when lastSeekPosition is null.
        if (libraryListType == LibraryListType.RECENTLY_LISTENED) {
            holder.containerView.findViewById<LinearLayout>(R.id.llChannelName).visibility = View.VISIBLE
            holder.containerView.findViewById<LinearLayout>(R.id.llChannelName).setOnClickListener {
                listener.onHeaderClicked(holder.adapterPosition, item.channel!!)
            }
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).maxLines = 1
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTimestampTv).visibility = View.GONE
            if(item.lastSeekPosition != null && item.lastSeekPosition!! > 0) {
                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility = View.VISIBLE
            } else {
                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility = View.GONE
                // A zero position keeps the bar hidden but still writes the duration text.
                if(item.lastSeekPosition != null) {
                    TimeUtils.setProgressTime(context, item.lastSeekPosition!!, item.durationSeconds!!, holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv))
                }
            }
        } else {
            holder.containerView.findViewById<LinearLayout>(R.id.llChannelName).visibility = View.GONE
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTimestampTv).visibility = View.VISIBLE
        }

        // Local paths are cleared on every bind and filled again only for FINISHED downloads
        // below, so a stale path never outlives its record.
        item.audioLocalUrl = ""
        item.imageLocalUrl = ""
        // Download control is re-enabled first, because a recycled row may still show the disabled
        // state set further down.
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).isEnabled = true
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).alpha = 1f
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).isClickable = true
        // Any streaming status marks the episode as active at this position in the base adapter;
        // with no record, or a null status, it is unregistered instead.
        if (dbItem?.fileStreamingStatus != null) {
            addActiveEpisodeId(holder.adapterPosition, item.id!!)
            // Status values other than the four listed leave the control as the recycled view had
            // it.
            dbItem.fileStreamingStatusAsEnum?.let {
                when (it) {
                    FileStreamingStatus.INQUEUE -> {
                        Log.d("Download inqueue", dbItem.id.toString())
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setInQueueView()
                    }

                    FileStreamingStatus.PROGRESS -> {
                        Log.d("Download progress", dbItem.id.toString() + ", " + dbItem.percentageDownload)
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setProgressView(dbItem.percentageDownload)
                    }

                    FileStreamingStatus.FINISHED -> {
                        item.audioLocalUrl = dbItem.audioLocalUrl
                        item.imageLocalUrl = dbItem.imageLocalUrl
                        Log.d("Download finished", dbItem.id.toString())
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setDownloadedView()
                    }

                    FileStreamingStatus.FAILED -> {
                        Log.d("Download failed", dbItem.id.toString())
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setErrorView()
                    }
                    else -> {
                    }
                }
            }
            // Progress and queued containers both cancel the download, the downloaded container
            // opens the saved file action, and the error container sends onInfo.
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
            // Fresh downloads need a logged-in user, otherwise the listener is asked to prompt
            // login with the download action tag.
            if (item.isCanDownload) {
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setDownloadView()

                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).findViewById<FrameLayout>(R.id.episodeDownloadCont).setOnClickListener {
                    if (FirebaseAuthUserManager.isUserLoggedIn()) {
                        listener.onDownload(holder.adapterPosition, item)
                    } else {
                        listener.pleaseLogin(holder.adapterPosition, item, "download", "")
                    }
                }
            } else {
                // Non-downloadable episodes keep the control visible but dimmed to 0.3 and
                // unclickable.
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).isEnabled = false
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).alpha = 0.3f
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).isClickable = false
            }
        }

        // Tapping the card or the title both start playback through the listener.
        holder.containerView.findViewById<CardView>(R.id.cardViewEp).setOnClickListener {
            listener.onPlay(holder.adapterPosition, item)
        }

        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).setOnClickListener {
            listener.onPlay(holder.adapterPosition, item)
        }

        // Null is treated like false for the new-episode badge.
        if (item.isNewEpisode != null) {
            if (item.isNewEpisode!!) {
                holder.containerView.findViewById<FrameLayout>(R.id.newEpisodeLayout).visibility = View.VISIBLE
            } else {
                holder.containerView.findViewById<FrameLayout>(R.id.newEpisodeLayout).visibility = View.GONE
            }
        } else {
            holder.containerView.findViewById<FrameLayout>(R.id.newEpisodeLayout).visibility = View.GONE
        }

        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info).visibility = View.VISIBLE
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info).findViewById<FrameLayout>(R.id.episodeInfo).visibility = View.VISIBLE

        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info).findViewById<FrameLayout>(R.id.episodeInfo).setOnClickListener {
            listener.onEpisodeInfo(holder.adapterPosition, item)
        }

        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share).visibility = View.VISIBLE
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share).findViewById<FrameLayout>(R.id.episodeShare).visibility = View.VISIBLE
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share).findViewById<FrameLayout>(R.id.episodeShare).setOnClickListener {
            listener.onShareEpisode(holder.adapterPosition, item)
        }

        holder.containerView.findViewById<AppCompatImageView>(R.id.btmCommentIv).setOnClickListener {
            listener.onComment(holder.adapterPosition, item)
        }

        // Clap control is reset before its count is set, so a recycled row never shows another
        // episode's claps.
        holder.containerView.findViewById<ClapFAB>(R.id.clap).reset()
        holder.containerView.findViewById<ClapFAB>(R.id.clap).setClapCount(item.userClaps)
        holder.containerView.findViewById<ClapFAB>(R.id.clap).setListener(object : ClapFAB.OnClapListener {
            override fun onFabClapped(clapFab: ClapFAB, count: Int, isMaxReached: Boolean) {
                if (!isMaxReached) {
                    // The clap callback looks up the episode at the current adapterPosition rather
                    // than the captured item, so a moved row still updates the right list entry.
                    if (commonItemLists[holder.adapterPosition] is Episode) {
                        val episode = commonItemLists[holder.adapterPosition] as Episode
                        episodeClap(episode)
                        (commonItemLists[holder.adapterPosition] as Episode).userClaps = count
                    }
                }
            }
        })

        // Completion is read back from the duration text that setProgressTime wrote, by comparing
        // it to the completed string; finished episodes dim card and title to 0.4.
        if(holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv).text == context.resources.getString(R.string.completed)) {
            holder.containerView.findViewById<CardView>(R.id.cardViewEp).alpha = 0.4f
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).alpha = 0.4f
        } else {
            //reset view
            holder.containerView.findViewById<CardView>(R.id.cardViewEp).alpha = 1f
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).alpha = 1f
        }

        // Play icon background and image are cleared before one of the two icons is chosen, so no
        // earlier drawable remains.
        holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setBackgroundResource(0)
        holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setImageResource(0)
        // The current row shows a dark overlay with pause while the player runs and play while it
        // is paused; other rows always show play.
        if (item.isPlaying) {
            holder.containerView.findViewById<View>(R.id.transparentBlack).visibility = View.VISIBLE
            if (MusicPlayer.isPlaying()) {
                holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setImageResource(R.drawable.ic_pause_white)
            } else {
                holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setImageResource(R.drawable.ic_play_white)
            }
        } else {
            holder.containerView.findViewById<View>(R.id.transparentBlack).visibility = View.GONE
            holder.containerView.findViewById<AppCompatImageView>(R.id.playIv).setImageResource(R.drawable.ic_play_white)
        }
    }

    /**
     * Clears the flag on rows matching the old snapshot's slug, takes a new snapshot from
     * MusicPlayer, then flags rows matching the new slug. Each notifyItemChanged triggers a full
     * bind, and that bind sets isPlaying again by id.
     */
    fun notifyEpisode() {
        if (previousPlayingEpisode != null) {
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Episode) {
                    // Matching here is by slug, while setEpisodeData matches by id, so both fields
                    // must identify the same episode.
                    if (previousPlayingEpisode?.slug?.equals((commonItemLists[i] as Episode).slug)!!) {
                        (commonItemLists[i] as Episode).isPlaying = false
                        notifyItemChanged(i)
                    }
                }
            }
        }
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        if (previousPlayingEpisode != null) {
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Episode) {
                    if (previousPlayingEpisode?.slug?.equals((commonItemLists[i] as Episode).slug)!!) {
                        (commonItemLists[i] as Episode).isPlaying = true
                        notifyItemChanged(i)
                    }
                }
            }
        }
    }

    /**
     * Appends a page in the same shape as the init block and then chooses the RecyclerView
     * notification from the size change.
     */
    fun addMoreData(list: ArrayList<NewUpdate>, hasMore: Boolean) {
        // Size is captured while the old trailing 5 marker is still counted.
        val oldListSize = itemCount
        // Drops the old load-more marker so the new groups come right after the last 6.
        commonItemLists.remove(5)
        this.hasMore = hasMore
        list.forEach {
            if (it.time != null || it.title != null || it.channel != null) {
                val commonHeader = CommonHeader(it.time, it.title, it.channel)
                commonItemLists.add(commonHeader)
            }
            if (!it.episodes.isNullOrEmpty()) {
                if (libraryListType == LibraryListType.NEW_UPDATES && it.channel != null) {
                    it.episodes?.forEach { episode ->
                        episode.channel = it.channel
                    }
                }
                commonItemLists.addAll(it.episodes!!)
                commonItemLists.add(6)
            }
        }
        if(this.hasMore) {
            pageNo = pageNo!! + 1
            commonItemLists.add(5)
        }
        // Shrinking happens only when the marker went away and nothing was added. Example: old
        // size 6, empty page, no more pages gives size 5, so row 4 is changed and row 5 removed.
        if (oldListSize > itemCount) {
            this.hasMore = false
            notifyItemChanged(itemCount - 1)
            notifyItemRemoved(oldListSize - 1)
        } else if (oldListSize == itemCount) {
            notifyItemChanged(oldListSize - 1)
        } else {
            // Example: old size 6 plus a page with a header, two episodes, 6 and 5 gives size 10,
            // so four rows are reported inserted from position 6.
            notifyItemRangeInserted(oldListSize, itemCount - oldListSize)
        }
    }

    /**
     * Empties the list and fully refreshes; hasMore and pageNo are left as they were.
     */
    fun clearData() {
        commonItemLists.clear()
        notifyDataSetChanged()
    }


    /**
     * Adds 10 dp above header rows (type 2) and 80 dp below the last row, which leaves room under
     * the list's end.
     */
    class ItemDecoration(private val mDivider: Drawable?) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.adapter!!.getItemViewType(parent.getChildAdapterPosition(view)) == 2) {
                outRect.top = CommonUtil.dpToPx(10)
            } else if (parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
                outRect.bottom = CommonUtil.dpToPx(80)
            }
        }
    }
}
