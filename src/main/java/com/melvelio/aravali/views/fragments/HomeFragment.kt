package com.melvelio.aravali.views.fragments

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.MixedDataItem
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.response.HomeDataResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.HomeAllViewPagerAdapter
import com.melvelio.aravali.views.module.HomeFragmentModule
import com.melvelio.aravali.views.viewmodel.HomeFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentErrorStates

/**
 * Root of the home tab, created by ContainerFragment. It loads the home feed page by page and shows
 * it with HomeAllViewPagerAdapter, then the recommended channels once the pages run out. Taps on
 * the feed open channels, playlists, lists and deep links in the parent ContainerFragment, or play
 * a radio or playlist episode.
 */
class HomeFragment : BaseFragment(), HomeFragmentModule.IHomeModuleListener {

    private var viewModel: HomeFragmentViewModel? = null
    private var homeAdapter: HomeAllViewPagerAdapter? = null
    /**
     * A language flag that arrived before the feed; handed to the adapter once it exists.
     */
    private var showLanguageLayout: Boolean? = null
    /**
     * The last page asked for; the loader row binds again while a page is on its way.
     */
    private var requestedPage = 1
    private var firstVisibleInListView = 0
    private var isViewMadeHide = false

    companion object {
        val TAG: String = HomeFragment::class.java.simpleName

        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(HomeFragmentViewModel::class.java)
        initPlayerCallBack()
        showBottomPlayer()
        requireView().findViewById<RecyclerView>(R.id.rcvAll).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<View>(R.id.scrollBack).setOnClickListener { setToAllPage() }
        requireView().findViewById<UIComponentErrorStates>(R.id.errorState).setListener(object : UIComponentErrorStates.Listener {
            override fun onButtonClicked() {
                toggleErrorState(false, "")
                loadHomeData()
            }
        })
        loadHomeData()
    }

    private fun loadHomeData() {
        homeAdapter = null
        requestedPage = 1
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.VISIBLE
        viewModel?.getHomeData(1)
    }

    override fun onHomeDataApiSuccess(homeDataResponse: HomeDataResponse) {
        // Responses can arrive after the fragment has left its activity.
        if (activity == null || !isAdded) return
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        toggleErrorState(false, "")
        if (homeAdapter == null) {
            homeAdapter = HomeAllViewPagerAdapter(requireContext(), homeDataResponse, null) { any, position ->
                onFeedItem(any, position)
            }
            showLanguageLayout?.let { homeAdapter?.addLanguageData(it) }
            val rcvAll = requireView().findViewById<RecyclerView>(R.id.rcvAll)
            rcvAll.setItemViewCacheSize(10)
            rcvAll.adapter = homeAdapter
            setScrollListener()
        } else {
            homeAdapter?.addMoreData(homeDataResponse)
        }
    }

    override fun onHomeDataApiFailure(message: String) {
        if (activity == null || !isAdded) return
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        // A failed first page shows the error state; a failed later page only drops the loader.
        if (homeAdapter == null) toggleErrorState(true, message) else homeAdapter?.removeLoader()
    }

    override fun onRecommendedApiSuccess(recommendedChannelResponse: RecommendedChannelResponse) {
        if (activity == null || !isAdded) return
        homeAdapter?.addRecommendedData(recommendedChannelResponse)
    }

    override fun onRecommendedApiFailure(message: String) {
        if (activity == null || !isAdded) return
        homeAdapter?.removeLoader()
    }

    /**
     * Handles what the feed reports: page and recommendation requests, the scroll-back control,
     * and taps on its sections and items.
     */
    private fun onFeedItem(any: Any, position: Int) {
        when (any) {
            HomeAllViewPagerAdapter.SCROLLBACK_SHOW_ID -> requireView().findViewById<View>(R.id.scrollBack).visibility = View.VISIBLE
            HomeAllViewPagerAdapter.SCROLLBACK_HIDE_ID -> requireView().findViewById<View>(R.id.scrollBack).visibility = View.GONE
            // The playlist row does not say which episode to share.
            HomeAllViewPagerAdapter.SHARE_ID -> {}
            0 -> viewModel?.getRecommendedData()
            is Int -> if (any > requestedPage) {
                requestedPage = any
                viewModel?.getHomeData(any)
            }
            "changeLanguage" -> (activity as MainActivity).openAppLanguage()
            // The radio section header.
            "" -> (parentFragment as ContainerFragment).addRadioFragment("")
            is Uri -> (activity as MainActivity).openedViaDeepLink(any)
            is MixedDataItem -> (activity as MainActivity).openedViaDeepLink(Uri.parse(any.uri))
            is Channel -> (parentFragment as ContainerFragment).addChannelFragment(any.slug!!)
            is Playlist -> (parentFragment as ContainerFragment).addPlayListFragment(any.slug!!)
            is RecommendedChannelResponse -> (parentFragment as ContainerFragment).addChannelListFragment(any)
            // [playlist section, episode, episode index] from a playlist row.
            is ArrayList<*> -> getPlaylistAndPlay((any[0] as HomeDataItem).slug!!, any[1] as Episode)
            is HomeDataItem -> when {
                any.type == "radio" && position > -1 -> {
                    val channel = CommonUtil.mapRadioToChannelAndEpisode(any)
                    MusicPlayer.play(channel, position, "home_fragment_radio", "home_radio")
                }
                any.type == "playlist" -> (parentFragment as ContainerFragment).addPlayListFragment(any.slug!!)
                else -> (parentFragment as ContainerFragment).addChannelListFragment(any, "home_to_channel_list")
            }
        }
    }

