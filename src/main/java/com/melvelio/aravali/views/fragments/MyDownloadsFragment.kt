/*
 * Shows the user's downloaded episodes and the channels they belong to, kept current by two
 * LiveData observers on an activity-scoped DatabaseEntityViewModel. Each observer fills a working
 * list that the adapters show (episodes, channels) and an "original" list holding the last full
 * database result. While a search query is active, inSearch makes both observers skip their
 * updates, and searchInDB refills only the working lists with database matches. resetToOriginals
 * copies the originals back when the query is emptied or the search view closes. Play, delete and
 * cancel actions go through ManagerForEpisodeAdapter and MusicPlayer, using a Channel built from
 * the current episode list.
 */
package com.melvelio.aravali.views.fragments

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.database.MapDbEntities
import com.melvelio.aravali.database.entities.ChannelEntity
import com.melvelio.aravali.database.entities.EpisodeDownloadEntity
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.enums.DatabaseTaskType
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.ManagerForEpisodeAdapter
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.BaseEpisodeAdapter
import com.melvelio.aravali.views.adapter.ReorderEpisodeAdapter.ChannelEpisodeItemDecoration
import com.melvelio.aravali.views.adapter.EpisodeAdapter
import com.melvelio.aravali.views.adapter.HomeAllChannelsAdapter
import com.melvelio.aravali.views.adapter.HomeAllViewPagerAdapter
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.UIComponentNewErrorStates
import com.melvelio.aravali.views.widgets.UIComponentToolbar

import kotlinx.android.synthetic.main.fragment_my_downloads.*

class MyDownloadsFragment : BaseFragment() {
    // Working list handed to EpisodeAdapter. It is refilled in place rather than reassigned, and
    // during a search it holds only the matching downloads.
    private var episodes = ArrayList<Episode>()
    // Last full download list from the observer, restored by resetToOriginals when a search ends.
    private var originalEpisodes = ArrayList<Episode>()
    // Set only when the observer receives a non-empty list. It is sent as downloads_count with the
    // search analytics events.
    private var episodeCount: Int = 0

    // Working channel list shown by the horizontal channels adapter. It is refilled in place, like
    // episodes.
    internal var channels = ArrayList<Channel>()
    private var originalChannels = ArrayList<Channel>()

    // Channel handed to MusicPlayer. setChannelForPlay creates it, and each new download list
    // gives it a fresh copy of episodes once it exists.
    internal var channel: Channel? = null

    private var episodeAdapter: EpisodeAdapter? = null
    private var channelsAdapter: HomeAllChannelsAdapter? = null

    private val TAG: String = MyDownloadsFragment::class.java.simpleName
    // While true, both database observers ignore new data, so live updates cannot overwrite the
    // search results on screen.
    private var inSearch = false

    // Created in setEpisodeAdapter right after the adapter it drives. It stays null until the
    // first download list arrives.
    internal var managerForEpisodeAdapter: ManagerForEpisodeAdapter? = null

    private var databaseEntityViewModel: DatabaseEntityViewModel? = null

    // Ensures downloads_screen_viewed is sent only once per fragment instance, on the first
    // download list.
    private var isEventFired = false

