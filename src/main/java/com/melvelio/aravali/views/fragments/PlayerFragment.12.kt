package com.melvelio.aravali.views.fragments

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.PlaybackSpeedData
import com.melvelio.aravali.model.PlayingSpeed
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.PlaybackSpeedAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import java.util.ArrayList

class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    private var sleepTimerBottomSheet: BottomSheetDialog? = null

    private fun showPlaybackSpeedDialog() {
        val speedsArray = PlayingSpeed.values()
        val list: ArrayList<PlaybackSpeedData> = ArrayList()
        // Captured before any preview is applied, so closing without Done can restore this exact
        // speed.
        val selectedPlaybackSpeed = MusicPlayer.getPlayingSpeed()
        // Set only by Done with a selection; the dismiss listener reads it to decide whether to
        // revert.
        var clicked = false
        for (i in speedsArray.indices) {
            list.add(
                PlaybackSpeedData(
                    i,
                    speedsArray[i].title,
                    speedsArray[i].slug,
                    selectedPlaybackSpeed == speedsArray[i].slug
                )
            )
        }

        // Throws if the fragment has no context.
        sleepTimerBottomSheet = BottomSheetDialog(context!!, R.style.BottomSheetDialog)
        val dialogView = layoutInflater.inflate(R.layout.bs_dialog_playback_speed, null)
        val rcvSpeedOptions: RecyclerView? = dialogView?.findViewById(com.kukufm.audiobook.R.id.rcv)
        val playbackSpeedAdapter: PlaybackSpeedAdapter?
        playbackSpeedAdapter = PlaybackSpeedAdapter(context!!, list) { item, position ->
            if (isAdded) {
                val adapter: PlaybackSpeedAdapter = rcvSpeedOptions?.adapter as PlaybackSpeedAdapter

                // Toggles, so tapping the selected option again deselects it.
                item.selected = !item.selected
                if (item.selected) {
                    EventsManager.setEventName("playback_speed_option_selected")
                        .addBundle(bundle)
                        .addProperty(
                            "selected_playback_speed",
                            item.title
                        )
                        .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                        .send()
                }

                adapter.selectDeselect(item, position)

                // Clears the orange warning left by an earlier Done press without a selection.
                dialogView.findViewById<AppCompatTextView>(R.id.subtextTv)
                    .setTextColor(
                        CommonUtil.getColorFromAttr(R.attr.textSubHeading)
                    )
                dialogView.findViewById<AppCompatTextView>(R.id.subtextTv).text =
                    getString(R.string.select_from_below_options)

                // Tapping an option applies the speed at once as a preview; the dismiss listener
                // reverts it unless Done confirmed a choice.
                MusicPlayer.setPlayingSpeed(item.slug!!, "")
            }
        }

        dialogView.findViewById<MaterialButton>(R.id.done).setOnClickListener {
            // With nothing selected, Done keeps the dialog open and turns the prompt orange
            // instead of dismissing.
            if (playbackSpeedAdapter.selectedSlug != null) {
                clicked = true
                when (PlayingSpeed.getBySlug(playbackSpeedAdapter.selectedSlug!!)) {
                    PlayingSpeed.ZERO_75 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ZERO_75.slug, "")
                    PlayingSpeed.ONE_00 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ONE_00.slug, "")
                    PlayingSpeed.ONE_25 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ONE_25.slug, "")
                    PlayingSpeed.ONE_50 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ONE_50.slug, "")
                    PlayingSpeed.ONE_75 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.ONE_75.slug, "")
                    PlayingSpeed.TWO_00 -> MusicPlayer.setPlayingSpeed(PlayingSpeed.TWO_00.slug, "")
                    else -> {}
                }

                EventsManager.setEventName("playback_speed_submit_clicked")
                    .addBundle(bundle)
                    .addProperty(
                        "selected_playback_speed",
                        playbackSpeedAdapter.selectedSlug
                    )
                    .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                    .send()

                sleepTimerBottomSheet?.dismiss()
            } else {
                dialogView.findViewById<AppCompatTextView>(R.id.subtextTv).setTextColor(
                    CommonUtil.getColorFromAttr(R.attr.orange)
                )
                dialogView.findViewById<AppCompatTextView>(R.id.subtextTv).text =
                    getString(R.string.please_select_from_below_options)
            }
        }

        dialogView.findViewById<UIComponentCloseBtn>(R.id.cancel).mRootLyt?.setOnClickListener {
            EventsManager.setEventName("playback_speed_popup_dismissed")
                .addBundle(bundle)
                .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                .send()

            sleepTimerBottomSheet?.dismiss()
        }

        rcvSpeedOptions?.layoutManager = LinearLayoutManager(context)
        rcvSpeedOptions?.adapter = playbackSpeedAdapter
        sleepTimerBottomSheet?.setContentView(dialogView)
        sleepTimerBottomSheet?.show()

        // Registered after show(), yet it fires on every later dismissal, whether from Done, the
        // close button, a back press or an outside tap.
        sleepTimerBottomSheet?.setOnDismissListener {
            // Restore the previous speed when the choice was not confirmed
            if (!clicked) {
                MusicPlayer.setPlayingSpeed(selectedPlaybackSpeed, "")
            }
            EventsManager.setEventName("playback_speed_popup_dismissed")
                .addBundle(bundle)
                .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
                .send()
        }

        EventsManager.setEventName("playback_speed_popup_viewed")
            .addBundle(bundle)
            .addProperty("playback_speed", MusicPlayer.getPlayingSpeed())
            .send()

        // Looked up after setContentView and show, when the sheet container is in place; expanding
        // shows every option without dragging.
        var mBottomSheetBehavior = BottomSheetBehavior.from(
            sleepTimerBottomSheet!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        )
        mBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {
        val TAG = "PlayerFragment"
    }
}
