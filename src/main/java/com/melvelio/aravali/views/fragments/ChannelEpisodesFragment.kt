/*
 * Shows one channel's episodes in a RecyclerView through ChannelEpisodeAdapter and keeps that list
 * in step with the music player, the download tables and app-wide RxBus events. onViewCreated sets
 * up the view model, the activity-scoped database view model and the bus subscriptions; setChannel
 * then stores the channel, builds the adapter with setEpisodeAdapter and wraps it in a
 * ManagerForEpisodeAdapter, which handles like and download actions. addMoreEpisodes either
 * appends a page or, after reverseRequest, tears the list down and rebuilds it. Player callbacks
 * refresh the continue-listening row. Full-episode fetches for resume or download-all come back
 * through onChannelsEpisodeApiSuccess.
 */
package com.melvelio.aravali.views.fragments

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.gson.Gson
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.ManagerForEpisodeAdapter
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.RecommendedChannelsResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import com.melvelio.aravali.views.adapter.ChannelEpisodeAdapter
import com.melvelio.aravali.views.module.ChannelEpisodeFragmentModule
import com.melvelio.aravali.views.viewmodel.ChannelEpisodesFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient

import java.util.ArrayList
import kotlin.jvm.internal.Ref

/**
 * Implements IModuleListener, so the view model can report like and episode-fetch results back
 * here; most of the state below is nullable because it is only filled in after the view exists.
 */
