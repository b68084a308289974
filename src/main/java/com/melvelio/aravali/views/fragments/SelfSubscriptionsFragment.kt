/*
 * Shows a paged, two-column grid of the channels a user follows. Pages come from a view model and
 * return through the module listener callbacks. A state widget shows offline, failure or empty
 * messages in place of the grid. The first load needs both a created view and visibility:
 * onViewCreated and setUserVisibleHint each check the other's flag, and isSetOrGetDataCalled stops
 * the first page from being requested twice. Host screens can add, remove, reset or restore
 * channels directly on the adapter, and these calls switch visibility between the grid and the
 * state widget.
 */
package com.melvelio.aravali.views.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.HomeOtherChannelsAdapter
import com.melvelio.aravali.views.module.UserSubscriptionsModule
import com.melvelio.aravali.views.viewmodel.UserSubscriptionsFragmentViewModel
import com.melvelio.aravali.views.viewmodelfactory.FragmentViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentNewErrorStates

class SelfSubscriptionsFragment : BaseFragment(), UserSubscriptionsModule.IModuleListener {
    /**
     * Replaced in onViewCreated by the "user_id" argument, then sent with every page request.
     */
    var userId: Int = -1
    private var viewModel: UserSubscriptionsFragmentViewModel? = null
    private var isOnViewCreatedCalled: Boolean = false
    /**
     * Set when a request is sent. It is cleared on a failure before any adapter exists and in
     * onDestroyView, so the next visibility hint can retry.
     */
    private var isSetOrGetDataCalled: Boolean = false
    var isSearchEnabled: Boolean = false
    /**
     * Holds the last hint value, so onViewCreated can start loading if the fragment became visible
     * before its view existed.
     */
    private var isVisibleToUser: Boolean = false

