/*
 * Shows the user's subscribed channels in a two-column grid, and switches between that list and an
 * error or empty-state view. No data is fetched here: setData asks the parent LibraryFragment for
 * a page, and the public methods take channel lists, single channels or search results from
 * outside and update the views. The adapter's callback sends back both channel clicks and integer
 * signals for paging, scroll position and the keyboard. Whether an adapter is already attached to
 * the RecyclerView decides between building the list for the first time and updating it, and
 * isSearchEnabled blocks paging while search results are shown.
 */
package com.melvelio.aravali.views.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.utils.DebugLogger
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.adapter.HomeOtherChannelsAdapter
import com.melvelio.aravali.views.widgets.UIComponentCircleGradient
import com.melvelio.aravali.views.widgets.UIComponentNewErrorStates
import java.util.ArrayList

class LibrarySubscriptionFragment : BaseFragment() {

    /**
     * Set to true by setSubscriptionSearchResult and back to false by resetToOriginal. While it is
     * true, positive page numbers from the adapter callback do not load more data.
     */
    var isSearchEnabled = false

    companion object {
        val TAG: String = LibrarySubscriptionFragment::class.java.simpleName
        fun newInstance(): LibrarySubscriptionFragment {
            return LibrarySubscriptionFragment()
        }
    }

