/*
 * Shows a profile's channels in a list, reading the channels, the self flag and the user id from
 * the arguments that newInstance packs. onViewCreated either builds the list or, for another
 * user's empty profile, shows an empty-state message instead. It then listens on RxBus for channel
 * and episode actions and applies them to the adapter, and onDestroyView ends that listener.
 * Clicking a channel opens its page inside the parent ProfileFragment and logs an event. Any other
 * clicked item starts channel creation, or opens profile editing first if the user lacks required
 * details.
 */
package com.melvelio.aravali.views.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.activities.EditProfileActivity
import com.melvelio.aravali.views.adapter.ChannelAdapter

class ProfileChannelFragment : BaseFragment() {
    private var channelAdapter: ChannelAdapter? = null
    private var createAndEditChannelFragment: CreateAndEditChannelFragment? = null
    private var isSelf = false
    private var appDisposable = AppDisposable()
    private var channels: ArrayList<Channel> = ArrayList()
    /**
     * Stays -1 when the argument is absent; sent as profile_id in sendEvent.
     */
    private var userId: Int? = -1
    /**
     * Set in onViewCreated and invoked then cleared in onDestroyView, so the bus listener does not
     * outlive the view it touches.
     */
    private var disposeActionSubscription: (() -> Unit)? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.profile_common_recyclerview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            if (containsKey("channels")) {
                // Replaces the empty default list only when the key is present.
                channels = getParcelableArrayList<Channel>("channels")!!
            }
            if (containsKey("is_self")) {
                isSelf = getBoolean("is_self")
            }

            if (containsKey("user_id")) {
                userId = getInt("user_id")
            }
        }
        // A non-empty list is cached as the user's own channels when isSelf. An empty own profile
        // still gets the list built. An empty profile of another user gets the message, and the
        // list is hidden.
        if (channels != null && channels?.size ?: 0 > 0) {
            if (isSelf) {
                SharedPreferenceManager.setMyChannels(channels)
            }
            initializeRecyclerView()
        } else {
            if (isSelf) {
                initializeRecyclerView()
            } else {
                (requireView().findViewById(R.id.noDataNSV) as NestedScrollView).visibility =
                    View.VISIBLE
                (requireView().findViewById(R.id.noDataTv) as AppCompatTextView).text =
                    getString(R.string.no_channel_created_yet)
                (requireView().findViewById(R.id.rcv) as RecyclerView).visibility = View.GONE
            }
        }
        // Keeps the shown channels in sync with channel and episode changes made elsewhere
        val actionSubscription = RxBus.listen(RxEvent.Action::class.java).subscribe { action ->
            if (!isAdded) return@subscribe
            // Each action carries its payload in items[0]: a channel id for EPISODE_ADDED, a
            // Channel for the other handled types.
            when (action.eventType) {
                RxEventType.EPISODE_ADDED -> {
                    channelAdapter?.let {
                        if (it.items.size > 0) {
                            val items = it.items
                            // Linear search for the first channel whose id matches; e.g.
                            // totalEpisodes 4 becomes 5, and only that row is refreshed.
                            for (i in items!!.indices) {
                                if (items[i].id == action.items[0]) {
                                    items[i].totalEpisodes =
                                        items[i].totalEpisodes!! + 1
                                    channelAdapter?.update(items[i])
                                    break
                                }
                            }
                        }
                    }

                }

                // With no adapter yet, as in another user's empty profile, the empty state is
                // swapped for the list. The channel is then added to the backing list, and the
                // adapter is built around it.
                RxEventType.CHANNEL_ADDED -> {
                    channelAdapter?.let {
                        channelAdapter!!.addItem(action.items[0] as Channel)
                    } ?: run {
                        requireView().findViewById<NestedScrollView>(R.id.noDataNSV).visibility =
                            View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rcv).visibility =
                            View.VISIBLE
                        channels.add(action.items[0] as Channel)
                        initializeRecyclerView()
                    }
                }

                RxEventType.CHANNEL_EDIT -> {
                    channelAdapter?.update(action.items[0] as Channel)
                }

                RxEventType.CHANNEL_DELETE -> {
                    channelAdapter?.delete(action.items[0] as Channel)
                }

                else -> {}
            }
        }
        // Also registered with appDisposable, besides the dispose closure below.
        appDisposable.add(actionSubscription)
        disposeActionSubscription = { actionSubscription.dispose() }
    }

    override fun onDestroyView() {
        disposeActionSubscription?.invoke()
        disposeActionSubscription = null
        super.onDestroyView()
    }


    private fun initializeRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(activity)
        (requireView().findViewById(R.id.rcv) as RecyclerView).layoutManager = linearLayoutManager

        (requireView().findViewById(R.id.rcv) as RecyclerView).addItemDecoration(
            ChannelAdapter.ItemDecoration(
                CommonUtil.dpToPx(20),
                CommonUtil.dpToPx(20),
                CommonUtil.dpToPx(70),
                0,
                0
            )
        )

        // The click callback gets either a Channel or some other object; anything not a Channel is
        // handled as the add-channel item.
        channelAdapter = ChannelAdapter(activity!!, channels, isSelf) { object_ ->
            if (object_ is Channel) {
                (parentFragment as ProfileFragment).addFragment(
                    ChannelRedesignedFragment.newInstance(object_.slug!!), "to_channel"
                )
                sendEvent(object_)
            } else {
                EventsManager
                    .setEventName("profile_add_channel_clicked")
                    .send()
                // Creation opens directly only when the stored user has the required details;
                // otherwise the user is sent to profile editing.
                val isValidUser = SharedPreferenceManager.getUser()?.hasRequiredDetails()!!
                if (isValidUser) {
                    addNewChannelFragment()
                } else {
                    // These extras tell EditProfileActivity to continue into the channel-creation
                    // flow after editing.
                    val intent = Intent(context, EditProfileActivity::class.java)
                    intent.putExtra("to_edit_profile", "creator")
                    intent.putExtra("user", "user")
                    intent.putExtra("goto", "create_channel_flow")
                    startActivity(intent)
                }
            }
        }
        (requireView().findViewById(R.id.rcv) as RecyclerView).adapter = channelAdapter
    }

    /**
     * Expects a channel with a non-null id and slug; either being null throws.
     */
    private fun sendEvent(channel: Channel?) {
        EventsManager
            .setEventName("profile_channel_clicked")
            .addProperty("profile_id", userId)
            .addProperty("channel_id", channel?.id!!)
            .addProperty("channel_slug", channel?.slug!!)
            .send()
    }

    private fun addNewChannelFragment() {
        // Drops any earlier dialog reference, so callOnActivityResult targets only the newest
        // dialog.
        if (createAndEditChannelFragment != null) {
            createAndEditChannelFragment = null
        }
        createAndEditChannelFragment = CreateAndEditChannelFragment()
        createAndEditChannelFragment?.show(childFragmentManager, CreateAndEditChannelFragment.TAG)
    }

    /**
     * Passes results to the most recently shown creation dialog, and does nothing if none was
     * shown.
     */
    private fun callOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        createAndEditChannelFragment?.onActivityResult(requestCode, resultCode, data)
    }


    companion object {
        /**
         * channels may be null; it is stored under its key as given.
         */
        fun newInstance(channels: ArrayList<Channel>?, isSelf: Boolean, userId: Int) =
            ProfileChannelFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("channels", channels)
                    putBoolean("is_self", isSelf)
                    putInt("user_id", userId)
                }
            }
    }

}