    companion object {
        fun newInstance(): MyDownloadsFragment {
            return MyDownloadsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_downloads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The player callback is registered before the views are set up, so onPlaybackStateChanged
        // and onMetadataChanged can refresh the list later.
        initPlayerCallBack()
        toolbar?.title = getString(R.string.downloads, "")
        toolbar?.setOptionalMenu(R.menu.downloads)
        val searchItem = toolbar?.menu?.findItem(R.id.item_search)
        // The downloads menu must supply a SearchView as the action view of item_search; the cast
        // throws otherwise.
        val searchView: SearchView = searchItem?.actionView as SearchView
        // Reaches into AppCompat's internal query field by its id to apply the theme colours, font
        // and size.
        val searchEditText: TextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text)
        val myCustomFont: Typeface? = ResourcesCompat.getFont(activity!!, R.font.roboto_regular)
        searchEditText.setHintTextColor(CommonUtil.getColorFromAttr(R.attr.textSearch))
        searchEditText.setTextColor(CommonUtil.getColorFromAttr(R.attr.textHeading))
        searchEditText.typeface = myCustomFont
        searchEditText.textSize = 18f
        val cancelButton: ImageView = searchView.findViewById(androidx.appcompat.R.id.search_close_btn)
        cancelButton.setColorFilter(Color.parseColor("#BAB5C6"))

        // Closing the search view shows the full lists again; returning true consumes the close
        // event.
        searchView.setOnCloseListener(object : SearchView.OnCloseListener {
            override fun onClose(): Boolean {
                resetToOriginals()
                return true
            }
        })

        searchView.setOnSearchClickListener {
            EventsManager
                    .setEventName("downloads_search_button_clicked")
                    .addProperty("downloads_count", episodeCount)
                    .send()
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the default handling, since the search already runs
            // on every text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // A non-empty query sets inSearch before searchInDB runs, which pauses the observers.
            // An empty query restores the originals, clears the flag and rechecks the empty state
            // with the downloads subtitle rather than the search one.
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.isNotEmpty()) {
                    Log.d("onQueryTextChange", "not empty")
                    inSearch = true
                    EventsManager
                            .setEventName("downloads_searched")
                            .addProperty("downloads_count", episodeCount)
                            .addProperty("search_query", newText)
                            .send()
                    searchInDB(newText)
                } else {
                    Log.d("onQueryTextChange", "empty")
                    resetToOriginals()
                    inSearch = false
                    zeroCase(getString(R.string.no_downloads_yet))
                }
                return false
            }
        })

        toolbar?.setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                fragmentManager?.popBackStack()
            }

            override fun onMenuOptionClicked(id: Int?) {
            }
        })

        // Observers are registered only after the search view exists, so inSearch is always in
        // place when their first data arrives.
        setDataBaseViewModel()

        // The empty-state button opens Explore only when the host is MainActivity; in other hosts
        // it does nothing.
        states?.setListener(object : UIComponentNewErrorStates.Listener {
            override fun onButtonClicked() {
                if (activity is MainActivity) {
                    (activity as MainActivity).openExplore()
                }
            }
        })
    }

    private fun setDataBaseViewModel() {
        // Downloads in every listed status (queued, in progress, failed and finished) are shown
        // together in one list.
        val statusFilter = arrayOf(FileStreamingStatus.INQUEUE.name, FileStreamingStatus.PROGRESS.name, FileStreamingStatus.FAILED.name, FileStreamingStatus.FINISHED.name)
        // Scoped to the activity, so the same ViewModel instance is shared with other fragments of
        // that activity.
        databaseEntityViewModel = ViewModelProviders.of(activity!!).get(DatabaseEntityViewModel::class.java)

        // The fragment itself is the lifecycle owner, so the observer stays active until the
        // fragment is destroyed, not just until its view is.
        databaseEntityViewModel?.getEpisodeDownloadByStatusLive(statusFilter)?.observe(this, Observer { list ->
            if (!inSearch) {
                // Cleared for an empty list too, so the last removed download leaves the screen.
                episodes.clear()
                originalEpisodes.clear()
                if (list.isNotEmpty()) {
                    // Example: three download entities give episodeCount 3, three Episode objects
                    // in episodes, and the same three objects in originalEpisodes.
                    episodeCount = list.size
                    for (e in list) {
                        val episode = MapDbEntities.episodeDownloadEntityToEpisode(e)
                        episodes.add(episode)
                    }
                    originalEpisodes.addAll(episodes)
                }
                // Runs for an empty list too. The header then reads "(0)" until zeroCase hides it,
                // if there are also no channels.
                setEpisodesView()
                // The player's channel gets a copy, so a later search does not change its queue.
                channel?.episodes = ArrayList(episodes)

                if (!isEventFired) {
                    // This local value shadows the field and always equals episodes.size.
                    val episodeCount = if (episodes.size > 0) episodes.size else 0
                    isEventFired = true
                    EventsManager
                            .setEventName("downloads_screen_viewed")
                            .addProperty("downloads_count", episodeCount)
                            .send()
                }

                zeroCase(getString(R.string.no_downloads_yet))
            }
        })

        // Rebuilds the channel row from every stored channel, keeping only channels that still
        // have a download.
        databaseEntityViewModel?.getAllChannels()?.observe(this, Observer { list ->
            if (!inSearch) {
                channels.clear()
                originalChannels.clear()
                if (list.isNotEmpty()) {
                    for (channelEntity in list) {
                        val channel: Channel = MapDbEntities.channelEntityToChannel(channelEntity)
                        // A synchronous lookup in the ViewModel. channel.id must be non-null, or
                        // the !! throws.
                        val downloadedEpisode = databaseEntityViewModel?.getEpisodeDownloadEntityByChannelId(channel.id!!)
                        // Channels without any downloaded episode are removed from the database
                        if (downloadedEpisode == null) {
                            databaseEntityViewModel?.databaseTask(DatabaseTaskType.DELETE, channel)
                        } else {
                            channels.add(channel)
                        }
                    }
                    originalChannels.addAll(channels)
                    // With no surviving channels, the row's visibility is left alone here;
                    // zeroCase hides it only when the episode list is empty as well.
                    if (channels.size > 0) {
                        setChannelsView()
                    }
                }

                zeroCase(getString(R.string.no_downloads_yet))
            }
        })
    }

    // Shows the episode section and sets its header. For example, five episodes format
    // my_downloads with " (5)".
    private fun setEpisodesView() {
        // The adapter, its decoration and managerForEpisodeAdapter are created only on the first
        // list. Later lists are passed to the existing adapter.
        if (episodeAdapter == null)
            setEpisodeAdapter()
        else
            episodeAdapter?.setEpisodes(episodes)

        episodesHeaderTv?.visibility = View.VISIBLE
        items?.visibility = View.VISIBLE

        episodesHeaderTv?.text = getString(R.string.my_downloads, " (" + episodes.size.toString() + ")")
    }

    // Makes the channel row visible and either builds the adapter or passes the new list to the
    // existing one.
    private fun setChannelsView() {
        channelsLayout?.visibility = View.VISIBLE
        if (channelsAdapter == null)
            setChannelsAdapter()
        else
            channelsAdapter?.setChannels(channels)
    }

    // Runs only while episodeAdapter is null, so the item decoration and layout manager are added
    // to items exactly once.
    private fun setEpisodeAdapter() {
        val layoutManager = LinearLayoutManager(activity)
        items?.addItemDecoration(ChannelEpisodeItemDecoration(0, 0, 0, CommonUtil.dpToPx(0), CommonUtil.dpToPx(70)))
        items?.layoutManager = layoutManager
        (items?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        episodeAdapter = EpisodeAdapter(activity!!, episodes, false, databaseEntityViewModel, null,
            TAG, object : BaseEpisodeAdapter.BaseEpisodeAdapterListener {

                override fun onDownloadAll(type: String) {}

                override fun onLoadMoreData(pageNo: Int) {}

                override fun onRecommendedChannel(innerChannel: Channel, pos: Int) {}

                override fun onReverse() {}

                override fun onHeaderClicked(pos: Int, channel: Channel) {}

                override fun pleaseLogin(pos: Int, item: Episode, action: String, meta: String) {}

                override fun onLikeUnlike(pos: Int, item: Episode) {}

                // Finds the episode's channel in the current channel list. If no channel matches,
                // nothing is shared, but the share event is still sent.
                override fun onShareEpisode(pos: Int, item: Episode) {
                    for (channel in channels) {
                        if (item.channelId == channel.id) {
                            shareEpisode(channel, item)
                            break
                        }
                    }
                    EventsManager.sendCommonPlayerScreenEvents("channel_episode_video_share_clicked")
                }

                override fun onComment(pos: Int, item: Episode) {}

                override fun onEdit(pos: Int, item: Episode) {}

                override fun onDownload(pos: Int, item: Episode) {}

                override fun onPlay(pos: Int, item: Episode) {
                    item.getEventBundle("downloads_episode_clicked").send()
                    // pos is the adapter position. It indexes the player channel's episodes
                    // because setChannelForPlay copies this same list.
                    playToMusicPlayer(pos, "download_fragment_episode_adapter")
                }

                override fun onDelete(pos: Int, item: Episode) {
                    val playDialog = CustomBottomSheetDialog(R.layout.bs_dialog_alert, activity?.getString(R.string.you_want_to_remove_from_download)!!, "", true,
                        layoutInflater, activity!!, true, true, activity!!.getString(R.string.remove), activity!!.getString(R.string.no),
                        object : CustomBottomSheetDialog.Listener {
                            override fun onDone(view: CustomBottomSheetDialog) {
                                // The download is removed only after the user confirms in the
                                // bottom sheet.
                                managerForEpisodeAdapter?.forceDelete(pos, item)
                                view.dismiss()
                            }

                            override fun onCancel(view: CustomBottomSheetDialog) {
                                view.dismiss()
                            }
                        })
                    playDialog.show()
                }

                override fun onDownloadedClick(pos: Int, item: Episode) {
                    // When the dialog reports true, a SearchActivity host is finished first, then
                    // an event is published over RxBus asking for the downloads screen to be
                    // opened.
                    managerForEpisodeAdapter?.onDownloadedClickDialog(pos, item, false, channel) {
                        if (it) {
                            if (activity is SearchActivity)
                                (activity as SearchActivity).finish()
                            RxBus.publish(RxEvent.Action(RxEventType.OPEN_DOWNLOADS_FRAGMENT))
                        }
                    }
                }

                override fun onEpisodeInfo(pos: Int, item: Episode) {
                    // Needs the episode's channel to be set, and both slugs must be non-null for
                    // the !! operators.
                    if (parentFragment is ContainerFragment && item.channel != null) {
                        item.getEventBundle("downloads_episode_info_clicked").send()
                        (parentFragment as ContainerFragment).addFragment(EpisodeInfoFragment.newInstance(item.channel!!.slug!!, item.slug!!),
                                "download_to_episode_info")
                    }
                }

                override fun onDownloadCancel(pos: Int, item: Episode) {
                    Log.d("Episode Position",pos.toString())
                    item.getEventBundle("downloads_episode_cancelled").send()
                    managerForEpisodeAdapter?.cancelDownload(item)
                    // Only when the player is on a downloaded-list channel: after 500 ms on this
                    // thread's looper, the channel is rebuilt from the current episodes and pushed
                    // to the player so its queue matches.
                    if (MusicPlayer.getPlayingChannel()?.type == ChannelListType.DOWNLOADED) {
                        Handler().postDelayed({
                            setChannelForPlay(pos)
                            MusicPlayer.updateChannelAndEpisodes(channel!!)
                        }, 500)
                    }
                }

                override fun onInfo(pos: Int, item: Episode) {
                    managerForEpisodeAdapter?.showFailedDownloadDialog(pos, item)
                }

                override fun onContinueListening(resumeEpisode: Episode) {}

                override fun onShowScrollBack(show: Boolean) {}
            })
        items.adapter = episodeAdapter
        episodeAdapter?.enableScrollStateChange = true
        // Built after the adapter because it receives the adapter along with this fragment and the
        // ViewModel.
        managerForEpisodeAdapter = ManagerForEpisodeAdapter(this, databaseEntityViewModel, episodeAdapter)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // position must be a valid index into episodes, since that list becomes the channel's episode
    // list.
    internal fun playToMusicPlayer(position: Int, currentFragment: String) {
        setChannelForPlay(position)
        MusicPlayer.play(channel!!, position, currentFragment, "downloads")
    }

    // Channel details come from the first episode's channel when the database has it; otherwise a
    // blank Channel is used. Example: episodes [A from ch1, B from ch2] give channel ch1 carrying
    // the episode list [A, B].
    internal fun setChannelForPlay(position: Int) {
        channel = Channel()
        if (episodes.size > 0 && episodes[0].channelId != null) {
            val channelEntityLive: ChannelEntity? = databaseEntityViewModel?.getChannel(episodes[0].channelId!!)
            if (channelEntityLive != null)
                channel = MapDbEntities.channelEntityToChannel(channelEntityLive)
        }

        channel?.episodes = ArrayList(episodes)
    }

    // Every property is unwrapped with !!, so any missing channel, id, slug or media size throws.
    private fun sendEvent(eventName: String, episode: Episode) {
        EventsManager
                .setEventName(eventName)
                .addProperty("channel_id", episode.channel?.id!!)
                .addProperty("channel_slug", episode.channel?.slug!!)
                .addProperty("episode_id", episode.id!!)
                .addProperty("episode_slug", episode.slug!!)
                .addProperty("media_size", episode.mediaSize!!)
                .send()
    }

    // The type check is false while no adapter is set, so playback changes before the first list
    // arrives are ignored.
    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(state)
        if (items.adapter is EpisodeAdapter)
            (items.adapter as EpisodeAdapter).notifyEpisode()
    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        super.onMetadataChanged(metadata)
        if (items.adapter is EpisodeAdapter)
            (items.adapter as EpisodeAdapter).notifyEpisode()
    }

    // Channel taps send an analytics event and open the channel screen through addFragment.
    private fun setChannelsAdapter() {
        channelsHeaderTv?.text= getString(R.string.my_downloaded_channels)
        channelsAdapter = HomeAllChannelsAdapter(activity!!, channels, ChannelListType.FOLLOWED_CHANNEL, TAG,
            { channel, pos, view ->
                channel.getEventBundle("downloads_channel_clicked").addProperty("channel_title", channel.title).send()
                addFragment(ChannelRedesignedFragment.newInstance(channel.slug!!), "to_channel")
            })
        channelsAdapter?.setHasStableIds(true)
        channelsRcv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        channelsRcv?.isNestedScrollingEnabled = false
        channelsRcv?.setHasFixedSize(true)
        channelsRcv?.setItemViewCacheSize(10)
        // The guard keeps repeated calls from stacking spacing decorations on channelsRcv.
        if (channelsRcv?.itemDecorationCount == 0) {
            channelsRcv?.addItemDecoration(HomeAllViewPagerAdapter.ChannelsItemDecoration(
                resources.getDimensionPixelSize(R.dimen.dp_20),
                resources.getDimensionPixelSize(R.dimen.dp_3),
                resources.getDimensionPixelSize(R.dimen.dp_10)
            ))
        }
        channelsRcv?.adapter = channelsAdapter
        channelsHeaderMore?.visibility = View.GONE
        channelsRcv?.clearOnScrollListeners()
        channelsRcv?.setPadding(0, resources.getDimensionPixelSize(R.dimen.dp_8), 0, 0)
    }

    // If the host is neither a ContainerFragment parent nor a SearchActivity, the fragment is not
    // opened.
    fun addFragment(fragment: Fragment, tag: String) {
        if (parentFragment is ContainerFragment)
            (parentFragment as ContainerFragment).addFragment(fragment, tag)
        else if (activity is SearchActivity) {
            (activity as SearchActivity).addFragment(fragment, tag)
        }
    }

    // Queries run synchronously. Episodes and channels are replaced with the matches; a section
    // with no matches is hidden. Example: one episode match and no channel match show one row,
    // hide the channel row, and leave the empty state hidden.
    fun searchInDB(search: String) {
        val episodeDownloads: List<EpisodeDownloadEntity>? = databaseEntityViewModel?.searchEpisodesByName(search)
        val channelEntities: List<ChannelEntity>? = databaseEntityViewModel?.searchChannelsByName(search)
        episodes.clear()
        if (episodeDownloads != null && episodeDownloads.size > 0) {
            for (ppe in episodeDownloads)
                episodes.add(MapDbEntities.episodeDownloadEntityToEpisode(ppe))
            setEpisodesView()
        } else {
            episodesHeaderTv?.visibility = View.GONE
            items?.visibility = View.GONE
        }


        channels.clear()
        if (channelEntities != null && channelEntities.size > 0) {
            channelsLayout?.visibility = View.VISIBLE
            for (ppe in channelEntities)
                channels.add(MapDbEntities.channelEntityToChannel(ppe))
            setChannelsView()
        } else
            channelsLayout?.visibility = View.GONE
        zeroCase(getString(R.string.zero_case_search, search))
    }

    // Hides the empty state first, then re-shows only the sections whose originals are non-empty.
    // The adapters receive the original lists themselves, while the working lists receive copies
    // of their contents.
    fun resetToOriginals() {
        states?.visibility = View.GONE
        if (originalEpisodes.size > 0) {
            episodesHeaderTv?.visibility = View.VISIBLE
            items?.visibility = View.VISIBLE
        }
        if (originalChannels.size > 0)
            channelsLayout?.visibility = View.VISIBLE
        episodes.clear()
        episodes.addAll(originalEpisodes)
        episodeAdapter?.setEpisodes(originalEpisodes)

        channels.clear()
        channels.addAll(originalChannels)
        channelsAdapter?.setChannels(originalChannels)
    }

    // Shows the empty state only when both working lists are empty. Example: zero channels and
    // zero episodes display the subtitle and hide both sections, while one channel alone keeps the
    // empty state hidden.
    fun zeroCase(subtitle: String) {
        if (channels.isEmpty() && episodes.isEmpty()) {
            states?.visibility = View.VISIBLE
            states?.setData("", subtitle,getString(R.string.discover_channels))
            episodesHeaderTv?.visibility = View.GONE
            items?.visibility = View.GONE
            channelsLayout?.visibility = View.GONE
        } else
            states?.visibility = View.GONE
    }
}