    override fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse) {
        // The response can arrive after the fragment is detached, and requireView would then
        // throw.
        if (!isAdded) return

        followedChannelResponse.run {
            // A null channel list is ignored. hasNext!! throws if the server leaves it null while
            // sending channels.
            channels?.let { it ->
                setSubscriptionData(it, hasNext!!)
            }
        }
    }

    override fun onFollowedChannelApiFailure(statusCode: Int, message: String) {
        if (!isAdded) return
        // A failure is shown only when nothing has loaded yet. A failed later page leaves the
        // current list on screen.
        if (requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter == null) {
            isSetOrGetDataCalled = false
            requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.setData("", message, "")
            requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_self_channel_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = FragmentViewModelFactory(this)
        viewModel = ViewModelProviders.of(this, factory).get(UserSubscriptionsFragmentViewModel::class.java)
        // The !! throws when there is no arguments bundle; newInstance always supplies one.
        userId = arguments?.getInt("user_id")!!

        // The state widget's button opens explore only when the host activity is MainActivity; in
        // any other host it does nothing.
        requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.setListener(object : UIComponentNewErrorStates.Listener {
            override fun onButtonClicked() {
                when (activity) {
                    is MainActivity -> {
                        (activity as? MainActivity)?.openExplore()
                    }
                }
            }
        })
        isOnViewCreatedCalled = true
        // Covers the case where setUserVisibleHint(true) ran before the view existed and so could
        // not start the load itself.
        if (isVisibleToUser) {
            if (!ConnectivityReceiver.isConnected(activity)) {
                requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.setData("", getString(R.string.no_internet_connection), "")
                requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.VISIBLE
            } else getData(1)
        }
    }

    fun onNetworkConnectionChanged(connected: Boolean) {
        if (connected) {
            // Does nothing when the list already has items. Otherwise it retries page 1 whenever
            // the state widget is visible, which includes the empty-subscriptions message.
            if (requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter != null && requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter?.itemCount != 0) return
            if (requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility == View.VISIBLE) {
                getData(1)
            }
        }
    }

    /**
     * A non-empty page creates the adapter the first time and is appended after that. An empty
     * page with no adapter shows the empty message. An empty page with an existing adapter changes
     * nothing.
     */
    fun setSubscriptionData(items: ArrayList<Channel>, hasMore: Boolean) {
        if (!isAdded) return
        when {
            items.size > 0 -> {
                requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.visibility = View.VISIBLE
                requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.GONE

                if (requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter == null) setChannelAdapter(items, hasMore)
                else requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter?.let { baseAdapter ->
                    (baseAdapter as HomeOtherChannelsAdapter).addMoreChannels(items, hasMore)
                }
            }

            requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter == null
            -> zeroCase(getString(R.string.you_havent_subscribed_any_channel))
        }
    }

    // Swallows the IndexOutOfBoundsException RecyclerView may throw while laying out changed data
    inner class WrapContentGridLayoutManager : GridLayoutManager {

        constructor(mContext: Context, spanCount: Int) : super(mContext, spanCount)

        /**
         * When the exception is caught, this layout pass is abandoned and the previous layout
         * stays on screen.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                DebugLogger.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
            }
        }
    }

    private fun setChannelAdapter(items: ArrayList<Channel>?, hasMore: Boolean) {
        requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.visibility = View.VISIBLE
        requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.GONE
        // In the click callback, a Channel opens its screen through the parent ProfileFragment. An
        // Int is a page number to load, so 2 requests page 2, and 0 or below is ignored.
        val adapter = HomeOtherChannelsAdapter(requireActivity(), items!!, hasMore, "", { obj ->
            when (obj) {
                is Channel -> {
                    if (parentFragment != null && parentFragment is ProfileFragment) (parentFragment as ProfileFragment).addFragment(ChannelRedesignedFragment.newInstance(obj.slug!!), "profile_subscription_to_channel", obj)
                }
                is Int -> if (obj > 0) getData(obj)
            }
        })
        requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.layoutManager = WrapContentGridLayoutManager(requireContext(), 2)
        // The count check stops item spacing from stacking when an adapter is set again on the
        // same RecyclerView.
        if (requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.itemDecorationCount == 0) requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.let {
            it.addItemDecoration(
                ChannelListFragment.ChannelItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.dp_20), resources.getDimensionPixelSize(R.dimen.dp_10), resources.getDimensionPixelSize(R.dimen.dp_20), resources.getDimensionPixelSize(R.dimen.dp_10),
                    CommonUtil.dpToPx(10)
                )
            )
        }
        requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter = adapter
        adapter.channelListType = ChannelListType.FOLLOWED_CHANNEL
    }

    /**
     * With no adapter yet, this builds one that holds only this channel, with hasMore false.
     */
    fun addChannel(channel: Channel) {
        if (!isAdded) return
        when (requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter) {
            null -> setChannelAdapter(arrayListOf(channel), false)
            else -> (requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter as HomeOtherChannelsAdapter).addChannel(channel)
        }
        requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.GONE
    }

    fun removeChannel(channel: Channel) {
        if (!isAdded) return
        if (requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter != null) {
            val adapter = requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.adapter as HomeOtherChannelsAdapter
            adapter.delete(channel)
            // Removing the last channel hides the grid and shows the empty-subscriptions message.
            if (adapter.itemCount == 0) {
                requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.visibility = View.GONE
                zeroCase(getString(R.string.you_havent_subscribed_any_channel))
            }
        }
    }

    /**
     * Leaves search mode and lets the adapter restore its unfiltered list. Without an adapter, the
     * state widget is shown instead.
     */
    fun resetToOriginal() {
        isSearchEnabled = false
        requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.let {
            if (it.adapter != null) {
                (it.adapter as HomeOtherChannelsAdapter).resetToOriginal()
                it.visibility = View.VISIBLE
                requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.GONE
            } else {
                it.visibility = View.GONE
                requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.VISIBLE
            }
        } ?: run {
            requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.VISIBLE
        }
    }

    /**
     * Empties the adapter through its own reset but keeps it attached, so a later
     * setSubscriptionData appends to it rather than building a new one.
     */
    fun resetAdapter() {
        if (!isAdded) return
        requireView().findViewById<RecyclerView?>(R.id.commonRcv)?.let {
            if (it.adapter != null) {
                (it.adapter as HomeOtherChannelsAdapter).resetAdapter()
                it.visibility = View.GONE
                requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        val TAG = SelfSubscriptionsFragment::class.java.simpleName
        /**
         * The id goes into the "user_id" argument that onViewCreated reads.
         */
        fun newInstance(userId: Int) = SelfSubscriptionsFragment().apply {
            arguments = Bundle().apply {
                putInt("user_id", userId)
            }
        }
    }

    /**
     * The flag is set before the call, so visibility changes during the request don't send another
     * page-1 request.
     */
    private fun getData(page: Int) {
        isSetOrGetDataCalled = true
        viewModel?.getFollowedChannels(userId, page)
    }

    /**
     * The third value labels the widget's button, whose click opens explore through the listener
     * set in onViewCreated.
     */
    private fun zeroCase(description: String) {
        requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.VISIBLE
        requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.setData("", description, getString(R.string.discover_channels))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Loads only when the view exists and no request has been sent for it yet. If the hint
        // comes first, onViewCreated starts the load. When offline, the message shown here lets
        // onNetworkConnectionChanged retry later.
        if (isVisibleToUser && isOnViewCreatedCalled && !isSetOrGetDataCalled) {
            if (!ConnectivityReceiver.isConnected(activity)) {
                requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.setData("", getString(R.string.no_internet_connection), "")
                requireView().findViewById<UIComponentNewErrorStates?>(R.id.states)?.visibility = View.VISIBLE
            } else getData(1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing both flags means a recreated view waits for onViewCreated and then loads page 1
        // again.
        isSetOrGetDataCalled = false
        isOnViewCreatedCalled = false
    }
}
