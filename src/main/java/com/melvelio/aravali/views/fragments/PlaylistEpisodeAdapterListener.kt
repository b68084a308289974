/*
 * Handles the callbacks from the playlist screen's episode list. Each one passes the work to the
 * owning PlaylistFragment, its managerForEpisodeAdapter or its viewModel, and many first send an
 * analytics event. Several callbacks have no body. isAlreadyShown is a boolean cell the caller
 * owns, so when it is set here the caller sees the change too.
 */
package com.melvelio.aravali.views.fragments

import android.util.Log
import android.view.View
import com.scanshop.assists.RxBus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.R
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient
import kotlin.jvm.internal.Ref

class PlaylistEpisodeAdapterListener(
    private val fragment: PlaylistFragment,
    val isAlreadyShown: Ref.BooleanRef
) : BaseEpisodeAdapter.BaseEpisodeAdapterListener {

    override fun onContinueListening(resumeEpisode: Episode) {
    }

    override fun onDownloadedClick(pos: Int, item: Episode) {
        // The dialog reports success through the lambda. Only on success is the host closed, when
        // it is a SearchActivity, and an OPEN_DOWNLOADS_FRAGMENT action published to RxBus
        // subscribers.
        fragment.managerForEpisodeAdapter?.onDownloadedClickDialog(pos, item, false, null) { isSuccessful ->
            if (isSuccessful){
                if (fragment.activity is SearchActivity) (fragment.activity as SearchActivity).finish()
                RxBus.publish(RxEvent.Action(
                    RxEventType.OPEN_DOWNLOADS_FRAGMENT
                ))
            }
        }
    }

    override fun onShowScrollBack(value: Boolean) {
        // Visibility follows value on every call, whether or not the event below is sent.
        fragment.requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack).visibility = if (value) View.VISIBLE else View.GONE
        // The viewed event goes out only on the first true value while the shared flag is false.
        // Later true values only toggle visibility.
        if (value && !isAlreadyShown.element) {
            // The !! requires playlist to be non-null here. episode_count becomes the text "null"
            // when episodes is null.
            fragment.playlist?.getEventBundle("playlist_channel_back_to_top_viewed")!!.addProperty("episode_count", "${fragment.episodes?.size}").send()
            isAlreadyShown.element = true
        }
    }

    override fun onDownloadAll(type: String) {
    }

    override fun onReverse() {
    }

    override fun onInfo(pos: Int, item: Episode) {
        fragment.managerForEpisodeAdapter?.showFailedDownloadDialog(pos, item)
    }

    override fun pleaseLogin(pos: Int, item: Episode, action: String, meta: String) {
        // Only action is forwarded to the manager; meta is not passed on.
        fragment.managerForEpisodeAdapter?.pleaseLogin(pos, item, action)
    }

    override fun onComment(pos: Int, item: Episode) {
        // Needs a loaded playlist, a ContainerFragment parent and an item channel. Channel and
        // item slugs must then be non-null. Unlike onEpisodeInfo, it sends no event and passes an
        // extra true.
        if (fragment.playlist != null && fragment.parentFragment != null && fragment.parentFragment is ContainerFragment && item.channel != null) {
            (fragment.parentFragment as ContainerFragment).addFragment(EpisodeInfoFragment.newInstance(item.channel!!.slug!!, item.slug!!, true, true), "playlist_to_episode_info")
        }
    }

    override fun onLoadMoreData(pageNo: Int) {
        // Both branches give fragment.viewModel, so a null viewModel just skips the page request.
        val viewModel = if (fragment.viewModel != null) {
            fragment.viewModel
        } else {
            null
        }
        // slug must be non-null whenever a viewModel exists.
        viewModel?.getEpisodesBySlug(fragment.slug!!, pageNo)
    }

    override fun onDownload(pos: Int, item: Episode) {
        // The event is sent before the manager call, so it is recorded even when the manager is
        // null.
        item.getEventBundle("playlist_channel_download_start_clicked").send()
        // Requires playlist to be non-null.
        fragment.managerForEpisodeAdapter?.onDownload(pos, item, fragment.playlist!!)
    }

    override fun onDelete(pos: Int, item: Episode) {
        Log.d("Episode Position", "$pos")
        item.getEventBundle("playlist_channel_download_remove_clicked").send()
        fragment.managerForEpisodeAdapter?.deleteDownload(pos, item)
    }

    override fun onDownloadCancel(pos: Int, item: Episode) {
        Log.d("Episode Position", "$pos")
        item.getEventBundle("playlist_channel_download_cancel_clicked").send()
        // Cancelling passes only the item; the position is just logged.
        fragment.managerForEpisodeAdapter?.cancelDownload(item)
    }

    override fun onEdit(pos: Int, item: Episode) {
        fragment.showCommingSoonDialog()
    }

    override fun onPlay(pos: Int, item: Episode) {
        val bundle =
            item.getEventBundle("playlist_channel_episode_clicked")
        // is_currently_playing is "true" only when an episode is playing and its id equals the
        // item's. For example, with id 7 playing, tapping item 7 gives "true"; with nothing
        // playing it gives "false".
        if (MusicPlayer.getPlayingEpisode() != null) bundle.addProperty(
            "is_currently_playing",
            "${MusicPlayer.getPlayingEpisode()?.id!! == item.id}"
        )
        else bundle.addProperty("is_currently_playing", "false")
        bundle.send()
        // Playback starts after the event, with the position and two source labels.
        fragment.playToMusicPlayer(pos, "playlist_fragment_episode_adapter", "play_list")
    }

    override fun onHeaderClicked(pos: Int, channel: Channel) {
    }

    override fun onRecommendedChannel(innerChannel: Channel, pos: Int) {
    }

    override fun onShareEpisode(pos: Int, item: Episode) {
        // The playlist properties are null when playlist is null; the event is still sent.
        EventsManager.setEventName("playlist_episode_share_clicked")
            .addProperty("playlist_slug", fragment.playlist?.slug)
            .addProperty("playlist_id", fragment.playlist?.id)
            .addProperty("playlist_title", fragment.playlist?.title)
            .addProperty("episode_slug", item.slug)
            .addProperty("episode_id", item.id)
            .addProperty("episode_title", item.title)
            .addProperty("video_url", item.shareMediaUrl)
            .send()

        // The item's own channel is shared.
        fragment.shareEpisode(item.channel, item)
    }

    override fun onLikeUnlike(pos: Int, item: Episode) {
        // The like toggle goes to the viewModel; nothing happens if it is null.
        fragment.viewModel?.likeUnlike(item)
    }

    override fun onEpisodeInfo(pos: Int, item: Episode) {
        if (fragment.playlist != null && fragment.parentFragment != null && fragment.parentFragment is ContainerFragment) {
            // The event goes out once the outer checks pass, even when the item has no channel and
            // so no fragment is opened.
            item.getEventBundle("channel_episode_info_clicked").send()
            if (item.channel != null) {
                (fragment.parentFragment as ContainerFragment).addFragment(EpisodeInfoFragment.newInstance(item.channel!!.slug!!, item.slug!!, true), "playlist_to_episode_info")
            }
        }
    }
}
