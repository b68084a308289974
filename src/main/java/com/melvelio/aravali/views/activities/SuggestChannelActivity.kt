/*
 * Loading and submitting go through the view model, and the results come back through the four
 * IModuleListener callbacks below. The channels list is the shared state: a successful load fills
 * it, taps flip isFollowed on its entries, and Done reads it to build the ids to submit. The
 * preloader's visibility doubles as a busy flag, so Done is ignored while a load or submit runs. A
 * failed load and a successful submit both end in openMainActivity.
 */
package com.melvelio.aravali.views.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.response.SuggestChannelResponse
import com.melvelio.aravali.views.adapter.ChannelSuggestAdapter
import com.melvelio.aravali.views.module.SuggestChannelActivityModule
import com.melvelio.aravali.views.viewmodel.SuggestChannelActivityViewModel
import com.melvelio.aravali.views.viewmodelfactory.ActivityViewModelFactory

/**
 * Shown once after sign-in or skip: suggested channels in a three-column grid, where a tap marks
 * or unmarks a channel to subscribe to. Done submits the marked channels, records the screen as
 * seen and opens MainActivity. When the suggestions cannot be loaded the screen is passed over.
 */
class SuggestChannelActivity : BaseActivity(), SuggestChannelActivityModule.IModuleListener {

    /**
     * Set once in onCreate; every call goes through ?. so a null model simply sends nothing.
     */
    private var viewModel: SuggestChannelActivityViewModel? = null
    /**
     * The adapter gets this same instance, so the flags changed by taps are the ones Done reads.
     */
    private val channels = ArrayList<Channel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest_channel)
        viewModel = ViewModelProviders.of(this, ActivityViewModelFactory(this)).get(SuggestChannelActivityViewModel::class.java)

        findViewById<RecyclerView>(R.id.rcv).layoutManager = GridLayoutManager(this, 3)
        findViewById<MaterialButton>(R.id.done).setOnClickListener {
            // The visible preloader means a request is running; taps wait for it.
            if (findViewById<ProgressBar>(R.id.preLoader).visibility == View.VISIBLE) return@setOnClickListener
            // Only entries whose isFollowed is exactly true and whose id is non-null are sent: ids
            // 4, null, 9 marked true, true, false give [4]. With nothing marked, an empty list is
            // still submitted.
            val ids = ArrayList<Int>()
            for (channel in channels) {
                if (channel.isFollowed == true && channel.id != null) ids.add(channel.id!!)
            }
            // Set before the request so a second tap returns early at the check above.
            findViewById<ProgressBar>(R.id.preLoader).visibility = View.VISIBLE
            viewModel?.setSuggestedChannels(ids)
        }

        // Done is also blocked during the first load, while channels is still empty.
        findViewById<ProgressBar>(R.id.preLoader).visibility = View.VISIBLE
        viewModel?.getSuggestedChannels()
    }

    override fun onSuggestedChannelApiSuccess(response: SuggestChannelResponse) {
        findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        // Cleared before refilling so a repeated success never duplicates entries; a null channels
        // list throws at the !! below.
        channels.clear()
        channels.addAll(response.channels!!)
        val rcv = findViewById<RecyclerView>(R.id.rcv)
        rcv.adapter = ChannelSuggestAdapter(this, channels, false) { position, channel ->
            channel.isFollowed = channel.isFollowed != true
            // A null or false flag becomes true and true becomes false; only the tapped cell is
            // redrawn.
            rcv.adapter?.notifyItemChanged(position)
        }
    }

    override fun onSuggestedChannelApiFailure(statusCode: Int, message: String) {
        // The screen is skipped, yet openMainActivity still records it as seen.
        openMainActivity()
    }

    override fun onSuggestedChannelSubmitApiSuccess() {
        openMainActivity()
    }

    override fun onSuggestedChannelSubmitApiFailure(statusCode: Int, message: String) {
        // Hiding the preloader lets Done be tapped again with the marks kept as they were.
        findViewById<ProgressBar>(R.id.preLoader).visibility = View.GONE
        showToast(message, Toast.LENGTH_SHORT)
    }

    private fun openMainActivity() {
        // Recorded before leaving so the screen is not shown again; finish() keeps Back from
        // returning here.
        SharedPreferenceManager.setSuggestedChannelScreenViewed()
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
