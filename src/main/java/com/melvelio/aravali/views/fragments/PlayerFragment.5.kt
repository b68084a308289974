package com.melvelio.aravali.views.fragments

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.melvelio.aravali.R
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.services.player.MusicPlayer
import com.melvelio.aravali.utils.CommonUtil
import com.melvelio.aravali.views.adapter.PlayingEpisodeAdapter
import com.melvelio.aravali.views.module.PlayerFragmentModule
import com.melvelio.aravali.views.viewmodel.PlayerFragmentViewModel
import com.melvelio.aravali.views.widgets.ExpandableTextView
import com.melvelio.aravali.views.widgets.MediaSeekBar

/**
 * Player screen; receives callbacks from PlayerFragmentModule and switches its controls between
 * normal playback and promotion playback.
 */
class PlayerFragment : BottomSheetBaseFragment(), PlayerFragmentModule.IPlayerFragmentModuleCallBack {

    private var playingEpisode: Episode? = null
    private var viewModel: PlayerFragmentViewModel? = null
    private var promotionCounter = 0

    // Shows the promotion layout and sets the player buttons while a promotion plays.
    private fun toggleButtonOnCondition() {
        // requireView() throws once the fragment is detached, so every view change here waits
        // until the fragment is added.
        if (isAdded) {
            // A null isPromotion counts as not a promotion, and the views are then left as they
            // are. playingEpisode itself must be non-null here, or the !! throws.
            if (playingEpisode!!.isPromotion != null && playingEpisode!!.isPromotion!!) {
                // The "shown" event goes out only when MusicPlayer reports none sent for this
                // promotion. The shown flag is set before the event is sent.
                if (!MusicPlayer.isPromotionEventSentForThisPromotion()) {
                    MusicPlayer.setIsPromotionShowed(true)
                    // The promotion episode must carry an id, or the !! throws before the event is
                    // sent.
                    viewModel?.sendPromotionEvent(playingEpisode!!.id!!, "shown")
                }

                // The promotion seek bar and label take the place of the regular seek bar and
                // duration.
                requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).visibility =
                    View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.flDuartion).visibility = View.GONE
                requireView().findViewById<MediaSeekBar>(R.id.seekBar).visibility = View.GONE
                // Disabled so the listener cannot scrub through the promotion.
                requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).isEnabled = false
                // The description, see-more, channel details and comments are hidden, along with
                // their dividers, so that only the promotion's controls stay on screen.
                requireView().findViewById<ExpandableTextView>(R.id.description).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llSeeMore).visibility = View.GONE
                requireView().findViewById<View>(R.id.descriptionDivider).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llChannelDetails).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.channelDivider).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.commentCont).visibility =
                    View.GONE

                // Rewind and forward are tinted with sideTextColor to look inactive. A tint alone
                // does not block taps, so isEnabled is also cleared below.
                DrawableCompat.setTint(
                    requireView().findViewById<AppCompatImageView>(R.id.rewind).drawable,
                    CommonUtil.getColorFromAttr(
                        R.attr.sideTextColor
                    )
                )
                DrawableCompat.setTint(
                    requireView().findViewById<AppCompatImageView>(R.id.forward).drawable,
                    CommonUtil.getColorFromAttr(
                        R.attr.sideTextColor
                    )
                )
                requireView().findViewById<AppCompatImageView>(R.id.rewind).isEnabled =
                    false
                requireView().findViewById<AppCompatImageView>(R.id.forward).isEnabled =
                    false

                // A null canSkip counts as not skippable. Next and previous either keep the normal
                // player_button_color and stay enabled, or take the inactive tint and are
                // disabled, matching rewind and forward.
                if (playingEpisode!!.canSkip != null && playingEpisode!!.canSkip!!) {
                    DrawableCompat.setTint(
                        requireView().findViewById<AppCompatImageView>(R.id.next).drawable,
                        CommonUtil.getColorFromAttr(
                            R.attr.player_button_color
                        )
                    )
                    DrawableCompat.setTint(
                        requireView().findViewById<AppCompatImageView>(R.id.previous).drawable,
                        CommonUtil.getColorFromAttr(
                            R.attr.player_button_color
                        )
                    )
                    requireView().findViewById<AppCompatImageView>(R.id.next).isEnabled =
                        true
                    requireView().findViewById<AppCompatImageView>(R.id.previous).isEnabled =
                        true
                } else {
                    DrawableCompat.setTint(
                        requireView().findViewById<AppCompatImageView>(R.id.next).drawable,
                        CommonUtil.getColorFromAttr(
                            R.attr.sideTextColor
                        )
                    )
                    DrawableCompat.setTint(
                        requireView().findViewById<AppCompatImageView>(R.id.previous).drawable,
                        CommonUtil.getColorFromAttr(
                            R.attr.sideTextColor
                        )
                    )
                    requireView().findViewById<AppCompatImageView>(R.id.next).isEnabled =
                        false
                    requireView().findViewById<AppCompatImageView>(R.id.previous).isEnabled =
                        false
                }
            }
        } else if (isAdded) {
            (requireView().findViewById<RecyclerView>(R.id.rcvEpisodes).adapter as PlayingEpisodeAdapter).canClick =
                true
            MusicPlayer.setIsPromotionShowed(false)
            stopPromotionTimer()
            promotionCounter = 0
            requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).max =
                0
            requireView().findViewById<MediaSeekBar>(R.id.seekBarPromotion).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tvPromotion).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.flDuartion).visibility =
                View.VISIBLE
            requireView().findViewById<MediaSeekBar>(R.id.seekBar).visibility =
                View.VISIBLE
            requireView().findViewById<ExpandableTextView>(R.id.description).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.descriptionDivider).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llChannelDetails).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.channelDivider).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.commentCont).visibility =
                View.VISIBLE


            requireView().findViewById<AppCompatImageView>(R.id.next).isEnabled =
                true
            requireView().findViewById<AppCompatImageView>(R.id.previous).isEnabled =
                true
            requireView().findViewById<AppCompatImageView>(R.id.rewind).isEnabled =
                true
            requireView().findViewById<AppCompatImageView>(R.id.forward).isEnabled =
                true
            requireView().findViewById<RecyclerView>(R.id.rcvEpisodes).isEnabled =
                true

            DrawableCompat.setTint(
                requireView().findViewById<AppCompatImageView>(R.id.rewind).drawable,
                CommonUtil.getColorFromAttr(
                    R.attr.player_button_color
                )
            )
            DrawableCompat.setTint(
                requireView().findViewById<AppCompatImageView>(R.id.forward).drawable,
                CommonUtil.getColorFromAttr(
                    R.attr.player_button_color
                )
            )

            DrawableCompat.setTint(
                requireView().findViewById<AppCompatImageView>(R.id.next).drawable,
                CommonUtil.getColorFromAttr(
                    R.attr.player_button_color
                )
            )
            DrawableCompat.setTint(
                requireView().findViewById<AppCompatImageView>(R.id.previous).drawable,
                CommonUtil.getColorFromAttr(
                    R.attr.player_button_color
                )
            )
        }
    }

}
