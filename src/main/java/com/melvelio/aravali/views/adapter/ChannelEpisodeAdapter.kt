/*
 * Shows a channel's episodes in a RecyclerView, with an optional continue-listening card, a header
 * carrying the episode count, sort and download-all controls, the episode rows, and an optional
 * recommended-channels strip. The rows come from the inherited commonItemLists, which holds Int
 * markers (1 continue listening, 2 header, 4 recommended) for the fixed sections and Episode
 * objects for the rows. The bind methods read playback state from MusicPlayer and download state
 * from EpisodeDownloadRepo and DatabaseEntityViewModel, and they send every user action to the
 * listener. reverse, addContinueListening, removeItem and addRecommendedChannels rebuild or edit
 * the marker list and then send the matching notify calls. Binding the last row while hasMore is
 * set asks the listener for the next page.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Color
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.repo.EpisodeDownloadRepo
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.FirebaseAuthUserManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import com.melvelio.aravali.views.widgets.clap.ClapFAB
import com.melvelio.aravali.views.widgets.recyclerviewhelper.RecyclerItemTouchHelperAdapter
import com.melvelio.aravali.views.widgets.recyclerviewhelper.RecyclerItemTouchHelperViewHolder
import java.util.Collections
import kotlinx.android.extensions.LayoutContainer

/**
 * items is also read directly by the header, reverse and removeItem, so those methods expect it to
 * hold the same episodes as commonItemLists. reverse and removeItem change this ArrayList in
 * place, and the caller holds the same object. isSelf puts episode rows into edit mode and hides
 * the sort control. channelId must be non-null whenever the header binds with download-all shown.
 * A positive totalEpisodes replaces the loaded count in the header.
 */
