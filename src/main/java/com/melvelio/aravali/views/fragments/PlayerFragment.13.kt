package com.melvelio.aravali.views.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.scanshop.assists.RxBus
import com.melvelio.aravali.R
import com.melvelio.aravali.enums.LanguageEnum
import com.melvelio.aravali.enums.RxEventType
import com.melvelio.aravali.enums.SleepTimer
import com.melvelio.aravali.events.RxEvent
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.SleepTimerData
import com.melvelio.aravali.model.comment.Comment
import com.melvelio.aravali.model.response.FeedbackResponse
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.EpisodeCommentAdapter
import com.melvelio.aravali.views.adapter.PlayingEpisodeAdapter
import com.melvelio.aravali.views.adapter.SleepTimerAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.xcardview.CardView
import java.util.Calendar
import java.util.Timer

class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    private var sleepTimerBottomSheet: BottomSheetDialog? = null
    private var feedbackBottomSheet: BottomSheetDialog? = null
    private var commentEpisodeId: Int = -1
    private var recommendedEpisodeViewEventSent = false
    private var writeCommentViewEventSent = false
    var writeCommentViewObserver: ViewTreeObserver.OnGlobalLayoutListener? = null
    var episodeCommentsList: ArrayList<Comment>? = null
    var promotionCounter: Int = 0
    private var promotionTimer: Timer? = null
    private var isPromotionTimerStarted = false

    /**
     * Options are built in SleepTimer order, so an item's index is its position in
     * SleepTimer.values(); only Hindi and English add titles.
     */
    private fun showSleepTimerDialog() {
        val list = SleepTimer.values()
        val dataList = ArrayList<SleepTimerData>()
        val displayLanguage = SharedPreferenceManager.getAppLanguageEnum()
        val currSlug = SharedPreferenceManager.getSleepTimerSlug()
        for (i in list.indices) {
            // Matched case-insensitively, so a saved slug differing only in case still preselects
            // its option.
            val isSelected = currSlug.equals(list[i].slug, true)
            when (displayLanguage) {
                LanguageEnum.HINDI -> {
                    dataList.add(SleepTimerData(i, list[i].titleHi, list[i].slug, isSelected))
                }
                LanguageEnum.ENGLISH -> {
                    dataList.add(SleepTimerData(i, list[i].titleEn, list[i].slug, isSelected))
                }
                else -> {
                }
            }
        }
        // No timer saved yet: preselect the first option
        if (currSlug.isEmpty()) {
            // An empty saved slug is what TIMER_OFF writes below, so "off" and "never set" both
            // preselect the first option.
            dataList[0].selected = true
        }
        sleepTimerBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        val sheetView = layoutInflater.inflate(R.layout.bs_dialog_sleep_timer, null)
        val rcv = sheetView?.findViewById<RecyclerView>(com.kukufm.audiobook.R.id.rcv)
        val adapter = SleepTimerAdapter(context!!, dataList) { data, pos ->
            val timerAdapter = rcv?.adapter as SleepTimerAdapter
            // Tapping an option toggles it, so the same row can be deselected and leave nothing
            // selected.
            data.selected = !data.selected
            if (data.selected) {
                EventsManager.setEventName("sleep_timer_option_selected")
                    .addBundle(getBundle())
                    .addProperty("selected_timer_option", data.title)
                    .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                    .send()
            }
            timerAdapter.selectDeselect(data, pos)
            // Any tap clears the orange warning the done button shows when nothing is selected.
            sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(CommonUtil.getColorFromAttr(R.attr.textSubHeading))
            sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).text = getString(R.string.select_from_below_options)
        }
        sheetView.findViewById<MaterialButton>(R.id.done).setOnClickListener {
            if (adapter.getSelectedSlug() == null) {
                sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(CommonUtil.getColorFromAttr(R.attr.orange))
                sheetView.findViewById<AppCompatTextView>(R.id.subtextTv).text = getString(R.string.please_select_from_below_options)
                return@setOnClickListener
            }
            EventsManager.setEventName("sleep_timer_option_selected")
                .addBundle(getBundle())
                .addProperty("selected_timer_option", adapter.getSelectedSlug())
                .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                .send()
            val calendar = Calendar.getInstance()
            // The null check above returns early, so the selected slug is non-null here.
            when (val timer = SleepTimer.getBySlug(adapter.getSelectedSlug()!!)) {
                SleepTimer.TIMER_OFF -> {
                    SharedPreferenceManager.setSleepTimerSlug("")
                    RxBus.publish(RxEvent.Action(RxEventType.SLEEP_TIMER))
                }
                else -> {
                    // A duration of zero or less is stored unchanged; a positive one becomes an
                    // absolute end time, e.g. 900000 ms picked at T ms is stored as T + 900000.
                    var endTime = timer.duration.toLong()
                    if (endTime > 0) {
                        endTime += calendar.timeInMillis
                    }
                    SharedPreferenceManager.setSleepTimerSlug(adapter.getSelectedSlug()!!, endTime)
                    RxBus.publish(RxEvent.Action(RxEventType.SLEEP_TIMER))
                }
            }
            sleepTimerBottomSheet?.dismiss()
        }
        sheetView.findViewById<UIComponentCloseBtn>(R.id.cancel).mRootLyt?.setOnClickListener {
            EventsManager.setEventName("sleep_timer_popup_dimissed")
                .addBundle(getBundle())
                .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                .send()
            sleepTimerBottomSheet?.dismiss()
        }
        rcv?.layoutManager = LinearLayoutManager(context)
        rcv?.adapter = adapter
        sleepTimerBottomSheet?.setContentView(sheetView)
        sleepTimerBottomSheet?.show()
        sleepTimerBottomSheet?.setOnDismissListener {
            EventsManager.setEventName("sleep_timer_popup_dimissed")
                .addBundle(getBundle())
                .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
                .send()
        }
        EventsManager
            .setEventName("sleep_timer_popup_viewed")
            .addBundle(getBundle())
            .addProperty("timer_status", SharedPreferenceManager.getSleepTimerSlug())
            .send()
    }

    /**
     * The two arrays are read as parallel, so slugs needs at least as many entries as titles.
     * Returns "" when no slug matches.
     */
    fun getDisplaySleepTimerSlug(slug: String): String {
        val titles = resources.getStringArray(R.array.sleep_timer)
        val slugs = resources.getStringArray(R.array.sleep_timer_slug)
        for (i in titles.indices) {
            if (slugs[i].equals(slug, true)) {
                return titles[i]
            }
        }
        return ""
    }

    override fun onFeedbackSendSuccess(t: FeedbackResponse) {
        feedbackBottomSheet?.dismiss()
        showToast(t.message, 0)
    }

    override fun onFeedbackSendFailure(msg: String) {
        feedbackBottomSheet?.dismiss()
    }

    /**
     * The timer is stopped before the counter is reset, so no later scheduled tick counts from the
     * old value.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        stopPromotionTimer()
        promotionCounter = 0
        episodeCommentsList?.clear()
        // -1 marks that no episode's comments are loaded.
        commentEpisodeId = -1

        removeObserverForPlayingEpisode()

        MusicPlayer.detachSeekBar()

        EventsManager.sendCommonPlayerScreenEvents("player_collapsed")
    }
    private fun commonViewVisibilityListener() {
        // This listener is never removed and runs on every layout pass; the flags limit each event
        // to once per fragment instance, and onDismiss does not reset them.
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val recommendedCv = view!!.findViewById<RecyclerView>(R.id.rcvRecommended)
                if (recommendedCv != null && recommendedCv.visibility == View.VISIBLE && !recommendedEpisodeViewEventSent) {
                    recommendedEpisodeViewEventSent = true
                    EventsManager.sendCommonPlayerScreenEvents("player_reco_viewed")
                }

                val writeCommentCv = view!!.findViewById<CardView>(R.id.writeCommentCv)
                if (writeCommentCv != null && writeCommentCv.visibility == View.VISIBLE && !writeCommentViewEventSent) {
                    writeCommentViewEventSent = true
                    EventsManager.sendCommonPlayerScreenEvents("player_write_comment_viewed")
                }
            }

        })
    }
    private fun commentViewVisibilityListener(
        sheetView: View,
        inputEt: EditText,
        dialog: Dialog
    ): ViewTreeObserver.OnGlobalLayoutListener {
        // The first listener is cached and reused, so later calls ignore their arguments and a
        // caller can remove it by this same reference.
        if (writeCommentViewObserver == null) {
            writeCommentViewObserver = CommentViewVisibilityListener(this, sheetView, dialog, inputEt)
        }
        return writeCommentViewObserver!!
    }

    private fun startPromotionTimer() {
        if (isPromotionTimerStarted.not()) {
            // Clears any leftover Timer before a new one is made.
            stopPromotionTimer()
            promotionTimer = Timer()
            // Runs PromotionTask on the Timer's background thread, first after 1 ms and then every
            // 1000 ms.
            promotionTimer?.scheduleAtFixedRate(
                PromotionTask(this),
                1,
                1000
            )
            isPromotionTimerStarted = true
        }
    }

    private fun stopPromotionTimer() {
        // The reference is nulled after cancel because a cancelled java.util.Timer cannot be
        // scheduled again; startPromotionTimer makes a fresh one.
        isPromotionTimerStarted = false
        if (promotionTimer != null) {
            promotionTimer?.cancel()
            promotionTimer?.purge()
            promotionTimer = null
        }
    }

    class EpisodeItemDecoration(
        val startMargin: Int, val betweenMargin: Int, val endMargin: Int
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // NO_POSITION, for example a view being removed, leaves the offsets unchanged.
            val pos = parent.getChildAdapterPosition(view)
            // This decoration only works on a RecyclerView whose adapter is a
            // PlayingEpisodeAdapter.
            val adapter = parent.adapter as PlayingEpisodeAdapter
            when {
                pos == RecyclerView.NO_POSITION -> return
                // Adjacent items each give half of betweenMargin, e.g. 16 gives 8 + 8; an odd
                // value loses one pixel (15 gives 7 + 7). With a single item, position 0 matches
                // first, so endMargin is not applied.
                pos == 0 -> {
                    outRect.left = startMargin
                    outRect.right = betweenMargin / 2
                }
                pos == adapter.itemCount - 1 -> {
                    outRect.right = endMargin
                    outRect.left = betweenMargin / 2
                }
                else -> {
                    outRect.right = betweenMargin / 2
                    outRect.left = betweenMargin / 2
                }
            }
        }
    }
    class EpisodeCommentItemDecoration(
        val startMargin: Int, val betweenMargin: Int,
        val endMargin: Int
    ) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = parent.getChildAdapterPosition(view)
            // This decoration only works on a RecyclerView whose adapter is an
            // EpisodeCommentAdapter.
            val adapter = parent.adapter as EpisodeCommentAdapter
            when {
                pos == RecyclerView.NO_POSITION -> return
                // The same halving as EpisodeItemDecoration, applied to top and bottom for a
                // vertical list.
                pos == 0 -> {
                    outRect.top = startMargin
                    outRect.bottom = betweenMargin / 2
                }
                pos == adapter.itemCount - 1 -> {
                    outRect.bottom = endMargin
                    outRect.top = betweenMargin / 2
                }
                else -> {
                    outRect.top = betweenMargin / 2
                    outRect.bottom = betweenMargin / 2
                }
            }
        }
    }

    companion object {
        val TAG: String = PlayerFragment::class.java.simpleName
    }

    override fun onPause() {
        super.onPause()
        MusicPlayer.releaseWaitForComment()
    }
}
