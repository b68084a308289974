package com.melvelio.aravali.views.fragments

import android.os.Bundle
import android.text.TextUtils
import android.text.util.Linkify
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.RecommendedEpisodesResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.PlayingEpisodeAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.widgets.ExpandableTextView
import com.melvelio.aravali.views.widgets.scroller.CenterLayoutManager
import java.util.ArrayList

class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    private var channel: Channel? = null
    private var playingEpisode: Episode? = null

    private var viewModel: PlayerFragmentViewModel? = null
    private var recommendedEpisode: Episode? = null

    companion object {
        @JvmStatic
        fun getInstance(bundle: Bundle? = null): PlayerFragment {
            val playerFragment = PlayerFragment()
            // With a null bundle the fragment keeps no arguments.
            if (bundle != null) playerFragment.arguments = bundle
            return playerFragment
        }
    }

    override fun onRecommendedResponse(recommendedEpisodesResponse: RecommendedEpisodesResponse) {
        // Responses can arrive after the fragment is detached, and requireView() would throw then,
        // so nothing is touched.
        if (activity == null || !isAdded) return

        // Requires the response to carry an episode; a null one throws here.
        if (!CommonUtil.textIsEmpty(recommendedEpisodesResponse.episode!!.description)) {
            requireView().findViewById<ExpandableTextView>(R.id.description)?.text =
                recommendedEpisodesResponse.episode!!.description

            // Links are enabled only for verified channels; a null flag counts as not verified.
            if (channel?.verified != null && channel?.verified == true) {
                requireView().findViewById<ExpandableTextView>(R.id.description)?.autoLinkMask = Linkify.ALL
            }

            requireView().findViewById<ExpandableTextView>(R.id.description)?.visibility = View.VISIBLE

            // The line count is recorded only while it is still 0, so later responses keep the
            // first measurement and do not recompute whether "see more" shows.
            if (requireView().findViewById<ExpandableTextView>(R.id.description).originalLineCount == 0) {
                requireView().findViewById<ExpandableTextView>(R.id.description).originalLineCount =
                    requireView().findViewById<ExpandableTextView>(R.id.description).lineCount

                // Long descriptions start collapsed with a "see more" toggle
                if (requireView().findViewById<ExpandableTextView>(R.id.description).originalLineCount > 3) {
                    requireView().findViewById<LinearLayout>(R.id.llSeeMore).visibility = View.VISIBLE
                    requireView().findViewById<ExpandableTextView>(R.id.description).ellipsize = TextUtils.TruncateAt.END
                } else requireView().findViewById<LinearLayout>(R.id.llSeeMore).visibility = View.GONE
            }

            // This replaces any click listener set by an earlier response.
            requireView().findViewById<LinearLayout>(R.id.llSeeMore).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    requireView().findViewById<ExpandableTextView>(R.id.description).toggle()
                    EventsManager.sendCommonPlayerScreenEvents("player_episode_description_more_clicked")
                }
            })

            requireView().findViewById<ExpandableTextView>(R.id.description)?.addOnExpandListener(object : ExpandableTextView.OnExpandListener{
                override fun onExpand(v: ExpandableTextView) {
                    requireView().findViewById<AppCompatTextView>(R.id.seeMoreTv).text = resources.getString(R.string.see_less)
                    requireView().findViewById<AppCompatImageView>(R.id.seeMoreIv).rotation = 180f
                    requireView().findViewById<ExpandableTextView>(R.id.description).ellipsize = TextUtils.TruncateAt.END
                }

                override fun onCollapse(v: ExpandableTextView) {
                    requireView().findViewById<AppCompatTextView>(R.id.seeMoreTv).text = resources.getString(R.string.see_more)
                    requireView().findViewById<AppCompatImageView>(R.id.seeMoreIv).rotation = 0f
                    requireView().findViewById<ExpandableTextView>(R.id.description).ellipsize = TextUtils.TruncateAt.END
                }

            })
            // Requires a playing episode to be set; the fetched description is stored on it.
            playingEpisode!!.description = recommendedEpisodesResponse.episode!!.description
        } else {
            requireView().findViewById<ExpandableTextView>(R.id.description)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llSeeMore)?.visibility = View.GONE
        }

        if (requireView().findViewById<LinearLayout>(R.id.layout_recommendations)?.visibility != View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.layout_recommendations)?.visibility = View.VISIBLE

        // Requires a non-null episode list, which is cast to ArrayList for the adapter.
        val adapter = PlayingEpisodeAdapter(
            activity!!,
            recommendedEpisodesResponse.episodeList!! as ArrayList<Episode>,
            EpisodeListType.PLAYER_RECOMMENDED,
            object : PlayingEpisodeAdapter.Listener {

                // Scrolls back to the top and asks for page 1 of the clicked episode's channel.
                // Without a channel slug no request is made, but the preloader is still shown.
                override fun onClick(episode: Episode, position: Int) {
                    recommendedEpisode = episode
                    requireView().findViewById<NestedScrollView>(R.id.svBottomPlayer)?.scrollTo(0, 0)

                    episode.channel?.slug?.let {
                        viewModel?.getEpisodesByChannelSlug(it, 1, false)
                    }
                    requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE

                    EventsManager.sendRecommendedEpisodeClicked(position)
                }
            }
        )

        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.layoutManager =
            CenterLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.let {
            // The decoration is added only when the list has none, so repeated responses do not
            // stack extra margins.
            if (it.itemDecorationCount == 0) {
                val resources = context!!.resources
                val viewMargin = resources.getDimensionPixelSize(R.dimen.dp_20)
                val headerBottomMargin = resources.getDimensionPixelSize(R.dimen.dp_20)
                val footerTopMargin = resources.getDimensionPixelSize(R.dimen.dp_10)

                // The constructor takes the item margin, then the footer top margin (10dp), then
                // the header bottom margin (20dp), which is not the order they are declared above.
                requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.addItemDecoration(
                    EpisodeItemDecoration(
                        viewMargin,
                        footerTopMargin,
                        headerBottomMargin
                    )
                )
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.adapter = adapter
        // Cleared first so that only one scroll listener is attached after repeated responses.
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rcvRecommended)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    override fun onRecommendedFailure(msg: String) {
        if (activity == null || !isAdded) return
    }

    override fun onEpisodeLikeSuccess(
        episodeId: Int,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        if (activity == null || !isAdded) return

    }

    override fun onEpisodeLikeFailure(episodeId: Int, msg: String) {
        if (activity == null || !isAdded) return
    }

    override fun onEpisodeUnlikeSuccess(
        episodeId: Int,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        // The local episode changes only when the fragment is attached and its id matches the
        // unliked id.
        if (activity != null && isAdded) {
            if (playingEpisode != null && playingEpisode!!.id != null && playingEpisode!!.id == episodeId) {
                playingEpisode!!.liked = false
                playingEpisode!!.likesCount = episodeLikeEpisodeResponse.nLikes
            }
        }

        // The bus event is sent even when the fragment is detached. It uses the player's current
        // channel and episode, not episodeId.
        val channel = MusicPlayer.onlyPlayingChannel
        val episode = MusicPlayer.playingEpisode
        if (channel != null && episode != null) {
            RxBus.publish(
                RxEvent.UpdateLikeUnLike(
                    false,
                    channel.id!!,
                    episode.id!!,
                    episodeLikeEpisodeResponse.nLikes
                )
            )
        }
    }

    override fun onEpisodeUnlikeFailure(episodeId: Int, msg: String) {
        if (activity == null || !isAdded) return
        showToast(msg, Toast.LENGTH_SHORT)
    }

}
