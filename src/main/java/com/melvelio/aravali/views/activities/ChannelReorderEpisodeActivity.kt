/*
 * Shows the episodes of a channel held in SharedPreferenceManager as a drag-to-reorder list and
 * submits the new order. onCreate reads that channel and, only when it has at least one episode,
 * calls setViews, which first builds the adapter in setEpisodeAdapter and then the ItemTouchHelper
 * that the adapter's drag listener uses. Save passes the channel slug and the adapter's ids to the
 * view model, and the result comes back through the two IModuleListener callbacks. The preloader's
 * visibility serves as the busy flag that blocks save, reset and close, and onDestroy clears the
 * stored channel.
 */
package com.melvelio.aravali.views.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.button.MaterialButton
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.ReorderEpisodeAdapter
import com.melvelio.aravali.views.module.ChannelEpisodeReorderActivityModule
import com.melvelio.aravali.views.viewmodel.ChannelEpisodeReorderActivityViewModel
import com.melvelio.aravali.views.viewmodelfactory.ActivityViewModelFactory
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.recyclerviewhelper.RecyclerItemTouchHelperCallback

class ChannelReorderEpisodeActivity : BaseActivity(), ChannelEpisodeReorderActivityModule.IModuleListener {
    // Member variable
    var reorderEpisodeAdapter: ReorderEpisodeAdapter? = null
    /**
     * Assigned in setViews only after the adapter exists, so by the time the adapter's listener
     * starts a drag it is already set.
     */
    var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * Read from SharedPreferenceManager in onCreate instead of from intent extras.
     */
    var channel: Channel? = null
    private var viewModel: ChannelEpisodeReorderActivityViewModel? = null

    override fun onChannelEpisodeReorderApiSuccess() {
        // The !! throws if the channel has no slug. The event carries the slug so that subscribers
        // can tell which channel was reordered.
        RxBus.publish(RxEvent.Action(RxEventType.CHANNEL_EPISODES_REORDER, channel?.slug!!))
        finish()
    }

    override fun onChannelEpisodeReorderApiFailure(statusCode: Int, message: String) {
        // Hiding the preloader clears the busy flag, so save, reset and close respond to taps
        // again after a failed request.
        findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
        showToast(message, Toast.LENGTH_SHORT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channel_reorder_episodes)

        viewModel = ViewModelProviders.of(this, ActivityViewModelFactory(this)).get(ChannelEpisodeReorderActivityViewModel::class.java)

        channel = SharedPreferenceManager.getTempChannel()
        // When there is no channel or no episodes, only a toast is shown. setViews is skipped, so
        // no list is built and no click listeners are attached.
        if (channel != null && channel?.episodes != null && channel?.episodes?.size!! > 0) {
            EventsManager.setEventName("change_order_screen_viewed")
                .addBundle(channel?.getBasicChannelBundle()!!)
                .send()
            setViews()
        } else {
            showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
        }
    }

