/*
 * Shows one content type's home sections and genres in a paged list, optionally narrowed to a sub
 * type, and loads them only once the view exists and the page has been made visible. onViewCreated
 * and setUserVisibleHint both lead to setOrGetData. That method either rebuilds the adapter from
 * cached lists or a preset response, or asks TypeFragmentViewModel for a page. Pages come back
 * through the ITypeCallBack methods, where the first page builds the adapter and later pages are
 * appended. Adapter clicks send analytics events and then navigate through MainActivity or the
 * parent TypeFragment, or play an episode through MusicPlayer, fetching its playlist first when
 * needed. A scroll listener hides or shows the bottom player and logs a one-time event.
 */
package com.melvelio.aravali.views.fragments

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.Playlist
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.model.response.NewContentTypeResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.TypeInnerAdapter
import com.melvelio.aravali.views.module.TypeFragmentModule
import com.melvelio.aravali.views.viewmodel.TypeFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory

class TypeInnerFragment : BaseFragment(), TypeFragmentModule.ITypeCallBack {

    /**
     * Created in onViewCreated; getMoreData, setOrGetData and getPlaylistAndPlay all go through
     * it.
     */
    private var typeFragmentViewModel: TypeFragmentViewModel? = null
    /**
     * Set from each response; a null hasMore becomes false, and an empty later page also clears
     * it.
     */
    private var hasMore = false
    private var contentType: ContentType? = null
    private var subType: SubType? = null
    /**
     * Next page to request; it is bumped after every response and once in onViewCreated when no
     * sub type was passed.
     */
    private var pageNo = 1
    private var typeInnerAdapter: TypeInnerAdapter? = null
    /**
     * Fragment-level caches of what the adapter was built with; they outlive onDestroyView, so a
     * recreated view can be refilled without a new request.
     */
    private val dataItems = ArrayList<HomeDataItem>()
    private val genres = ArrayList<Genre>()
    /**
     * These three flags gate loading: the view must exist, and setOrGetData must run only once per
     * view lifetime.
     */
    private var isVisibleToUser = false
    private var isOnViewCreatedCalled = false
    private var isSetOrGetDataCalled = false
    /**
     * Optional first page handed in through setNewContentTypeResponse or the
     * "content_type_response" argument; it is used instead of a fetch.
     */
    private var newContentTypeResponse: NewContentTypeResponse? = null
    /**
     * Adapter position of the first visible row at the last scroll callback, used to tell scroll
     * direction.
     */
    private var firstVisibleInListview = 0
    /**
     * One-shot analytics flags; onDestroyView does not reset them, so each event is sent at most
     * once per fragment instance.
     */
    private var isFifthPositionEventSent = false
    private var isLastSectionViewEventSent = false


