/*
 * Shows a scrollable list of radio stations, either for one genre or for a radio search, and
 * starts playback when a row is tapped. The factory methods store a genre, a slug or a search
 * response in the arguments. onViewCreated reads them and asks the view model either for a genre's
 * radios or for search results. Results arrive through onRadioResponse(genre) or
 * onSearchResultApiSuccess, which attach an adapter whose click handler turns the radios into a
 * channel with episodes and passes it to MusicPlayer. Player callbacks then refresh whichever
 * adapter is attached, and RadiosItemDecoration spaces the rows.
 */
package com.melvelio.aravali.views.fragments

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.Radio
import com.melvelio.aravali.model.response.RadioResponse
import com.melvelio.aravali.model.response.SearchRadioResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.views.adapter.RadioListAdapter
import com.melvelio.aravali.views.adapter.SearchRadioListAdapter
import com.melvelio.aravali.views.module.RadioModule
import com.melvelio.aravali.views.viewmodel.RadioViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentToolbar

import com.melvelio.aravali.utils.CommonUtil

import java.util.ArrayList
import kotlin.math.abs

class RadioListFragment : BaseFragment(), RadioModule.IRadioModuleCallBack {
    private lateinit var viewModel: RadioViewModel
    /**
     * Set only when the "genre" argument is present, so the back-click event is sent only by genre
     * instances and stays silent for slug and search instances.
     */
    private var genre: Genre? = null
    /**
     * The search keyword, copied from "genre_slug" in search instances. It feeds the "q"
     * parameter, the toolbar title and the results event, and stays empty for genre and slug
     * instances.
     */
    private var mTitle:String = ""
    private var source: String? = null
    private var searchRadioResponse: SearchRadioResponse? = null
    /**
     * Limits the "radio_search_results_viewed" event to at most one per fragment instance, even if
     * search results are delivered more than once.
     */
    private var radioSearchResultEventFired = false



    /**
     * Both overrides here only delegate to BaseFragment; the list for a genre is built by the
     * onRadioResponse(Genre) overload further down.
     */
    override fun onRadioResponse(radioResponse: RadioResponse) {
        super.onRadioResponse(radioResponse)
    }

    override fun onRadioFailure(msg: String) {
        super.onRadioFailure(msg)
    }

