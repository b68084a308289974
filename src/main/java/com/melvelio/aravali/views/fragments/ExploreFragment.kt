/*
 * Shows the explore screen. Once the view exists, it asks the view model for explore data and
 * shows the preloader. The result comes back through the module callback: success fills the list
 * with an ExploreAdapter, while failure shows an error state whose button retries. The bottom
 * player is hidden or shown based on the app bar offset and the direction the list scrolls.
 * Channel taps go to the parent ContainerFragment, other mixed items open through MainActivity's
 * deep link handling, so both of those host types are assumed.
 */
package com.melvelio.aravali.views.fragments

import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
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
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.MixedDataItem
import com.melvelio.aravali.model.response.ExploreDataResponse
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.ExploreAdapter
import com.melvelio.aravali.views.module.ExploreFragmentModule
import com.melvelio.aravali.views.viewmodel.ExploreFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentErrorStates
import kotlinx.android.synthetic.main.fragment_explore.*

class ExploreFragment : BaseFragment(), ExploreFragmentModule.IModuleCallBack {
    // Stays null until onViewCreated, so earlier calls through the safe call do nothing.
    private var viewModel: ExploreFragmentViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore, container, false)
    }

    companion object {
        fun newInstance(): ExploreFragment {
            return ExploreFragment()
        }

        val TAG = ExploreFragment::class.java.simpleName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment itself, which implements the module callback, is handed to the factory
        // before the request on the next line starts.
        viewModel = ViewModelProviders.of(this, FragmentViewModelFactory(this)).get(ExploreFragmentViewModel::class.java)
        viewModel?.getExploreData()
        preLoader.visibility = View.VISIBLE
        showBottomPlayer()
        initPlayerCallBack()
        appBar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
                // This is the collapsed fraction: an offset of -120 with a total range of 240
                // gives 0.5. Only a fully expanded bar (0) shows the player again. With a total
                // range of 0, the float division gives NaN, which never equals 0.
                val range = Math.abs(verticalOffset).toFloat() / layout.totalScrollRange
                if (range == 0.0f)
                    showBottomPlayer()
            }
        })

        searchView.setOnClickListener {
            EventsManager.setEventName("explore_search_button_clicked").send()
            (activity as MainActivity).setSearchView(it)
            (activity as MainActivity).apply {
                // Search is started with an empty query and no third argument.
                startSearchActivity(it, "", null)
            }
        }
        searchView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.app_text_size_large_x).toFloat())
        micFl.setOnClickListener {
            EventsManager.setEventName("explore_search_bar_mic_clicked").send()
            (activity as MainActivity).setSearchView(it)
            onVoiceClicked()
        }
        errorState.setListener(object : UIComponentErrorStates.Listener {
            override fun onButtonClicked() {
                // Retrying publishes an EXPLORE action on the bus, then re-requests and swaps the
                // error state back to the content.
                RxBus.publish(RxEvent.Action(RxEventType.EXPLORE))
                viewModel?.getExploreData()
                preLoader.visibility = View.VISIBLE
                toggleErrorState(false, "")
            }
        })

    }
    // Holds the first visible position last compared by the scroll listener.
    private var firstVisibleInListView = 0
    // Records whether the scroll listener has hidden the player, so hide and show run once per
    // change of direction.
    private var isViewMadeHide = false
    override fun onExploreDataApiSuccess(response: ExploreDataResponse?) {
        // Ignores results that arrive after the fragment has left its activity. A null response
        // also leaves the preloader visible.
        if (activity == null || isAdded.not() || response == null)
            return
        toggleErrorState(false, "")
        preLoader.visibility = View.GONE
        // A new adapter is built on each success. The click position is unused, and a Channel
        // without a slug throws here.
        val adapter = ExploreAdapter(context!!, response) { objModel, pos ->
            if (objModel is Channel) {
                addChannelFragment(objModel.slug!!)
            } else if (objModel is MixedDataItem) {
                (activity as MainActivity).openedViaDeepLink(Uri.parse(objModel.uri))
            }
        }
        rcvAll.layoutManager = LinearLayoutManager(activity!!)
        // The decoration is added only once, so repeated successes, such as reloads after
        // reconnecting, don't stack spacing.
        if (rcvAll.itemDecorationCount == 0) {

            rcvAll.addItemDecoration(ExploreAdapter.ItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_15),
                    0, resources.getDimensionPixelSize(R.dimen.dp_15), resources.getDimensionPixelSize(R.dimen.dp_15),
                    resources.getDimensionPixelSize(R.dimen.dp_70), resources.getDimensionPixelSize(R.dimen.dp_10)))
        }
        rcvAll.setItemViewCacheSize(10)
        rcvAll.adapter = adapter
        // The baseline is re-read after the new adapter is attached.
        setScrollListener()
    }

    override fun onExploreDataApiFailure(message: String) {

        if (activity == null || isAdded.not())
            return
        preLoader.visibility = View.GONE
        toggleErrorState(true, message)
    }


    private fun addChannelFragment(channelSlug: String) {
        (parentFragment as ContainerFragment).addChannelFragment(channelSlug)
    }


    // Hides the bottom player while scrolling down the list and shows it again when scrolling up
    private fun setScrollListener() {
        firstVisibleInListView = (rcvAll.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        var isFirstTime = true
        // Drops listeners from earlier successes so only one listener drives the player.
        rcvAll.clearOnScrollListeners()
        rcvAll.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The first callback is skipped and leaves the baseline untouched.
                if (isFirstTime.not()) {
                    val currentFirstVisible = (rcvAll.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    // If the first visible item goes from 2 to 4, the player hides. Going from 4
                    // to 3 shows it again. An unchanged position does nothing.
                    if (currentFirstVisible > firstVisibleInListView) {
                        if (isViewMadeHide.not()) {
                            hideBottomPlayer()
                            isViewMadeHide = true
                        }
                    } else if (currentFirstVisible < firstVisibleInListView) {
                        if (isViewMadeHide) {
                            showBottomPlayer()
                            isViewMadeHide = false
                        }
                    }
                    firstVisibleInListView = currentFirstVisible
                }
                isFirstTime = false
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    // Reconnecting re-requests data but doesn't show the preloader or clear the error state until
    // the callback arrives.
    fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (isConnected)
            viewModel?.getExploreData()
    }

    // The error view and the content parent always have opposite visibility. The retry button is
    // enabled only while the error view is shown.
    fun toggleErrorState(visibleErrorState: Boolean, message: String) {
        errorState.visibility = if (visibleErrorState) View.VISIBLE else View.GONE
        parent.visibility = if (visibleErrorState) View.GONE else View.VISIBLE
        if (visibleErrorState) {
            errorState.visibility = View.VISIBLE
            errorState.button?.isEnabled = true
            errorState.description?.text = message
        } else {
            errorState.button?.isEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is released when the fragment is destroyed, not when its view is.
        viewModel?.onDestroy()

    }
}
