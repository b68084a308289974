package com.melvelio.aravali.views.fragments

import android.net.Uri
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.EpisodeListType
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.FragmentHelper
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.PlayingEpisodeAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.widgets.MediaSeekBar
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions
import com.melvelio.aravali.views.widgets.scroller.CenterLayoutManager

class PlayerFragment :
    BottomSheetBaseFragment(),
    PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    var channel: Channel? = null
    var playingEpisode: Episode? = null
        private set
    lateinit var episodes: ArrayList<Episode>

    private var episodeAdapter: PlayingEpisodeAdapter? = null
    /**
     * -1 means no playing position is known yet.
     */
    private var playingPosition: Int = -1

    private var viewModel: PlayerFragmentViewModel? = null

    fun resetToDownloadview() {
        // requireView throws if the fragment has no view, so this may only be called while the
        // view exists.
        val downloadBtn = requireView().findViewById<UIComponentEpisodeActions>(R.id.downloadIv)
        downloadBtn?.setDownloadView()
    }

    private var scrollCount = 1
    private fun setEpisodeAdapter() {
        episodeAdapter = PlayingEpisodeAdapter(
            requireActivity(),
            episodes,
            EpisodeListType.PLAYER,
            object : PlayingEpisodeAdapter.Listener {
                override fun onOptionClick(episode: Episode, position: Int) {
                    showOption(episode)
                    EventsManager.sendCommonPlayerScreenEvents("player_episode_options_clicked")
                }

                override fun onClick(episode: Episode, position: Int) {
                    // Tapping the episode already playing only shows its title and returns,
                    // without restarting playback or sending the queue event.
                    if (playingEpisode!!.id == episode.id) {
                        if (activity != null) {
                            if (channel != null) {
                                if (playingEpisode?.title != null) {
                                    showToast(playingEpisode?.title!!, 0)
                                }
                                EventsManager.sendCommonPlayerScreenEvents("player_playing_episode_thumbnail_clicked")
                            }
                        }
                        return
                    } else MusicPlayer.play(channel!!, position, "player_fragment_episode_adapter", "player_queue")

                    EventsManager.sendCommonPlayerScreenEvents("player_queue_episode_thumbnail_clicked")

                }

                override fun openOrPlay(episode: Episode) {
                    viewModel?.sendPromotionEvent(episode.id!!, "clicked")
                    // The promotion event is sent even when the episode has no uri. Navigation
                    // below happens only when a uri is present.
                    EventsManager.sendCommonPlayerScreenPromotionEvents(
                        "promotion_thumbnail_clicked",
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress,
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max, episode.actionText
                    )
                    MusicPlayer.onPromotionClick()
                    if (episode.uri != null) {
                        if (activity is MainActivity) {
                            var mainActivity = requireActivity() as MainActivity
                            mainActivity.openedViaDeepLink(Uri.parse(episode.uri))
                            dismissFragment()
                        } else if (activity is SearchActivity) {
                            dismissFragment()
                            RxBus.publish(RxEvent.Action(RxEventType.PROMOTION_CLICKED, Uri.parse(episode.uri)))
                            activity?.finish()
                        }
                    }
                }

                override fun openOrPlayButton(episode: Episode) {
                    viewModel?.sendPromotionEvent(episode.id!!, "clicked")
                    EventsManager.sendCommonPlayerScreenPromotionEvents(
                        "promotion_button_clicked",
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).progress,
                        requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max, episode.actionText
                    )
                    MusicPlayer.onPromotionClick()
                    if (episode.uri != null) {
                        if (activity is MainActivity) {
                            var mainActivity = requireActivity() as MainActivity
                            mainActivity.openedViaDeepLink(Uri.parse(episode.uri))
                            dismissFragment()
                        } else if (activity is SearchActivity) {
                            dismissFragment()
                            RxBus.publish(RxEvent.Action(RxEventType.PROMOTION_CLICKED, Uri.parse(episode.uri)))
                            activity?.finish()
                        }
                    }
                }

                override fun onShareEpisode(episode: Episode) {
                    shareEpisode()
                }

                override fun onEpisodeInfo(episode: Episode, position: Int) {
                    // If neither the episode nor the player has a channel, nothing happens and no
                    // event is sent.
                    val episodeChannel = episode.channel ?: MusicPlayer.onlyPlayingChannel
                    episodeChannel?.let { pl ->

                        val currentPlayingEpisode = MusicPlayer.playingEpisode
                        // A tap on the playing episode and a tap on a queued one send different
                        // events. The queued one also records which episode is currently playing.
                        if (currentPlayingEpisode?.id == episode.id) {
                            EventsManager.sendCommonPlayerScreenEvents("player_info_clicked")
                        } else {
                            EventsManager.setEventName("player_queue_info_clicked")
                                .addProperty("current_episode_id", currentPlayingEpisode?.id)
                                .addProperty("current_episode_slug", currentPlayingEpisode?.slug)
                                .addProperty("current_episode_index", MusicPlayer.playingPosition)
                                .let {
                                    EventsManager.sendCommonPlayerScreenEvents(it)
                                }
                        }

                        if (activity is MainActivity) {
                            dismissFragment()
                            (requireActivity() as MainActivity).addEpisodeInfoFragment(
                                EpisodeInfoFragment.newInstance(pl.slug!!, episode.slug!!),
                                "main_activity_player_episode_info"
                            )
                        }

                        if (activity is SearchActivity) {
                            dismissFragment()
                            FragmentHelper.add(
                                R.id.container,
                                fragmentManager!!,
                                EpisodeInfoFragment.newInstance(pl.slug!!, episode.slug!!),
                                "search_activity_player_episode_info"
                            )
                        }
                    }

                }

                override fun loadMore() {
                    // Skipped while a request is already running, so fast scrolling does not start
                    // several loads of the next page.
                    if (!MusicPlayer.isIsMoreEpisodeRequestInProcess) MusicPlayer.loadMoreEpisodes()
                }
            }
        )

        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.layoutManager = CenterLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)

        // Decorations add up, so adding one on every call would widen the spacing each time the
        // adapter is rebuilt.
        if (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.itemDecorationCount == 0) {
            val end = requireContext().resources.getDimensionPixelSize(R.dimen.dp_20)
            val start = requireContext().resources.getDimensionPixelSize(R.dimen.dp_20)
            val diff = requireContext().resources.getDimensionPixelSize(R.dimen.dp_20)
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.addItemDecoration(
                EpisodeItemDecoration(start, diff, end)
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.adapter = episodeAdapter
        // Clearing first stops repeated calls from stacking listeners, which would send each swipe
        // event and marker update more than once.
        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rcvEpisodes)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Swipes are counted once per fling, on the settling state, rather than on every
                // onScrolled callback.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (scrollCount <= 0) {
                        EventsManager.sendCommonPlayerScreenEvents("player_queue_swiped")
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // requireView throws once the fragment is detached, and scroll callbacks can still
                // arrive then.
                if (isAdded) {
                    val linearLayoutManager = recyclerView.layoutManager as CenterLayoutManager
                    val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
                    // The "now listening" marker shows while the playing episode is scrolled out of view
                    if (firstVisibleItemPosition < playingPosition - 2) {
                        requireView().findViewById<AppCompatImageView>(R.id.nowListeningToImage)?.visibility = View.VISIBLE
                    } else if (firstVisibleItemPosition > playingPosition) {
                        requireView().findViewById<AppCompatImageView>(R.id.nowListeningToImage)?.visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<AppCompatImageView>(R.id.nowListeningToImage)?.visibility = View.GONE
                    }
                }
            }
        })
        // scrollCount starts at 1, so "player_queue_swiped" is not sent for settling scrolls in
        // the first 500 ms after the adapter is set. The guard keeps scrollCount from going below
        // zero when this method runs more than once.
        Handler().postDelayed(
            {
                if (scrollCount > 0) {
                    scrollCount--
                }
            },
            500
        )
    }

}
