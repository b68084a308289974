/*
 * Reacts to app-wide RxEvent actions for one ChannelRedesignedFragment, changing its channel, its
 * views or its back stack depending on the event type. Edit events copy fields into the shown
 * channel and redraw its header, delete events leave the screen, and reorder events refetch the
 * first page. Subscribe/unsubscribe events that carry a channel list build the
 * recommended-channels row once; later ones carrying a single channel update that row's adapter in
 * place. Every view access goes through requireView(), which throws if an event arrives while the
 * fragment has no view.
 */
package com.melvelio.aravali.views.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.views.activities.MainActivity
import com.melvelio.aravali.views.activities.SearchActivity
import com.melvelio.aravali.views.adapter.RecommendedChannelsAdapter
import com.melvelio.aravali.views.widgets.UIComponentSubscribe
import io.reactivex.functions.Consumer

/**
 * Event items are read by position and cast without type checks in most branches, so each event
 * type's payload layout must match what the sender puts in.
 */
internal class ChannelRedesignedEventConsumer<T> constructor(
    private val fragment: ChannelRedesignedFragment
) :
    Consumer<RxEvent.Action> {

    override fun accept(t: RxEvent.Action) {
        when {
            t.eventType == RxEventType.CHANNEL_EDIT -> {
                // Acts only when the edited channel is the one on screen; items[0] must be a
                // Channel or the cast throws.
                if (!t.items.isNullOrEmpty() && fragment.channel?.slug == (t.items[0] as Channel).slug) {
                    val tempPodcast = t.items[0] as Channel
                    // Only these five fields are copied; everything else on the fragment's channel
                    // keeps its old value.
                    fragment.channel?.genres = tempPodcast.genres
                    fragment.channel?.contentType = tempPodcast.contentType
                    fragment.channel?.description = tempPodcast.description
                    fragment.channel?.title = tempPodcast.title
                    fragment.channel?.imageSizes = tempPodcast.imageSizes
                    fragment.setChannelBasicInfo()
                }
            }
            t.eventType == RxEventType.DOWNLOADED_EPISODE_DELETED -> {
                // The third item is read as the flag marking the last downloaded episode, so this
                // event needs at least three items.
                val isLastEpisode: Boolean = t.items[2] as Boolean
                // The screen stays open in offline mode while other downloads remain, and online
                // mode ignores the event.
                if (fragment.isInOfflineMode && isLastEpisode)
                    fragment.fragmentManager?.popBackStack()
            }
            t.eventType == RxEventType.CHANNEL_DELETE -> {
                if (!t.items.isNullOrEmpty() && fragment.channel?.slug == (t.items[0] as Channel).slug) {
                    fragment.fragmentManager?.popBackStack()
                }
            }
            t.eventType == RxEventType.SUBSCRIBE -> {
                // Toggles the subscribe widget's state for every SUBSCRIBE event, with no check of
                // which channel the event concerns.
                fragment.requireView()
                    .findViewById<UIComponentSubscribe>(R.id.subscribe)
                    .doSubscribeUnsubscribe()
            }
            t.eventType == RxEventType.CHANNEL_EPISODES_REORDER -> {
                if (!t.items.isNullOrEmpty()) {
                    // Here items[0] is a slug String compared case-insensitively; a null fragment
                    // slug compares unequal.
                    if (fragment.channel?.slug.equals(t.items[0] as String, ignoreCase = true)) {
                        // The flag is set before the fetch so that fetchData(1) runs with it
                        // already true.
                        fragment.episodeReorder = true
                        fragment.fetchData(1)
                    }
                }
            }
            t.eventType == RxEventType.SUBSCRIBE_UNSUBSCRIBE -> {
                // First-time setup runs only while the row has no adapter and the first item is a
                // list of channels.
                if (fragment.requireView().findViewById<RecyclerView?>(R.id.channelsRcv) != null && fragment.requireView()
                        .findViewById<RecyclerView>(R.id.channelsRcv).adapter == null && t.items.isNotEmpty() && t.items[0] is java.util.ArrayList<*>) {
                    // An empty list leaves the row untouched and falls through to the single-item
                    // update below.
                    if ((t.items[0] as java.util.ArrayList<*>).size > 0) {
                        fragment.requireView().findViewById<View>(R.id.recommendedChannels).visibility = View.VISIBLE
                        fragment.requireView().findViewById<AppCompatTextView>(R.id.channelsHeaderMore).visibility = View.GONE
                        fragment.requireView().findViewById<AppCompatTextView>(R.id.channelsHeaderTv).text =
                            fragment.getString(R.string.more_such_channels)
                        // Clicks on a cell go to onReCellClickListener; activity!! throws if the
                        // fragment is detached.
                        val adapter: RecommendedChannelsAdapter = RecommendedChannelsAdapter(
                            fragment.activity!!,
                            t.items[0] as java.util.ArrayList<Channel>,
                            fragment.channel,
                            ::onReCellClickListener
                        )

                        // The row scrolls horizontally inside the page without taking part in
                        // nested scrolling.
                        fragment.requireView().findViewById<RecyclerView>(R.id.channelsRcv).layoutManager =
                            LinearLayoutManager(fragment.context, RecyclerView.HORIZONTAL, false)
                        fragment.requireView().findViewById<RecyclerView>(R.id.channelsRcv).isNestedScrollingEnabled =
                            false
                        fragment.requireView().findViewById<RecyclerView>(R.id.channelsRcv).setHasFixedSize(
                            true
                        )
                        fragment.requireView().findViewById<RecyclerView>(R.id.channelsRcv).setItemViewCacheSize(
                            10
                        )
                        // The decoration is added only when none exists, so repeated setup does
                        // not stack margins.
                        if (fragment.requireView()
                                .findViewById<RecyclerView>(R.id.channelsRcv).itemDecorationCount == 0
                        ) {
                            // The start margin comes from dp_20, while the between and end margins
                            // both come from dp_10; the !! checks throw if the context is gone.
                            val marginDefault =
                                fragment.context?.resources?.getDimensionPixelSize(R.dimen.dp_20)
                            val marginSmall =
                                fragment.context?.resources?.getDimensionPixelSize(R.dimen.dp_10)
                            val marginXsmall =
                                fragment.context?.resources?.getDimensionPixelSize(R.dimen.dp_10)
                            fragment.requireView()
                                .findViewById<RecyclerView>(R.id.channelsRcv).addItemDecoration(
                                    ChannelRedesignedFragment.ChannelsItemDecoration(
                                        startMargin = marginDefault!!,
                                        betweenMargin = marginXsmall!!,
                                        endMargin = marginSmall!!
                                    )
                                )
                        }

                        // Only the bottom padding is set; the other three sides are forced to
                        // zero.
                        fragment.requireView()
                            .findViewById<RecyclerView>(R.id.channelsRcv).setPadding(
                                0,
                                0,
                                0,
                                fragment.resources.getDimensionPixelSize(R.dimen.dp_15)
                            )
                        fragment.requireView().findViewById<RecyclerView>(R.id.channelsRcv).adapter =
                            adapter
                        // The analytics event records the source channel and how many
                        // recommendations were shown.
                        EventsManager
                            .setEventName("channel_subscribe_reco_viewed")
                            .addProperty("channel_id", fragment.channel?.id)
                            .addProperty("channel_slug", fragment.channel?.slug)
                            .addProperty(
                                "channel_title",
                                fragment.channel?.title
                            )
                            .addProperty(
                                "channel_count",
                                (t.items[0] as java.util.ArrayList<*>).size
                            )
                            .send()
                        // Returning here keeps the update branch below from also running on the
                        // event that built the row.
                        return
                    }
                }

                // Once the row exists, an event whose second item is a Channel refreshes that
                // channel's cell; the cast holds because this class is what installs the adapter.
                if (fragment.requireView().findViewById<RecyclerView?>(R.id.channelsRcv) != null && fragment.requireView()
                        .findViewById<RecyclerView>(R.id.channelsRcv).adapter != null && t.items.size > 1 && t.items[1] is com.melvelio.aravali.model.Channel) {
                    (fragment.requireView().findViewById<RecyclerView>(R.id.channelsRcv).adapter as RecommendedChannelsAdapter).updateItem(
                        t.items[1] as com.melvelio.aravali.model.Channel
                    )

                }
            }
        }
    }

    /**
     * Logs the click with both the source channel and the chosen recommendation and its index,
     * then opens the chosen channel in the current host.
     */
    private fun onReCellClickListener(channel: Channel, position: Int, view: View) {
        EventsManager
            .setEventName("channel_subscribe_reco_channel_clicked")
            .addProperty("channel_id", fragment.channel?.id)
            .addProperty("channel_slug", fragment.channel?.slug)
            .addProperty("channel_title", fragment.channel?.title)
            .addProperty("reco_channel_id", channel.id)
            .addProperty("reco_channel_slug", channel.slug)
            .addProperty("reco_channel_title", channel.title)
            .addProperty("reco_channel_index", position)
            .send()

        when {
            // Under MainActivity the parent fragment must be a ContainerFragment, and slug!!
            // throws on a null slug; other activities open nothing.
            fragment.activity is MainActivity -> {
                (fragment.parentFragment as ContainerFragment).addChannelFragment(channel.slug!!)
            }
            fragment.activity is SearchActivity -> {
                (fragment.activity as SearchActivity).addChannelFragment(channel.slug!!)
            }
        }
    }
}
