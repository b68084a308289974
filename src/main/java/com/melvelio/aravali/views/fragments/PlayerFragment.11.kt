package com.melvelio.aravali.views.fragments

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.FileStreamingStatus
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.ReportAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.widgets.FloatingBottomSheetDialog
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.UIComponentEpisodeActions

class PlayerFragment : BottomSheetBaseFragment(),
    PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    var channel: Channel? = null
    var playingEpisode: Episode? = null
    private var viewModel: PlayerFragmentViewModel? = null

    /**
     * Builds the player's overflow menu for the given episode; the label list and the index
     * dispatch below must stay in the same order.
     */
    private fun showOption(episode: Episode) {
        val sleepTimer = getString(R.string.sleep_timer)
        val playbackSpeed = getString(R.string.playback_speed)
        var download = resources.getString(R.string.download)
        val componentEpisodeActions = view!!.findViewById<UIComponentEpisodeActions?>(R.id.downloadIv)
        var dialog: FloatingBottomSheetDialog? = null

        // The download label follows the streaming state: queued or in progress shows
        // "downloading", finished offers removal, and any other state or a missing view keeps the
        // plain label.
        componentEpisodeActions?.status?.let {
            when (it) {
                FileStreamingStatus.INQUEUE, FileStreamingStatus.PROGRESS -> {
                    download = resources.getString(R.string.downloading)
                }

                FileStreamingStatus.FINISHED -> {
                    download = resources.getString(R.string.remove_download)
                }

                else -> {}
            }
        }

        var likeText = getString(R.string.like)
        // With no playing episode or zero likes the plain "like" label is used; a count of 3 shows
        // the plural text for 3 likes.
        val likeCount = playingEpisode?.likesCount ?: 0
        if (likeCount > 0) {
            likeText = resources.getQuantityString(R.plurals.no_of_likes, likeCount, likeCount)
        }
        val reportIssue = resources.getString(R.string.report_issue)
        val share = resources.getString(R.string.share)

        // Positions 0 to 5 here are the indices matched in the click handler, so inserting or
        // reordering an entry changes which action runs.
        val menus = arrayListOf<Any>(
            reportIssue,
            sleepTimer,
            playbackSpeed,
            download,
            likeText,
            share
        )
        // When the view model is null no sheet is shown and the dismiss listener below is skipped.
        viewModel?.run {
            dialog = showFloatingBottomSheetDialog(
                R.layout.bs_dialog_media,
                menus,
                layoutInflater,
                activity!! as Context
            ) { option, index ->
                when (index) {
                    0 -> {
                        // Throws if the episode has no id.
                        showReportIssuesDialog(episode.id!!)
                        EventsManager.sendCommonPlayerScreenEvents("player_options_report_issue_clicked")
                    }
                    1 -> {
                        EventsManager.setEventName("player_options_sleep_timer_clicked")
                            .addBundle(getBundle())
                            .addProperty("timer_status", SharedPreferenceManager.sleepTimerSlug)
                            .send()
                        showSleepTimerDialog()
                    }
                    2 -> {
                        EventsManager.setEventName("player_options_playback_speed_clicked")
                            .addBundle(getBundle())
                            .addProperty("playback_speed", MusicPlayer.playingSpeed)
                            .send()
                        showPlaybackSpeedDialog()
                    }
                    3 -> {
                        downloadClick()
                    }
                    4 -> {
                        likeClicked()
                    }
                    5 -> {
                        shareEpisode()
                    }
                }

                // The menu sheet closes after any option, including the one that opens the report
                // sheet.
                viewModel?.dismissFloatingBottomSheetDialog()
            }
        }
        dialog?.setOnDismissListener { }
    }

    /**
     * Each `!!` throws on a null episode or channel id and the catch ends filling early, so keys
     * already added stay; with a null channel the bundle holds only the episode keys.
     */
    private fun getBundle() = Bundle().apply {
        try {
            putInt("episode_id", playingEpisode?.id!!)
            putString("episode_slug", playingEpisode?.slug)
            putString("episode_title", playingEpisode?.title)
            putInt("channel_id", channel?.id!!)
            putString("channel_title", channel?.title)
            putString("channel_slug", channel?.slug)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var feedbackBottomSheet: BottomSheetDialog? = null
    /**
     * Each call builds a new sheet and replaces the stored one.
     */
    private fun showReportIssuesDialog(episodeId: Int) {
        val objectList = SharedPreferenceManager.getFeedbackReasons()
        feedbackBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        val view =
            layoutInflater.inflate(R.layout.bs_dialog_report, null)
        // Selecting a reason restores the prompt's normal colour and text after a failed submit.
        val reportAdapter = ReportAdapter(context!!, objectList) {
            view.findViewById<AppCompatTextView>(R.id.subtextTv)
                .setTextColor(CommonUtil.getColorFromAttr(R.attr.textSubHeading))
            view.findViewById<AppCompatTextView>(R.id.subtextTv).text =
                getString(R.string.select_from_below_options)
        }
        view.findViewById<MaterialButton>(R.id.done).setOnClickListener {
            // Feedback is sent only when at least one reason is selected; otherwise the prompt
            // turns orange.
            if (reportAdapter.selectedReportIds.size > 0) {
                viewModel?.sendFeedBack(reportAdapter.selectedReportIds, episodeId)
                EventsManager.sendPlayerScreenReportIssueEvent(reportAdapter.selectedReportsString)
            } else {
                view.findViewById<AppCompatTextView>(R.id.subtextTv)
                    .setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                view.findViewById<AppCompatTextView>(R.id.subtextTv).text =
                    getString(R.string.please_select_from_below_options)
            }
        }

        view.findViewById<UIComponentCloseBtn>(R.id.cancel).mRootLyt?.setOnClickListener {
            feedbackBottomSheet?.dismiss()
        }

        val manager = ChipsLayoutManager.newBuilder(context)
            .setChildGravity(Gravity.BOTTOM)
            .setScrollingEnabled(true)
            .setGravityResolver(IChildGravityResolver { Gravity.CENTER })
            .setOrientation(ChipsLayoutManager.HORIZONTAL)
            .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
            .build()

        val reportRecyclerView =
            view.findViewById<RecyclerView?>(com.kukufm.audiobook.R.id.reportRcv)
        reportRecyclerView?.layoutManager = manager
        reportRecyclerView?.setHasFixedSize(true)
        reportRecyclerView?.adapter = reportAdapter
        feedbackBottomSheet?.setContentView(view)
        feedbackBottomSheet?.show()
        feedbackBottomSheet?.setOnDismissListener { }
    }
}