    private fun getPlaylistAndPlay(slug: String, episode: Episode) {
        val onlyPlayingChannel = MusicPlayer.getOnlyPlayingChannel()
        // A playlist that is already playing and holds the episode plays at once; otherwise it is
        // fetched and played in onPlaylistEpisodeApiSuccess.
        if (onlyPlayingChannel != null && onlyPlayingChannel.slug == slug && !onlyPlayingChannel.episodes.isNullOrEmpty()) {
            for (i in onlyPlayingChannel.episodes!!.indices) {
                if (onlyPlayingChannel.episodes!![i].slug == episode.slug) {
                    MusicPlayer.play(onlyPlayingChannel, i, "home_fragment_playlist", "home_playlist")
                    return
                }
            }
        }
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.VISIBLE
        viewModel?.getPlaylistBySlug(slug, episode)
    }

    override fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?, episode: Episode) {
        if (activity == null || !isAdded) return
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        if (response?.channel != null) {
            val channel: Channel = CommonUtil.mapPlaylistToChannel(response.channel)
            channel.episodes = response.episodes
            channel.episodes?.forEachIndexed { i, item ->
                if (item.slug == episode.slug) {
                    MusicPlayer.play(channel, i, "home_fragment_playlist", "home_playlist")
                    return
                }
            }
        }
    }

    override fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
        if (activity == null || !isAdded) return
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        super.onMetadataChanged(mediaMetadata)
        // Radio and playlist rows show which item is playing.
        if (isAdded && activity != null) homeAdapter?.notifyAdapter()
    }

    fun onNetworkConnectionChanged(isConnected: Boolean) {
        // Only a reconnect with nothing shown reloads the feed.
        if (isConnected && isAdded && homeAdapter == null &&
            view?.findViewById<ProgressBar>(R.id.preLoader)?.visibility != View.VISIBLE) loadHomeData()
    }

    fun addLanguageData(showLanguageLayout: Boolean) {
        this.showLanguageLayout = showLanguageLayout
        homeAdapter?.addLanguageData(showLanguageLayout)
    }

    /**
     * Back to the top of the feed.
     */
    fun setToAllPage() {
        if (!isAdded) return
        requireView().findViewById<RecyclerView>(R.id.rcvAll).smoothScrollToPosition(0)
    }

    /**
     * The bottom player was shown again by the container, so the next downward scroll hides it.
     */
    fun resetPlayerValue() {
        isViewMadeHide = false
    }

    private fun toggleErrorState(visibleErrorState: Boolean, message: String) {
        val errorState = requireView().findViewById<UIComponentErrorStates>(R.id.errorState)
        errorState.visibility = if (visibleErrorState) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.rcvAll).visibility = if (visibleErrorState) View.GONE else View.VISIBLE
        errorState.button?.isEnabled = visibleErrorState
        if (visibleErrorState) errorState.description?.text = message
    }

    // Hides the bottom player while scrolling down the feed and shows it again when scrolling up
    private fun setScrollListener() {
        val rcvAll = requireView().findViewById<RecyclerView>(R.id.rcvAll)
        firstVisibleInListView = (rcvAll.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        rcvAll.clearOnScrollListeners()
        rcvAll.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val currentFirstVisible = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (currentFirstVisible > firstVisibleInListView && !isViewMadeHide) {
                    hideBottomPlayer()
                    isViewMadeHide = true
                } else if (currentFirstVisible < firstVisibleInListView && isViewMadeHide) {
                    showBottomPlayer()
                    isViewMadeHide = false
                }
                firstVisibleInListView = currentFirstVisible
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel?.onDestroy()
    }
}
