/*
 * Routes taps from the channel episode list to the hosting ChannelEpisodesFragment, its parent
 * ChannelRedesignedFragment, its view model and its download manager, and sends an analytics event
 * for many of them. Paging and reverse requests call the parent's fetchData, while info, comment
 * and similar-channel taps add fragments to the parent. The download dialogs share one callback
 * pattern: when it reports true, a SearchActivity host is finished and an RxBus event asks for the
 * downloads screen. The shared isAlreadyShown ref limits the back-to-top event to one send.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient
import kotlin.jvm.internal.Ref

/**
 * isAlreadyShown is a Ref so the flag set in onShowScrollBack is also seen by whoever holds the
 * same ref. Several handlers force-unwrap channel and episodes, so they expect both to be non-null
 * when reached.
 */
class ChannelEpisodesAdapterListener internal constructor(
    private val episodesFragment: ChannelEpisodesFragment,
    private val channel: Channel?,
    private val isAlreadyShown: Ref.BooleanRef,
    private val episodes: ArrayList<Episode>?
) : BaseEpisodeAdapter.BaseEpisodeAdapterListener {
    override fun onReverse() {
        // Set before the fetch so the fragment can tell that the page-1 reload came from a reverse
        // request. The reload only happens when the parent is a ChannelRedesignedFragment.
        episodesFragment.reverseRequest = true
        val parent = episodesFragment.parentFragment
        if (parent is ChannelRedesignedFragment) {
            parent.fetchData(1)
        }
    }

    override fun onComment(pos: Int, item: Episode) {
        // Casts without a type check, so this handler only works when hosted in a
        // ChannelRedesignedFragment. It opens the same screen as onEpisodeInfo, but with comments
        // shown.
        val channelRedesignedFragment =
            episodesFragment.parentFragment as ChannelRedesignedFragment
        channelRedesignedFragment.addFragment(
            EpisodeInfoFragment.newInstance(
                channel!!.slug!!,
                item.slug!!,
                isPlaylist = false,
                showComments = true
            ), "channel_to_episode_info"
        )
    }

    override fun onDownloadAll(type: String) {
        // The match ignores case. In this branch nothing is downloaded; the dialog's callback
        // decides whether to go to the downloads screen.
        if (type.equals("downloaded", ignoreCase = true)) {
            episodesFragment.managerForEpisodeAdapter?.onAllDownloadedClickDialog(
                channel
            ) { isClicked ->
                if (isClicked) {
                    if (episodesFragment.activity is SearchActivity) {
                        (episodesFragment.activity as SearchActivity).finish()
                    }
                    RxBus.publish(RxEvent.Action(RxEventType.OPEN_DOWNLOADS_FRAGMENT))
                }
            }
        } else {
            // While the adapter reports more pages, all episodes of the given type are requested
            // from the view model first, and the method returns without downloading. Only when no
            // pages remain is the loaded list downloaded at once.
            if (episodesFragment.episodeAdapter != null && (episodesFragment.episodeAdapter?.hasMore == true)) {
                val progressBar =
                    episodesFragment.requireView().findViewById<ProgressBar>(R.id.progressBar)
                progressBar?.visibility = View.VISIBLE
                episodesFragment.viewModel?.getAllEpisodesByChannelSlug(
                    channel!!.slug!!,
                    isResume = false,
                    resumeEpisodeId = 0,
                    type = type
                )
                return
            }
            episodesFragment.managerForEpisodeAdapter?.downloadAllEpisodes(channel!!, type)
        }
    }

    override fun pleaseLogin(pos: Int, item: Episode, action: String, meta: String) {
        // Stored on the fragment before the login prompt, because the manager only receives pos,
        // item and action.
        episodesFragment.downloadAllMeta = meta
        episodesFragment.managerForEpisodeAdapter?.pleaseLogin(pos, item, action)
    }

    override fun onLikeUnlike(pos: Int, item: Episode) {
        item.getEventBundle("channel_episode_like_clicked").send()
        episodesFragment.viewModel?.likeUnlike(item)
    }

    override fun onEpisodeInfo(pos: Int, item: Episode) {
        // Both guards return silently. A parent of another type also does nothing and sends no
        // event.
        if (channel == null || episodesFragment.parentFragment == null) {
            return
        }
        if (episodesFragment.parentFragment is ChannelRedesignedFragment) {
            item.getEventBundle("channel_episode_info_clicked").send()
            val channelRedesignedFragment =
                episodesFragment.parentFragment as ChannelRedesignedFragment
            channelRedesignedFragment.addFragment(
                EpisodeInfoFragment.newInstance(
                    channel.slug!!,
                    item.slug!!,
                    isPlaylist = false,
                    showComments = false
                ), "channel_to_episode_info"
            )
        }
    }

    override fun onRecommendedChannel(innerChannel: Channel, pos: Int) {
        // The event is sent before the parent checks, so it goes out even when no fragment is
        // added.
        channel!!.getEventBundle("channel_similar_section_channel_clicked")
            .addProperty("channel_title", channel.title)
            .addProperty("similar_channel_id", innerChannel.id)
            .addProperty("similar_channel_title", innerChannel.title)
            .addProperty("similar_channel_slug", innerChannel.slug)
            .addProperty("similar_channel_index", pos).send()
        if (episodesFragment.parentFragment == null) {
            return
        }
        if (episodesFragment.parentFragment is ChannelRedesignedFragment) {
            val channelRedesignedFragment =
                episodesFragment.parentFragment as ChannelRedesignedFragment
            channelRedesignedFragment.addChannelFragment(innerChannel.slug!!)
        }
    }

    override fun onContinueListening(resumeEpisode: Episode) {
        episodesFragment.setContinueListening(resumeEpisode)
    }

    override fun onShowScrollBack(show: Boolean) {
        val scrollBack = episodesFragment.requireView()
            .findViewById<UIComponentCircleGradient>(R.id.scrollBack)
        scrollBack.visibility = if (show) View.VISIBLE else View.GONE
        // The event fires only on the first show for this ref; later shows only toggle visibility.
        // Example: scroll down (event sent, flag true), back up, then down again (no event).
        if (show && !isAlreadyShown.element) {
            channel?.getEventBundle("channel_back_to_top_viewed")!!.addProperty(
                "episode_count",
                episodes!!.size.toString()
            ).send()
            isAlreadyShown.element = true
        }
    }

    override fun onInfo(pos: Int, item: Episode) {
        episodesFragment.managerForEpisodeAdapter?.showFailedDownloadDialog(pos, item)
    }

    override fun onLoadMoreData(pageNo: Int) {
        val parent = episodesFragment.parentFragment
        if (parent is ChannelRedesignedFragment) {
            parent.fetchData(pageNo)
        }
    }

    override fun onDownload(pos: Int, item: Episode) {
        Log.d("Download step1", pos.toString() + ", " + item.id + ", " + item.title)
        episodesFragment.managerForEpisodeAdapter?.onDownload(pos, item, channel!!)
        item.getEventBundle("channel_episode_download_start_clicked").send()
    }

    override fun onDownloadedClick(pos: Int, item: Episode) {
        Log.d("Episode Position", pos.toString())
        episodesFragment.managerForEpisodeAdapter?.onDownloadedClickDialog(
            pos,
            item,
            episodesFragment.isInOfflineMode,
            channel
        ) { isClicked ->
            if (isClicked) {
                if (episodesFragment.activity is SearchActivity) {
                    (episodesFragment.activity as SearchActivity).finish()
                }
                RxBus.publish(RxEvent.Action(RxEventType.OPEN_DOWNLOADS_FRAGMENT))
            }
        }
        item.getEventBundle("channel_episode_download_remove_clicked").send()
    }

    override fun onDownloadCancel(pos: Int, item: Episode) {
        Log.d("Episode Position", pos.toString())
        episodesFragment.managerForEpisodeAdapter?.cancelDownload(item)
        item.getEventBundle("channel_episode_download_cancel_clicked").send()
    }

    override fun onEdit(pos: Int, item: Episode) {
        item.getEventBundle("channel_edit_episode_clicked")
            .addProperty("channel_title", channel!!.title)
            .addProperty("episode_title", item.title).send()
        val intent = Intent(episodesFragment.activity, InitiateNewEpisodeActivity::class.java)
        intent.putExtra("channel_id", channel.id)
        intent.putExtra("episode", item)
        episodesFragment.startActivity(intent)
    }

    override fun onPlay(pos: Int, item: Episode) {
        val eventBundle = item.getEventBundle("channel_episode_clicked")
        // is_currently_playing is "true" only when an episode is playing and its id equals
        // item.id; otherwise it is "false".
        if (MusicPlayer.getPlayingEpisode() != null) {
            val `val` = (MusicPlayer.getPlayingEpisode()?.id!! == item.id).toString()
            eventBundle.addProperty("is_currently_playing", `val`)
        } else {
            val `val` = false.toString()
            eventBundle.addProperty("is_currently_playing", `val`)
        }
        // The property is only added when the flag is true; for false nothing is added.
        if (item.isNewEpisode!!) {
            eventBundle.addProperty("is_new_episode", "true")
        }
        eventBundle.send()

        // Same episode already playing: toggle playback unless it is buffering
        if (MusicPlayer.getPlayingEpisode() != null && MusicPlayer.getPlayingEpisode()?.id == item.id) {
            // Returns in both cases, so a tap on the episode that is already playing never goes on
            // to playToMusicPlayer.
            if (MusicPlayer.getPlayBackState() != PlaybackStateCompat.STATE_BUFFERING) MusicPlayer.resumeOrPause(
                ""
            )
            return
        }
        // Playback starts from the adapter position, and the two strings tell the fragment where
        // the play came from.
        episodesFragment.playToMusicPlayer(
            pos,
            "channel_channel_episode_adapter",
            "channel_episodes"
        )

        if (channel != null) {
            // Example: a channel with 12 episodes gets getString(R.string.episode) + " 1/12". A
            // null episodes list gives " 1/null".
            channel.resumeDescription = (episodesFragment.getString(R.string.episode) +
                    " 1/" + channel.episodes?.size)
        }
        // Setting current played channel as recently played
        RxBus.publish(RxEvent.Action(RxEventType.UPDATE_CONTINUE_LISTENING_CHANNEL, channel!!))
    }

    override fun onShareEpisode(pos: Int, item: Episode) {
        // The event properties use the fragment's channel, while the share itself uses this
        // listener's channel.
        EventsManager.setEventName("channel_episode_share_clicked")
            .addProperty("channel_slug", episodesFragment.channel?.slug)
            .addProperty("channel_id", episodesFragment.channel?.id)
            .addProperty("channel_title", episodesFragment.channel?.title)
            .addProperty("episode_slug", item.slug)
            .addProperty("episode_id", item.id)
            .addProperty("episode_title", item.title)
            .addProperty("video_url", item.shareMediaUrl).send()
        episodesFragment.shareEpisode(channel, item)
    }

    override fun onDelete(pos: Int, item: Episode) {
        Log.d("Episode Position", pos.toString())
        item.getEventBundle("channel_episode_download_remove_clicked").send()
        episodesFragment.managerForEpisodeAdapter?.deleteDownload(pos, item)
    }

    /**
     * Header taps are ignored by this listener.
     */
    override fun onHeaderClicked(pos: Int, channel: Channel) {}
}