class ChannelEpisodesFragment : BaseFragment(),
    ChannelEpisodeFragmentModule.IModuleListener {

    companion object {
        fun newInstance(): ChannelEpisodesFragment {
            return ChannelEpisodesFragment()
        }
    }

    /**
     * Kept as fields so that clearDatabaseObserver can remove the same observer instances that
     * setDataBaseViewModel registered.
     */
    private var progressiveObserver: Observer<List<EpisodeDownloadEntity>>? = null
    private var nonProgressiveObserver: Observer<List<EpisodeDownloadEntity>>? = null
    /**
     * Rebuilt every time the adapter is rebuilt, so it always wraps the current episodeAdapter;
     * its tempEpisode and tempPos hold the item that a pending like or download action refers to,
     * with tempPos -1 meaning none.
     */
    var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null
    var episodeAdapter: ChannelEpisodeAdapter? = null
    var viewModel: ChannelEpisodesFragmentViewModel? = null
    var channel: Channel? = null
    /**
     * When true, the next addMoreEpisodes replaces the whole list instead of appending to it, and
     * resets this flag.
     */
    var reverseRequest: Boolean = false
    var isInOfflineMode = false
    private var databaseEntityViewModel: DatabaseEntityViewModel? = null
    /**
     * Passed as the type when EPISODE_DOWNLOAD_ALL starts a download, either directly or through
     * the full-episode fetch.
     */
    var downloadAllMeta: String = ""
    /**
     * The channel's saved episode as it was at setChannel; updateContinueListening needs it
     * because channel.episode is overwritten with the playing episode while this channel plays.
     */
    private var continueListeningEpisode: Episode? = null
    /**
     * Records whether scrolling has hidden the bottom player, so hide and show are only called
     * when the state changes.
     */
    private var isViewMadeHide = false
    /**
     * The first visible adapter position from the previous scroll callback; comparing against it
     * gives the scroll direction.
     */
    private var firstVisibleInListview = 0
    private var lastVisiblePosition: Int = 0
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Rebroadcasts the result with the server's like count, passing 0 as the second argument; this
     * fragment's own UpdateLikeUnLike subscription then updates the adapter, so local likes take
     * the same path as likes from elsewhere.
     */
    override fun onEpisodeLikeUnlikeSuccess(episodeId: Int, isLiked: Boolean,
        episodeLikeEpisodeResponse: LikeEpisodeResponse
    ) {
        RxBus.publish(
            RxEvent.UpdateLikeUnLike(
                isLiked, 0, episodeId,
                episodeLikeEpisodeResponse.nLikes
            )
        )
    }

    /**
     * The toast is only shown while the fragment is attached, since activity can be null at other
     * times.
     */
    override fun onEpisodeLikeUnlikeFailure(episodeId: Int, isLiked: Boolean, msg: String) {
        activity?.takeIf { isAdded }?.let {
            Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The player callbacks below check isAdded and use safe calls on the adapter, because they
        // can arrive before the view and adapter exist.
        initPlayerCallBack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_channel_episodes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment; the factory is given the fragment itself.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this))[ChannelEpisodesFragmentViewModel::class.java]
        // Has to run before setChannel builds anything, because the adapter and
        // ManagerForEpisodeAdapter both take databaseEntityViewModel and would get null otherwise.
        setDataBaseViewModel()
        // Every bus subscription is collected in the view model's appDisposable, so its lifetime
        // follows that container and not the view.
        viewModel?.let { model ->
            model.appDisposable?.add(
                RxBus.listen(RxEvent.UpdateSeekPosition::class.java)
                    .subscribe {
                        if (!isAdded || episodeAdapter == null) return@subscribe
                        // Only forwards seeks for this channel, and only once its episodes are
                        // loaded and the position is positive; for example, a seekPosition of 0 is
                        // ignored.
                        if (this.channel?.id == it.channelId && this.channel?.episodes
                                ?.isNotEmpty() == true && it.seekPosition > 0
                        ) episodeAdapter?.notifySeekPosition(it.episodeId, it.seekPosition)
                    })
        }

        viewModel?.let { model ->
            model.appDisposable?.add(
                RxBus.listen(RxEvent.UpdateLikeUnLike::class.java)
                    .subscribe { like ->
                        if (!isAdded || episodeAdapter == null) return@subscribe
                        // The adapter is updated first; the channel's episode list is what gets
                        // copied into the player below.
                        if (channel?.episodes != null && channel?.episodes!!.isNotEmpty()) {
                            episodeAdapter!!.updateLikeUnlike(like.episodeId, like.isLiked)

                            // When the player holds the same channel, matched by slug, its episode
                            // list is replaced with this fragment's list. The player is then given
                            // a Channel rebuilt through a Gson round trip rather than the shared
                            // instance.
                            MusicPlayer.getOnlyPlayingChannel()?.let { channel ->
                                if (channel.slug != null && channel.slug == this.channel!!.slug) {
                                    channel.episodes = this.channel?.episodes
                                    MusicPlayer.setPlayingChannel(
                                        Gson().fromJson(
                                            Gson().toJson(channel),
                                            Channel::class.java
                                        )
                                    )
                                }
                            }
                        }
                    })
        }

        // The layout of items depends on the event: for EPISODE_ADDED, EPISODE_EDIT and
        // EPISODE_DELETE, items[0] is a channel id and items[1] is the Episode; for CLAP and
        // DOWNLOADED_EPISODE_DELETED, items[0] is the Episode.
        viewModel?.let { model ->
            model.appDisposable?.add(RxBus.listen(RxEvent.Action::class.java)
                .subscribe { action ->
                    when (action!!.eventType) {

                        // A new episode goes to the front of both the channel's list and the
                        // adapter, and totalEpisodes becomes the loaded count. For example, with
                        // 10 episodes loaded it becomes 11.
                        RxEventType.EPISODE_ADDED -> {
                            if (action.items.isEmpty()) return@subscribe
                            if (action.items[0] == channel?.id) {
                                val episode = action.items[1] as Episode
                                channel?.episodes?.add(0, episode)
                                episodeAdapter?.addEpisode(episode)
                                channel?.totalEpisodes = channel?.episodes?.size!!
                            }
                        }

                        RxEventType.EPISODE_EDIT -> {
                            if (action.items.isEmpty()) return@subscribe
                            if (action.items[0] == channel?.id) {
                                val episode = action.items[1] as Episode
                                episodeAdapter?.updateEditedEpisode(episode)
                            }
                        }

                        // Removes the first episode with a matching id, since any stops at the
                        // first true, and sets totalEpisodes to the new size. It then updates the
                        // adapter and publishes CHANNEL_EDIT carrying the changed channel.
                        RxEventType.EPISODE_DELETE -> {
                            if (action.items.isEmpty()) return@subscribe
                            if (action.items[0] == channel?.id) {
                                val episode = action.items[1] as Episode
                                channel?.episodes?.indices!!.any {
                                    if (episode.id == channel?.episodes?.get(
                                            it
                                        )?.id
                                    ) {
                                        channel?.episodes?.removeAt(it)
                                        channel?.totalEpisodes =
                                            channel?.episodes?.size!!
                                        return@any true
                                    } else return@any false
                                }
                                episodeAdapter?.deleteEpisode(episode)
                                RxBus.publish(
                                    RxEvent.Action(
                                        RxEventType.CHANNEL_EDIT,
                                        channel!!
                                    )
                                )
                            }
                        }

                        // Likes the episode that the manager stored as pending; the check on
                        // tempPos keeps this a no-op when no item was selected.
                        RxEventType.EPISODE_LIKE_UNLIKE -> {
                            if (managerForEpisodeAdapter?.tempEpisode != null &&
                                managerForEpisodeAdapter?.tempPos!! > -1
                            ) {
                                viewModel?.likeUnlike(managerForEpisodeAdapter?.tempEpisode!!)
                            }
                        }

                        RxEventType.CLAP -> {
                            val episode: Episode = action.items[0] as Episode
                            episodeAdapter?.updateClap(episode)
                        }

                        // Same pending-item rule as for likes; the download also needs the current
                        // channel, so channel must be set.
                        RxEventType.EPISODE_DOWNLOAD -> {
                            if (managerForEpisodeAdapter?.tempEpisode != null && managerForEpisodeAdapter?.tempPos!! > -1)
                                managerForEpisodeAdapter?.onDownload(managerForEpisodeAdapter?.tempPos!!, managerForEpisodeAdapter?.tempEpisode!!, channel!!)
                        }

                        // In offline mode the list holds only downloaded episodes, so a deleted
                        // download removes its row; online the row stays and only its state is
                        // updated.
                        RxEventType.DOWNLOADED_EPISODE_DELETED -> {
                            val episode = action.items[0] as Episode
                            if (isInOfflineMode) {
                                episodeAdapter?.let {
                                    it.removeItem(episode)
                                }
                            } else episodeAdapter?.updateDeletedItem(episode)
                        }

                        RxEventType.HIDE_SHARE_FROM_THUMBNAIL -> {
                            episodeAdapter?.let {
                                episodeAdapter!!.notifyEpisode()
                            }
                        }

                        // When the adapter still has unloaded pages, the full list is fetched
                        // first with isResume false, id 0 and downloadAllMeta as the type; the
                        // non-resume branch of onChannelsEpisodeApiSuccess then starts
                        // downloadAllEpisodes. When all pages are already loaded, the download
                        // starts right away.
                        RxEventType.EPISODE_DOWNLOAD_ALL -> {
                            if (episodeAdapter?.hasMore != null && episodeAdapter?.hasMore == true) {
                                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                                viewModel?.getAllEpisodesByChannelSlug(channel!!.slug!!, false, 0, downloadAllMeta)
                            } else managerForEpisodeAdapter?.downloadAllEpisodes(
                                channel!!,
                                downloadAllMeta
                            )
                        }

                        else -> {}
                    }
                })
        }

        // Logs the loaded episode count, jumps the list to position 0, hides the button and asks
        // the parent to scroll to the top; the cast requires the parent to be a
        // ChannelRedesignedFragment.
        requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                channel?.getEventBundle("channel_back_to_top_clicked")!!.addProperty("episode_count", (channel?.episodes?.size).toString())
                    .send()
                requireView().findViewById<RecyclerView>(R.id.commonRcv).scrollToPosition(0)
                val showButton = requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)
                showButton.visibility = View.GONE
                (parentFragment as ChannelRedesignedFragment).scrollToTop()
            }
        })
    }

    /**
     * channel must not be null. When the player already holds this channel and setChannelAgain is
     * set, the playing episode's index is looked up, staying 0 if it is not found. Playback is
     * restarted on the new channel object only if the player is playing.
     */
    fun setChannel(channel: Channel?, offlineMode: Boolean, setChannelAgain: Boolean, hasMore: Boolean) {
        if (MusicPlayer.isSameChannelInPlayerById(channel!!) && setChannelAgain) {
            var mIndex: Int = 0
            val playingEpisode = MusicPlayer.getPlayingEpisode()
            val isPlaying = MusicPlayer.isPlaying()
            // any stops at the first index whose id matches the playing episode.
            channel.episodes?.indices!!.any {
                if (playingEpisode?.id == channel.episodes?.get(it)?.id) {
                    mIndex = it
                    return@any true
                } else return@any false
            }

            if (isPlaying) {
                MusicPlayer.play(channel, mIndex, "channel_fragment_continue", "channel_resume")
            }
        }

        // The channel is stored before the adapter is built, and the manager is created afterwards
        // so that it receives the new adapter.
        this.isInOfflineMode = offlineMode
        this.channel = channel
        continueListeningEpisode = channel.episode
        setEpisodeAdapter(channel, channel.episodes, hasMore)
        managerForEpisodeAdapter = ManagerForEpisodeAdapter(
            this,
            databaseEntityViewModel,
            episodeAdapter
        )
    }
    /**
     * Called with each fetched page of episodes; see reverseRequest for the two modes.
     */
    fun addMoreEpisodes(
        episodes: ArrayList<Episode>,
        hasMore: Boolean
    ) {
        if (reverseRequest) {
            reverseRequest = false
            channel?.episodes = episodes
            // Removes the decoration and nulls the layout manager and adapter, so that
            // setEpisodeAdapter finds no adapter and builds a fresh one with exactly one
            // decoration, instead of appending.
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv) != null) {
                if (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.itemDecorationCount!! > 0) requireView().findViewById<RecyclerView>(R.id.commonRcv)?.removeItemDecorationAt(
                    0
                )
                episodeAdapter?.clear()
                requireView().findViewById<RecyclerView>(R.id.commonRcv)?.layoutManager = null
                requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter = null
            }
            setEpisodeAdapter(channel!!, episodes, hasMore)
            managerForEpisodeAdapter = ManagerForEpisodeAdapter(
                this,
                databaseEntityViewModel,
                episodeAdapter
            )
        } else {
            // Pages are handed to the adapter; the channel's own list is only filled here when it
            // had none.
            if (channel != null && channel?.episodes == null) channel!!.episodes = episodes
            episodeAdapter?.addMoreEpisodes(episodes, hasMore)
        }
    }

    /**
     * Passes the reordered list straight to the adapter, without touching channel.episodes.
     */
    fun resetForReorder(episodes: ArrayList<Episode>, hasMore: Boolean) {
        episodeAdapter?.resetForReorder(episodes, hasMore)
    }

    /**
     * Does nothing without an adapter or a response, or when the channel list is null or empty;
     * null entries are dropped before they reach the adapter.
     */
    fun setRecommendedResponse(response: RecommendedChannelsResponse?) {
        if (episodeAdapter == null || response == null) return
        if ((response.channels?.size ?: 0) > 0) episodeAdapter!!.addRecommendedChannels(ArrayList(response.channels!!.filterNotNull()))
    }


    /**
     * Builds the adapter only when the RecyclerView has none; otherwise it appends the episodes to
     * the existing adapter. Returns early if the fragment is detached, which leaves episodeAdapter
     * unchanged.
     */
    private fun setEpisodeAdapter(channel: Channel?, episodes: ArrayList<Episode>?, hasMore: Boolean) {
        if (!isAdded || activity == null) return
        if (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter == null) {
            val layoutManager = LinearLayoutManager(activity as Context?)
            requireView().findViewById<RecyclerView>(R.id.commonRcv)?.layoutManager = layoutManager
            // A channel with no isSelf value is treated as not the user's own.
            val isSelf = channel?.isSelf?.let { it } ?: false
            (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            val episodeDownloadRepo = databaseEntityViewModel?.episodeDownloadRepo
            // Requires an attached activity, a non-null episode list and a non-null channel.
            episodeAdapter = ChannelEpisodeAdapter(
                activity!!, episodes!!, isSelf
                ,
                episodeDownloadRepo, channel!!.downloadAllEpisodes,
                channel.contentType, databaseEntityViewModel, channel.id,
                channel.totalEpisodes, hasMore, ChannelEpisodesAdapterListener(this, channel, Ref.BooleanRef(), episodes)
            )
            episodeAdapter?.enableScrollStateChange = true
            episodeAdapter!!.channel = channel
            if (episodeAdapter != null) {
                // The continue-listening row is only added for channels that are not the user's
                // own and only when the saved episode has both an id and a title; isSelf must be
                // non-null here.
                if (!channel.isSelf!! && channel.episode != null && channel.episode?.id != null && channel.episode?.title != null) {
                    episodeAdapter!!.addContinueListening(channel.episode!!)
                }
            }
            // The decoration is only added when none is present, so rebuilding the list does not
            // stack extra offsets.
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv) != null && requireView().findViewById<RecyclerView>(R.id.commonRcv)?.itemDecorationCount == 0) {
                requireView().findViewById<RecyclerView>(R.id.commonRcv)?.addItemDecoration(ItemDecoration())
            }
            requireView().findViewById<RecyclerView>(R.id.commonRcv).adapter = episodeAdapter
            // Re-attached with every new adapter; setScrollListener removes the previous listener
            // first.
            setScrollListener()
        } else {
            episodeAdapter?.addMoreEpisodes(episodes!!, hasMore)
        }
    }

    /**
     * A nested class without inner, so it holds no reference to the fragment.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Items of view type 4 get extra spacing above and below; a view being removed has no position
            val position = parent.getChildAdapterPosition(view)
            if (position != RecyclerView.NO_POSITION && parent.adapter!!.getItemViewType(position) == 4) {
                outRect.top = CommonUtil.dpToPx(20)
                outRect.bottom = CommonUtil.dpToPx(70)
            }
        }
    }

    /**
     * Logs one event depending on the content type slug ("news", "talks-tips" or anything else),
     * then either plays, fetches or toggles. If the player holds another channel, playback starts
     * from the resume episode's index when that episode is loaded, and otherwise all episodes are
     * fetched first. If the player already holds this channel, playback is just resumed or paused.
     */
    fun setContinueListening(resumeEpisode: Episode) {
        if (channel?.episodes == null || channel?.episodes?.isEmpty() == true) return

        if (channel!!.contentType != null && !CommonUtil.textIsEmpty(channel!!.contentType!!.slug)
            && channel?.contentType?.slug.equals("news")
        ) EventsManager.setEventName("channel_latest_news_clicked")
            .addProperty("channel_id", channel!!.id)
            .addProperty("channel_slug", channel!!.slug)
            .addProperty("episode_id", resumeEpisode.id)
            .addProperty("episode_slug", resumeEpisode.slug)
            .addProperty("episode_title", resumeEpisode.title)
            .addProperty("episode_progress", resumeEpisode.lastSeekPosition)
            .send()
        else if (channel!!.contentType != null && !CommonUtil.textIsEmpty(channel!!.contentType!!.slug) &&
            channel?.contentType?.slug.equals("talks-tips")
        ) {
            EventsManager.setEventName("channel_best_episode_clicked")
                .addProperty("channel_id", channel!!.id)
                .addProperty("channel_slug", channel!!.slug)
                .addProperty("episode_id", resumeEpisode.id)
                .addProperty("episode_slug", resumeEpisode.slug)
                .addProperty("episode_title", resumeEpisode.title)
                .addProperty("episode_progress", resumeEpisode.lastSeekPosition)
                .send()
        } else {
            if (MusicPlayer.isPlaying()) {
                resumeEpisode.getEventBundle("channel_now_listening_section_clicked")
                    .addProperty("episode_progress", resumeEpisode.lastSeekPosition).send()
            } else {
                resumeEpisode.getEventBundle("channel_continue_listening_clicked")
                    .addProperty("episode_progress", resumeEpisode.lastSeekPosition).send()
            }
        }
        // The player is given a copy rebuilt from JSON, not this fragment's channel object.
        val channel_ =
            Gson().fromJson(Gson().toJson(channel), Channel::class.java)
        if (!MusicPlayer.isSameChannelInPlayerById(channel_)) {
            var isItemPresentInList = false
            var index = 0
            // Finds the first episode whose id matches; for example, with ids [5, 8, 12] and a
            // resume id of 8, index becomes 1.
            for (i in 0 until channel!!.episodes!!.size) {
                if (channel!!.episodes!![i].id == resumeEpisode.id) {
                    index = i
                    isItemPresentInList = true
                    break
                }
            }
            if (isItemPresentInList) {
                MusicPlayer.play(
                    channel_,
                    index,
                    "channel_fragment_continue",
                    "channel_resume"
                )
            } else {
                // Episode is not loaded yet, fetch all episodes and resume from it
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                // Fetched with isResume true, the resume id and no type;
                // onChannelsEpisodeApiSuccess then finds the episode's position, using 0 if it is
                // missing, and plays from it.
                viewModel?.getAllEpisodesByChannelSlug(
                    channel!!.slug!!,
                    true,
                    resumeEpisode.id!!,
                    null
                )
            }
        } else {
            MusicPlayer.resumeOrPause("channel_resume")
        }
    }

    /**
     * For play-all, the first episode's lastSeekPosition is reset to 0 so that it starts from the
     * beginning; pos indexes the channel's loaded episodes.
     */
    fun playToMusicPlayer(pos: Int, playingSource: String, actionSource: String) {
        if (channel?.episodes == null || channel?.episodes?.isEmpty() == true) return

        if (playingSource == "channel_fragment_play_all") channel?.episodes!![0].run { lastSeekPosition = 0 }
        val channel_ =
            Gson().fromJson(Gson().toJson(channel), Channel::class.java)
        MusicPlayer.play(channel_!!, pos, playingSource, actionSource)

        // Shows the bottom player again and resets isViewMadeHide, so the next downward scroll can
        // hide it once more.
        if (parentFragment is ContainerFragment) {
            (parentFragment as ContainerFragment).showBottomPlayer()
            isViewMadeHide = false
        }
    }

    /**
     * requireView throws if the view is gone, so this is only valid between onViewCreated and the
     * view's destruction.
     */
    fun getRecycleView(): RecyclerView? {
        return requireView().findViewById(R.id.commonRcv)
    }

    /**
     * Both player callbacks refresh the continue-listening row first and then redraw the episodes,
     * so that the playing state shows in both.
     */
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(state)
        if (!isAdded) return
        updateContinueListening()
        episodeAdapter?.let { episodeAdapter!!.notifyEpisode() }
    }

    /**
     * User-owned channels never get the row, and isSelf must be non-null. While this channel
     * plays, the row shows the playing episode. Otherwise, for "news" and "talks-tips" channels
     * with a saved episode, the saved episode is put back. In every other case the row is removed
     * when 3 or fewer episodes are loaded and refreshed when 4 or more are loaded.
     */
    private fun updateContinueListening() {
        if (channel != null) {
            if (channel!!.isSelf!!) return
            if (MusicPlayer.isSameChannelInPlayerById(channel!!)) {
                // Overwrites the channel's saved episode with the playing one;
                // continueListeningEpisode keeps the original.
                channel!!.episode = MusicPlayer.getPlayingEpisode()
                episodeAdapter?.let { adapter -> adapter.addContinueListening(channel!!.episode!!) }
            } else {
                if (episodeAdapter != null) {
                    if (channel!!.contentType != null && !CommonUtil.textIsEmpty(channel!!.contentType!!.slug)) {
                        if (continueListeningEpisode != null) {
                            if (channel!!.contentType!!.slug.equals("news")) {
                                episodeAdapter!!.addContinueListening(continueListeningEpisode!!)
                            } else if (channel!!.contentType!!.slug.equals("talks-tips")) {
                                episodeAdapter!!.addContinueListening(continueListeningEpisode!!)
                            } else {
                                if (channel?.episodes != null && channel?.episodes!!.size <= 3) {
                                    episodeAdapter!!.removeContinueListening()
                                } else {
                                    episodeAdapter!!.notifyContinueListening()
                                }
                            }
                        } else {
                            if (channel?.episodes != null && channel?.episodes!!.size <= 3) {
                                episodeAdapter!!.removeContinueListening()
                            } else {
                                episodeAdapter!!.notifyContinueListening()
                            }
                        }
                    } else {
                        if (channel?.episodes != null && channel?.episodes!!.size <= 3) {
                            episodeAdapter!!.removeContinueListening()
                        } else {
                            episodeAdapter!!.notifyContinueListening()
                        }
                    }
                }
            }
        }
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        super.onMetadataChanged(metadata)
        if (!isAdded) return
        updateContinueListening()
        episodeAdapter?.let { episodeAdapter!!.notifyEpisode() }
    }

    /**
     * Sets things up once only. The view model comes from the activity, so it is shared with the
     * activity's other fragments. Both observers are bound to this fragment's lifecycle and
     * refresh the adapter only when the first changed row belongs to the current channel. The
     * queries use whatever channel id is set at this point.
     */
    private fun setDataBaseViewModel() {
        if (databaseEntityViewModel != null) return

        databaseEntityViewModel = ViewModelProviders.of(
            requireActivity()
        )[DatabaseEntityViewModel::class.java]

        progressiveObserver = Observer {
            if (it != null && it.isNotEmpty() && it[0].channelId == channel?.id) {
                Log.d("Download progress", "------------")
                episodeAdapter?.updateActiveEpisodes()
            }
        }
        // Progressive and non-progressive downloads are observed separately, but both lead to the
        // same updateActiveEpisodes refresh.
        databaseEntityViewModel?.getProgressiveDownloadEpisodes(channel?.id)
            ?.observe(this, progressiveObserver!!)

        nonProgressiveObserver = Observer {
            if (it != null && it.isNotEmpty() && it[0].channelId == channel?.id) {
                episodeAdapter?.updateActiveEpisodes()
            }
        }
        databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(channel?.id)?.observe(this, nonProgressiveObserver!!
        )
    }

    /**
     * Fetches the same queries again by channel id and removes this fragment's observers from them
     * when they have any.
     */
    private fun clearDatabaseObserver() {
        if (databaseEntityViewModel?.getProgressiveDownloadEpisodes(channel?.id)?.hasObservers() == true)
            databaseEntityViewModel?.getProgressiveDownloadEpisodes(channel?.id)
                ?.removeObserver(progressiveObserver!!)
        if (databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(channel?.id)?.hasObservers() == true
        ) databaseEntityViewModel?.getNonProgressiveDownloadEpisodes(channel?.id)
            ?.removeObserver(nonProgressiveObserver!!)
    }

    /**
     * The view model is torn down, per-second seek updates stop and the database observers are
     * removed, in that order.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
        MusicPlayer.stopUpdatingSeekPerSecond()
        clearDatabaseObserver()
    }

    override fun onResume() {
        super.onResume()
        // Download states may have changed while the fragment was away, so the active episodes are
        // refreshed on every resume.
        episodeAdapter?.updateActiveEpisodes()
    }

    /**
     * Hides the progress bar in every attached case and works on the channel from the response,
     * with its episodes attached. In the resume branch it plays from the first episode whose id
     * matches resumeEpisodeId, falling back to 0. Otherwise, with a type, it downloads all
     * episodes of that channel.
     */
    override fun onChannelsEpisodeApiSuccess(
        channelsEpisodeResponse: ChannelsEpisodeResponse,
        isResume: Boolean,
        resumeEpisodeId: Int,
        type: String?
    ) {
        if (!isAdded || activity == null) return
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        if (channelsEpisodeResponse.channel == null) return
        val channel: Channel? = channelsEpisodeResponse.channel
        channel!!.episodes = channelsEpisodeResponse.episodes
        if (isResume) {
            if (channel.episodes != null) {
                var currentPos = 0
                for (i in channel.episodes!!.indices) {
                    if (channel.episodes!![i].id != null && channel.episodes!![i].id == resumeEpisodeId) {
                        currentPos = i
                        break
                    }
                }
                MusicPlayer.play(channel, currentPos, "channel_fragment_continue", "channel_resume")
            }
        } else if (channel.episodes != null && type != null) {
            managerForEpisodeAdapter?.downloadAllEpisodes(channel, type)
        }
    }

    /**
     * On failure the only visible change is the hidden progress bar; no message is shown.
     */
    override fun onChannelsEpisodeApiFailure(statusCode: Int, message: String) {
        if (!isAdded || activity == null) return
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    /**
     * The previous listener is removed before a new one is added, so rebuilt adapters do not stack
     * listeners. The first onScrolled call, which can come from layout rather than from the user,
     * only records lastVisiblePosition. After that, the direction comes from how the first visible
     * position changes.
     */
    private fun setScrollListener() {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.commonRcv)?.layoutManager as LinearLayoutManager?
        firstVisibleInListview = layoutManager!!.findFirstVisibleItemPosition()
        var isFirstTime = true
        scrollListener?.let { requireView().findViewById<RecyclerView>(R.id.commonRcv)?.removeOnScrollListener(it) }
        requireView().findViewById<RecyclerView>(R.id.commonRcv)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()

                if (isFirstTime) {
                    isFirstTime = false
                    return
                }

                // Hide the bottom player while scrolling down, show it again when scrolling up
                val firstPos = layoutManager.findFirstVisibleItemPosition()
                // For example, if the first visible position was 3 and is now 5, the bottom player
                // is hidden; a later move to 4 shows it again, and an unchanged position does
                // nothing.
                if (firstPos > firstVisibleInListview) {
                    if (!isViewMadeHide) {
                        hideBottomPlayer()
                        isViewMadeHide = true
                    }
                } else if (firstPos < firstVisibleInListview) {
                    if (isViewMadeHide) {
                        showBottomPlayer()
                        isViewMadeHide = false
                    }
                }

                // This listener only hides the back-to-top button near the top, below index 6; it
                // never makes the button visible.
                if (firstPos < 6) {
                    val showButton = requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)
                    showButton.visibility = View.GONE
                }

                firstVisibleInListview = firstPos
            }
        }.also { scrollListener = it })
    }
}
