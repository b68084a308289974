package com.melvelio.aravali.views.fragments

import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.adapter.EpisodeCommentAdapter
import com.melvelio.aravali.views.adapter.PlayingEpisodeAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.widgets.ExpandableTextView

class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    lateinit var episodes: ArrayList<Episode>
    private var recommendedEpisode: Episode? = null
    var channel: Channel? = null
    var playingEpisode: Episode? = null
    private var episodeCommentsList: ArrayList<Comment>? = null
    private var canCommentClick: Boolean = true
    private val commentHandler = Handler()

    private val commentRunnable  = object : Runnable{
        override fun run() {
            canCommentClick = true
        }
    }

    override fun onCommentPostSuccess(episodeId: Int, commentDataResponse: CommentDataResponse) {
        // A comment on the episode now playing updates the player's channel and playingEpisode;
        // any other episode only has its count bumped in episodes, with no toast or UI change.
        if (MusicPlayer.onlyPlayingChannel?.episodes?.get(MusicPlayer.playingPosition)?.id == episodeId) {
            // A null count means no comments yet, so the first post sets it to 1 rather than
            // adding to null.
            if (MusicPlayer.onlyPlayingChannel?.episodes?.get(MusicPlayer.playingPosition)?.commentCount == null) {
                MusicPlayer.onlyPlayingChannel?.episodes?.get(MusicPlayer.playingPosition)?.commentCount =
                    1
                playingEpisode?.commentCount = 1
            } else {
                MusicPlayer.onlyPlayingChannel?.episodes?.get(MusicPlayer.playingPosition)?.commentCount =
                    MusicPlayer.onlyPlayingChannel?.episodes?.get(MusicPlayer.playingPosition)?.commentCount!! + 1
                playingEpisode?.commentCount =
                    MusicPlayer.onlyPlayingChannel?.episodes?.get(MusicPlayer.playingPosition)?.commentCount
            }
            // Hands the edited channel back to MusicPlayer so the new count is shared with the
            // player's state.
            MusicPlayer.onlyPlayingChannel?.let { MusicPlayer.setPlayingChannel(it) }
        } else {
            MusicPlayer.onlyPlayingChannel?.let { channel ->
                if (!channel.episodes.isNullOrEmpty()) {
                    episodes.forEach {
                        if (it.id == episodeId) {
                            if (it.commentCount == null) {
                                it.commentCount = 1
                            } else {
                                it.commentCount = it.commentCount!! + 1
                            }
                            // Stops at the first episode whose id matches, so the count goes up
                            // only once.
                            MusicPlayer.setPlayingChannel(channel)
                            return
                        }
                    }
                }
            }
            return
        }

        // The callback can arrive after the fragment has left its activity, so views and resources
        // are touched only while it is attached.
        if (!isAdded || activity == null) return

        showToast(getString(R.string.comment_post_success), 0)
        commentDataResponse.comment?.let { comment ->
            episodeCommentsList?.add(0, comment)
            val rcvEpisodeComments =
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)
            (rcvEpisodeComments?.adapter as EpisodeCommentAdapter?)?.insertCommentItem(comment, 0)
            playingEpisode?.let { episode ->
                if (episode.commentCount != null && episode.commentCount != 0) {
                    requireView().findViewById<AppCompatTextView>(R.id.btmCommentTv)?.let {
                        it.text = resources.getQuantityString(
                            R.plurals.episode_number_comments,
                            episode.commentCount!!,
                            episode.commentCount!!
                        )
                    }
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.btmCommentTv)?.let {
                        it.text = resources.getString(R.string.comment)
                    }
                }
            }
        }
    }

    override fun onCommentPostFailure(msg: String) {
        if (!isAdded || activity == null) return
        showToast(msg, 0)
    }

    override fun onCommentLikeSuccess(commentId: Int) {
        if (!isAdded || activity == null) return
        // Updates only the first comment whose id matches, then refreshes the whole list.
        episodeCommentsList!!.forEach { comment ->
            if (comment.id!! == commentId) {
                comment.liked = true
                comment.reactions!!.noOfLikes = comment.reactions!!.noOfLikes!! + 1
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter?.notifyDataSetChanged()
                return
            }
        }
    }

    override fun onCommentLikeFailure(commentId: Int) {
        if (!isAdded || activity == null) return
        showToast("Error while liking comment", 0)
    }

    override fun onCommentUnlikeSuccess(commentId: Int) {
        if (!isAdded || activity == null) return
        episodeCommentsList!!.forEach { comment ->
            if (comment.id!! == commentId) {
                comment.liked = false
                comment.reactions!!.noOfLikes = comment.reactions!!.noOfLikes!! - 1
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter?.notifyDataSetChanged()
                return
            }
        }
    }

    override fun onCommentUnlikeFailure(commentId: Int) {
        if (!isAdded || activity == null) return
        showToast("Error while unliking comment", 0)
    }

    override fun onChannelsEpisodeApiSuccess(
        channelsEpisodeResponse: ChannelsEpisodeResponse,
        isPlayer: Boolean
    ) {
        // Player requests only append episodes when the response has at least one.
        if (isPlayer) {
            channelsEpisodeResponse.episodes?.let {
              if (it.isNotEmpty()) {
                  MusicPlayer.addMoreEpisodes(episodes)
              }
            }
        } else {
            if (!isAdded || activity == null) return
            requireView().findViewById<ProgressBar>(R.id.preLoader)?.let {
                it.visibility = View.GONE
            }
            channelsEpisodeResponse.channel?.let { channel ->
                if (channelsEpisodeResponse.episodes != null) {
                    // Start position for playback: the index of the recommended episode in the
                    // response, e.g. 2 when it is third; 0 when there is none.
                    var index = 0
                    if (recommendedEpisode != null) {
                        for (episode in channelsEpisodeResponse.episodes!!) {
                            if (episode.id == recommendedEpisode!!.id)
                                break
                            index++
                        }
                    }
                    channel.episodes = channelsEpisodeResponse.episodes
                    // The Gson round trip gives the player its own copy of the channel, so later
                    // edits to channel here do not reach it.
                    MusicPlayer.play(
                        Gson().fromJson(
                            Gson().toJson(channel),
                            Channel::class.java
                        ), index, "player_fragment_recommended", "player_recommended"
                    )
                    requireView().findViewById<ExpandableTextView>(R.id.description)
                        ?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llSeeMore)?.visibility =
                        View.GONE
                    // Clears the recommended list once its episodes have started playing.
                    if (requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.adapter != null) {
                        (requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.adapter as PlayingEpisodeAdapter).removeAll()
                    }
                }
            }
        }
    }

    override fun onChannelsEpisodeApiFailure(statusCode: Int, message: String) {
        if (!isAdded || activity == null) return
        requireView().findViewById<ProgressBar>(R.id.preLoader)?.let {
            it.visibility = View.GONE
        }
    }

    /**
     * Turns the button back on so more comments can be requested again.
     */
    override fun onEpisodeCommentsFailure(msg: String) {
        if (!isAdded || activity == null) return
        val buttonMoreComments = requireView().findViewById<MaterialButton>(R.id.buttonMoreComments)
        buttonMoreComments?.let {
            it.isEnabled = true
        }
    }

    // Reverses the episode adapter when its first item differs from the first loaded episode.
    private fun updateEpisodeAdapterIfReversed() {
        val rcvEpisode = requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)
        if (rcvEpisode?.adapter != null) {
            val list: ArrayList<Episode> =
                (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.adapter as PlayingEpisodeAdapter).getItems()
            list.forEach {
                // Looks only at the first adapter item and returns after it; episodes must hold at
                // least one item, and an empty adapter list leaves the order unchanged.
                if (episodes[0].id != it.id) {
                    (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.adapter as PlayingEpisodeAdapter).reverse()
                }
                return
            }
        }
    }

    private fun scrollListener() {
        requireView().findViewById<NestedScrollView>(R.id.svBottomPlayer)?.setOnScrollChangeListener( object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Each scroll blocks comment clicks and restarts a 750 ms timer, so clicks come
                // back 750 ms after the last scroll event.
                canCommentClick = false
                commentHandler.removeCallbacks(commentRunnable)
                commentHandler.postDelayed(commentRunnable,750)
            }

        }
        )
    }

    private fun setDownloadView() {
        val btmDownloadCont = requireView().findViewById<LinearLayout>(R.id.llBtmDownload)

        // The inner containers stop taking clicks so a tap anywhere in the row reaches the row's
        // listener, which calls downloadClick.
        btmDownloadCont.findViewById<FrameLayout>(R.id.episodeProgressCont)?.let {
            it.isClickable = false
        }
        btmDownloadCont.findViewById<FrameLayout>(R.id.episodeDownloadedCont)?.let {
            it.isClickable = false
        }
        btmDownloadCont.findViewById<FrameLayout>(R.id.episodeDownloadCont)?.let {
            it.isClickable = false
        }

        requireView().findViewById<LinearLayout>(R.id.llBtmDownload)?.let {
            it.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    downloadClick(
                    )
                }
            }
            )
        }
    }

}