class ChannelEpisodeAdapter(
    val context: Context,
    val items: ArrayList<Episode>,
    var isSelf: Boolean,
    var episodeDownloadRepo: EpisodeDownloadRepo?,
    var downloadAll: Boolean = false,
    val contentType: ContentType?,
    val databaseEntityViewModel: DatabaseEntityViewModel?,
    val channelId: Int? = -1,
    val totalEpisodes: Int? = -1,
    var more: Boolean,
    val listener: BaseEpisodeAdapter.BaseEpisodeAdapterListener
) : BaseEpisodeAdapter<ChannelEpisodeAdapter.ViewHolder>(), RecyclerItemTouchHelperAdapter {

    /**
     * Passed to HomeAllChannelsAdapter as one of its constructor arguments when the recommended
     * strip is built.
     */
    private val TAG = ChannelEpisodeAdapter::class.java.simpleName
    /**
     * Captured from the player when the adapter is built. setEpisodeData compares row ids against
     * it to mark the playing row, and notifyEpisode moves it to the player's current episode.
     */
    private var previousPlayingEpisode: Episode? = MusicPlayer.getPlayingEpisode()
    /**
     * Threshold for the scroll-back button in setEpisodeData. A row whose position minus one is at
     * or past this value turns the button on. Any value below 1 turns it off for every row.
     */
    var scrollBackPosition: Int = 6
    /**
     * Used only inside reverse, to remember across the list clear that a continue-listening marker
     * stood at the front.
     */
    private var continueListeningAdded = false
    /**
     * Used only inside reverse, to remember across the list clear that the recommended marker
     * stood at the end.
     */
    private var recommendedChannelsAdded = false
    /**
     * Filled by addRecommendedChannels and shown by setRecommendedChannels. The strip stays
     * unfilled while this list is empty.
     */
    var recommendedChannels = ArrayList<Channel>()

    /**
     * Copies the constructor values into the base-class fields before init(items, more) runs. The
     * header marker is added only when the shared list is still empty, so a second header never
     * appears.
     */
    init {
        mContext = context
        showDownloadAll = downloadAll
        hasMore = more
        if (commonItemLists.size == 0) {
            commonItemLists.add(2)
        }
        init(items, more)
    }

    /**
     * Swaps the two entries in commonItemLists and reports the move. It always returns true. The
     * parallel items list is not reordered here.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        Collections.swap(commonItemLists, fromPosition, toPosition)
        this.notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * Removes the entry at the position from commonItemLists only. Whatever it held (marker or
     * episode) stays in items.
     */
    override fun onItemDismiss(position: Int) {
        commonItemLists.removeAt(position)
        this.notifyItemRemoved(position)
    }

    // View types: 1 continue listening, 2 header, 3 episode, 4 recommended channels, 5 progress footer
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every branch assigns a view, and unknown types fall back to the episode layout, so the
        // non-null assertion below cannot throw.
        var view: View? = null
        when (viewType) {
            1 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_continue_listening, parent, false)
            }
            2 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_episode_header, parent, false)
            }
            3 -> {
                view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_episode1, parent, false)
            }
            4 -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_home_channels_layout, parent, false)
            }
            5 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
            }
            else -> {
                view =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_episode1, parent, false)
            }
        }
        return ViewHolder(view!!)
    }

    /**
     * Markers count as rows, so this equals the number of episodes plus one for each section
     * marker present.
     */
    override fun getItemCount(): Int {
        return commonItemLists.size
    }

    /**
     * Partial rebind: it runs only for episode view types that have payloads. Any String payload
     * refreshes progress and play state without rebinding the whole row, and other payload kinds
     * are ignored. With no payloads, or on another view type, it falls through to a full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder.itemViewType == 3 && payloads.isNotEmpty()) {
            payloads.forEach { payload: Any? ->
                when (payload) {
                    is String -> {
                        if (commonItemLists[holder.adapterPosition] is Episode) {
                            val episode = commonItemLists[holder.adapterPosition] as Episode
                            // Progress is redrawn only when a seek position exists, and
                            // durationSeconds must then be non-null. The bar is shown only for a
                            // seek position above zero, so an untouched episode keeps it hidden.
                            if (episode.lastSeekPosition != null) {
                                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress)
                                    .max = episode.durationSeconds!!.toInt()
                                holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress)
                                    .progress = episode.lastSeekPosition!!
                                TimeUtils.setProgressTime(
                                    context, episode.lastSeekPosition!!, episode.durationSeconds!!,
                                    holder.containerView.findViewById(R.id.episodeDurationTv)
                                )
                                if (episode.lastSeekPosition!! > 0) holder.containerView.findViewById<ProgressBar>(
                                    R.id.episodeProgress
                                )
                                    .visibility =
                                    View.VISIBLE else holder.containerView.findViewById<ProgressBar>(
                                    R.id.episodeProgress
                                )
                                    .visibility = View.GONE
                            }
                        } else if (commonItemLists[holder.adapterPosition] is Int && commonItemLists[holder.adapterPosition] == 1) {
                            // Updates the continue-listening card's progress, duration text and
                            // play icon. The icon follows the global playing flag, not which
                            // episode is loaded.
                            if (continueListeningEpisode != null) {
                                holder.containerView.findViewById<ProgressBar>(R.id.continueEpisodeProgress)
                                    ?.progress = continueListeningEpisode?.durationSeconds!!
                                holder.containerView.findViewById<AppCompatTextView>(R.id.continueEpisodeDurationTv)
                                    ?.text = TimeUtils.getProgressTime(
                                    context, continueListeningEpisode?.lastSeekPosition!!,
                                    continueListeningEpisode?.durationSeconds!!
                                )
                                if (MusicPlayer.isPlaying()) {
                                    holder.containerView.findViewById<AppCompatImageView>(R.id.playCIv)
                                        .setImageResource(R.drawable.ic_pause_white)
                                } else {
                                    holder.containerView.findViewById<AppCompatImageView>(R.id.playCIv)
                                        .setImageResource(R.drawable.ic_play_white)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Without payloads, or for other view types, the superclass version handles the call
            // as a full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A holder that is not yet placed or is being removed reports NO_POSITION (-1). Every
        // lookup below indexes commonItemLists by adapterPosition, so binding would fail.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return

        when (holder.itemViewType) {
            1 -> {
                setContinueListeningEpisode(holder)
            }
            3 -> {
                setEpisodeData(holder)
            }
            2 -> {
                // The download-all control shows only when enabled and at least one episode is
                // loaded. Otherwise it is hidden, and its click handlers below are still attached.
                if (showDownloadAll && items.size > 0) {
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll).visibility =
                        View.VISIBLE
                    // Both counts come from the local database for this channel. channelId must be
                    // non-null here.
                    val downloadedEpisodes =
                        databaseEntityViewModel?.getTotalDownloadedEpisodesInChannel(channelId!!)
                    val episodesInDb =
                        databaseEntityViewModel?.getTotalEpisodesInChannel(channelId!!)
                    Log.d(
                        "episodeAdapter",
                        "-------0 $episodesInDb ${items.size}"
                    )
                    // Fewer stored episodes than loaded ones means some were never queued, so the
                    // plain download button shows. Because items is non-empty here, an
                    // episodesInDb of 0 always takes this branch, and the division below never
                    // divides by zero.
                    if (episodesInDb!! < items.size) {
                        Log.d(
                            "episodeAdapter",
                            "-------1 $episodesInDb ${items.size}"
                        )
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                            .setDownloadView()
                    } else {
                        // The percentage is computed in floating point and then truncated. For
                        // example, 2 downloaded of 3 gives 66.67 and then 66, which shows as
                        // progress, while 3 of 3 gives 100 and shows as downloaded.
                        val downloadCompletePercentage =
                            (100 * (1f * (downloadedEpisodes!!.toLong()
                                .toDouble() / episodesInDb.toDouble()))).toInt()
                        if (downloadCompletePercentage < 100) {
                                Log.d(
                                    "episodeAdapter",
                                    "-------2"
                                )
                            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                                .setProgressView(downloadCompletePercentage)
                        } else {
                            Log.d(
                                "episodeAdapter",
                                "-------3"
                            )
                            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                                .setDownloadedView()
                        }
                    }
                } else {
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll).visibility =
                        View.GONE
                }
                // The plural form is chosen from the numeric count, and the same number is passed
                // as text for the format argument.
                holder.containerView.findViewById<AppCompatTextView>(R.id.nEpisodes).text =
                    if (totalEpisodes != null && totalEpisodes > 0) {
                        context.resources.getQuantityString(R.plurals.no_of_episodes, totalEpisodes, "" + totalEpisodes)
                    } else {
                        context.resources.getQuantityString(R.plurals.no_of_episodes, items.size, "" + items.size)
                    }
                // Only non-owners see sort. With zero or one episode it is dimmed to 0.4 and made
                // non-clickable, because there is nothing to reorder.
                holder.containerView.findViewById<LinearLayout>(R.id.sort).visibility =
                    if (!isSelf) View.VISIBLE else View.GONE
                if (items.size > 1) {
                    holder.containerView.findViewById<LinearLayout>(R.id.sort).alpha = 1f
                    holder.containerView.findViewById<LinearLayout>(R.id.sort).isEnabled = true
                    holder.containerView.findViewById<LinearLayout>(R.id.sort).isClickable = true
                } else {
                    holder.containerView.findViewById<LinearLayout>(R.id.sort).alpha = .4f
                    holder.containerView.findViewById<LinearLayout>(R.id.sort).isEnabled = false
                    holder.containerView.findViewById<LinearLayout>(R.id.sort).isClickable = false
                }
                // Reverses the player's queue only when the player is on this channel. It then
                // stores the slug in shared preferences and lets the listener do the reordering.
                // Both channel and its slug must be non-null when tapped.
                holder.containerView.findViewById<LinearLayout>(R.id.sort).setOnClickListener {
                    if (MusicPlayer.isSameChannelInPlayer(channel!!)) {
                        MusicPlayer.reverse()
                    }
                    SharedPreferenceManager.setChannelsSlugInChannelsSorted(channel!!.slug!!)
                    listener.onReverse()
                }

                // A logged-in user sees the queued state at once, before any download starts, and
                // the listener receives "downloadAll". Logged-out users are sent to login with a
                // new empty Episode and the tag "download_all".
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                    .findViewById<FrameLayout>(R.id.episodeDownloadCont)
                    .setOnClickListener {
                        if (FirebaseAuthUserManager.isUserLoggedIn()) {
                            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                                .setInQueueView()
                            listener.onDownloadAll("downloadAll")
                        } else {
                            listener.pleaseLogin(
                                holder.adapterPosition,
                                Episode(),
                                "download_all",
                                "downloadAll"
                            )
                        }
                    }

                // Tapping the queued state switches back to the download view right away and tells
                // the listener "inqueue".
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                    .findViewById<FrameLayout>(R.id.episodeInQueueCont)
                    .setOnClickListener {
                        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                            .setDownloadView()
                        listener.onDownloadAll("inqueue")
                    }

                // The progress and downloaded states only report their state string. The control's
                // look is left to a later rebind.
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                    .findViewById<FrameLayout>(R.id.episodeProgressCont)
                    .setOnClickListener {
                        listener.onDownloadAll("progress")
                    }

                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.downloadAll)
                    .findViewById<FrameLayout>(R.id.episodeDownloadedCont)
                    .setOnClickListener {
                        listener.onDownloadAll("downloaded")
                    }
            }
            4 -> {
                // The recommended-section analytics event is sent at most once per adapter,
                // guarded by the inherited flag, however often the row is rebound.
                if (!recommendedSectionEventSent) {
                    channel?.getEventBundle("channel_similar_section_viewed")
                        ?.addProperty("channel_title", channel?.title)
                        ?.addProperty("episode_count", items.size)
                        ?.send()
                    recommendedSectionEventSent = true
                }
                setRecommendedChannels(holder)
            }
        }

        // Runs for every view type. Binding the last row while more pages exist requests pageNo
        // from the listener. The listener is expected to clear hasMore or advance pageNo, because
        // rebinding that row asks again.
        if (holder.adapterPosition == itemCount - 1 && hasMore) {
            listener.onLoadMoreData(pageNo)
        }
    }

    /**
     * Does nothing when no recommended channels have arrived, so the row keeps whatever it showed
     * before. Otherwise it builds a fresh horizontal HomeAllChannelsAdapter on each bind, and taps
     * on a channel go to listener.onRecommendedChannel.
     */
    private fun setRecommendedChannels(holder: ViewHolder) {
        if (recommendedChannels.isNotEmpty()) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderTv)
                .setText(
                    context.getString(R.string.more_channels_like_this)
                )
            holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore)
                .setText(context.getString(R.string.see_all))
            val homeAllChannelsAdapter = HomeAllChannelsAdapter(
                context, recommendedChannels, ChannelListType.RECOMMENDED, TAG,
                { recommendedChannel: Channel, position: Int, _: View ->
                    listener.onRecommendedChannel(recommendedChannel, position)
                }
            )
            homeAllChannelsAdapter.setHasStableIds(true)
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
                .layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
                .isNestedScrollingEnabled = false
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).setHasFixedSize(true)
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
                .setItemViewCacheSize(10)
            // Spacing is added only when none exists yet. A recycled holder would otherwise pile
            // up one decoration per bind, and the gaps would grow.
            if (holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).itemDecorationCount == 0) {
                val resources = context.resources
                holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv)
                    .addItemDecoration(
                        LibraryFragmentAdapter.ChannelsItemDecoration(
                            resources.getDimensionPixelSize(R.dimen.dp_20),
                            resources.getDimensionPixelSize(R.dimen.dp_10),
                            resources.getDimensionPixelSize(R.dimen.dp_10),
                        )
                    )
            }
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).adapter =
                homeAllChannelsAdapter
            // The "see all" label is set above and then hidden, so it never shows in this strip.
            holder.containerView.findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility =
                View.GONE
            holder.containerView.findViewById<LinearLayout>(R.id.llHeader).setPadding(
                CommonUtil.dpToPx(20),
                CommonUtil.dpToPx(20),
                CommonUtil.dpToPx(20),
                CommonUtil.dpToPx(13),
            )
            // Removes every scroll listener from the nested list, including any left from an
            // earlier use of this holder.
            holder.containerView.findViewById<RecyclerView>(R.id.channelsRcv).clearOnScrollListeners()
        }
    }

    /**
     * The night-mode separator is set on every bind. The card content is filled only for a
     * non-null channel whose isSelf is false (it must be non-null) and a continue episode that has
     * an id. Otherwise the views keep their layout defaults.
     */
    private fun setContinueListeningEpisode(holder: ViewHolder) {
        holder.containerView.findViewById<View>(R.id.separatorNightMode).visibility =
            if (SharedPreferenceManager.isNightMode()) View.VISIBLE else View.GONE

        if (channel != null && !channel!!.isSelf!! && continueListeningEpisode != null && continueListeningEpisode!!.id != null) {
            with(continueListeningEpisode!!) {
                ImageManager.loadImage(
                    holder.containerView.findViewById(R.id.continueEpisodeImageIv),
                    imageSize?.size_300
                )
                holder.containerView.findViewById<AppCompatTextView>(R.id.continueEpisodeTitleTv).text =
                    title
                updatePlayingButtonAndContinueText(this, holder)

                holder.containerView.findViewById<LinearLayout>(R.id.llContinueListening)
                    .setOnClickListener {
                        // The click passes the episode object captured at bind time. A later
                        // addContinueListening takes effect only after it calls notifyItemChanged.
                        listener.onContinueListening(this)
                    }

                if (MusicPlayer.isPlaying()) {
                    holder.containerView.findViewById<AppCompatImageView>(R.id.playCIv)
                        .setImageResource(R.drawable.ic_pause_white)
                } else {
                    holder.containerView.findViewById<AppCompatImageView>(R.id.playCIv)
                        .setImageResource(R.drawable.ic_play_white)
                }
            }
        }
    }

    /**
     * When the player holds the same episode as resumeEpisode, the card shows the player's image
     * and title. While playing, it shows a pause icon with no padding and the "now listening"
     * text. Otherwise setContinueListeningTitle picks the label. resumeEpisode must be non-null
     * whenever something is loaded in the player.
     */
    fun updatePlayingButtonAndContinueText(resumeEpisode: Episode?, holder: ViewHolder) {
        val playingEpisode = MusicPlayer.getPlayingEpisode()
        if (playingEpisode != null && MusicPlayer.isSameEpisodeInPlayer(resumeEpisode!!)) {
            ImageManager.loadImage(
                holder.containerView.findViewById(R.id.continueEpisodeImageIv),
                playingEpisode.imageSize?.size_300
            )
            holder.containerView.findViewById<AppCompatTextView>(R.id.continueEpisodeTitleTv).text =
                playingEpisode.title

            if (MusicPlayer.isPlaying()) {
                holder.containerView.findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)
                    .setImageResource(R.drawable.ic_pause_white)
                holder.containerView.findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)
                    .setPadding(0, 0, 0, 0)
                holder.containerView.findViewById<AppCompatTextView>(R.id.continueListeningText).text =
                    context.resources.getString(
                        R.string.now_listening_to
                    )
            } else {
                setContinueListeningTitle(holder)
            }
        } else {
            setContinueListeningTitle(holder)
        }

        // Progress is drawn only when the duration is known, and lastSeekPosition must then be
        // non-null. The time text reads the bar's max, which is the duration just set.
        if (resumeEpisode != null && resumeEpisode.durationSeconds != null) {
            holder.containerView.findViewById<ProgressBar>(R.id.continueEpisodeProgress).max =
                resumeEpisode.durationSeconds!!
            holder.containerView.findViewById<ProgressBar>(R.id.continueEpisodeProgress).progress =
                resumeEpisode.lastSeekPosition!!
            TimeUtils.setProgressTime(
                context,
                resumeEpisode.lastSeekPosition!!,
                holder.containerView.findViewById<ProgressBar>(R.id.continueEpisodeProgress).max,
                holder.containerView.findViewById(R.id.continueEpisodeDurationTv)
            )
        }
    }

    /**
     * Resets the button to the play icon with a small left inset, which the "now listening" path
     * removes. It then chooses the label by content-type slug: "news" gets the news title,
     * "talks-tips" gets "continue listening" once started (seek above zero) and the audio-show
     * title otherwise, and any other or missing slug gets "continue listening".
     */
    private fun setContinueListeningTitle(holder: ViewHolder) {
        holder.containerView.findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)
            .setImageResource(R.drawable.ic_play_white)
        holder.containerView.findViewById<AppCompatImageView>(R.id.ivContinuePlayBtn)
            .setPadding(context.resources.getDimensionPixelSize(R.dimen.dp_3), 0, 0, 0)
        if (contentType != null && !CommonUtil.textIsEmpty(contentType.slug)) {
            if (contentType.slug.equals("news")) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.continueListeningText).text =
                    context.resources.getString(
                        R.string.continue_listening_news_title
                    )
            } else if (contentType.slug.equals("talks-tips")) {
                if (continueListeningEpisode != null && continueListeningEpisode!!.lastSeekPosition != null && continueListeningEpisode!!.lastSeekPosition!! > 0) {
                    holder.containerView.findViewById<AppCompatTextView>(R.id.continueListeningText).text =
                        context.resources.getString(R.string.continue_listening_to)
                } else {
                    holder.containerView.findViewById<AppCompatTextView>(R.id.continueListeningText).text =
                        context.resources.getString(
                            R.string.continue_listening_audio_show_title
                        )
                }
            } else {
                holder.containerView.findViewById<AppCompatTextView>(R.id.continueListeningText).text =
                    context.resources.getString(
                        R.string.continue_listening_to
                    )
            }
        } else {
            holder.containerView.findViewById<AppCompatTextView>(R.id.continueListeningText).text =
                context.resources.getString(R.string.continue_listening_to)
        }
    }

    /**
     * Full bind of an episode row. The entry at this position must be an Episode. isPlaying is
     * recomputed on every bind from the id of previousPlayingEpisode, so notifyEpisode only needs
     * to trigger a rebind. The image prefers the downloaded local copy when the download record
     * has one.
     */
    private fun setEpisodeData(holder: ViewHolder) {
        val episode = commonItemLists[holder.adapterPosition] as Episode
        episode.isPlaying = previousPlayingEpisode != null && (episode.id == previousPlayingEpisode!!.id)
        val renamedFileName = ""
        episode.audioLocalUrl = renamedFileName
        // The episode id must be non-null. The download record, if any, decides the download
        // control's state further down.
        val downloadedEpisode = episodeDownloadRepo?.getByIdForAdapter(episode.id!!)
        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).text =
            episode.title
        ImageManager.loadImage(
            holder.containerView.findViewById(R.id.episodeImageIv),
            if (downloadedEpisode != null && !CommonUtil.textIsEmpty(downloadedEpisode.imageLocalUrl)) downloadedEpisode.imageLocalUrl else episode.imageSize?.size_300
        )
        holder.containerView.findViewById<TextView>(R.id.episodeChannelNameTv).text =
            episode.channel?.title
        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTimestampTv).text =
            TimeUtils.getDisplayDate(context, episode.publishedOn).toString()
        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTimestampTv).visibility =
            View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.llChannelName).visibility =
            View.GONE
        // The new-episode badge shows only when isNewEpisode is true. False or null hides it, so a
        // recycled holder does not keep an old badge.
        if (episode.isNewEpisode != null) {
            if (episode.isNewEpisode!!) {
                holder.containerView.findViewById<FrameLayout>(R.id.newEpisodeLayout).visibility =
                    View.VISIBLE
            } else {
                holder.containerView.findViewById<FrameLayout>(R.id.newEpisodeLayout).visibility =
                    View.GONE
            }
        } else {
            holder.containerView.findViewById<FrameLayout>(R.id.newEpisodeLayout).visibility =
                View.GONE
        }
        // The local paths are reset on every bind. Only the FINISHED download branch below copies
        // them back from the record, so a row that is no longer downloaded loses them.
        episode.audioLocalUrl = ""
        episode.imageLocalUrl = ""
        // Takes the episode's own channel first and falls back to the adapter's channel. It
        // shadows the inherited field for the rest of this method.
        val channel: Channel? = if (episode.channel != null) episode.channel else channel
        if (channel != null && channel.verified != null && channel.verified!!) {
            holder.containerView.findViewById<AppCompatImageView>(R.id.verified)?.visibility =
                View.VISIBLE
        } else {
            holder.containerView.findViewById<AppCompatImageView>(R.id.verified)?.visibility =
                View.GONE
        }

        // Without a seek position, the bar is reset to 0 and hidden. The duration label then shows
        // the full length, or is cleared when the duration is unknown.
        if (episode.lastSeekPosition != null) {
            holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).max =
                episode.durationSeconds!!.toInt()
            holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).progress =
                episode.lastSeekPosition!!
            TimeUtils.setProgressTime(
                context, episode.lastSeekPosition!!, episode.durationSeconds!!,
                holder.containerView.findViewById(R.id.episodeDurationTv)
            )
            if (episode.lastSeekPosition!! > 0) holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility =
                View.VISIBLE else holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility =
                View.GONE
        } else {
            holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).progress = 0
            holder.containerView.findViewById<ProgressBar>(R.id.episodeProgress).visibility =
                View.GONE
            if (episode.durationSeconds != null) {
                TimeUtils.setProgressTime(
                    context, 0, episode.durationSeconds!!,
                    holder.containerView.findViewById(R.id.episodeDurationTv)
                )
            } else {
                holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv).text = ""
            }
        }

        // Owners get the edit control in place of download. A non-null status overwrites the
        // duration label and its color: draft, scheduled (with its publish date), live, and any
        // other status is shown as its raw text. A null status leaves the duration label as set
        // above.
        if (isSelf) {
            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).setEditView()
            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                .findViewById<FrameLayout>(com.melvelio.aravali.R.id.episodeEdit)
                .setOnClickListener {
                    listener.onEdit(holder.adapterPosition, episode)
                }

            if (episode.status != null) {
                when (episode.status) {
                    "draft" -> {
                        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv)
                            .text = context.getString(R.string.not_ready)
                        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv)
                            .setTextColor(Color.parseColor("#FFAA15"))
                    }
                    "scheduled" -> {
                        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv)
                            .text =
                            context.getString(
                                R.string.live_at,
                                TimeUtils.getEpisodePublishDisplayDate(episode.toBePublishedOn)
                            )
                        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv)
                            .setTextColor(Color.parseColor("#00c781"))
                    }
                    "live" -> {
                        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv)
                            .text = context.getString(R.string.live)
                        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv)
                            .setTextColor(Color.parseColor("#00c781"))
                    }
                    else -> {
                        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv)
                            .setText(episode.status)
                        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv)
                            .setTextColor(Color.parseColor("#FA283E"))
                    }
                }
            }
        } else if (downloadedEpisode?.fileStreamingStatus != null) {
            addActiveEpisodeId(holder.adapterPosition, episode.id!!)
            when (downloadedEpisode.fileStreamingStatusAsEnum) {
                FileStreamingStatus.INQUEUE -> {
                    Log.d("Download inqueue", downloadedEpisode.id.toString())
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                        .setInQueueView()
                }
                FileStreamingStatus.PROGRESS -> {
                    Log.d(
                        "Download progress",
                        "${downloadedEpisode.id}, ${downloadedEpisode.percentageDownload}"
                    )
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                        .setProgressView(downloadedEpisode.percentageDownload)
                }
                FileStreamingStatus.FINISHED -> {
                    episode.audioLocalUrl = downloadedEpisode.audioLocalUrl
                    episode.imageLocalUrl = downloadedEpisode.imageLocalUrl
                    Log.d("Download finished", downloadedEpisode.id.toString())
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                        .setDownloadedView()
                }
                FileStreamingStatus.FAILED -> {
                    Log.d("Download failed", downloadedEpisode.id.toString())
                    holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                        .setErrorView()
                }
                else -> {}
            }
            // Taps on progress or queued both cancel the download. Downloaded forwards
            // onDownloadedClick, and the error state opens onInfo.
            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                .findViewById<FrameLayout>(R.id.episodeProgressCont)
                .setOnClickListener {
                    listener.onDownloadCancel(holder.adapterPosition, episode)
                }

            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                .findViewById<FrameLayout>(R.id.episodeInQueueCont).setOnClickListener {
                    listener.onDownloadCancel(holder.adapterPosition, episode)
                }

            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                .findViewById<FrameLayout>(R.id.episodeDownloadedCont).setOnClickListener {
                    listener.onDownloadedClick(holder.adapterPosition, episode)
                }

            holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                .findViewById<FrameLayout>(R.id.episodeErrorCont).setOnClickListener {
                    listener.onInfo(holder.adapterPosition, episode)
                }

        } else {
            // With no download record, the id is dropped from active tracking. Downloadable
            // episodes get a button that needs login, and a logged-out user goes to pleaseLogin
            // tagged "download". Other episodes get the control dimmed to 0.3 and made
            // non-clickable.
            removeActiveEpisodeId(episode.id!!)
            if (episode.isCanDownload) {
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                    .setDownloadView()
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download)
                    .findViewById<FrameLayout>(R.id.episodeDownloadCont)
                    .setOnClickListener {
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
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).isEnabled =
                    false
                holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.download).alpha =
                    0.3f
                holder.containerView.findViewById<UIComponentEpisodeActions?>(R.id.download).isClickable =
                    false
            }
        }

        // The title and the card both start playback. The position goes through
        // getEpisodeActualPosition, while the other callbacks receive the raw adapter position.
        holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv)
            .setOnClickListener {
                listener.onPlay(getEpisodeActualPosition(holder.adapterPosition), episode)
            }

        holder.containerView.findViewById<CardView>(R.id.cardViewEp)
            .setOnClickListener {
                listener.onPlay(getEpisodeActualPosition(holder.adapterPosition), episode)
            }

        // Dims the card and title when the duration label reads the "completed" string, whichever
        // step above wrote it.
        if (holder.containerView.findViewById<AppCompatTextView>(R.id.episodeDurationTv).text == context.resources.getString(
                R.string.completed
            ))
        {
            holder.containerView.findViewById<CardView>(R.id.cardViewEp).alpha = 0.4f
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).alpha = 0.4f
        } else {
            holder.containerView.findViewById<CardView>(R.id.cardViewEp).alpha = 1f
            holder.containerView.findViewById<AppCompatTextView>(R.id.episodeTitleTv).alpha = 1f
        }

        // Info and share are made visible on every bind. Both pass the raw adapter position with
        // the bind-time episode.
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info).visibility =
            View.VISIBLE
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info)
            .findViewById<FrameLayout>(R.id.episodeInfo).visibility = View.VISIBLE
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.info)
            .findViewById<FrameLayout>(R.id.episodeInfo)
            .setOnClickListener {
                listener.onEpisodeInfo(holder.adapterPosition, episode)
            }

        holder.containerView.findViewById<AppCompatImageView>(R.id.btmCommentIv)
            .setOnClickListener {
                listener.onComment(holder.adapterPosition, episode)
            }

        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share).visibility =
            View.VISIBLE
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share)
            .findViewById<FrameLayout>(R.id.episodeShare).visibility = View.VISIBLE
        holder.containerView.findViewById<UIComponentEpisodeActions>(R.id.share)
            .findViewById<FrameLayout>(R.id.episodeShare)
            .setOnClickListener {
                listener.onShareEpisode(holder.adapterPosition, episode)
            }

        // reset clears any clap state left from a recycled row before the count is applied. A row
        // the user has not clapped is drawn at 0.7 alpha.
        holder.containerView.findViewById<ClapFAB>(R.id.clap).reset()
        holder.containerView.findViewById<ClapFAB>(R.id.clap).setClapCount(episode.userClaps)
        if (episode.userClaps > 0) {
            holder.containerView.findViewById<ClapFAB>(R.id.clap).alpha = 1.0f
        } else {
            holder.containerView.findViewById<ClapFAB>(R.id.clap).alpha = 0.7f
        }
        // A clap re-reads the list entry at the holder's current position, so a row moved since
        // binding updates the right episode. Nothing is recorded once the maximum is reached or
        // the entry is no longer an episode.
        holder.containerView.findViewById<ClapFAB>(R.id.clap).setListener(object : ClapFAB.OnClapListener {
            override fun onFabClapped(clapFab: ClapFAB, count: Int, isMaxReached: Boolean) {
                holder.containerView.findViewById<ClapFAB>(R.id.clap).alpha = 1.0f
                if (!isMaxReached && commonItemLists[holder.adapterPosition] is Episode) {
                    episodeClap(commonItemLists[holder.adapterPosition] as Episode)
                    (commonItemLists[holder.adapterPosition] as Episode).userClaps = count
                }
            }
        })

        // Both the background and the image are cleared before the state icon is set. The dark
        // overlay marks the playing row, and the icon there follows the player's global playing
        // flag.
        with(holder.containerView.findViewById<AppCompatImageView>(R.id.playIv)) {
            setBackgroundResource(0)
            setImageResource(0)
        }
        if (episode.isPlaying) {
            holder.containerView.findViewById<View>(R.id.transparentBlack).visibility =
                View.VISIBLE
            if (MusicPlayer.isPlaying()) {
                holder.containerView.findViewById<AppCompatImageView>(R.id.playIv)
                    .setImageResource(R.drawable.ic_pause_white)
            } else {
                holder.containerView.findViewById<AppCompatImageView>(R.id.playIv)
                    .setImageResource(R.drawable.ic_play_white)
            }
        } else {
            holder.containerView.findViewById<View>(R.id.transparentBlack).visibility = View.GONE
            holder.containerView.findViewById<AppCompatImageView>(R.id.playIv)
                .setImageResource(R.drawable.ic_play_white)
        }

        // For example, with the default threshold of 6, the row at adapter position 7 gives index
        // 6, which is not below 6, so the scroll-back button is shown. Position 6 gives index 5,
        // which hides it.
        val index = holder.adapterPosition - 1
        if (1 > scrollBackPosition || index < scrollBackPosition) {
            listener.onShowScrollBack(false)
        } else {
            listener.onShowScrollBack(true)
        }
    }

    /**
     * Rebuilds commonItemLists as an optional continue marker (kept only for non-owners), the
     * header, the episodes in reversed order, and an optional recommended marker. Any other
     * entries are dropped. The list must be non-empty, and channel must be non-null for the
     * analytics call. Active download ids are cleared because every row position changes. items is
     * reversed in place.
     */
    fun reverse() {
        activeEpisodeIds.clear()
        channel?.getEventBundle("channel_episode_sort_clicked")!!
            .addProperty("content_type", channel?.contentType?.slug)
            .send()
        if (!isSelf && commonItemLists[0] is Int && commonItemLists[0] == 1) {
            continueListeningAdded = true
        }
        if (commonItemLists[commonItemLists.size - 1] is Int && commonItemLists[commonItemLists.size - 1] == 4) {
            recommendedChannelsAdded = true
        }
        commonItemLists.clear()
        if (continueListeningAdded) {
            commonItemLists.add(1)
            continueListeningAdded = false
        }
        commonItemLists.add(2)
        if (items.isNotEmpty()) {
            items.reverse()
            commonItemLists.addAll(items)
        }
        if (recommendedChannelsAdded) {
            commonItemLists.add(4)
            recommendedChannelsAdded = false
        }
        // The order changes everywhere, so a full refresh is sent. isReversed flips once per call.
        notifyDataSetChanged()
        isReversed = !isReversed
    }

    /**
     * New channels are always stored. The recommended marker is appended only when no more pages
     * remain, and each such call appends another marker. The final notifyDataSetChanged rebinds
     * everything whatever the ranged notice before it said.
     */
    fun addRecommendedChannels(recommendedChannels: ArrayList<Channel>) {
        var size = itemCount
        this.recommendedChannels.addAll(recommendedChannels)
        if (!hasMore) {
            commonItemLists.add(4)
            if (size > itemCount) {
                notifyItemChanged(itemCount)
                notifyItemRemoved(size)
            } else if (size == itemCount) {
                notifyItemRangeInserted(itemCount - 1, itemCount)
            } else {
                notifyItemRangeInserted(size, itemCount)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Does nothing on an empty list, so the continue episode is not even stored. An existing
     * marker at the front is refreshed in place. Otherwise a marker is inserted at position 0,
     * which shifts every other row down by one.
     */
    fun addContinueListening(episode: Episode) {
        if (commonItemLists.size > 0) {
            continueListeningEpisode = episode
            if (commonItemLists[0] is Int && commonItemLists[0] == 1) {
                notifyItemChanged(0)
            } else {
                commonItemLists.add(0, 1)
                notifyItemInserted(0)
            }
        }
    }

    /**
     * Reads index 0, so the list must be non-empty. Only a continue marker at the front is
     * removed.
     */
    fun removeContinueListening() {
        if (commonItemLists[0] is Int && commonItemLists[0] == 1) {
            commonItemLists.removeAt(0)
            notifyItemRemoved(0)
        }
    }

    /**
     * Drops the continue card first. It then removes the first row whose id matches, through the
     * inherited remove, and the first matching entry in items. Only one match is removed from each
     * list, and a full refresh follows.
     */
    fun removeItem(episode: Episode) {
        if (commonItemLists.size > 0) {
            removeContinueListening()
            var i = 0
            while (i < commonItemLists.size) {
                if (commonItemLists[i] is Episode && (commonItemLists[i] as Episode).id == episode.id) {
                    remove(i, episode)
                    break
                }
                i++
            }
            var j = 0
            while (j < items.size) {
                if (items[j].id == episode.id) {
                    items.removeAt(j)
                    break
                }
                j++
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Clears the highlight on the row whose slug matches the old playing episode, takes the
     * player's current episode as the new reference, and highlights its row by slug. The stored
     * slug must be non-null for the match. notifyItemChanged without a payload rebinds the whole
     * row, and setEpisodeData then recomputes isPlaying by id.
     */
    fun notifyEpisode() {
        var index = -1
        if (previousPlayingEpisode != null) {
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Episode && (previousPlayingEpisode?.slug?.equals(
                        (commonItemLists[i] as Episode).slug
                    ))!!
                ) {
                    index = i
                    break
                }
            }
            if (index != -1) {
                (commonItemLists[index] as Episode).isPlaying = false
                notifyItemChanged(index)
            }

        }
        previousPlayingEpisode = MusicPlayer.getPlayingEpisode()
        if (previousPlayingEpisode != null) {
            index = -1
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Episode && (previousPlayingEpisode?.slug?.equals(
                        (commonItemLists[i] as Episode).slug
                    ))!!
                ) {
                    index = i
                    break
                }
            }
            if (index != -1) {
                (commonItemLists[index] as Episode).isPlaying = true
                notifyItemChanged(index)
            }
        }
    }

    /**
     * containerView comes from LayoutContainer and is the root every findViewById call above
     * searches. The touch-helper selection callbacks are left empty.
     */
    class ViewHolder(override val containerView: View) : BaseEpisodeViewHolder(containerView),
        LayoutContainer, RecyclerItemTouchHelperViewHolder {
        override fun onItemSelected() {}
        override fun onItemClear() {}
    }

}