    companion object {
        /**
         * Genre instances load radios by genre.slug, which must be non-null when onViewCreated
         * runs.
         */
        fun newInstance(genre: Genre): RadioListFragment {
            val args = Bundle()
            args.putParcelable("genre", genre)
            val fragment = RadioListFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Slug instances load radios for this slug, with no "genre" argument, so no genre
         * analytics are sent on back.
         */
        fun newInstance(slug: String): RadioListFragment {
            val args = Bundle()
            args.putString("genre_slug", slug)
            val fragment = RadioListFragment()
            fragment.arguments = args
            return fragment

        }

        /**
         * Here slug is the search keyword, not a genre slug. Because "search_radio_response" is
         * present, onViewCreated runs a search with it instead of calling getRadios.
         */
        fun newInstance(
            searchRadioResponse: SearchRadioResponse,
            slug: String,
        ): RadioListFragment {
            val args = Bundle()
            args.putParcelable("search_radio_response",searchRadioResponse)
            args.putString("genre_slug", slug)
            val fragment = RadioListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onSearchResultApiSuccess(body: SearchResponse?) {
        // Returns when the fragment is detached, because the code below needs the activity and the
        // view. A null body throws at the next line, and null radio_channels renders nothing.
        if(activity == null || isAdded == false)
            return
        body!!.radio_channels?.let {
            if(!radioSearchResultEventFired){
                radioSearchResultEventFired = true
                EventsManager.setEventName("radio_search_results_viewed")
                    .addProperty("no_of_radios", body.radio_channels?.items?.size)
                    .addProperty("search_keyword", mTitle)
                    .send()
            }
            // Each tap maps the whole result list to one channel and picks episodes[position], so
            // the episode order must match the adapter's row order.
            val adapter = SearchRadioListAdapter(activity!!, it.items!!) { radios, position ->
                val channels = CommonUtil.mapRadioToChannelAndEpisode(body.radio_channels!!.items as ArrayList<Radio>)
                val episodes = channels!!.episodes
                val episode = episodes!![position]
                val currPlayingChannel = MusicPlayer.getPlayingChannel()
                val currPlayingEpisode = MusicPlayer.getPlayingEpisode()
                // Do not restart an episode that is already playing or buffering
                if (currPlayingChannel?.id == channels!!.id) {
                    if (currPlayingEpisode?.id == episode.id) {
                        if (MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_PLAYING || MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_BUFFERING) {
                            return@SearchRadioListAdapter
                        }
                    }
                }
                MusicPlayer.play(channels, position, "radio_detail_fragment", "radio_detail")
            }
            // Search results get a 14dp bottom margin, while the genre list uses 70dp.
            requireView().findViewById<RecyclerView>(R.id.rcvRadioList).layoutManager = LinearLayoutManager(activity!!)
            val topMargin = resources.getDimensionPixelSize(R.dimen.dp_14)
            val betweenMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
            val bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_14)
            requireView().findViewById<RecyclerView>(R.id.rcvRadioList).addItemDecoration(
                RadiosItemDecoration(topMargin, betweenMargin, bottomMargin)
            )
            requireView().findViewById<RecyclerView>(R.id.rcvRadioList).adapter = adapter
        }
    }

    override fun onSearchResultApiFailure(statusCode: Int, message: String) {
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated without being attached, because the fragment manager adds it to the
        // container.
        return inflater.inflate(R.layout.fragment_radio_list, container, false);

    }

    /**
     * Each row gets half of betweenMargin above and below, so two neighbours are separated by
     * 2*(betweenMargin/2). For example, 16px gives 8+8=16, and 17px also gives 16 because of
     * integer division. The first row instead gets topMargin above and the last row gets
     * bottomMargin below. Adapters other than the two radio adapters get no offsets.
     */
    class RadiosItemDecoration(
            val topMargin: Int,
            val betweenMargin: Int,
            val bottomMargin: Int
    ) :
            RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
        ) {
            // NO_POSITION is returned for a view that is not bound to an adapter item, and in that
            // case outRect is left unchanged.
            val itemPosition: Int = parent.getChildAdapterPosition(view)
            if (parent.adapter is RadioListAdapter) {
                val adapter = parent.adapter as RadioListAdapter
                if (itemPosition != RecyclerView.NO_POSITION) {
                    if (itemPosition == 0) {
                        outRect.top = topMargin
                        outRect.bottom = betweenMargin / 2
                    } else if (itemPosition == adapter.itemCount - 1) {
                        outRect.top = betweenMargin / 2
                        outRect.bottom = bottomMargin
                    } else {
                        outRect.top = betweenMargin / 2
                        outRect.bottom = betweenMargin / 2
                    }
                }

            }
            if (parent.adapter is SearchRadioListAdapter) {
                val adapter = parent.adapter as SearchRadioListAdapter
                if (itemPosition != RecyclerView.NO_POSITION) {
                    if (itemPosition == 0) {
                        outRect.top = topMargin
                        outRect.bottom = betweenMargin / 2
                    } else if (itemPosition == adapter.itemCount - 1) {
                        outRect.top = betweenMargin / 2
                        outRect.bottom = bottomMargin
                    } else {
                        outRect.top = betweenMargin / 2
                        outRect.bottom = betweenMargin / 2
                    }
                }
            }
        }


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showBottomPlayer()
        initPlayerCallBack()
        // The view model must exist before the loads below call getRadios or getSearchResult.
        viewModel = ViewModelProviders.of(
            this,
            FragmentViewModelFactory(this)
        ).get(RadioViewModel::class.java)
        // "genre" wins over "genre_slug". Search instances carry "genre_slug" as the keyword, so
        // they do not load radios by that slug. If no slug is present, an empty one is passed.
        if (requireArguments().containsKey("genre")) {
            genre = requireArguments().getParcelable("genre") as Genre
            viewModel.getRadios(genre!!.slug!!, 1)
        } else if (!requireArguments().containsKey("search_radio_response")) {
            val slug = requireArguments().getString("genre_slug", "")
            viewModel.getRadios(slug, 1)
        }
        // mTitle has to be set here, before getSearchResult(1) reads it as the "q" parameter.
        if(requireArguments().containsKey("search_radio_response")){
            mTitle = requireArguments()?.getString("genre_slug")!!
            searchRadioResponse = requireArguments().getParcelable("search_radio_response")



        }
        if (requireArguments().containsKey("search_radio_response")){
            // The search title is set right away, while genre titles wait for the radio response.
            requireView().findViewById<UIComponentToolbar>(R.id.toolbar).setTitle(getString(R.string.search_radio_header, mTitle))
            getSearchResult(1)
        }


       requireView().findViewById<AppBarLayout>(R.id.appBar)
           .addOnOffsetChangedListener(
               AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                   val percentage = (abs(verticalOffset).toFloat()) / appBarLayout.totalScrollRange
                   if (percentage == 0f) {
                       showBottomPlayer()
                   }
               }
           )
        requireView().findViewById<UIComponentToolbar>(R.id.toolbar).setClickListener(object : UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                // The back stack is popped first, and the event is then sent only when a genre was
                // passed in.
                fragmentManager?.popBackStack()
                genre?.let {
                    EventsManager.setEventName("radios_genre_screen_back_clicked")
                        .addProperty("genre_id", it.id)
                        .addProperty("genre_slug", it.slug)
                        .addProperty("genre_title", it.title)
                        .send()
                }
            }

