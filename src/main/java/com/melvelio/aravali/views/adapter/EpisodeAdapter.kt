/*
 * Binds episode rows for a RecyclerView and lets drag and swipe callbacks reorder or remove them.
 * The constructor copies the given episodes into the base class's commonItemLists, and every later
 * bind, move and removal works on that list. A full bind reads the episode, its download record
 * from the view model's repository, and the base class's episodeListType and channel to choose
 * layout, progress, download state and action buttons; each user action is passed on to the
 * listener. The playing row comes from a snapshot of MusicPlayer's current episode, which
 * notifyEpisode refreshes, redrawing both the old row and the new row. A bind with a String
 * payload refreshes only the progress views.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner

import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.widgets.recyclerviewhelper.RecyclerItemTouchHelperAdapter
import com.melvelio.aravali.views.widgets.recyclerviewhelper.RecyclerItemTouchHelperViewHolder

import java.util.Collections

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_episode.view.*

class EpisodeAdapter(
    val context: Context,
    var items: ArrayList<Episode>,
    var isSelf: Boolean,
    var viewModel: DatabaseEntityViewModel?,
    var lifeCycleOwner: LifecycleOwner?,
    val classTag: String?,

    val listener: BaseEpisodeAdapter.BaseEpisodeAdapterListener
) : BaseEpisodeAdapter<EpisodeAdapter.EpisodeViewHolder>(), RecyclerItemTouchHelperAdapter {

    // Snapshot of the player's episode, taken at construction and replaced only in notifyEpisode;
    // full binds compare each row's id against it to mark the playing row.
    private var previousPlayingEpisode: Episode? = null
    // Row threshold for the scroll-back control: binding a row past it asks the listener to show
    // that control, and binding an earlier row asks it to hide it.
    var scrollBackPosition = 0

    init {
        // mContext and commonItemLists belong to the base class. The items are copied into
        // commonItemLists here, so later changes to the items field are not seen by the adapter.
        mContext = context
        commonItemLists.addAll(items)
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        scrollBackPosition = 6
    }

    // Swaps only the two given entries, so a drag that moves one step per callback keeps the other
    // rows in order; returning true accepts the move.
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(commonItemLists, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    override fun onItemDismiss(position: Int) {
        // Removes the swiped row from commonItemLists only; the constructor's items list is left
        // as it was.
        commonItemLists.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false))
    }

    // Adds nothing to the base class behaviour when a row leaves the window.
    override fun onViewDetachedFromWindow(holder: EpisodeViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind. A non-empty list is handled here, and only
        // String payloads do anything; other payload types are ignored.
        if (payloads.isNotEmpty()) {
            payloads.map {
                when (it is String) {
                    true -> {
                        // Uses the holder's current adapterPosition rather than the bind position,
                        // so the refresh lands on the row's present entry after moves.
                        if (commonItemLists[holder.adapterPosition] is Episode) {
                            val episode = commonItemLists[holder.adapterPosition] as Episode
                            if (episode.lastSeekPosition != null) {
                                // durationSeconds must be non-null whenever lastSeekPosition is
                                // set, or the !! throws. For example, a seek of 120 in a
                                // 600-second episode draws the bar at a fifth of its length.
                                holder.containerView.episodeProgress.max =
                                    episode.durationSeconds!!
                                holder.containerView.episodeProgress.progress =
                                    episode.lastSeekPosition ?: 0
                                holder.containerView.episodeDurationTv.text =
                                    TimeUtils.getProgressTime(
                                        context,
                                        episode.lastSeekPosition ?: 0,
                                        episode.durationSeconds!!
                                    )
                                if (episode.lastSeekPosition ?: 0 > 0) {
                                    holder.containerView.episodeProgress.visibility =
                                        View.VISIBLE
                                } else {
                                    holder.containerView.episodeProgress.visibility =
                                        View.GONE
                                }

                                // The completed state is detected by comparing the rendered
                                // progress text with the completed string. Such rows are dimmed to
                                // 0.4 alpha, except in PLAY_LIST lists or when no list type is
                                // set.
                                if (holder.containerView.episodeDurationTv.text == context.resources.getString(
                                        R.string.completed
                                    ) &&
                                    episodeListType != null && episodeListType != EpisodeListType.PLAY_LIST
                                ) holder.containerView.llRoot.alpha = 0.4f
                                else holder.containerView.llRoot.alpha = 1f
                            }
                        }
                    }
                    else -> {}
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        // Every entry in commonItemLists must be an Episode; any other entry makes this cast
        // throw.
        val episode = commonItemLists[position] as Episode
        val isPlaying =
            previousPlayingEpisode != null && episode.id == previousPlayingEpisode?.id
        // The playing flag is written onto the model itself, and the background and play icon code
        // further down reads it from there.
        episode.isPlaying = isPlaying

        // Clears any local paths left from an earlier bind. They are filled again below only when
        // the download record reports FINISHED.
        episode.audioLocalUrl = ""
        episode.imageLocalUrl = ""

        // Looked up on every bind. It is null when there is no view model, and the row then takes
        // the branches with no download state.
        val fileDownloadEntity = viewModel?.episodeDownloadRepo?.getByIdForAdapter(episode.id!!)
        holder.containerView.episodeTitleTv.text = episode.title
        // The placeholder is set first so a recycled row does not show the previous episode's
        // artwork while the new image loads.
        holder.containerView.episodeImageIv.setImageResource(R.drawable.ic_place_holder_episode)

        // A downloaded image path is used when it is not empty; otherwise the remote 300-size
        // image is loaded.
        ImageManager.loadImage(
            holder.containerView.episodeImageIv,
            fileDownloadEntity?.imageLocalUrl?.takeIf { !CommonUtil.textIsEmpty(it) }
                ?: episode.imageSize?.size_300
        )
        holder.containerView.episodeChannelNameTv.text = episode.channel?.title

        holder.containerView.episodeTimestampTv.text =
            TimeUtils.getDisplayDate(context, episode.publishedOn).toString()

        // The episode's own channel takes priority, and the adapter-level channel is the fallback
        // for the verified badge.
        val channel = episode.channel ?: this.channel
        if (channel?.verified == true) {
            holder.containerView.verified?.visibility = View.VISIBLE
        } else {
            holder.containerView.verified?.visibility = View.GONE
        }

        // Seek progress is shown only when a list type is set and it is not PLAY_LIST. The
        // playlist branch further down may then overwrite the visibility and the duration text.
        if (episode.lastSeekPosition != null && episodeListType != null && episodeListType != EpisodeListType.PLAY_LIST) {
            holder.containerView.episodeProgress.max = episode.durationSeconds!!
            holder.containerView.episodeProgress.progress = episode.lastSeekPosition ?: 0
            holder.containerView.episodeDurationTv.text =
                TimeUtils.getProgressTime(
                    context,
                    episode.lastSeekPosition ?: 0,
                    episode.durationSeconds!!
                )

            // Dims finished episodes, as in the payload path, by matching the rendered text
            // against the completed string.
            if (holder.containerView.episodeDurationTv.text == context.resources.getString(R.string.completed)) holder.containerView.llRoot.alpha =
                0.4f
            else holder.containerView.llRoot.alpha = 1f
            // A stored seek of 0 counts as not started, so the bar stays hidden.
            if (episode.lastSeekPosition ?: 0 > 0) {
                holder.containerView.episodeProgress.visibility = View.VISIBLE
            } else {
                holder.containerView.episodeProgress.visibility = View.GONE
            }
        } else {
            // A recycled row drops the previous episode's progress.
            holder.containerView.episodeDurationTv.text = ""
            holder.containerView.llRoot.alpha = 1f
            holder.containerView.episodeProgress.visibility = View.GONE
        }

        // Playlist and playlist-group lists show the channel name in place of the timestamp and
        // get their own title length and padding.
        if (episodeListType != null && (episodeListType == EpisodeListType.PLAY_LIST_GROUP || episodeListType == EpisodeListType.PLAY_LIST)) {
            val haveChannelName = episode.channel != null && !CommonUtil.textIsEmpty(episode.channel?.title)
            // Without a channel title the channel line is hidden, and the title may take two
            // lines.
            if (!haveChannelName) {
                holder.containerView.episodeTitleTv.maxLines = 2
                holder.containerView.llChannelName.visibility = View.GONE
            } else {
                holder.containerView.llChannelName.visibility = View.VISIBLE
                // PLAY_LIST allows a two-line title next to the channel name, while a playlist
                // group keeps the title to one line.
                if (episodeListType == EpisodeListType.PLAY_LIST) holder.containerView.episodeTitleTv.maxLines =
                    2
                else {
                    holder.containerView.episodeTitleTv.maxLines = 1
                }
                holder.containerView.episodeTimestampTv.visibility = View.GONE

                // When nothing has been played, the bar is hidden and the duration text shows the
                // full length followed by the publish date. For example, a 600-second episode
                // shows its whole duration, then the separator, then the date.
                if (episode.lastSeekPosition != null && (episode.lastSeekPosition ?: 0) > 0) {
                    holder.containerView.episodeProgress.visibility = View.VISIBLE
                } else {
                    holder.containerView.episodeProgress.visibility = View.GONE
                    holder.containerView.episodeDurationTv.text =
                        TimeUtils.getProgressTime(context, 0, episode.durationSeconds!!) +
                        "  |  " +
                        TimeUtils.getDisplayDate(context, episode.publishedOn)
                }
            }
            // PLAY_LIST rows hide the action row and use the narrower horizontal padding. Every
            // other list uses the wider padding.
            if (episodeListType == EpisodeListType.PLAY_LIST) {
                holder.containerView.llEpisodeActions.visibility = View.GONE
                val res = context.resources
                holder.containerView.llRoot.setPadding(
                    res.getDimensionPixelSize(R.dimen.dp_15),
                    res.getDimensionPixelSize(R.dimen.dp_10),
                    res.getDimensionPixelSize(R.dimen.dp_15),
                    res.getDimensionPixelSize(R.dimen.dp_10)
                )
            } else {
                holder.containerView.llEpisodeActions.visibility = View.VISIBLE
                val res = context.resources
                holder.containerView.llRoot.setPadding(
                    res.getDimensionPixelSize(R.dimen.dp_20),
                    res.getDimensionPixelSize(R.dimen.dp_10),
                    res.getDimensionPixelSize(R.dimen.dp_20),
                    res.getDimensionPixelSize(R.dimen.dp_10)
                )
            }
        } else {
            val res = context.resources
            holder.containerView.llRoot.setPadding(
                res.getDimensionPixelSize(R.dimen.dp_20),
                res.getDimensionPixelSize(R.dimen.dp_10),
                res.getDimensionPixelSize(R.dimen.dp_20),
                res.getDimensionPixelSize(R.dimen.dp_10)
            )
            // Outside playlist lists the channel line is hidden and the timestamp is shown. The
            // action row keeps whatever visibility the layout or an earlier bind gave it.
            holder.containerView.llChannelName.visibility = View.GONE
            holder.containerView.episodeTimestampTv.visibility = View.VISIBLE
        }
        // For the user's own episodes, the download control turns into an edit button, and the
        // duration text shows the publishing status in a colour chosen per status.
        if (isSelf) {
            holder.containerView.download.setEditView()
            holder.containerView.download.findViewById<FrameLayout>(R.id.episodeEdit).setOnClickListener {
                listener.onEdit(position, episode)
            }

            when (episode.status) {
                // A null status leaves the text and colour set above unchanged.
                null -> {}
                "live" -> {
                    holder.containerView.episodeDurationTv.text = context.getString(R.string.live)
                    holder.containerView.episodeDurationTv.setTextColor(Color.parseColor("#00c781"))
                }
                "draft" -> {
                    holder.containerView.episodeDurationTv.text =
                        context.getString(R.string.not_ready)
                    holder.containerView.episodeDurationTv.setTextColor(Color.parseColor("#FFAA15"))
                }
                "scheduled" -> {
                    holder.containerView.episodeDurationTv.text = context.getString(
                        R.string.live_at,
                        TimeUtils.getEpisodePublishDisplayDate(episode.toBePublishedOn)
                    )
                    holder.containerView.episodeDurationTv.setTextColor(Color.parseColor("#00c781"))
                }

                else -> {
                    holder.containerView.episodeDurationTv.text = episode.status
                    holder.containerView.episodeDurationTv.setTextColor(Color.parseColor("#FA283E"))
                }
            }
        } else {
            // Download state is drawn only when the action row is visible, which is never the case
            // for PLAY_LIST rows because the branch above hides it.
            if (holder.containerView.llEpisodeActions.visibility == View.VISIBLE) {
                if (fileDownloadEntity != null && fileDownloadEntity.fileStreamingStatus != null) {
                    // Episodes with any streaming status are registered with the base class under
                    // this row's position. Episodes without a record or status are removed from it
                    // in the else branch.
                    addActiveEpisodeId(holder.adapterPosition, episode.id!!)
                    when (fileDownloadEntity.fileStreamingStatusAsEnum) {
                        FileStreamingStatus.FINISHED -> {
                            episode.apply {
                                // Only a finished download exposes its local audio and image paths
                                // on the episode for later playback.
                                episode.audioLocalUrl = fileDownloadEntity.audioLocalUrl
                                episode.imageLocalUrl = fileDownloadEntity.imageLocalUrl
                            }
                            Log.d("Download finished", fileDownloadEntity.id.toString())
                            holder.containerView.download.setDownloadedView()
                        }
                        FileStreamingStatus.PROGRESS -> {
                            Log.d(
                                "Download progress",
                                fileDownloadEntity.id.toString() + ", " + fileDownloadEntity.percentageDownload
                            )
                            holder.containerView.download.setProgressView(fileDownloadEntity.percentageDownload)
                        }
                        FileStreamingStatus.INQUEUE -> {
                            Log.d("Download inqueue", fileDownloadEntity.id.toString())
                            holder.containerView.download.setInQueueView()
                        }
                        FileStreamingStatus.FAILED -> {
                            Log.d("Download failed", fileDownloadEntity.id.toString())
                            holder.containerView.download.setErrorView()
                        }
                        else -> {}
                    }
                    // The cancel, open and info listeners are attached to all four state
                    // containers, whatever the current status is. Each one reads adapterPosition
                    // when clicked.
                    holder.containerView.download.findViewById<FrameLayout>(R.id.episodeProgressCont).setOnClickListener {
                        listener.onDownloadCancel(holder.adapterPosition, episode)
                    }
                    holder.containerView.download.findViewById<FrameLayout>(R.id.episodeInQueueCont).setOnClickListener {
                        listener.onDownloadCancel(holder.adapterPosition, episode)
                    }
                    holder.containerView.download.findViewById<FrameLayout>(R.id.episodeDownloadedCont).setOnClickListener {
                        listener.onDownloadedClick(holder.adapterPosition, episode)
                    }
                    holder.containerView.download.findViewById<FrameLayout>(R.id.episodeErrorCont).setOnClickListener {
                        listener.onInfo(holder.adapterPosition, episode)
                    }
                } else {
                    removeActiveEpisodeId(episode.id!!)
                    // Downloadable episodes show the download button, which requires a signed-in
                    // user; otherwise the listener is asked to prompt a login with the action
                    // name.
                    if (episode.isCanDownload) {
                        holder.containerView.download.setDownloadView()
                        holder.containerView.download.findViewById<FrameLayout>(R.id.episodeDownloadCont).setOnClickListener {
                            if (FirebaseAuthUserManager.isUserLoggedIn()) {
                                listener.onDownload(holder.adapterPosition, episode)
                            } else {
                                listener.pleaseLogin(
                                    holder.adapterPosition,
                                    episode,
                                    "download",
                                    ""
                                )
                            }
                        }
                    } else {
                        // Episodes that cannot be downloaded get a disabled, faded control that
                        // ignores clicks.
                        holder.containerView.download.isEnabled = false
                        holder.containerView.download.alpha = 0.3f
                        holder.containerView.download.isClickable = false
                    }
                }
            }
        }

        // The playing highlight is applied only when a list type is set and it is not PLAY_LIST.
        if (episodeListType != null && episodeListType != EpisodeListType.PLAY_LIST)
            setPlayingEpisodeBackground(episode.isPlaying, holder.containerView.llRoot)
        holder.containerView.setOnClickListener {
            // Passes the position captured at bind time, unlike the other callbacks, which read
            // adapterPosition when clicked.
            listener.onPlay(position, episode)
        }
        // With scrollBackPosition at 6, binding position 6 gives 5 < 6, so the control is hidden.
        // Binding position 7 gives 6 < 6, which is false, so the control is shown. A threshold
        // below 1 always hides it.
        if (1 > scrollBackPosition || position - 1 < scrollBackPosition) {
            listener.onShowScrollBack(false)
        } else {
            listener.onShowScrollBack(true)
        }

        if (episode.isNewEpisode == true) {
            holder.containerView.newEpisodeLayout.visibility = View.VISIBLE
        } else holder.containerView.newEpisodeLayout.visibility = View.GONE

        // Info and share listeners are attached on every bind, even when the classTag check below
        // hides those buttons.
        holder.containerView.info.findViewById<FrameLayout>(R.id.episodeInfo).setOnClickListener {
            listener.onEpisodeInfo(holder.adapterPosition, episode)
        }

        holder.containerView.share.visibility = View.VISIBLE
        holder.containerView.share.findViewById<FrameLayout>(R.id.episodeShare).visibility = View.VISIBLE

        holder.containerView.share.findViewById<FrameLayout>(R.id.episodeShare).setOnClickListener {
            listener.onShareEpisode(holder.adapterPosition, episode)
        }

        // A non-null classTag hides the like, info and share buttons. This overrides the share
        // visibility set just above.
        if (classTag == null) {
            holder.containerView.info.visibility = View.VISIBLE
            holder.containerView.share.visibility = View.VISIBLE
            holder.containerView.info.findViewById<FrameLayout>(R.id.episodeInfo).visibility = View.VISIBLE
        } else {
            holder.containerView.like.visibility = View.GONE
            holder.containerView.info.visibility = View.GONE
            holder.containerView.share.visibility = View.GONE
            holder.containerView.info.findViewById<FrameLayout>(R.id.episodeInfo).visibility = View.GONE
        }

        // Clears the icon's background and image so a recycled row starts blank before the playing
        // state is drawn.
        holder.containerView.playIv.setBackgroundResource(0)
        holder.containerView.playIv.setImageResource(0)
        if (episode.isPlaying) {
            // Only PLAY_LIST rows show the dark overlay and the play icon on the artwork; other
            // lists change only the icon image.
            if (episodeListType != null && episodeListType == EpisodeListType.PLAY_LIST) {
                holder.containerView.transparentBlack.visibility = View.VISIBLE
                holder.containerView.playIv.visibility = View.VISIBLE
            }
            // The playing row shows pause while the player is running and play when it is paused.
            if (MusicPlayer.isPlaying()) {
                holder.containerView.playIv.setImageResource(R.drawable.ic_pause_white)
            } else {
                holder.containerView.playIv.setImageResource(R.drawable.ic_play_white)
            }
        } else {
            // Rows that are not playing always drop the overlay and show the play icon.
            holder.containerView.transparentBlack.visibility = View.GONE
            if (episodeListType != null && episodeListType == EpisodeListType.PLAY_LIST) {
                holder.containerView.playIv.visibility = View.VISIBLE
            }
            holder.containerView.playIv.setImageResource(R.drawable.ic_play_white)
        }
    }

    fun setEpisodes(episodes: ArrayList<Episode>) {
        // An equal list is treated as unchanged, so its episodes are not copied into
        // commonItemLists. Any other list replaces the contents and rebinds everything.
        if (episodes == commonItemLists) {
            updateActiveEpisodes()
        } else {
            commonItemLists.clear()
            commonItemLists.addAll(episodes)
            notifyDataSetChanged()
        }
    }

    // Call this after playback changes: it redraws the previously playing row, takes a new
    // snapshot from MusicPlayer, and then redraws the newly playing row. Rows are matched by slug
    // here, while binding marks the playing row by id.
    fun notifyEpisode() {
        if (previousPlayingEpisode != null) {
            for (i in 0 until commonItemLists.size) {
                val episode = commonItemLists[i] as Episode
                // The stored episode's slug must be non-null whenever a snapshot exists, or this
                // throws. Only the first matching row is refreshed.
                if (previousPlayingEpisode!!.slug!! == episode.slug) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
        // The snapshot must be replaced between the two loops. Otherwise the new row would be
        // bound with the old snapshot and the old row would never be cleared.
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        if (previousPlayingEpisode != null) {
            for (i in 0 until commonItemLists.size) {
                val episode = commonItemLists[i] as Episode
                if (previousPlayingEpisode!!.slug!! == episode.slug) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    // containerView is exposed through LayoutContainer so that the synthetic view accessors used
    // in binding resolve against this row.
    class EpisodeViewHolder(override val containerView: View) : BaseEpisodeViewHolder(containerView), LayoutContainer, RecyclerItemTouchHelperViewHolder {
        /**
         * Selecting and releasing a row during a drag leaves its look unchanged.
         */
        override fun onItemSelected() {

        }

        override fun onItemClear() {

        }
    }
}