    // Swallows the inconsistency crash RecyclerView can throw while laying out changing data
    inner class WrapContentGridLayoutManager(mContext: Context, spanCount: Int) :
        GridLayoutManager(mContext, spanCount) {
        /**
         * Only IndexOutOfBoundsException is caught. It is logged, and that layout pass ends
         * without finishing; other exceptions still propagate.
         */
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: IndexOutOfBoundsException) {
                DebugLogger.e("Error", "IndexOutOfBoundsException in RecyclerView happens")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tabs_library, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scrolls the list and the parent back to the top, then hides the button itself. The
        // adapter's -111 signal in setChannelAdapter shows it again.
        requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)
            .setOnClickListener {
                requireView().findViewById<RecyclerView>(R.id.commonRcv).scrollToPosition(0)
                (parentFragment as? LibraryFragment)?.scrollToTop()
                requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)
                    .setVisibility(View.GONE)
            }
        // The error-state button opens explore only when the host is MainActivity; with any other
        // host the click does nothing.
        requireView().findViewById<UIComponentNewErrorStates>(R.id.states)?.setListener(object :
            UIComponentNewErrorStates.Listener {
            override fun onButtonClicked() {
                (activity as? MainActivity)?.openExplore()
            }
        })
        // Page 1 is requested only when connected. Otherwise the states view shows the no-internet
        // message, with an empty title and empty button text.
        if (ConnectivityReceiver.isConnected(activity)) {
            setData(1)
        } else {
            requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
                ?.setData("", getString(R.string.no_internet_connection), "")
            requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
                ?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Reloads page 1 only when connected, the list is empty or has no adapter, and the states view
     * is visible. For example, an adapter with 5 items returns at once. No adapter with a visible
     * states view calls setData(1). A disconnect changes nothing.
     */
    fun onNetworkConnectionChanged(connected: Boolean) {
        if (connected) {
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv).adapter != null) {
                if (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter?.itemCount != 0) return
            }
            requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
                ?.takeIf { it.visibility == View.VISIBLE }
                ?.let {
                    setData(1)
                }
        }
    }

    fun setSubscriptionData(items: ArrayList<Channel>, hasMore: Boolean) {
        // Results that arrive while the fragment is not added are dropped.
        if (isAdded.not()) return
        if (items.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.commonRcv)?.setVisibility(View.VISIBLE)
            requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
                ?.setVisibility(View.GONE)
            // The first non-empty page builds the adapter. Later pages are appended through
            // addMoreChannels, which also receives the new hasMore flag.
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv).adapter == null) {
                setChannelAdapter(items, hasMore)
            } else {
                (requireView().findViewById<RecyclerView>(R.id.commonRcv).adapter as HomeOtherChannelsAdapter).addMoreChannels(
                    items,
                    hasMore
                )
            }
        } else {
            // An empty result shows the zero case only before any adapter exists. An empty later
            // page leaves the current list as it is.
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv).adapter == null) {
                zeroCase(getString(R.string.you_havent_subscribed_any_channel))
            }
        }
    }

    /**
     * Builds the adapter, layout manager and spacing, then attaches them. The lambda passed to the
     * adapter is the only route by which clicks and adapter signals reach this fragment.
     */
    private fun setChannelAdapter(resultList: ArrayList<Channel>, hasMore: Boolean) {
        requireView().findViewById<RecyclerView>(R.id.commonRcv)?.setVisibility(View.VISIBLE)
        requireView().findViewById<UIComponentNewErrorStates>(R.id.states)?.setVisibility(View.GONE)
        val channelListAdapter = HomeOtherChannelsAdapter(
            activity!!,
            resultList,
            hasMore,
            "",
            (fun(it: Any) {
                // A channel click logs an event with the channel's id, title and slug, then asks
                // the parent to open that channel by its slug.
                if (it is Channel) {
                    EventsManager
                        .setEventName("library_subscription_channel_clicked")
                        .addProperty("channel_id", it.id)
                        .addProperty("channel_title", it.title)
                        .addProperty("channel_slug", it.slug)
                        .send()
                    (parentFragment as? LibraryFragment)?.addChannelFragment(it.slug!!)
                } else if (it is Int) {
                    // Integer signals are handled as follows: positive means load that page, -111
                    // shows the scroll-back button, -333 hides the keyboard, and anything else
                    // hides the button. For example, page 3 arriving while isSearchEnabled is true
                    // fails the first check and is not -111 or -333, so it only hides the
                    // scroll-back button.
                    if (it > 0 && !isSearchEnabled) {
                        // Positive values are the next page to load
                        setData(it)
                    } else if (it == -111) {
                        // List scrolled away from the top: show the scroll-back button
                        if (requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)
                                .getVisibility() == View.GONE
                        ) {
                            requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)
                                .setVisibility(View.VISIBLE)
                        }
                    } else if (it == -333) {
                        CommonUtil.hideKeyboard(context!!)
                    } else {
                        if (requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)
                                .getVisibility() == View.VISIBLE
                        ) {
                            requireView().findViewById<UIComponentCircleGradient>(R.id.scrollBack)
                                .setVisibility(View.GONE)
                        }
                    }
                }
            })
        )
        // A new two-column layout manager is set every time an adapter is built.
        requireView().findViewById<RecyclerView>(R.id.commonRcv)?.layoutManager =
            WrapContentGridLayoutManager(context!!, 2)
        // Decoration is added only when none exists, so building the adapter again does not stack
        // the spacing. The last argument is 90 dp converted to pixels.
        if (requireView().findViewById<RecyclerView>(R.id.commonRcv)
                ?.getItemDecorationCount() == 0
        ) {
            requireView().findViewById<RecyclerView>(R.id.commonRcv)
                ?.let {
                    it.addItemDecoration(
                        ChannelListFragment.ChannelItemDecoration(
                            resources.getDimensionPixelSize(R.dimen.dp_20),
                            resources.getDimensionPixelSize(R.dimen.dp_10),
                            resources.getDimensionPixelSize(R.dimen.dp_20),
                            resources.getDimensionPixelSize(R.dimen.dp_10),
                            CommonUtil.dpToPx(90)
                        )
                    )
                }
        }
        requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter = channelListAdapter
        // The list type is set on the adapter after it is attached to the RecyclerView.
        channelListAdapter.channelListType = ChannelListType.FOLLOWED_CHANNEL
    }

    /**
     * With no adapter yet, builds one from a single-item list with hasMore false. Otherwise the
     * channel is appended. In both cases the states view is hidden, but only while the fragment is
     * added.
     */
    fun addChannel(channel: Channel) {
        if (isAdded) {
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter == null) {
                val arrayList = ArrayList<Channel>()
                arrayList.add(channel)
                setChannelAdapter(arrayList, false)
            } else {
                (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter as HomeOtherChannelsAdapter).addChannel(
                    channel
                )
            }
            requireView().findViewById<UIComponentNewErrorStates>(R.id.states)?.setVisibility(View.GONE)
        }
    }

    fun removeChannel(channel: Channel) {
        if (isAdded) {
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter != null) {
                val adapter =
                    (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter as HomeOtherChannelsAdapter)
                adapter.delete(channel)
                // When the last channel is deleted, the list is hidden and the no-subscriptions
                // zero case is shown.
                if (adapter.itemCount == 0) {
                    requireView().findViewById<RecyclerView>(R.id.commonRcv)?.setVisibility(View.GONE)
                    zeroCase(getString(R.string.you_havent_subscribed_any_channel))
                }
            }
        }
    }

    /**
     * The search flag is set before anything else, so paging stays blocked even when the results
     * are empty. Non-empty results replace the adapter's contents, or build a new adapter with
     * hasMore false. Empty results with a query show a zero case that names the query. Empty
     * results with a null query leave the views unchanged.
     */
    fun setSubscriptionSearchResult(items: ArrayList<Channel>, queryText: String?) {
        isSearchEnabled = true
        if (items.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.commonRcv)?.setVisibility(View.VISIBLE)
            requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
                ?.setVisibility(View.GONE)
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter != null) {
                (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter as HomeOtherChannelsAdapter).setSearchedResult(
                    items
                )
            } else {
                setChannelAdapter(items, false)
            }
        } else if (queryText != null) {
            requireView().findViewById<RecyclerView>(R.id.commonRcv)?.setVisibility(View.GONE)
            zeroCase(getString(R.string.zero_case_search, queryText))
        }
    }

    /**
     * Clears the search flag and lets the adapter restore its own list from before the search.
     * With no adapter, the states view is shown with whatever text it last had.
     */
    fun resetToOriginal() {
        isSearchEnabled = false
        if (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter != null) {
            (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter as HomeOtherChannelsAdapter)
                .resetToOriginal()
            requireView().findViewById<RecyclerView>(R.id.commonRcv)?.setVisibility(View.VISIBLE)
            requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
                ?.setVisibility(View.GONE)
        } else {
            requireView().findViewById<RecyclerView>(R.id.commonRcv)?.setVisibility(View.GONE)
            requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
                ?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Empties the adapter but leaves it attached. A later setSubscriptionData therefore takes the
     * addMoreChannels branch instead of building a new adapter. The states view is shown without
     * new text.
     */
    fun resetAdapter() {
        if (isAdded) {
            if (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter != null) {
                (requireView().findViewById<RecyclerView>(R.id.commonRcv)?.adapter as HomeOtherChannelsAdapter).resetAdapter()
                requireView().findViewById<RecyclerView>(R.id.commonRcv)?.setVisibility(View.GONE)
                requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
                    ?.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Does nothing when the parent is not a LibraryFragment.
     */
    private fun setData(page: Int) {
        (parentFragment as? LibraryFragment)?.getSubscriptionData(page)
    }

    /**
     * Shows the states view with an empty title, the given description and the discover-channels
     * button text. That button opens explore through the listener set in onViewCreated.
     */
    private fun zeroCase(desc: String) {
        requireView().findViewById<UIComponentNewErrorStates>(R.id.states)?.setVisibility(View.VISIBLE)
        requireView().findViewById<UIComponentNewErrorStates>(R.id.states)
            ?.setData("", desc, getString(R.string.discover_channels))
    }

}
