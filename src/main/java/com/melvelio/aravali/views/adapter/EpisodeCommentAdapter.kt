/*
 * Shows an episode's comments in a RecyclerView as a list that mixes Comment objects with one
 * trailing Int marker standing for a loading footer. The constructor copies the initial comments
 * into that list, and getItemViewType picks the row layout by checking each entry's runtime type.
 * Binding a comment fills in its text, author, time, reply count, likes and linked episode, and
 * hands every tap to the Listener. Binding the last row while hasMoreServer is true asks the
 * listener for the next page, which arrives through addMoreComments. That method swaps the footer
 * and fires the matching RecyclerView notifications.
 */
package com.melvelio.aravali.views.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.imagemanager.ImageManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.TimeUtils
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_episode_comment.view.*

class EpisodeCommentAdapter(
    var context: Context,
    var items: ArrayList<Comment>,
    var hasMoreServer: Boolean,
    var listener: Listener
) :
    RecyclerView.Adapter<EpisodeCommentAdapter.ViewHolder>() {

    // View type codes; PROGRESS_VIEW doubles as the marker value stored in commonItemLists for the
    // footer row.
    companion object {
        const val COMMENT_VIEW = 0
        const val PROGRESS_VIEW = 1
    }

    // Only used for analytics on episode taps; stays null until setChannel is called, and then no
    // event is sent.
    private var channel: Channel? = null

    // Backing list for every row. It holds Comment entries plus at most one PROGRESS_VIEW Int at
    // the end, so the constructor's items list is copied here and later edits to items do not show
    // up.
    private val commonItemLists = arrayListOf<Any>()

    // Row index past which the scroll-back control is shown; with 6, rows 0 to 6 hide it and row 7
    // onward shows it.
    var scrollBackPosition = 6
    // Read once at construction, so a theme change only takes effect in a newly created adapter.
    private var isNightMode  = SharedPreferenceManager.isNightMode()

    init {
        commonItemLists.addAll(items)
        // A trailing PROGRESS_VIEW entry stands for the loading footer
        if (hasMoreServer) {
            commonItemLists.add(PROGRESS_VIEW)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (commonItemLists[position] is Comment) COMMENT_VIEW else PROGRESS_VIEW
    }

    // The caller must pick a position that keeps the footer marker last; no check is made here.
    fun insertCommentItem(comment: Comment, position: Int) {
        commonItemLists.add(position, comment)
        notifyItemInserted(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == COMMENT_VIEW) {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_episode_comment,parent, false))
        } else {
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_progress,parent, false))
        }
    }

    override fun getItemCount(): Int {
        return commonItemLists.size
    }

    // Click lambdas capture the position at bind time, and that value is what the listener
    // receives.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder.itemViewType == COMMENT_VIEW) {
            val item = commonItemLists[position] as Comment
            holder.containerView.tvUserComment.text = item.text?.trim()
            item.user?.let {
                // A missing or empty name falls back to a generic string resource.
                val userName = if (!CommonUtil.textIsEmpty(it.name)) it.name!! else
                    context.resources.getString(R.string.kuku_fm_user)
                val commentTime = if (item.commentOn != null) {
                    TimeUtils.getDisplayDate(holder.itemView.context, item.commentOn)

                } else ""
                // The formatted string is parsed as HTML, so any markup in the day or night
                // resource styles the name and time.
                if (isNightMode) {
                    holder.containerView.tvUserName.text = getSpannedText(
                        String.format(
                            context.resources.getString(
                                R.string.user_activity_text_night,
                            ), userName, commentTime))
                } else {
                    holder.containerView.tvUserName.text = getSpannedText(
                        String.format(
                            context.resources.getString(
                                R.string.user_activity_text,
                            ), userName, commentTime))
                }
                // The placeholder is set before the async load so a recycled row does not keep
                // showing the previous author's avatar.
                holder.containerView.commentorIv.setImageResource(R.drawable.ic_user_placeholder)
                ImageManager.loadImageCircular(holder.containerView.commentorIv, it.avatar?.size_64)
            } ?: run {
                holder.containerView.tvUserName.text = context.resources.getString(R.string.kuku_fm_user)
                holder.containerView.commentorIv.setImageResource(R.drawable.ic_user_placeholder)
            }

            if (item.noOfReplies != null) {
                if (item.noOfReplies!! > 0) {
                    // The plural form is chosen from the raw count, while the number shown comes
                    // from CommonUtil.coolFormat.
                    holder.containerView.tvViewReply.text = String.format(
                        context.resources
                            .getQuantityText(R.plurals.view_no_of_reply, item.noOfReplies!!)
                            .toString(),
                        CommonUtil.coolFormat(item.noOfReplies!!, 0)
                    )
                    holder.containerView.tvViewReply.visibility = View.VISIBLE
                } else {
                    holder.containerView.tvViewReply.visibility = View.GONE
                }
            } else holder.containerView.tvViewReply.visibility = View.GONE

            if (item.reactions != null) {
                if (item.reactions?.noOfLikes!! > 0) {
                    holder.containerView.tvCommentLikeCount.text = item.reactions?.noOfLikes.toString()
                    holder.containerView.tvCommentLikeCount.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the count's space, so the like icon does
                    // not shift between rows.
                    holder.containerView.tvCommentLikeCount.visibility = View.INVISIBLE
                }
            } else holder.containerView.tvCommentLikeCount.visibility = View.INVISIBLE
            if (item.isLiked != null) {
                if (item.isLiked == true) {
                    holder.containerView.imgCommentLike.setImageResource(R.drawable.ic_like_filled)
                } else {
                    holder.containerView.imgCommentLike.setImageResource(R.drawable.ic_like_hollow)
                }
            } else holder.containerView.imgCommentLike.setImageResource(R.drawable.ic_like_hollow)

            holder.containerView.imgCommentLike.setOnClickListener {
                if (item.isLiked == true)
                    listener.onUnlike(position, item)
                else listener.onLike(position, item)
            }

            holder.containerView.tvReply.setOnClickListener {
                listener.onReply(position, item)
            }

            holder.containerView.tvViewReply.setOnClickListener {
                listener.onViewReplies(position, item)
            }
            holder.containerView.commentorIv.setOnClickListener {
                item.user?.id?.let { it1 -> listener.onViewProfile(it1) }
            }
            holder.containerView.tvUserName.setOnClickListener {
                item.user?.id?.let { it1 -> listener.onViewProfile(it1) }
            }
            // The analytics event needs both an episode and a channel. The listener call below
            // runs even without a channel, and it relies on the layout only being visible when
            // episode is non-null.
            holder.containerView.episodeLayout.setOnClickListener {
                item.episode?.let {
                    channel?.let { channel ->
                        EventsManager
                            .setEventName("channel_comments_episode_clicked")
                            .addProperty("channel_id", channel.id!!)
                            .addProperty("channel_slug", channel.slug!!)
                            .addProperty("channel_title", channel.title!!)
                            .addProperty("comment_count" ,channel.totalComments!!)
                            .addProperty("comment_index", holder.adapterPosition)
                            .addProperty("comment_id", item.id)
                            .addProperty("episode_id", it.id)
                            .addProperty("episode_title", it.title)
                            .addProperty("episode_slug", it.slug)
                            .send()
                    }
                }
                listener.onEpisodeInfo(item.episode!!)
            }

            if (item.episode != null) {
                holder.containerView.episodeTitleTv.typeface = Typeface.DEFAULT_BOLD
                holder.containerView.episodeLayout.visibility = View.VISIBLE
                holder.containerView.episodeTitleTv.text = item.episode?.title
            } else holder.containerView.episodeLayout.visibility = View.GONE
        }

        // Runs for both view types, so binding the footer row, which is last while hasMoreServer
        // is true, triggers the next page request.
        if (holder.adapterPosition == itemCount -1) {
            if (hasMoreServer) {
                listener.onLoadMoreComments()
            }
        }

        // A scrollBackPosition below 1 always hides the control; otherwise it is shown only when
        // position - 1 reaches scrollBackPosition.
        if (1 > (scrollBackPosition) || position-1 < (scrollBackPosition)) {
            listener.onShowScrollBack(false)
        } else {
            listener.onShowScrollBack(true)
        }
    }

    // API 24 and up use the compact HTML mode; older versions use the deprecated single-argument
    // call.
    private fun getSpannedText(text: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }

    // Example: 10 comments plus footer gives oldSize 11. Adding 5 with hasMore true yields 16
    // rows, and 5 rows are inserted at index 10, pushing the footer to 15. Adding 5 with hasMore
    // false yields 15 rows: index 10 changes from footer to comment and 5 rows are inserted from
    // 11.
    fun addMoreComments(comments: ArrayList<Comment>, hasMore: Boolean){
        val oldSize = itemCount
        // remove here matches by value, taking out the boxed Int marker rather than the item at
        // index 1; it returns whether a footer was present.
        val hadFooter = commonItemLists.remove(PROGRESS_VIEW)
        hasMoreServer = hasMore
        commonItemLists.addAll(comments)

        if(hasMoreServer){
            commonItemLists.add(PROGRESS_VIEW)
        }

        // Shrinking only happens when the footer goes away and no comments arrive, so the removed
        // index equals the new size.
        if(oldSize > itemCount){
            notifyItemRemoved(itemCount)
        }else if(oldSize == itemCount){
            // Same size means one entry took the old last slot, such as the footer being replaced
            // by a single comment, so only that row is redrawn.
            if (oldSize > 0) notifyItemChanged(oldSize - 1)
        }else {
            if (hadFooter && !hasMoreServer) notifyItemChanged(oldSize - 1)
            notifyItemRangeInserted(if (hadFooter && hasMoreServer) oldSize - 1 else oldSize, itemCount - oldSize)
        }
    }

    // Updates only the first comment with a matching id and adjusts its like count by one in the
    // chosen direction; an unknown id changes nothing.
    fun updateCommentLikeUnlike(commentId: Int, like: Boolean) {
        for (i in 0 until commonItemLists.size) {
            if (commonItemLists[i] is Comment) {
                val item = commonItemLists[i] as Comment
                if (item.id != null && commentId == item.id) {
                    item.isLiked = like
                    item.reactions?.noOfLikes =
                        if (like) item.reactions?.noOfLikes!! + 1 else item.reactions?.noOfLikes!! - 1
                    commonItemLists[i] = item
                    notifyItemChanged(i)
                    return
                }
            }
        }
    }

    fun setChannel(channel: Channel) {
        this.channel = channel
    }

    interface Listener {
        fun onLoadMoreComments()
        fun onLike(pos: Int, item: Comment)
        fun onUnlike(pos: Int, item: Comment)
        fun onReply(pos: Int, item: Comment)
        fun onViewReplies(pos: Int, item: Comment)
        fun onViewProfile(profileId: Int)
        fun onEpisodeInfo(episode: Episode)
        fun onShowScrollBack(show: Boolean)
    }

    // One holder class serves both view types; only comment rows access the synthetic child views.
    class ViewHolder(
        override val containerView : View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