    private fun setViews() {
        setEpisodeAdapter()
        // The size picks the plural form and is also passed as the formatted argument. For
        // example, 3 episodes selects the form for 3 and shows "3".
        findViewById<AppCompatTextView>(R.id.nEpisodes).text = resources.getQuantityString(
            R.plurals.no_of_episodes, channel?.episodes?.size!!, "${channel?.episodes?.size}"
        )

        // reorderEpisodeAdapter!! would throw if setEpisodeAdapter had not run first, so the
        // adapter must be created before this line.
        val callback: ItemTouchHelper.Callback = RecyclerItemTouchHelperCallback(reorderEpisodeAdapter!!)
        mItemTouchHelper = ItemTouchHelper(callback)
        mItemTouchHelper?.attachToRecyclerView(findViewById(R.id.rcv))

        findViewById<MaterialButton>(R.id.save).setOnClickListener {
            // A visible preloader means a save request is in flight, so further taps are ignored
            // until a callback hides it.
            if (findViewById<ProgressBar>(R.id.preLoader).visibility != View.VISIBLE) {
                EventsManager.setEventName("change_order_submit_clicked")
                    .addBundle(channel?.getBasicChannelBundle()!!)
                    .send()
                findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE
                // getIds gives the ids in the order currently shown, which may be dragged,
                // reversed or both.
                viewModel?.updateEpisodeSequence(channel?.slug!!, reorderEpisodeAdapter?.getIds()!!)
            }
        }

        findViewById<MaterialButton>(R.id.reset).setOnClickListener {
            if (findViewById<ProgressBar>(R.id.preLoader).visibility != View.VISIBLE) {
            EventsManager.setEventName("change_order_reset_clicked")
                .addBundle(channel?.getBasicChannelBundle()!!)
                .send()
            // Restores the channel's stored episode order. Setting the tag back to false keeps the
            // icon and the next reverse tap consistent with that order.
            reorderEpisodeAdapter?.resetItems(channel?.episodes!!)
            findViewById<AppCompatImageView>(R.id.sortIv).tag = false
            findViewById<AppCompatImageView>(R.id.sortIv)
                .setImageResource(R.drawable.ic_reverse_order)
            }
        }

        findViewById<UIComponentCloseBtn>(R.id.close).setOnClickListener {
            if (findViewById<ProgressBar>(R.id.preLoader).visibility != View.VISIBLE) {
            EventsManager.setEventName("change_order_screen_dismissed")
                .addBundle(channel?.getBasicChannelBundle()!!)
                .send()
            finish()
            }
        }

        // False refers to the original order
        // True refers to the reversed order
        findViewById<AppCompatImageView>(R.id.sortIv).tag = false
        // This handler is not gated by the preloader. Each tap reverses the list and flips the
        // tag: from false (original) one tap gives true with the opposite icon, and a second tap
        // returns to false.
        findViewById<LinearLayout>(R.id.sort).setOnClickListener {
            EventsManager.setEventName("change_order_reverse_clicked")
                .addBundle(channel?.getBasicChannelBundle()!!)
                .send()
            reorderEpisodeAdapter?.reverse()
            if (findViewById<AppCompatImageView>(R.id.sortIv).tag == false) {
                findViewById<AppCompatImageView>(R.id.sortIv).tag = true
                findViewById<AppCompatImageView>(R.id.sortIv)
                    .setImageResource(R.drawable.ic_reverse_order_opposite)
            } else {
                findViewById<AppCompatImageView>(R.id.sortIv).tag = false
                findViewById<AppCompatImageView>(R.id.sortIv)
                    .setImageResource(R.drawable.ic_reverse_order)
            }
        }
    }

    private fun getNewSet(): ArrayList<Episode> {
        val episodes = ArrayList<Episode>()
        for (episode in channel?.episodes!!) {
        }
        return episodes
    }

    private fun setEpisodeAdapter() {
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcv).addItemDecoration(
            ReorderEpisodeAdapter.ChannelEpisodeItemDecoration(
                0,
                0, 0, CommonUtil.dpToPx(0), CommonUtil.dpToPx(70)
            )
        )
        // Turning off change animations stops items from cross-fading when the adapter notifies
        // that an item changed.
        findViewById<RecyclerView>(R.id.rcv).layoutManager = mLayoutManager
        (findViewById<RecyclerView>(R.id.rcv).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        // The adapter calls onStartDrag with the holder to move. The drag is started manually
        // through mItemTouchHelper, and an event is logged on each drag start.
        val listener = object : ReorderEpisodeAdapter.Listener {
            override fun onStartDrag(h: RecyclerView.ViewHolder) {
                EventsManager.setEventName("change_order_episode_moved")
                    .addBundle(channel?.getBasicChannelBundle()!!)
                    .send()
                mItemTouchHelper?.startDrag(h)
            }
        }

        reorderEpisodeAdapter = ReorderEpisodeAdapter(
            this,
            channel?.episodes!!,
            listener
        )
        findViewById<RecyclerView>(R.id.rcv).adapter = reorderEpisodeAdapter
    }

    companion object {

        /**
         * Only builds the intent. The screen takes its channel from SharedPreferenceManager, so
         * the caller must store the temp channel before starting it.
         */
        fun newInstance(context: Context): Intent {
            return Intent(context, ChannelReorderEpisodeActivity::class.java)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Overwrites the stored channel with an empty value so the next launch does not pick up
        // this channel.
        SharedPreferenceManager.setTempChannel("")
    }
}
