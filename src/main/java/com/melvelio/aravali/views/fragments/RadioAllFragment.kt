/*
 * Shows radio genres in a RecyclerView and sends taps either to MusicPlayer or to the parent
 * ContainerFragment. onViewCreated builds the RadioViewModel, passing this fragment to its
 * factory, and asks for radios. onRadioResponse then builds the adapter, and onRadioFailure swaps
 * the list for the error view. The bottom player is hidden when the list scrolls down. It is shown
 * again when the list scrolls up or the app bar is fully expanded, using isViewMadeHide and
 * firstVisibleInListview across scroll events. Player metadata changes call notifyRadio on the
 * adapter.
 */
package com.melvelio.aravali.views.fragments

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
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.response.RadioResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.RadioAllAdapter
import com.melvelio.aravali.views.module.RadioModule
import com.melvelio.aravali.views.viewmodel.RadioViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentErrorStates
import kotlinx.android.synthetic.main.fragment_radio_all.view.*
import kotlin.math.abs

class RadioAllFragment : BaseFragment(), RadioModule.IRadioModuleCallBack {
    private var viewModel : RadioViewModel? = null
    private var TAG : String = RadioAllFragment::class.java.simpleName
    /**
     * True once the scroll listener has hidden the bottom player, so hide and show each run once
     * per change of direction rather than on every scroll event.
     */
    private var isViewMadeHide = false
    /**
     * Adapter position of the first visible row at the previous scroll event, compared with the
     * new one to judge direction.
     */
    private var firstVisibleInListview = 0
    companion object{
        fun newInstance() : RadioAllFragment {
            return RadioAllFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_radio_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showBottomPlayer()
        initPlayerCallBack()
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(RadioViewModel::class.java)
        // Argument 1 is the same value used on retry and on reconnection.
        viewModel?.getLiveRadios(1)

        requireView().appBar?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val offset: Float = abs(verticalOffset).toFloat()
                // verticalOffset is 0 when fully expanded and grows in magnitude as the bar
                // collapses. With range 200, offset 0 gives 0f and shows the player, while -50
                // gives 0.25 and does nothing. If the range is 0, 0f/0 is NaN and the check fails.
                if (offset / appBarLayout.totalScrollRange == 0f) {
                    showBottomPlayer()
                }
            }
        })

        requireView().errorState?.setListener(object : UIComponentErrorStates.Listener {
            override fun onButtonClicked() {
                // Retry publishes a RADIO action, re-requests and hides the error view at once,
                // before any result arrives.
                RxBus.publish(RxEvent.Action(type = RxEventType.RADIO))
                viewModel?.getLiveRadios(1)
                toggleErrorState(false, "")
            }
        })
    }

    override fun onRadioResponse(radioResponse: RadioResponse) {
        // Skips responses that arrive after the fragment is detached, where activity!! and
        // requireView would throw.
        if (activity != null && isAdded) {
            if (!radioResponse.genres.isNullOrEmpty()) {
                toggleErrorState(false, "")
                // The lambda gets the genre, a position, an action string and a section index. For
                // "play_radio" the position indexes the genre's channels. Any other action is a
                // "more" tap, and the position is logged as the section index.
                val mAdapter = RadioAllAdapter(activity!!, radioResponse.genres!!) { genre, postion, what, index ->
                    if (what == "play_radio") {
                        val channel = CommonUtil.mapRadioToChannelAndEpisode(genre)
                        // Throws if the mapped channel has null episodes or the position is
                        // outside them.
                        val episode = channel.episodes!![postion]
                        EventsManager.setEventName("radios_screen_channel_clicked")
                            .addProperty("genre_slug", genre.slug)
                            .addProperty("genre_id", genre.id)
                            .addProperty("genre_title", genre.title)
                            .addProperty("radio_channel_id", episode.id)
                            .addProperty("radio_channel_slug", episode.slug)
                            .addProperty("radio_channel_title", episode.title)
                            .addProperty("section_index", index+1)
                            .addProperty("radio_index",postion+1)
                            .send()
                        // A tap on the episode already playing or buffering is ignored so playback
                        // is not restarted; a paused match falls through and plays again.
                        if (MusicPlayer.getPlayingChannel()?.id == channel.id && MusicPlayer.getPlayingEpisode()?.id == episode.id && (MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_PLAYING || MusicPlayer.getPlayBackState() == PlaybackStateCompat.STATE_BUFFERING))
                            return@RadioAllAdapter
                        MusicPlayer.play(channel, postion, "home_fragment_radio", "home_radio")
                    }else{
                        // Outside a ContainerFragment the tap does nothing, and no event is sent.
                        if (parentFragment is ContainerFragment) {
                            (parentFragment as ContainerFragment).addRadioListFragment(genre)
                            EventsManager.setEventName("radios_screen_section_more_clicked")
                                .addProperty("genre_id",genre.id)
                                .addProperty("genre_slug",genre.slug)
                                .addProperty("genre_title",genre.title)
                                .addProperty("section_index",postion+1)
                                .send()
                        }
                    }
                }
                // Each successful response installs a new layout manager and adapter, then
                // re-attaches the scroll listener for them.
                requireView().rcvAll?.layoutManager = LinearLayoutManager(activity!!)
                requireView().rcvAll?.adapter = mAdapter
                setScrollListener()
            }
        }
    }

    override fun onRadioFailure(msg: String) {
        if (activity != null && isAdded){
        // The message becomes the error view's description.
        toggleErrorState(true,msg)
        }}

    override fun onRadioResponse(genre: Genre) {
        super.onRadioResponse(genre)
    }

    // Hides the bottom player while scrolling down and shows it again when scrolling up
    private fun setScrollListener() {

        // Records the starting position before the listener exists, so the first comparison has a
        // baseline.
        var layoutManager: LinearLayoutManager = requireView().rcvAll.layoutManager as LinearLayoutManager
        firstVisibleInListview = layoutManager.findFirstVisibleItemPosition()

        var isFirstTime = true
        // Clearing first stops repeated responses from stacking listeners that would each toggle
        // the player.
        requireView().rcvAll.clearOnScrollListeners()
        requireView().rcvAll.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                super.onScrolled(recyclerView, dx, dy)

                // The first onScrolled after attaching only clears the flag; the baseline recorded
                // above stays.
                if (isFirstTime) {
                    isFirstTime = false
                    return
                }

                val layoutManager = requireView().rcvAll.layoutManager as LinearLayoutManager
                val currentFirstVisible = layoutManager.findFirstVisibleItemPosition()

                // Direction comes from the first visible row, not dy. Moving from row 2 to 3 hides
                // the player, and 3 to 1 shows it. Scrolling within one row changes nothing.
                if (currentFirstVisible > firstVisibleInListview) {
                    if (!isViewMadeHide) {
                        hideBottomPlayer()
                        isViewMadeHide = true
                    }

                } else if (currentFirstVisible < firstVisibleInListview) {
                    if (isViewMadeHide) {
                        showBottomPlayer()
                        isViewMadeHide = false
                    }
                }
                firstVisibleInListview = currentFirstVisible
            }

        })
    }

    override fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        if (MusicPlayer.getPlayingChannel() != null) {
            // Refreshes only while something is playing and the list adapter is a RadioAllAdapter.
            val adapter : Any? = requireView().rcvAll.adapter
            if (adapter is RadioAllAdapter) {
                adapter.notifyRadio()
            }
        }
    }

    override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        super.onPlaybackStateChanged(playbackState)
    }

    fun onNetworkConnectionChanged(isConnected:Boolean){
        if (isAdded){
        // Refetches on reconnection only if no list has been loaded yet.
        if (isConnected && requireView().rcvAll.adapter==null){
            viewModel?.getLiveRadios(1)
        }}
    }

    fun toggleErrorState(visibleErrorState:Boolean, message: String){
        // The error view and the list with its app bar are shown exclusively of each other.
        requireView().errorState?.visibility = if (visibleErrorState) View.VISIBLE else View.GONE
        requireView().appBar?.visibility = if (visibleErrorState) View.GONE else View.VISIBLE
        requireView().rcvAll?.visibility = if (visibleErrorState) View.GONE else View.VISIBLE

        if (visibleErrorState){
            requireView().errorState?.visibility=View.VISIBLE
            requireView().errorState?.button?.isEnabled=true
            requireView().errorState?.description?.text = message
        }else{
            // The retry button is disabled while the error view is hidden.
            requireView().errorState?.button?.isEnabled=false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view model's own resources when the fragment is destroyed.
        viewModel?.onDestroy()
    }

    /**
     * Search callbacks belong to the callback interface but do nothing in this fragment.
     */
    override fun onSearchResultApiFailure(statusCode: Int, message: String) {

    }

    override fun onSearchResultApiSuccess(response: SearchResponse?) {

    }
}