            override fun onMenuOptionClicked(id: Int?) {
            }
        })
    }

    override fun onRadioResponse(genre: Genre) {
        if(activity == null || isAdded == false)
            return
        // A null or empty radios list renders nothing and sends no "viewed" event.
        if (genre.radios != null && !genre.radios!!.isEmpty()) {

            EventsManager.setEventName("radios_genre_screen_viewed")
                .addProperty("genre_id", genre.id)
                .addProperty("genre_slug", genre.slug)
                .addProperty("genre_title", genre.title)
                .send()

            // Slug instances also get their toolbar title only here, taken from the returned
            // genre.
            requireView().findViewById<UIComponentToolbar>(R.id.toolbar).setTitle(resources.getString(R.string.title_live_radio,genre.title))
            // The genre is remapped to a channel on every tap, and episodes[position] must line up
            // with the adapter's rows.
            val adapter = RadioListAdapter(activity!!, genre) { radios, position ->
                val channels = CommonUtil.mapRadioToChannelAndEpisode(genre)
                val episodes = channels!!.episodes
                val episode = episodes!![position]

                // radio_index is 1-based, so the first row is logged as 1.
                EventsManager.setEventName("radios_genre_screen_channel_clicked")
                    .addProperty("radio_channel_id", channels.id)
                    .addProperty("radio_channel_slug", channels.slug)
                    .addProperty("radio_channel_title", channels.title)
                    .addProperty("genre_slug", genre.slug)
                    .addProperty("genre_id", genre.id)
                    .addProperty("genre_title", genre.title)
                    .addProperty("radio_index", position + 1)
                    .send()

                val currPlayingChannel = MusicPlayer.getPlayingChannel()
                val currPlayingEpisode = MusicPlayer.getPlayingEpisode()

                // Do not restart an episode that is already playing or buffering
                if (currPlayingChannel?.id == channels.id) {
                    if (currPlayingEpisode?.id == episode.id) {
                        if (MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_PLAYING || MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_BUFFERING) {
                            return@RadioListAdapter
                        }
                    }
                }
                MusicPlayer.play(channels, position, "radio_detail_fragment", "radio_detail")

            }
            requireView().findViewById<RecyclerView>(R.id.rcvRadioList).layoutManager = LinearLayoutManager(activity!!)
            val topMargin = resources.getDimensionPixelSize(R.dimen.dp_14)
            val betweenMargin = resources.getDimensionPixelSize(R.dimen.dp_8)
            // The genre list uses a 70dp bottom margin, larger than the 14dp used for search
            // results.
            val bottomMargin = resources.getDimensionPixelSize(R.dimen.dp_70)
            requireView().findViewById<RecyclerView>(R.id.rcvRadioList).addItemDecoration(RadiosItemDecoration(topMargin,betweenMargin,bottomMargin))
            requireView().findViewById<RecyclerView>(R.id.rcvRadioList).adapter=adapter
        }
    }

    private fun getSearchResult(page:Int) {
        // For example, a keyword "jazz" on page 1 sends {q=jazz, type=radio, page=1} to the view
        // model.
        val hashMap: HashMap<String, String> = HashMap()
        hashMap["q"] = mTitle
        hashMap["type"] = "radio"
        hashMap["page"] = page.toString()
        viewModel.getSearchResult(hashMap)

    }

    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(state)
        // Rows are refreshed only while the fragment is attached and some channel is playing, and
        // whichever of the two adapters is attached gets the refresh.
        if (isAdded && MusicPlayer.getPlayingChannel() != null) {
            val adapter = requireView()?.findViewById<RecyclerView>(R.id.rcvRadioList)?.adapter
            if (adapter is RadioListAdapter) {
                adapter.notifyPlaying()
            }
            if(adapter is SearchRadioListAdapter){
                adapter.notifyPlaying()
            }
        }

    }

    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
        // Metadata is ignored when nothing is playing or the fragment has no activity. Otherwise
        // the attached adapter's notifyRadio is called.
        if (MusicPlayer.getPlayingChannel() == null || isAdded == false || activity == null)
            return
        val adapter = requireView()?.findViewById<RecyclerView>(R.id.rcvRadioList)?.adapter
        if (adapter is RadioListAdapter)
            adapter.notifyRadio()
        if (adapter is SearchRadioListAdapter)
            adapter.notifyRadio()
    }
}