    class ItemDecoration(
        val marginTop: Int,
        val marginBottom: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * The top, left and right offsets all use marginTop; nothing is set for rows of other view
         * types, so they keep zero offsets.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Only items of view type 5 get the margins
            if (parent.adapter!!.getItemViewType(parent.getChildAdapterPosition(view)) == 5) {
                outRect.apply {
                    top = marginTop
                    left = marginTop
                    right = marginTop
                }
            }
        }
    }

    /**
     * Must be called before setOrGetData runs, because that method only reads this response when
     * both caches are still empty.
     */
    fun setNewContentTypeResponse(newContentTypeResponse: NewContentTypeResponse) {
        this.newContentTypeResponse = newContentTypeResponse
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment instance, before any view exists.
        initPlayerCallBack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_type_inner, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The preloader stays up until a response, an adapter build or a playlist callback hides
        // it.
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.VISIBLE

        typeFragmentViewModel =
            ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(TypeFragmentViewModel::class.java)

        val bundle = arguments
        if (bundle != null) {
            contentType = bundle.getParcelable("content_type")
            if (bundle.containsKey("sub_type")) {
                subType = bundle.getParcelable("sub_type")
            } else {
                // Without a sub type, setOrGetData never fetches the first page; it comes from the
                // preset response, so paging starts at page 2 (1 becomes 2, and getMoreData then
                // asks for page 2).
                pageNo++
            }
            if (bundle.containsKey("content_type_response")) {
                newContentTypeResponse = bundle.getParcelable("content_type_response")
            }
        }
        isOnViewCreatedCalled = true
        // If the page is already visible, load now; otherwise the next setUserVisibleHint call
        // does it.
        if (isVisibleToUser) {
            setOrGetData()
        }
    }


    override fun onResponse(newContentTypeResponse: NewContentTypeResponse) {
        // Responses can arrive after the fragment is detached; they are dropped then, since
        // requireView would fail.
        if (isAdded) {
            // Advanced before anything else, so the next getMoreData asks for the following page
            // even when this one is empty.
            pageNo++

            hasMore = if (newContentTypeResponse.hasMore != null) {
                newContentTypeResponse.hasMore!!
            } else {
                false
            }

            // No adapter yet means this is the first page for this fragment instance.
            if (typeInnerAdapter == null) {
                // With neither genres nor sections, the list is swapped for the "no data" text and
                // no adapter is built.
                if (newContentTypeResponse.genres == null && newContentTypeResponse.dataItems == null) {
                    requireView().findViewById<RecyclerView>(R.id.rcvItems).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.noDataTv).visibility = View.VISIBLE
                } else {
                    contentType = newContentTypeResponse.contentType
                    setOrdAddAdapterData(newContentTypeResponse.genres, newContentTypeResponse.dataItems, newContentTypeResponse.hasMore)
                }
            } else {
                typeInnerAdapter!!.subType = subType

                // A later page is appended to the preset response's list when one is held,
                // otherwise to the dataItems cache.
                if (this.newContentTypeResponse != null) {
                    if (newContentTypeResponse.dataItems != null) {
                        if (this.newContentTypeResponse!!.dataItems != null && !newContentTypeResponse.dataItems!!.isEmpty()) {
                            this.newContentTypeResponse!!.dataItems!!.addAll(newContentTypeResponse.dataItems!!)
                        }
                    }
                } else {
                    if (newContentTypeResponse.dataItems != null && !newContentTypeResponse.dataItems!!.isEmpty()) {
                        dataItems.addAll(newContentTypeResponse.dataItems!!)
                    }
                }

                if (newContentTypeResponse.dataItems != null && !newContentTypeResponse.dataItems!!.isEmpty()) {
                    typeInnerAdapter!!.addMoreData(newContentTypeResponse.dataItems!!, hasMore)
                } else {
                    typeInnerAdapter?.noDataFound()
                    hasMore = false
                }
            }


            requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE

        }

    }

    /**
     * Only the adapter is told; if no adapter exists yet, nothing changes and the preloader stays
     * visible.
     */
    override fun onError(msg: String) {
        if (isAdded) {
            typeInnerAdapter?.noDataFound()
        }
    }

    /**
     * Builds the adapter on the first call; on later calls it reattaches the existing adapter to
     * the current RecyclerView, for example after the view was recreated.
     */
    private fun setOrdAddAdapterData(
        genresList: ArrayList<Genre>?,
        dataItemList: ArrayList<HomeDataItem>?, hasMore: Boolean?,
    ) {
        if (isAdded) {

            // A new ItemDecoration is added on every call, including when the adapter is only
            // being reattached.
            requireView().findViewById<RecyclerView>(R.id.rcvItems)?.let {
                val marginStart = resources.getDimensionPixelSize(R.dimen.dp_10)
                val marginBottom = resources.getDimensionPixelSize(R.dimen.dp_10)
                it.addItemDecoration(ItemDecoration(marginStart, marginBottom))
            }

            if (typeInnerAdapter == null) {
                // The screen-viewed event is sent only when the adapter is first built, with "all"
                // as the sub type when none is set.
                if (contentType != null)
                    EventsManager.setEventName("type_screen_viewed")
                        .addProperty("type_slug", contentType!!.slug)
                        .apply { if (dataItemList != null) addProperty("item_count", dataItemList.size) }
                        .apply { if (subType != null) addProperty("sub_type_slug", subType!!.slug) else addProperty("sub_type_slug", "all") }
                        .send()
                typeInnerAdapter = TypeInnerAdapter(
                    requireActivity(), genresList,
                    dataItemList, hasMore, object :
                        TypeInnerAdapter.ITypeInnerAdapterListener {
                        override fun onChannelClick(
                            homeDataItem: HomeDataItem,
                            homeDataPosition: Int,
                            channel: Channel,
                            channelPosition: Int
                        ) {
                            // contentType must be non-null here because it is dereferenced with
                            // !!.
                            EventsManager.setEventName("type_screen_channel_clicked")
                                .addProperty("type_slug", contentType!!.slug)
                                .addProperty("section_type", homeDataItem.type)
                                .addProperty("section_title", homeDataItem.title)
                                .addProperty("section_title_slug", homeDataItem.slug)
                                .addProperty("section_index", homeDataPosition)
                                .addProperty("channel_index", channelPosition)
                                .addProperty("channel_id", channel.id)
                                .addProperty("channel_slug", channel.slug)
                                .apply { if (subType != null) addProperty("sub_type_slug", subType!!.slug) else addProperty("sub_type_slug", "all") }
                                .send()

                            (activity as MainActivity).openChannelFragment(channel.slug!!)
                        }

                        override fun onMoreClick(
                            homeDataItem: HomeDataItem,
                            homeDataPosition: Int
                        ) {
                            // Routes the "more" tap by section type. "content-type-all" opens a
                            // channel list with the fragment's sub type. "genre" opens the genre's
                            // channels with the section's own sub content type. Any other type
                            // opens a channel list with the section's sub content type, falling
                            // back to the fragment's sub type.
                            if (homeDataItem.type != null && homeDataItem.type!!.equals(
                                    "content-type-all"
                                )
                            ) {
                                (activity as MainActivity).addChannelListFragment(
                                    homeDataItem,
                                    contentType!!, subType
                                )
                            } else if (homeDataItem.type != null && homeDataItem.type!!.equals(
                                    "genre"
                                )
                            ) {
                                // Builds a Genre from the section's own fields so the genre screen
                                // can open without another lookup.
                                val genre = Genre(
                                    homeDataItem.iconSize,
                                    homeDataItem.id,
                                    null,
                                    homeDataItem.title,
                                    homeDataItem.slug,
                                    homeDataItem.svgIcon,
                                    homeDataItem.radioChannels,
                                    homeDataItem.hasNext
                                )
                                (activity as MainActivity).addChannelsFragment(
                                    contentType!!, genre,
                                    homeDataItem.subContentType
                                )
                            } else {
                                (activity as MainActivity).addChannelListFragment(
                                    homeDataItem,
                                    contentType!!, if (homeDataItem.subContentType == null) subType else homeDataItem.subContentType
                                )
                            }
                        }

                        override fun onGenreClick(genre: Genre, position: Int) {
                            (activity as MainActivity).addChannelsFragment(
                                contentType!!,
                                genre, subType
                            )
                            EventsManager.setEventName("type_screen_genre_clicked")
                                .addProperty("type_slug", contentType!!.slug)
                                .addProperty("genre_slug", genre.slug)
                                .apply { if (subType != null) addProperty("sub_type_slug", subType!!.slug) else addProperty("sub_type_slug", "all") }
                                .send()
                        }

                        override fun getMoreData() {
                            // The reply arrives in onResponse, which appends the page and advances
                            // pageNo.
                            typeFragmentViewModel!!.getData(pageNo, contentType!!.slug!!, subType)
                        }

                        override fun lastSectionViewed() {
                            if (contentType != null) {
                                // Sent at most once per fragment instance; while contentType is
                                // null the flag stays false, so a later call can still send it.
                                if (!isLastSectionViewEventSent) {
                                    EventsManager.setEventName("type_screen_last_section_viewed")
                                        .addProperty("type_slug", contentType!!.slug)
                                        .apply { if (subType != null) addProperty("sub_type_slug", subType!!.slug) else addProperty("sub_type_slug", "all") }
                                        .send()

                                    isLastSectionViewEventSent = true
                                }
                            }
                        }

                        override fun onPlaylistClicked(
                            homeDataItem: HomeDataItem,
                            homeDataItemPosition: Int,
                            playlist: Playlist,
                            position: Int
                        ) {
                            // Playlist navigation needs the parent to be a TypeFragment, because
                            // the cast has no fallback.
                            EventsManager.setEventName("type_screen_section_playlist_clicked")
                                .addProperty("type_id", contentType?.id)
                                .addProperty("type_title", contentType?.title)
                                .addProperty("type_slug", contentType?.slug)
                                .addProperty("playlist_title", playlist.title)
                                .addProperty("playlist_id", playlist.id)
                                .addProperty("playlist_slug", playlist.slug)
                                .send()

                            (parentFragment as TypeFragment).addPlayListFragment(playlist.slug!!)

                        }

                        override fun onPlaylistClicked(
                            homeDataItem: HomeDataItem,
                            homeDataItemPosition: Int
                        ) {
                            EventsManager.setEventName("type_screen_playlist_title_clicked")
                                .addProperty("type_id", contentType?.id)
                                .addProperty("type_title", contentType?.title)
                                .addProperty("type_slug", contentType?.slug)
                                .addProperty("playlist_title", homeDataItem.title)
                                .addProperty("playlist_id", homeDataItem.id)
                                .addProperty("playlist_slug", homeDataItem.slug)
                                .send()

                            (parentFragment as TypeFragment).addPlayListFragment(homeDataItem.slug!!)
                        }

                        override fun onEpisodeClicked(
                            homeDataItem: HomeDataItem,
                            homeDataItemPosition: Int,
                            episode: Episode,
                            episodePosition: Int
                        ) {
                            EventsManager.setEventName("type_screen_playlist_episode_clicked")
                                .addProperty("type_id", contentType?.id)
                                .addProperty("type_title", contentType?.title)
                                .addProperty("type_slug", contentType?.slug)
                                .addProperty("playlist_title", homeDataItem.title)
                                .addProperty("playlist_id", homeDataItem.id)
                                .addProperty("playlist_slug", homeDataItem.slug)
                                .addProperty("episode_title", episode.title)
                                .addProperty("episode_id", episode.id)
                                .addProperty("episode_slug", episode.slug)
                                .send()

                            // Plays at once if the playlist is already loaded in the player,
                            // otherwise fetches it first.
                            getPlaylistAndPlay(homeDataItem.slug!!, episode)

                        }

                        override fun onShareClicked(
                            homeDataItem: HomeDataItem,
                            homeDataItemPosition: Int,
                            episode: Episode,
                            episodePosition: Int
                        ) {
                            shareEpisode(episode.channel, episode)
                        }


                    }
                )
                // Caching the lists lets setOrGetData rebuild the screen from memory after the
                // view is destroyed and recreated.
                if (dataItemList != null && !dataItemList.isEmpty()) {
                    dataItems.addAll(dataItemList)
                }
                if (genresList != null && !genresList.isEmpty()) {
                    genres.addAll(genresList)
                }
                // The sub type is pushed onto the adapter before it is attached, in both branches.
                typeInnerAdapter?.subType = subType
                requireView().findViewById<RecyclerView>(R.id.rcvItems).adapter = typeInnerAdapter
            } else {
                typeInnerAdapter?.subType = subType
                requireView().findViewById<RecyclerView>(R.id.rcvItems).adapter = typeInnerAdapter
            }
            // A null hasMore is treated as false.
            this.hasMore = hasMore != null && hasMore
            requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // There is no visibility check here: once the view exists, the first hint call of any kind
        // triggers the load, and isSetOrGetDataCalled stops repeats.
        if (isOnViewCreatedCalled && !isSetOrGetDataCalled) {
            setOrGetData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting these flags makes the next view creation load again; the adapter and caches
        // are kept, so that load reattaches rather than refetches.
        isSetOrGetDataCalled = false
        isOnViewCreatedCalled = false
        // Listeners hold the old view's callbacks, so they are removed along with it.
        requireView().findViewById<RecyclerView>(R.id.rcvItems).clearOnScrollListeners()
        firstVisibleInListview = 0
    }

    private fun setOrGetData() {
        // Set first so that a setUserVisibleHint call during loading does not start a second load.
        isSetOrGetDataCalled = true
        setScrollListener()
        // Empty caches lead to the preset response if one was given, otherwise a fetch when a sub
        // type exists. With neither, nothing is requested. Non-empty caches rebuild or reattach
        // the adapter directly.
        if (dataItems.isEmpty() && genres.isEmpty()) {
            if (newContentTypeResponse != null) {
                setOrdAddAdapterData(
                    newContentTypeResponse!!.genres, newContentTypeResponse!!.dataItems,
                    newContentTypeResponse!!.hasMore
                )
            } else if (subType != null) {
                typeFragmentViewModel!!.getData(pageNo, contentType!!.slug!!, subType)
            }
        } else {
            setOrdAddAdapterData(genres, dataItems, hasMore)
        }
    }


    private fun setScrollListener() {
        // Cleared first so that repeated calls never stack several listeners.
        requireView().findViewById<RecyclerView>(R.id.rcvItems).clearOnScrollListeners()
        // Baseline for direction detection; it is taken before the first scroll.
        firstVisibleInListview = (requireView().findViewById<RecyclerView>(R.id.rcvItems)
            .layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // The first callback only clears this flag, so the baseline set above is never compared
        // against a position from that same callback.
        var isFirstTime = true

        requireView().findViewById<RecyclerView>(R.id.rcvItems)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (!isFirstTime) {
                        val firstVisibleItemPos =
                            (requireView().findViewById<RecyclerView>(R.id.rcvItems)
                                .layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        if (parentFragment is TypeFragment) {
                            // Compares the first visible row with the previous callback. For
                            // example, going from 2 to 3 hides the player, from 3 to 1 shows it,
                            // and an equal value does nothing. The parent's isViewMadeHide flag
                            // keeps each call from repeating.
                            if (firstVisibleItemPos > firstVisibleInListview) {
                                if (!(parentFragment as TypeFragment).isViewMadeHide) {
                                    hideBottomPlayer()
                                    (parentFragment as TypeFragment).isViewMadeHide = true
                                }
                            } else if (firstVisibleItemPos < firstVisibleInListview) {
                                if ((parentFragment as TypeFragment).isViewMadeHide) {
                                    showBottomPlayer()
                                    (parentFragment as TypeFragment).isViewMadeHide = false
                                }
                            }
                        }

                        if (!isFifthPositionEventSent) {
                            val visibleItemPos =
                                (requireView().findViewById<RecyclerView>(R.id.rcvItems)
                                    .layoutManager as LinearLayoutManager)
                                    .findLastCompletelyVisibleItemPosition()
                            // Fires only when the last fully visible row is exactly adapter
                            // position 5, the sixth row counting from 0; scrolling fast past it
                            // can skip the event.
                            if (visibleItemPos == 5) {
                                // With a null contentType the flag stays false, so the event can
                                // still fire on a later scroll.
                                if (contentType != null) {
                                    EventsManager.setEventName("type_screen_fifth_section_viewed")
                                        .addProperty("type_slug", contentType!!.slug)
                                        .apply { if (subType != null) addProperty("sub_type_slug", subType!!.slug) else addProperty("sub_type_slug", "all") }
                                        .send()

                                    isFifthPositionEventSent = true
                                }
                            }
                        }

                        // The baseline moves on each callback, so direction is judged between
                        // consecutive callbacks only.
                        firstVisibleInListview = firstVisibleItemPos
                    }
                    isFirstTime = false
                }

            })
    }

    /**
     * Plays without a network call when the player's current channel has the same slug and holds
     * an episode with a matching slug. Otherwise it shows the preloader and requests the playlist,
     * and the result comes back through onPlaylistEpisodeApiSuccess or
     * onPlaylistEpisodeApiFailure.
     */
    private fun getPlaylistAndPlay(slug: String, episode: Episode) {
        val onlyPlayingChannel = MusicPlayer.getOnlyPlayingChannel()
        if (onlyPlayingChannel != null && onlyPlayingChannel.slug!!.equals(
                slug
            ) && onlyPlayingChannel.episodes != null && !onlyPlayingChannel.episodes!!.isEmpty()
        ) {
            var isPlayCalled = false
            for (i in onlyPlayingChannel.episodes!!.indices) {
                if (onlyPlayingChannel.episodes!![i].slug.equals(episode.slug)) {
                    MusicPlayer.play(
                        onlyPlayingChannel,
                        i,
                        "home_fragment_playlist",
                        "home_playlist"
                    )
                    isPlayCalled = true
                    break
                }
            }
            // The playlist is loaded in the player but lacks this episode, so it is fetched fresh.
            if (!isPlayCalled) {
                requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.VISIBLE
                typeFragmentViewModel?.getPlaylistBySlug(slug, episode)
            }
        } else {
            requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.VISIBLE
            typeFragmentViewModel?.getPlaylistBySlug(slug, episode)
        }
    }

    override fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?, episode: Episode) {
        // Hidden before checking the response, so it also goes away when nothing can be played.
        requireView().findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
        if (response != null && response.channel != null) {
            // The playlist is turned into a Channel because MusicPlayer.play takes a channel and
            // an episode index.
            val channel: Channel = CommonUtil.mapPlaylistToChannel(response.channel)
            channel.episodes = response.episodes
            if (channel.episodes != null && !channel.episodes!!.isEmpty()) {
                // Plays at the index of the first episode whose slug matches; for example, slugs
                // [a, b, c] with episode b play index 1. If none matches, nothing plays.
                for (i in channel.episodes!!.indices) {
                    if (channel.episodes!![i].slug.equals(episode.slug)) {
                        MusicPlayer.play(
                            channel,
                            i,
                            "home_fragment_playlist",
                            "home_playlist"
                        )
                        break
                    }
                }
            }
        }
    }

    override fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
        // Hides the preloader shown by getPlaylistAndPlay and shows the failure message as a short
        // toast.
        requireView().findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(playbackState)
    }

    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        super.onMetadataChanged(mediaMetadata)
        // Metadata changes can arrive while the fragment is detached or has no view, and this
        // check skips them then.
        if (isAdded && activity != null) {
            // The adapter is cast to TypeInnerAdapter, so this code assumes that is the only
            // adapter set on this list.
            if (requireView().findViewById<RecyclerView>(R.id.rcvItems)?.adapter != null) {
                (requireView().findViewById<RecyclerView>(R.id.rcvItems).adapter as TypeInnerAdapter).notifyAdapter()
            }
        }
    }
    companion object {

        /**
         * This factory passes no sub type, so onViewCreated starts paging at 2 and the first page
         * must come from a preset response.
         */
        fun newInstance(contentType: ContentType): TypeInnerFragment {
            val fragment = TypeInnerFragment()
            val bundle = Bundle()
            bundle.putParcelable("content_type", contentType)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * This factory passes a sub type, so setOrGetData fetches page 1 itself when it has no
         * preset response.
         */
        fun newInstance(contentType: ContentType, subType: SubType): TypeInnerFragment {
            val fragment = TypeInnerFragment()
            val bundle = Bundle()
            bundle.putParcelable("content_type", contentType)
            bundle.putParcelable("sub_type", subType)
            fragment.arguments = bundle
            return fragment
        }

    }

}
