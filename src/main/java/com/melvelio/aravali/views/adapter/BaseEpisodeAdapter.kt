/*
 * Drives a RecyclerView from one mixed list, commonItemLists, which holds Episode objects,
 * CommonHeader objects and Int markers whose values also serve as view types. Subclasses supply
 * the view holders; this class owns the list, the paging state and the change notifications. init
 * loads the first page and addMoreEpisodes appends later ones; each bumps pageNo and appends a
 * trailing PROGRESS_VIEW marker while more pages remain. A scroll listener switches
 * enableUpdateOnScroll and rebinds the visible rows recorded in activeEpisodeIds. Most update
 * methods find an episode by id and rebind only that row.
 */
package com.melvelio.aravali.views.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.managers.EpisodeClapManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.CommonHeader
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.CommonUtil
import java.util.concurrent.TimeUnit

/**
 * T is the subclass's holder type, so onCreateViewHolder and onBindViewHolder are left to each
 * subclass.
 */
abstract class BaseEpisodeAdapter<T : BaseEpisodeViewHolder> : RecyclerView.Adapter<T>() {

    var mContext: Context? = null
    var continueListeningEpisode: Episode? = null
    var channel: Channel? = null
    var showDownloadAll = false
    var isReversed = false
    var pageNo = 1
    var removing = false
    /**
     * An index in this list is the adapter position, so every insert or removal here must be
     * paired with a matching notify call.
     */
    var commonItemLists = arrayListOf<Any>()
    var hasMore = false
    var enableScrollStateChange = false
    var episodeListType: EpisodeListType? = null
    /**
     * Keyed by episode id with the adapter position as value, so each episode has at most one
     * recorded position and a later add overwrites it.
     */
    var activeEpisodeIds = hashMapOf<Int, Int>()
    var recyclerView: RecyclerView? = null
    /**
     * Cleared while the list is dragged or settling, so rows are not rebound during motion.
     */
    var enableUpdateOnScroll = true
    var recommendedSectionEventSent = false

