package com.melvelio.aravali.views.fragments

import android.support.v4.media.MediaMetadataCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.widgets.ExpandableTextView
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import com.melvelio.aravali.views.widgets.UIComponentFans
import com.melvelio.aravali.views.widgets.UIComponentLike
import com.melvelio.aravali.views.widgets.UIComponentSubscribe

class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    companion object {
        val TAG: String = PlayerFragment::class.java.simpleName
    }

    private var viewModel: PlayerFragmentViewModel? = null

    lateinit var episodes: ArrayList<Episode>
    var channel: Channel? = null
    var episodeCommentsList: ArrayList<Comment>? = null

    private var playingPosition = -1
    var playingEpisode: Episode? = null

    private var commentEpisodeId = -1

    private fun setOrUpdatePlayerData() {
        // Returns early when not attached, because the requireView() calls below need a view.
        if (!isAdded) return
        channel = MusicPlayer.getPlayingChannel()!!
        episodes = channel?.episodes!!
        playingEpisode = MusicPlayer.getPlayingEpisode()!!
        playingPosition = MusicPlayer.getPlayingPosition()

        //Change Title
        if (channel?.type != null && channel?.type!! == ChannelListType.PLAYLIST) {
            requireView().findViewById<AppCompatTextView>(R.id.channelName)
                ?.let { it.text = playingEpisode?.channel?.title }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.channelName)
                ?.let { it.text = channel?.title }
        }

        setEpisodeAdapter()
        requireView().findViewById<AppCompatTextView>(R.id.channelName)
            ?.let { it.text = channel?.title }
        requireView().findViewById<UIComponentFans>(R.id.fans)?.setCount(channel)
        // When the channel is the user's own, a view-channel button replaces subscribe. A null
        // isSelf is treated as not own.
        if (channel != null && channel!!.isSelf != null && channel!!.isSelf!!) {
            requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)?.visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.viewChannelBtn)?.visibility =
                View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.viewChannelBtn)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Navigation needs a connection; offline, only a toast is shown and the
                        // sheet stays open.
                        if (ConnectivityReceiver.isConnected(activity)) {
                            // The host activity decides which navigation call is used. The sheet
                            // is dismissed only after a matching host handles it.
                            if (activity is MainActivity) {
                                (activity as MainActivity).openChannelFragment(channel?.slug!!)
                                dismissFragment()
                            }

                            if (activity is SearchActivity) {
                                (activity as SearchActivity).addChannelFragment(channel?.slug!!)
                                dismissFragment()
                            }
                        } else {
                            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT)
                        }
                    }
                })
        } else {
            requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)?.visibility =
                View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.viewChannelBtn)?.visibility = View.GONE
            requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)
                ?.setChannel(channel!!, "player")
        }

        requireView().findViewById<UIComponentLike>(R.id.like)
            ?.setLike(playingEpisode?.isLiked!!, false)
        requireView().findViewById<UIComponentLike>(R.id.like)
            ?.setCount(playingEpisode?.likesCount!!)

        // Recommendations are fetched only for non-promotional episodes; a null isPromotion counts
        // as non-promotional.
        if (playingEpisode?.isPromotion == null || !playingEpisode!!.isPromotion!!) viewModel?.getRecommendedEpisode(
            playingEpisode!!.id!!
        )

        // A null or zero count shows the "no comment yet" text.
        if (playingEpisode?.commentCount != null && playingEpisode?.commentCount!! > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.commentCountTv)
                ?.let { it.text = "${playingEpisode?.commentCount!!}  ${getString(R.string.comments)}" }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.commentCountTv)
                ?.let { it.text = getString(R.string.no_comment_yet) }
        }

        requireView().findViewById<LinearLayout>(R.id.llNowListeningTo)?.setOnClickListener {
        }

        toggleButtonOnCondition()
    }

    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        if (isAdded && activity != null && MusicPlayer.getPlayingChannel() != null
            && MusicPlayer.getPlayingEpisode() != null
        ) {
            // Drop the observer tied to the old episode before playingEpisode is replaced;
            // observePlayingEpisode() at the end attaches one for the new episode.
            removeObserverForPlayingEpisode()
            channel = MusicPlayer.getPlayingChannel()!!
            episodes = channel!!.episodes!!
            playingEpisode = MusicPlayer.getPlayingEpisode()!!
            playingPosition = MusicPlayer.getPlayingPosition()

            //Change Title
            if (channel!!.type != null && channel!!.type!! == ChannelListType.PLAYLIST) {
                requireView().findViewById<AppCompatTextView>(R.id.channelName)
                    ?.let { it.text = playingEpisode!!.channel?.title }
                requireView().findViewById<UIComponentSubscribe>(R.id.subscribe)
                    ?.setChannel(playingEpisode!!.channel!!, "player")
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.channelName)
                    ?.let { it.text = channel!!.title }
            }

            // A null verified flag hides the badge.
            if (channel!!.verified != null && channel!!.verified!!) {
                requireView().findViewById<AppCompatImageView>(R.id.verified)?.visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.verified)?.visibility =
                    View.GONE
            }

            // A null or zero count shows the plain "comment" label instead of a number.
            if (playingEpisode!!.commentCount != null && playingEpisode!!.commentCount!! != 0) {
                requireView().findViewById<AppCompatTextView>(R.id.btmCommentTv)?.let {
                    // The count is passed twice, once to pick the plural form and once as the
                    // format argument. For example, 1 and 5 can pick different forms.
                    it.text = resources.getQuantityString(
                        R.plurals.episode_number_comments,
                        playingEpisode!!.commentCount!!,
                        playingEpisode!!.commentCount!!
                    )
                }
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.btmCommentTv)
                    ?.let { it.text = resources.getString(R.string.comment) }
            }

            toggleButtonOnCondition()

            // Reload episode-specific data only when the playing episode has changed
            if (commentEpisodeId != playingEpisode!!.id) {
                if (playingEpisode!!.isPromotion == null || !playingEpisode!!.isPromotion!!) {
                    viewModel?.getRecommendedEpisode(playingEpisode!!.id!!)
                }
                // Reset the description's line count and ellipsis so the expand state of the
                // previous episode does not carry over.
                requireView().findViewById<ExpandableTextView>(R.id.description)
                    ?.setOriginalLineCount(0)
                requireView().findViewById<ExpandableTextView>(R.id.description)?.ellipsize = null
                // Old comments are cleared and the adapter detached before the fetch, so the
                // previous episode's comments are not shown while new ones load.
                episodeCommentsList?.clear()
                episodeCommentsList = null
                episodeCommentsList = ArrayList()
                requireView().findViewById<RecyclerView>(R.id.rcvEpisodeComments)?.adapter = null
                viewModel?.getEpisodeComments(playingEpisode!!.id!!, "")
                requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv)
                    ?.setDownloadView()
                // Recorded only after the requests above are issued, so repeated metadata events
                // for one episode do not refetch.
                commentEpisodeId = playingEpisode!!.id!!
            }
            observePlayingEpisode()
        }
    }

}