    override fun getItemCount(): Int {
        return commonItemLists.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // The listener is only added if enableScrollStateChange was already true when the adapter
        // was attached; setting it afterwards has no effect on this attachment.
        if (!enableScrollStateChange) return
        recyclerView.let {
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                }

                override fun onScrollStateChanged(rcv: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(rcv, newState)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            Log.d("SCROLL_STATE_IDLE", "IDLE")
                            enableUpdateOnScroll = true
                            updateActiveEpisodes()
                        }
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            enableUpdateOnScroll = false
                        }
                        // The flag is cleared before the call, so updateActiveEpisodes skips the
                        // row refresh here and only refreshes the header.
                        RecyclerView.SCROLL_STATE_SETTLING -> {
                            enableUpdateOnScroll = false
                            updateActiveEpisodes()
                        }
                    }
                }
            })
        }
    }

    /**
     * Appends without clearing or notifying. Starting from pageNo 1 with hasMore true, pageNo
     * becomes 2, which is the page the next load should request.
     */
    fun init(items: ArrayList<Episode>, hasMore: Boolean) {
        this.hasMore = hasMore
        if (items.isNotEmpty()) {
            commonItemLists.addAll(items)
        }
        if (this.hasMore) {
            pageNo++
            commonItemLists.add(PROGRESS_VIEW)
        }
    }

    fun remove(pos: Int, item: Episode) {
        removing = true
        commonItemLists.removeAt(pos)
        notifyItemRemoved(pos)
        // Rebinds every row from pos onward so that each holder picks up its shifted position.
        notifyItemRangeChanged(pos, commonItemLists.size)
    }

    fun setEpisodeType(type: EpisodeListType) {
        episodeListType = type
    }

    /**
     * Only rebinds the matching row; the episode stays in the list.
     */
    fun updateDeletedItem(episode: Episode) {
        if (commonItemLists.size > 0) {
            for (i in 0 until commonItemLists.size) {
                if (commonItemLists[i] is Episode && (commonItemLists[i] as Episode).id == episode.id) {
                    notifyItemChanged(i)
                    break
                }
            }
        }
    }

    /**
     * Matches the download entity's id against episode ids, so both must use the same id space.
     */
    private fun updateItem(item: EpisodeDownloadEntity) {
        for (i in 0 until commonItemLists.size) {
            if (commonItemLists[i] is Episode && (commonItemLists[i] as Episode).id == item.id) {
                notifyItemChanged(i)
                break
            }
        }
    }

    fun addActiveEpisodeId(pos: Int, episodeId: Int) {
        activeEpisodeIds[episodeId] = pos
    }

    fun removeActiveEpisodeId(episodeId: Int) {
        if (activeEpisodeIds.containsKey(episodeId)) {
            activeEpisodeIds.remove(episodeId)
        }
    }

    /**
     * Requires a LinearLayoutManager. With visible rows 3 to 7 and recorded positions 2 and 5,
     * only row 5 is rebound.
     */
    fun updateActiveEpisodes() {
        if (enableUpdateOnScroll && activeEpisodeIds.size > 0) {
            val list =
                recyclerView?.layoutManager as LinearLayoutManager
            val firstVisibleItem: Int = list.findFirstVisibleItemPosition()
            val lastVisibleItem: Int = list.findLastVisibleItemPosition()

            activeEpisodeIds.onEach {
                if (firstVisibleItem <= it.value && lastVisibleItem >= it.value) {
                    notifyItemChanged(it.value)
                }
            }
        }
        // Runs even when the row refresh was skipped.
        updateHeaderPosition()
    }

    fun updateHeaderPosition() {
        if (!showDownloadAll) return
        if (commonItemLists.size > 0) {
            // The header follows the continue-listening row when that row is present
            if (commonItemLists[0] is Int && commonItemLists[0] == CONTINUE_LISTENING) {
                // The marker value 1 is used here as a position, which is the row right after the
                // continue-listening row.
                notifyItemChanged(CONTINUE_LISTENING)
            } else {
                notifyItemChanged(0)
            }
        }
    }

    /**
     * Notifications go through runOnUiThread with the UPDATE_SEEK_POSITION payload, so a holder
     * can update only its progress. A continue-listening row that comes before the match is
     * notified on the way. If the matching episode is found while mContext is not an Activity, the
     * seek value is still stored but no row is notified.
     */
    fun notifySeekPosition(episodeId: Int, seekPosition: Int) {
        for (i in 0 until commonItemLists.size) {
            if (commonItemLists[i] is Int && commonItemLists[i] == CONTINUE_LISTENING) {
                (mContext as? Activity)?.let {
                    val position = i
                    it.runOnUiThread { notifyItemChanged(position, UPDATE_SEEK_POSITION) }
                }
                continue
            } else if (commonItemLists[i] is Episode && (commonItemLists[i] as Episode).id == episodeId) {
                // Truncates, so 95500 ms becomes 95 seconds.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(seekPosition.toLong()).toInt()
                (commonItemLists[i] as Episode).lastSeekPosition = seconds
                continueListeningEpisode?.lastSeekPosition = seconds
                (mContext as? Activity)?.let {
                    val position = i
                    it.runOnUiThread { notifyItemChanged(position, UPDATE_SEEK_POSITION) }
                    return
                }
                break
            }
        }
    }

    /**
     * Subtracts the leading rows: two when the list starts with the continue-listening row (that
     * row plus the header), otherwise one. Position 5 with a continue-listening row gives 3. An
     * empty list returns the position unchanged.
     */
    fun getEpisodeActualPosition(position: Int): Int {
        var episodePosition = position
        if (commonItemLists.size > 0) {
            episodePosition = if (commonItemLists[0] is Int && commonItemLists[0] == CONTINUE_LISTENING) {
                position - 2
            } else {
                position - 1
            }
        }
        return episodePosition
    }

    /**
     * The inverse of getEpisodeActualPosition: episode index 3 maps back to position 5 when the
     * continue-listening row leads.
     */
    fun getPosInCommonItemList(position: Int): Int {
        var episodePosition = position
        if (commonItemLists.size > 0) {
            episodePosition = if (commonItemLists[0] is Int && commonItemLists[0] == CONTINUE_LISTENING) {
                position + 2
            } else {
                position + 1
            }
        }
        return episodePosition
    }

    fun addItem(episode: Episode) {
        // Goes in ahead of any continue-listening row or header.
        commonItemLists.add(0, episode)
        notifyItemInserted(0)
    }

    fun addEpisode(episode: Episode) {
        var i = 0
        // Inserts just after the first row and rebinds row 0 so that the first row reflects the
        // new episode.
        commonItemLists.add(1, episode)
        notifyItemInserted(1)
        notifyItemChanged(i)
    }

    fun updateLikeUnlike(episodeId: Int, liked: Boolean) {
        for (i in 0 until commonItemLists.size) {
            // The !! throws if a matching Episode in the list has a null id.
            if (commonItemLists[i] is Episode && episodeId == (commonItemLists[i] as Episode).id!!) {
                (commonItemLists[i] as Episode).isLiked = liked
                // A null count becomes 1 on like or 0 on unlike; otherwise the count moves by one
                // in the given direction.
                if ((commonItemLists[i] as Episode).likesCount != null) {
                    if (liked) (commonItemLists[i] as Episode).likesCount =
                        (commonItemLists[i] as Episode).likesCount!! + 1
                    else (commonItemLists[i] as Episode).likesCount =
                        (commonItemLists[i] as Episode).likesCount!! - 1
                } else {
                    if (liked) (commonItemLists[i] as Episode).likesCount = 1
                    else (commonItemLists[i] as Episode).likesCount = 0
                }
                notifyItemChanged(i)
                break
            }
        }
    }

    fun updateClap(item: Episode) {
        for (i in 0 until commonItemLists.size) {
            // Copies only userClaps, leaving the rest of the stored episode as it was.
            if (commonItemLists[i] is Episode && item.id == (commonItemLists[i] as Episode).id!!) {
                (commonItemLists[i] as Episode).userClaps = item.userClaps
                notifyItemChanged(i)
                break
            }
        }
    }

    fun updateEditedEpisode(episode: Episode) {
        for (i in 0 until commonItemLists.size) {
            if (commonItemLists[i] is Episode && episode?.id == (commonItemLists[i] as Episode).id) {
                // Replaces the whole object, so fields held only by the old instance are lost.
                commonItemLists[i] = episode
                notifyItemChanged(i)
                break
            }
        }
    }

    fun deleteEpisode(episode: Episode) {
        for (i in 0 until commonItemLists.size) {
            if (commonItemLists[i] is Episode && episode?.id == (commonItemLists[i] as Episode).id) {
                commonItemLists.removeAt(i)
                // Uses a full refresh instead of an item removal, so every row rebinds.
                notifyDataSetChanged()
                break
            }
        }
    }

    fun notifyContinueListening() {
        // Reads index 0 unchecked, so the list must not be empty.
        if (commonItemLists[0] is Int && commonItemLists[0] == CONTINUE_LISTENING) {
            notifyItemChanged(0)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Episode is tested first. A CommonHeader object shares the header view type with the
        // EPISODE_HEADER marker. Any other item, including the PROGRESS_VIEW marker, falls through
        // to the progress view.
        return when {
            commonItemLists[position] is Episode -> EPISODE_VIEW
            commonItemLists[position] is CommonHeader || commonItemLists[position] is Int && commonItemLists[position] == EPISODE_HEADER -> EPISODE_HEADER
            commonItemLists[position] is Int && commonItemLists[position] == CONTINUE_LISTENING -> CONTINUE_LISTENING
            commonItemLists[position] is Int && commonItemLists[position] == RECOMMENDED_CHANNELS -> RECOMMENDED_CHANNELS
            commonItemLists[position] is Int && commonItemLists[position] == SEPERATOR -> SEPERATOR
            else -> PROGRESS_VIEW
        }
    }

    fun episodeClap(item: Episode) {
        // Both !! throw if the episode has no id or no last seek position.
        EpisodeClapManager.sendClap(
            item.id!!,
            item.lastSeekPosition!!,
            System.currentTimeMillis()
        )
    }

    fun setPlayingEpisodeBackground(flag: Boolean, view: ViewGroup) {
        view.setBackgroundColor(
            if (flag) CommonUtil.getColorFromAttr(R.attr.selected_episode_bg_color)
            else Color.TRANSPARENT
        )
    }

    /**
     * Strips the trailing progress and recommended markers, appends the page, re-adds the progress
     * marker if more remain, and then compares counts to notify. With 12 old rows (header, 10
     * episodes, progress), an empty page and hasMore false give 11 rows, so one row is reported
     * removed at 11.
     */
    fun addMoreEpisodes(episodes: ArrayList<Episode>, hasMore: Boolean) {
        val oldItemCount = itemCount

        if (commonItemLists.contains(PROGRESS_VIEW)) {
            commonItemLists.remove(PROGRESS_VIEW)
        }
        this.hasMore = hasMore

        if (commonItemLists.contains(RECOMMENDED_CHANNELS))
            commonItemLists.remove(RECOMMENDED_CHANNELS)

        commonItemLists.addAll(episodes)
        if (this.hasMore) {
            pageNo++
            commonItemLists.add(PROGRESS_VIEW)
        }

        if (oldItemCount > itemCount) {
            this.hasMore = false
            notifyItemRangeRemoved(itemCount, oldItemCount - itemCount)
        } else
            notifyItemRangeInserted(oldItemCount, itemCount - oldItemCount)

        // This reads the parameter, not the property, so the recommended row is added only when
        // the caller passed false, even if hasMore was cleared above.
        if (!hasMore) {
            commonItemLists.add(RECOMMENDED_CHANNELS)
            notifyItemInserted(commonItemLists.size - 1)
        }
    }

    /**
     * Records which marker rows existed, then rebuilds in a fixed order: continue-listening,
     * header, episodes, recommended, progress. CommonHeader objects and SEPERATOR markers are not
     * restored.
     */
    fun resetForReorder(episodes: ArrayList<Episode>, hasMore: Boolean) {
        if (commonItemLists.contains(PROGRESS_VIEW)) {
            commonItemLists.remove(PROGRESS_VIEW)
        }
        this.hasMore = hasMore
        // Reset before the re-add below, so pageNo ends at 2 when more pages remain, and at 1
        // otherwise.
        pageNo = 1

        var addContinueListening = false
        var addEpisodeHeader = false
        var addRecommendedButton = false

        if (commonItemLists.contains(CONTINUE_LISTENING)) {
            commonItemLists.remove(CONTINUE_LISTENING)
            addContinueListening = true
        }

        if (commonItemLists.contains(EPISODE_HEADER)) {
            commonItemLists.remove(EPISODE_HEADER)
            addEpisodeHeader = true
        }

        if (commonItemLists.contains(RECOMMENDED_CHANNELS)) {
            commonItemLists.remove(RECOMMENDED_CHANNELS)
            addRecommendedButton = true
        }
        if (commonItemLists.contains(PROGRESS_VIEW)) {
            commonItemLists.remove(PROGRESS_VIEW)
        }

        commonItemLists.clear()
        notifyDataSetChanged()

        if (addContinueListening) {
            commonItemLists.add(CONTINUE_LISTENING)
        }

        if (addEpisodeHeader) {
            commonItemLists.add(EPISODE_HEADER)
        }

        commonItemLists.addAll(episodes)

        if (addRecommendedButton) {
            commonItemLists.add(RECOMMENDED_CHANNELS)
        }

        if (this.hasMore) {
            pageNo++
            commonItemLists.add(PROGRESS_VIEW)
        }
        notifyDataSetChanged()
    }

    fun clear() {
        // pageNo and hasMore are left as they were.
        commonItemLists.clear()
        notifyDataSetChanged()
    }

    /**
     * Callbacks for row actions. onLoadMoreData receives the page number to fetch.
     */
    interface BaseEpisodeAdapterListener {
        fun onPlay(pos: Int, item: Episode)
        fun onLikeUnlike(pos: Int, item: Episode)
        fun onInfo(pos: Int, item: Episode)
        fun onDownloadedClick(pos: Int, item: Episode)
        fun onDownloadCancel(pos: Int, item: Episode)
        fun onDownload(pos: Int, item: Episode)
        fun onComment(pos: Int, item: Episode)
        fun onDownloadAll(type: String)
        fun onReverse()
        fun onContinueListening(resumeEpisode: Episode)
        fun onEpisodeInfo(pos: Int, item: Episode)
        fun onEdit(pos: Int, item: Episode)
        fun onDelete(pos: Int, item: Episode)
        fun onLoadMoreData(pageNo: Int)
        fun onShowScrollBack(show: Boolean)
        fun onHeaderClicked(pos: Int, channel: Channel)
        fun onShareEpisode(pos: Int, item: Episode)
        fun pleaseLogin(pos: Int, item: Episode, action: String, meta: String)
        fun onRecommendedChannel(innerChannel: Channel, pos: Int)
    }

    /**
     * The Int markers are stored in commonItemLists and also returned as view types, so their
     * values must stay distinct. UPDATE_SEEK_POSITION is the payload passed to notifyItemChanged.
     */
    companion object {
        const val EPISODE_HEADER = 2
        const val EPISODE_VIEW = 3
        const val PROGRESS_VIEW = 5
        const val RECOMMENDED_CHANNELS = 4
        const val SEPERATOR = 6
        const val UPDATE_SEEK_POSITION = "update_seek_position"
        const val CONTINUE_LISTENING = 1
        const val ADD_OPACITY = "add_opacity"
        const val REMOVE_OPACITY = "remove_opacity"
    }
}
