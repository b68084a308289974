/*
 * Runs the screen for trimming and previewing a finished recording: a scrollable waveform with
 * start and end markers, a playback cursor, play, seek and jump controls, and an optional
 * background track whose volume comes from a seek bar. onViewCreated takes the recorder and its
 * media data from the parent activity, then loadGui wires the views and markers, and loadFromFile
 * builds the player over the same data and selects the whole recording; that order matters because
 * loadFromFile reads the waveform view that loadGui looks up. Every position (trim range, cursor,
 * scroll offset, total length) is held in waveform pixels and converted to milliseconds through
 * WaveformView only when the player or a time label needs it. updateDisplay is the single place
 * that syncs this state to the screen: it moves the playhead, eases or flings the scroll offset,
 * updates the time labels and places the markers. Touch, key, timer and player callbacks only
 * change the fields and then call it.
 */
package com.melvelio.aravali.views.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.LocalAudio
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorder
import com.melvelio.aravali.utils.recorder.KuKuMediaPlayer
import com.melvelio.aravali.utils.recorder.KuKuMediaRecorder
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.activities.PickBackgroundActivity
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.MarkerView
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn
import com.melvelio.aravali.views.widgets.WaveformView

import java.io.PrintWriter
import java.io.StringWriter
import java.util.Timer

/**
 * Registers itself as listener for both the markers and the waveform, so every drag, fling, zoom,
 * key nudge and draw on those views comes back through the overrides below.
 */
class EditRecordingFragment: BaseFragment(), MarkerView.MarkerListener, WaveformView.WaveformListener {
    /**
     * Trim range in waveform pixels; the marker handlers clamp it to 0..mMaxPos and keep the start
     * at or before the end.
     */
    internal var mStartPos = 0
    internal var mEndPos = 0

    internal var mWaveformView: WaveformView? = null
    private var mStartMarker: MarkerView? = null
    private var mEndMarker: MarkerView? = null
    /**
     * Recorder shared with the parent activity; its temporary file name and media data are read
     * once in onViewCreated.
     */
    internal var mAudioRecorder: KuKuAudioRecorder? = null

    /**
     * Created in loadFromFile and set back to null in onDestroy; most calls force-unwrap it, so
     * they rely on running between those two points.
     */
    private var mPlayer: KuKuMediaPlayer? = null
    /**
     * The fragment's own playing flag, set in onPlay and cleared in handlePause; updateDisplay
     * checks it to decide whether the playhead follows the player or the cursor.
     */
    private var mIsPlaying = false
    private var mHandler: Handler? = null
    /**
     * Display density used to turn the dp values in loadGui and updateDisplay into pixels.
     */
    private var mDensity = 0f
    private var mMarkerLeftInset = 0
    private var mMarkerRightInset = 0
    private var mMarkerTopOffset = 0
    private var mMarkerBottomOffset = 0

    /**
     * Playback window in milliseconds set by onPlay; updateDisplay pauses once the player position
     * reaches mPlayEndMsec.
     */
    private var mPlayStartMsec = 0
    private var mPlayEndMsec = 0

    /**
     * Cursor position in pixels. It is used as the playhead while paused and as the point where
     * the next playback starts.
     */
    private var mCurrentPos = 0
    private var mLastDisplayedStartPos = 0
    private var mLastDisplayedEndPos = 0

    /**
     * True while a marker is being nudged by key events; waveformDraw then stops redrawing just to
     * ease the offset toward its goal.
     */
    private var mKeyDown = false
    /**
     * Scroll offset: the waveform pixel drawn at the left edge of the view.
     */
    private var mOffset = 0
    /**
     * Target for mOffset; updateDisplay moves mOffset a step toward it on each pass, giving the
     * smooth recentering.
     */
    private var mOffsetGoal = 0
    /**
     * Signed fling speed that updateDisplay turns into scroll steps and cuts by 80 per pass until
     * it reaches zero.
     */
    private var mFlingVelocity = 0
    /**
     * Measured width of the waveform view, refreshed in waveformDraw; until the first draw it is
     * 0, so centering math uses a half width of 0.
     */
    private var mWidth = 0

    /**
     * Length of the whole recording in waveform pixels; trap and the offset clamps use it as the
     * upper bound.
     */
    private var mMaxPos = 0

    /**
     * Defaults to an EditRecordingCxCallback and can be replaced through setCallback.
     */
    var cx: InitiateNewEpisodeActivity.FragmentCallback = EditRecordingCxCallback()

    private var mStartVisible = false
    private var mEndVisible = false
    private var mLoadingLastUpdateTime: Long = 0
    private var mLoadingKeepGoing = false

    private var mRecordingKeepGoing = false
    /**
     * Set by RptUpdater when a held rewind or forward button pauses playback, so that releasing
     * the button can resume it.
     */
    var mWasPlaying = false

    private var mFinishActivity = false
    private var mSoundFile: KuKuMediaRecorder? = null
    private var rawDataFilePath: String? = null
    internal var recordedFilePath: String? = null

    // Add Background Music Variable
    internal var isBackgroundAdded = false
    private var backgroundFilePath: String? = null
    /**
     * Background track volume as a 0..1 fraction, derived from the seek bar's 0..100 progress.
     */
    internal var mBackgroundVolume = 0.8f
    /**
     * Holds the picked track's audio URI string, not a display title.
     */
    internal var mBackgroundFileName = ""
    /**
     * Set in onViewCreated by an unchecked cast, so this fragment must be hosted in
     * InitiateNewEpisodeActivity or the cast throws.
     */
    var parentActivity: InitiateNewEpisodeActivity? = null

    /**
     * Touch-drag state. While mTouchDragging is true, setOffsetGoalNoUpdate ignores new goals and
     * updateDisplay skips its scroll animation, so the finger alone moves the view.
     */
    private var mTouchDragging = false
    private var mTouchStart = 0f
    private var mTouchInitialOffset = 0
    private var mTouchInitialStartPos = 0
    private var mTouchInitialEndPos = 0
    private var mWaveformTouchStartMsec: Long = 0
    private var timer: Timer? = null

    /**
     * Channel id from the arguments, or -1 when the fragment was created without one.
     */
    private var channelId = -1

    companion object {
        val TAG: String = EditRecordingFragment::class.java.simpleName
        fun newInstance() = EditRecordingFragment()

        /**
         * Stores the id under "channel_id", the same key onViewCreated reads back.
         */
        fun newInstance(channelId: Int) =
            EditRecordingFragment().apply {
                arguments = Bundle().apply {
                    putInt("channel_id", channelId)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_edit_recording, container, false)
        return view
    }

    /**
     * Wiring order matters: parentActivity must be set before the recorder is read from it,
     * mHandler must exist before loadFromFile posts its delayed redraw, and loadGui must run
     * before loadFromFile because loadFromFile uses mWaveformView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventsManager.setEventName("record_screen_viewed").send()
        this@EditRecordingFragment.activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The unchecked cast throws ClassCastException if the host activity is of another type.
        this@EditRecordingFragment.parentActivity = this@EditRecordingFragment.activity as InitiateNewEpisodeActivity
        mAudioRecorder = this@EditRecordingFragment.parentActivity!!.audioManager
        rawDataFilePath = mAudioRecorder!!.temporaryFileName
        mSoundFile = mAudioRecorder!!.mediaRecorder
        mPlayer = null
        mIsPlaying = false

        mKeyDown = false
        // A Handler created without a Looper binds to the calling thread's looper, here the main
        // thread, so every runnable posted later runs on the UI thread.
        mHandler = Handler()
        loadGui()
        loadFromFile()
        setDuration()
        // The key check keeps channelId at -1 when the fragment came from the no-argument
        // newInstance.
        if(arguments != null && arguments?.containsKey("channel_id")!!){
            channelId = arguments?.getInt("channel_id", -1)!!
        }
        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                showCloseConfirmation()
            }
        })
        requireView().findViewById<LinearLayout>(R.id.llRecAgainButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                showRecordConfirmation()
            }
        })

        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
                // Fires for user drags and for programmatic progress changes alike. It pauses,
                // stores the new volume, and then restarts playback from the cursor, so moving the
                // slider always leaves the preview playing.
                override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                    handlePause()
                    // Converts progress to a fraction, for example 40 becomes 0.4f, while the
                    // player receives the raw 0..100 value.
                    mBackgroundVolume = p1 * 1.0f/100
                    mPlayer!!.setBackgroundVolume(p1)
                    // handlePause has just cleared mIsPlaying, so onPlay starts playback here
                    // instead of toggling it off.
                    onPlay(mCurrentPos)
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }
            })

        requireView().findViewById<MaterialButton>(R.id.editNext).setOnClickListener(EditRecordingDoneClickListener(this))
    }

    /**
     * Asks before leaving the editor. On yes it stops playback, cancels the recorder and backs out
     * of the activity. Both answers log the same event name with a different selected_option.
     */
    fun showCloseConfirmation(){
        val sheet = CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            getString(R.string.do_you_want_to_cancel_editing),
            "",
            true,
            layoutInflater,
            this@EditRecordingFragment.activity!!,
            true,
            true,
            getString(R.string.yes),
            getString(R.string.no),
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    EventsManager.setEventName("record_screen_close_clicked")
                        .addProperty("selected_option", "ok").send()
                    mPlayer!!.stop()
                    mAudioRecorder?.cancel()
                    parentActivity?.onBackPressed()
                    view.dismiss()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    EventsManager.setEventName("record_screen_close_clicked")
                        .addProperty("selected_option", "cancel").send()
                    view.dismiss()
                }
            }
        )
        sheet.show()
    }

    /**
     * Asks before throwing away this take to record again. It uses the same dialog layout as
     * showCloseConfirmation, and the confirm button is widened to twice dp_100 through a cast of
     * the sheet to Dialog.
     */
    fun showRecordConfirmation(){

        val sheet = CustomBottomSheetDialog(R.layout.bs_dialog_alert,
            getString(R.string.edit_discard),
            "",
            true,
            layoutInflater,
            this@EditRecordingFragment.activity!!,
            true,
            true,
            getString(R.string.edit_proceed),
            getString(R.string.cancel),
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(view: CustomBottomSheetDialog) {
                    EventsManager.setEventName("record_screen_close_clicked")
                        .addProperty("selected_option", "ok").send()
                    // Stop and cancel come before reRecord so the current take is ended before the
                    // recorder is reset. "RX" is then sent through cx before the activity goes
                    // back.
                    mPlayer!!.stop()
                    mAudioRecorder?.cancel()
                    mAudioRecorder?.reRecord()
                    Log.e(TAG, "Sending RX")
                    cx.onDataSent("RX")
                    parentActivity?.onBackPressed()
                    view.dismiss()
                }

                override fun onCancel(view: CustomBottomSheetDialog) {
                    EventsManager.setEventName("record_screen_close_clicked")
                        .addProperty("selected_option", "cancel").send()
                    view.dismiss()
                }
            }
        )

        (sheet as Dialog).findViewById<MaterialButton>(R.id.done).width =
            (2 * resources.getDimension(R.dimen.dp_100)).toInt()
        sheet.show()
    }

    /**
     * Teardown: cancels the recorder, removes the keep-screen-on flag added in onViewCreated, and
     * stops any posted loops that check the keep-going flags.
     */
    override fun onDestroy() {
        EventsManager.setEventName("record_screen_dismissed").send()
        mAudioRecorder?.cancel()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mLoadingKeepGoing = false
        mRecordingKeepGoing = false
        // The player is stopped only when it is playing or paused, but it is always released and
        // nulled, so later force-unwraps of mPlayer would throw.
        if (mPlayer != null) {
            if (mPlayer!!.isPlaying || mPlayer!!.isPaused) {
                mPlayer?.stop()
            }
            mPlayer!!.release()
            mPlayer = null
        }
        super.onDestroy()
    }

    /**
     * Shows the total recording length in the timeRecording label.
     */
    private fun setDuration() {
        // The recorder's duration is multiplied by 1000 before formatting as milliseconds, so it
        // is treated as seconds; a duration of 75 becomes 75000 ms.
        val time = TimeUtils.milliSecondsToTimer(mAudioRecorder!!.mediaRecorder!!.duration * 1000)
        activity?.runOnUiThread(object : Runnable{
            override fun run() {
                requireView().findViewById<AppCompatTextView>(R.id.timeRecording)?.text = time
            }
        })
    }

    private fun closeThread(thread: Thread?) {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join()
            } catch (e: InterruptedException) {
            }
        }
    }

    /**
     * Redraw hook from WaveformView. It refreshes mWidth, then calls updateDisplay only while the
     * offset is still easing toward its goal (and no key is held), while playing, or while a fling
     * is running. updateDisplay ends with invalidate(), so these calls keep requesting frames
     * until none of the three cases holds.
     */
    override fun waveformDraw() {
        mWidth = mWaveformView!!.measuredWidth
        if (mOffsetGoal != mOffset && !mKeyDown)
            updateDisplay()
        else if (mIsPlaying) {
            updateDisplay()
        } else if (mFlingVelocity != 0) {
            updateDisplay()
        }
    }

    /**
     * Records where the drag began and the offset at that moment. It also stops any fling in
     * progress and stamps the time so waveformTouchEnd can tell a tap from a drag.
     */
    override fun waveformTouchStart(x: Float) {
        mTouchDragging = true
        mTouchStart = x
        mTouchInitialOffset = mOffset
        mFlingVelocity = 0
        mWaveformTouchStartMsec = getCurrentTime()
    }

    /**
     * Moving the finger left raises the offset. For example, initial offset 100, start x 300 and
     * current x 250 give 150, clamped to 0..mMaxPos by trap.
     */
    override fun waveformTouchMove(x: Float) {
        mOffset = trap((mTouchInitialOffset + (mTouchStart - x)).toInt())
        updateDisplay()
    }

    /**
     * Setting the goal to the current offset stops updateDisplay from easing the view back to
     * where it was before the drag.
     */
    override fun waveformTouchEnd() {
        mTouchDragging = false
        mOffsetGoal = mOffset

        // A touch shorter than 300 ms counts as a tap that moves the cursor to the tapped pixel,
        // touch x plus offset; for example x 120 at offset 400 puts the cursor at 520.
        val elapsedMsec = getCurrentTime() - mWaveformTouchStartMsec
        if (elapsedMsec < 300) {
            if (mIsPlaying) {
                mWaveformView!!.pixelsToMillisecs(
                    (mTouchStart + mOffset).toInt()
                )
                // Pausing first matters: handlePause overwrites mCurrentPos with the player
                // position, so the tapped position has to be assigned after it.
                handlePause()

                mCurrentPos = (mTouchStart + mOffset).toInt()

                Log.e(TAG, "WF UP: $mCurrentPos")


                updateDisplay()
            } else {
                mCurrentPos = (mTouchStart + mOffset).toInt()
                updateDisplay()
            }
        }
    }

    /**
     * Negating vx makes a leftward fling (negative vx) scroll forward through the recording.
     * updateDisplay then consumes and decays the velocity.
     */
    override fun waveformFling(vx: Float) {
        mTouchDragging = false
        mOffsetGoal = mOffset
        mFlingVelocity = (-vx).toInt()
        updateDisplay()
    }

    /**
     * Zooming changes how many pixels a second takes, so the trim range, length and offset are all
     * read back from the view in the new scale, and the cursor resets to the trim start.
     */
    override fun waveformZoomIn() {
        mWaveformView!!.zoomIn()
        mStartPos = mWaveformView!!.start
        mEndPos = mWaveformView!!.end
        mMaxPos = mWaveformView!!.maxPos()
        mOffset = mWaveformView!!.offset
        mOffsetGoal = mOffset
        mCurrentPos = mStartPos
        updateDisplay()
    }

    override fun waveformZoomOut() {
        mWaveformView!!.zoomOut()
        mStartPos = mWaveformView!!.start
        mEndPos = mWaveformView!!.end
        mMaxPos = mWaveformView!!.maxPos()
        mOffset = mWaveformView!!.offset
        mOffsetGoal = mOffset
        mCurrentPos = mStartPos
        updateDisplay()
    }

    /**
     * Sum of the per-event marker movement during one drag; markerTouchEnd treats a total under 10
     * pixels as a tap instead of a drag.
     */
    private var deltaTotal = 0f

    /**
     * Touching a marker during playback only pauses. mTouchDragging stays false, so the move and
     * end events of that touch are ignored.
     */
    override fun markerTouchStart(marker: MarkerView, x: Float) {
        if (mIsPlaying) {
            handlePause()
            return
        }
        mTouchDragging = true
        mTouchStart = x
        mTouchInitialStartPos = mStartPos
        mTouchInitialEndPos = mEndPos
        deltaTotal = 0f
    }

    /**
     * delta is measured from the first touch point, not from the previous event, so each position
     * is the initial position plus delta.
     */
    override fun markerTouchMove(marker: MarkerView, x: Float) {
        if (!mTouchDragging) return
        val delta = (x - mTouchStart)
        deltaTotal += Math.abs(delta)
        Log.e(TAG, "Delta: $deltaTotal")
        // The start marker cannot pass the end marker and the end marker cannot go below the
        // start; both stay inside 0..mMaxPos through trap.
        if (marker === mStartMarker) {
            mStartPos = trap((mTouchInitialStartPos + delta).toInt())
            if (mEndPos < mStartPos)
                mStartPos = mEndPos
        } else {
            mEndPos = trap((mTouchInitialEndPos + delta).toInt())
            if (mEndPos < mStartPos)
                mEndPos = mStartPos
        }
        updateDisplay()
    }

    /**
     * Ends a marker drag. A near-zero total movement is treated as a tap that moves the cursor;
     * otherwise the dragged marker may snap to the cursor, is clamped, and the view recenters on
     * it.
     */
    override fun markerTouchEnd(marker: MarkerView) {
        if (!mTouchDragging) return
        mTouchDragging = false
        Log.e(TAG, "Delta UP: $deltaTotal : $mTouchStart")
        if(deltaTotal < 10 && deltaTotal > -10) {
            mCurrentPos = (mTouchStart + mOffset).toInt()
            updateDisplay()
        } else {
            if (marker === mStartMarker) {
                // Snaps the marker to the cursor when it lands within 5% of the recording length.
                // For example, with mMaxPos 2000 the window is 100 px, so a start marker dropped
                // at 560 with the cursor at 500 snaps to 500.
                if (mStartPos >= (mCurrentPos - (0.05 * mMaxPos).toInt())
                    && mStartPos <= (mCurrentPos + (0.05 * mMaxPos).toInt())
                )
                    mStartPos = mCurrentPos
                if (mEndPos < mStartPos)
                    mStartPos = mEndPos
                if (mStartPos < 0)
                    mStartPos = 0
                setOffsetGoalStart()
            } else {
                if (mEndPos >= (mCurrentPos - (0.05 * mMaxPos).toInt())
                    && mEndPos <= (mCurrentPos + (0.05 * mMaxPos).toInt())
                )
                    mEndPos = mCurrentPos
                if (mEndPos < mStartPos)
                    mEndPos = mStartPos
                if (mEndPos > mMaxPos)
                    mEndPos = mMaxPos
                setOffsetGoalEnd()
            }
        }
    }

    /**
     * Key nudge to the left by velocity pixels. mKeyDown stays true until markerKeyUp or
     * markerFocus, and the view recenters on the moved marker.
     */
    override fun markerLeft(marker: MarkerView, velocity: Int) {
        mKeyDown = true

        if (marker === mStartMarker) {
            mStartPos = trap(mStartPos - velocity)
            setOffsetGoalStart()
        }

        if (marker === mEndMarker) {
            // When the two markers meet, nudging the end marker left moves both together, so the
            // end never falls below the start.
            if (mEndPos == mStartPos) {
                mStartPos = trap(mStartPos - velocity)
                mEndPos = mStartPos
            } else {
                mEndPos = trap(mEndPos - velocity)
            }

            setOffsetGoalEnd()
        }

        updateDisplay()
    }

    /**
     * Key nudge to the right. The start marker is held at or before the end marker and mMaxPos;
     * the end marker is held only at mMaxPos.
     */
    override fun markerRight(marker: MarkerView, velocity: Int) {
        mKeyDown = true

        if (marker === mStartMarker) {
            mStartPos += velocity
            if (mStartPos > mMaxPos)
                mStartPos = mMaxPos
            if (mStartPos > mEndPos)
                mStartPos = mEndPos

            setOffsetGoalStart()
        }

        if (marker === mEndMarker) {
            mEndPos += velocity
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos

            setOffsetGoalEnd()
        }

        updateDisplay()
    }

    override fun markerEnter(marker: MarkerView) {}

    /**
     * Releasing the key lets waveformDraw resume its offset easing, and this redraw starts that.
     */
    override fun markerKeyUp() {
        mKeyDown = false
        updateDisplay()
    }

    /**
     * Recenters the view on the focused marker without redrawing at once; the redraw is posted 100
     * ms later.
     */
    override fun markerFocus(marker: MarkerView) {
        mKeyDown = false
        if (marker === mStartMarker) {
            setOffsetGoalStartNoUpdate()
        } else {
            setOffsetGoalEndNoUpdate()
        }

        // Delay updating the display
        mHandler!!.postDelayed(object : Runnable {
            override fun run() {
                updateDisplay()
            }
        }, 100)
    }

    override fun markerDraw() {}

    /**
     * Sets up the static parts of the screen: pixel insets, control listeners, background music
     * state, the waveform and both markers. It ends with one updateDisplay to place everything.
     */
    private fun loadGui() {
        val metrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        mDensity = metrics.density

        // Marker insets are fixed dp values (46, 48 and 10) turned into pixels with the display
        // density.
        mMarkerLeftInset = (46 * mDensity).toInt()
        mMarkerRightInset = (48 * mDensity).toInt()
        mMarkerTopOffset = (10 * mDensity).toInt()
        mMarkerBottomOffset = (10 * mDensity).toInt()

        requireView().findViewById<FrameLayout>(R.id.playPause).setOnClickListener(mPlayListener)
        // Press-and-hold rewind. ACTION_DOWN sets mAutoDecrement, resets the step multiplier and
        // posts RptUpdater. Returning true there keeps the later events of the same gesture coming
        // to this listener.
        requireView().findViewById<AppCompatImageView>(R.id.rewind).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    v?.isPressed = true
                    mAutoDecrement = true
                    initIncrement = 1
                    mHandler!!.post(RptUpdater)
                    return true
                } else if (event != null && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
                    v?.isPressed = false
                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                        if (mAutoDecrement) {
                            mAutoDecrement = false
                        }
                    }
                    // Removing pending RptUpdater runs ends the repeat, and playback resumes from
                    // the cursor only if RptUpdater had paused it.
                    mHandler!!.removeCallbacks(RptUpdater)
                    initIncrement  = 1

                    if (mWasPlaying) {
                        onPlay(mCurrentPos)
                    }
                    mWasPlaying = false

                    return false
                }
                return true
            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.forward).setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_DOWN) {
                    v?.isPressed = true
                    mAutoIncrement = true
                    initIncrement = 1
                    mHandler!!.post(RptUpdater)
                    return true
                } else if (event != null && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
                    v?.isPressed = false
                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                        if (mAutoIncrement) {
                            mAutoIncrement = false
                        }
                    }
                    mHandler!!.removeCallbacks(RptUpdater)
                    initIncrement  = 1
                    if (mWasPlaying) {
                        onPlay(mCurrentPos)
                    }
                    mWasPlaying = false

                    return false
                }
                return true
            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.previous).setOnClickListener(mToStartListener)
        requireView().findViewById<AppCompatImageView>(R.id.next).setOnClickListener(mToEndListener)

        requireView().findViewById<LinearLayout>(R.id.addBackgroundMusic).setOnClickListener(mAddBackgroundMusicListener)
        requireView().findViewById<FrameLayout>(R.id.cancelBackgroundMusic).setOnClickListener(mCancelBackgroundMusicListener)
        updateBackgroundMusicUI()

        enableDisableButtons()

        mWaveformView = requireView().findViewById<WaveformView>(R.id.editWaveForm)
        mWaveformView!!.setListener(this)

        // Reset before the recording is attached, so trap and the offset clamps have a defined
        // bound even when no media data exists.
        mMaxPos = 0

        // -1 can never equal a real pixel position, so it marks the last displayed trim range as
        // unset.
        mLastDisplayedStartPos = -1
        mLastDisplayedEndPos = -1

        // Attaches the media data only once; finishOpeningSoundFile later attaches it again and
        // recomputes the length either way.
        if (mSoundFile != null && !mWaveformView!!.hasKuKuMediaRecorder()) {
            mWaveformView!!.setKuKuMediaRecorder(mSoundFile)
            mWaveformView!!.recomputeHeights(mDensity)
            mMaxPos = mWaveformView!!.maxPos()
        }

        // Both markers start fully visible and focusable, so key events can move them and
        // markerFocus can recenter on them.
        mStartMarker = requireView().findViewById<MarkerView>(R.id.startmarker)
        mStartMarker!!.setListener(this)
        mStartMarker!!.setAlpha(1f)
        mStartMarker!!.setFocusable(true)
        mStartMarker!!.setFocusableInTouchMode(true)
        mStartVisible = true

        mEndMarker = requireView().findViewById<MarkerView>(R.id.endmarker)
        mEndMarker!!.setListener(this)
        mEndMarker!!.setAlpha(1f)
        mEndMarker!!.setFocusable(true)
        mEndMarker!!.setFocusableInTouchMode(true)
        mEndVisible = true

        updateDisplay()
    }

    /**
     * Step multiplier for held rewind and forward, reset to 1 on each press and release.
     */
    var initIncrement = 1
    // Moves the cursor repeatedly while rewind or forward is held down
    val RptUpdater = object: Runnable {

        // One repeat step for a held rewind or forward button, rerun every 50 ms while
        // mAutoIncrement or mAutoDecrement is set.
        override fun run() {
            // The base step in milliseconds is 100 for recordings shorter than 5000 px and 10 for
            // longer ones.
            var delta = if (mMaxPos < 5000) 100 else 10
            // Acceleration: the multiplier counts 1, 2, 3, 4, 5 and then stays at 5, and it
            // applies only above 3. With a 100 ms base the steps are 100, 100, 100, 400, 500, 500
            // and so on.
            delta = if (initIncrement > 3) delta * initIncrement else delta
            initIncrement = if ((initIncrement <= 4)) initIncrement + 1 else initIncrement
            if (mAutoIncrement) {
            // If playing, playback is paused and mWasPlaying is set so release can resume. The
            // step then starts from the player's position instead of the stale cursor, and is
            // clamped to the trim end.
            if (mIsPlaying) {
                mWasPlaying = true
                handlePause()
                var newPos = mPlayer!!.currentPosition + delta
                if (newPos > mWaveformView!!.pixelsToMillisecs(mEndPos)) {
                    newPos = mWaveformView!!.pixelsToMillisecs(mEndPos)
                }
                mCurrentPos = mWaveformView!!.millisecsToPixels(newPos)
                updateDisplay()
            } else {
                var newPos = mWaveformView!!.pixelsToMillisecs(
                    mCurrentPos
                ) + delta
                if (newPos > mWaveformView!!.pixelsToMillisecs(mEndPos)) {
                    newPos = mWaveformView!!.pixelsToMillisecs(mEndPos)
                }

                mCurrentPos = mWaveformView!!.millisecsToPixels(newPos)
                updateDisplay()
            }
            // Reposting from inside run keeps the loop going. The touch listener's removeCallbacks
            // on release cancels the next pending run.
            mHandler!!.postDelayed(this, 50)
        } else if (mAutoDecrement) {
            if (mIsPlaying) {
                mWasPlaying = true
                handlePause()
                var newPos = mPlayer!!.currentPosition - delta
                if (newPos < mWaveformView!!.pixelsToMillisecs(mStartPos)) {
                    newPos = mWaveformView!!.pixelsToMillisecs(mStartPos)
                }
                mCurrentPos = mWaveformView!!.millisecsToPixels(newPos)
                updateDisplay()
            } else {
                var newPos = mWaveformView!!.pixelsToMillisecs(
                    mCurrentPos
                ) - delta

                if (newPos < mWaveformView!!.pixelsToMillisecs(mStartPos)) {
                    newPos = mWaveformView!!.pixelsToMillisecs(mStartPos)
                }

                mCurrentPos = mWaveformView!!.millisecsToPixels(newPos)
                updateDisplay()
            }
            mHandler!!.postDelayed(this, 50)
        }
        }
    }

    var mAutoIncrement = false
    var mAutoDecrement = false

    /**
     * Creates the player over the recorder's media data and selects the whole recording.
     */
    private fun loadFromFile() {
        mLoadingLastUpdateTime = getCurrentTime()
        mLoadingKeepGoing = true
        mFinishActivity = false

        mPlayer = KuKuMediaPlayer(mSoundFile)

        finishOpeningSoundFile()

        // Measured view sizes are zero before the first layout pass, so this later redraw places
        // the markers again using real widths and heights.
        mHandler!!.postDelayed(object : Runnable {
            override fun run() {
                updateDisplay()
            }
        }, 200)
    }

    /**
     * Milliseconds from System.nanoTime, which is monotonic, so tap durations are unaffected by
     * wall-clock changes.
     */
    private fun getCurrentTime(): Long {
        return System.nanoTime() / 1000000
    }

    /**
     * Attaches the media data, recomputes the length, and resets scroll, fling and drag state so
     * nothing from before carries over.
     */
    private fun finishOpeningSoundFile() {
        mWaveformView!!.setKuKuMediaRecorder(mSoundFile)
        mWaveformView!!.recomputeHeights(mDensity)
        mMaxPos = mWaveformView!!.maxPos()
        mLastDisplayedStartPos = -1
        mLastDisplayedEndPos = -1

        mTouchDragging = false

        mOffset = 0
        mOffsetGoal = 0
        mFlingVelocity = 0
        // resetPositions sets a 0 to 15 second range; the next line widens the end to the full
        // length, so the whole recording starts out selected.
        resetPositions()
        mEndPos = mMaxPos

        updateDisplay()
    }

    /**
     * Central redraw, synchronized on the fragment like handlePause and onPlay. It formats the
     * three time labels, moves the playhead, advances the scroll offset one animation step, pushes
     * the range and offset to the waveform, and places both markers.
     */
    @Synchronized
    private fun updateDisplay() {
        val endTimeDt = TimeUtils.milliSecondsToTimer(mWaveformView!!.pixelsToMillisecs(
            mEndPos
        ))
        val startTimeDt = TimeUtils.milliSecondsToTimer(mWaveformView!!.pixelsToMillisecs(
            mStartPos
        ))
        var time = TimeUtils.milliSecondsToTimer(mWaveformView!!.pixelsToMillisecs(
            mCurrentPos
        ))
        // While playing, the playhead and current-time label follow the player instead of
        // mCurrentPos, and the view is asked to center the playhead.
        if (mIsPlaying) {
            val now = mPlayer!!.currentPosition
            val frames = mWaveformView!!.millisecsToPixels(now)
            mWaveformView!!.setPlayback(frames)
            time = TimeUtils.milliSecondsToTimer(now)
            setOffsetGoalNoUpdate(frames - mWidth / 2)
            // This check is what stops playback at the window end chosen by onPlay, so it only
            // takes effect while updateDisplay keeps being called during playback.
            if (now >= mPlayEndMsec) {
                handlePause()
            }
        } else {
            mWaveformView!!.setPlayback(mCurrentPos)
            // Centering goal: for example, width 1000 and cursor 1600 give a goal of 1100 before
            // setOffsetGoalNoUpdate clamps it.
            setOffsetGoalNoUpdate(mCurrentPos - mWidth / 2)
        }

        // Label updates are posted to the UI thread, so they may land slightly after the rest of
        // this method.
        activity?.runOnUiThread(object: Runnable{
            override fun run() {
                requireView().findViewById<AppCompatTextView>(R.id.currentTime).text = time
                requireView().findViewById<AppCompatTextView>(R.id.startTime).text = startTimeDt
                requireView().findViewById<AppCompatTextView>(R.id.endTime).text = endTimeDt
            }
        })

        // No scroll animation runs while a finger drags the waveform or a marker; the touch
        // handlers set the offset directly.
        if (!mTouchDragging) {
            if (mFlingVelocity != 0) {
                // A fling moves velocity/30 pixels per pass and loses 80 per pass. For example,
                // 900 moves 30 px and leaves 820; anything within ±80 drops to 0 after its last
                // step.
                var deltaV = mFlingVelocity / 30
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80
                } else {
                    mFlingVelocity = 0
                }

                mOffset += deltaV

                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2
                    mFlingVelocity = 0
                }
                if (mOffset < 0) {
                    mOffset = 0
                    mFlingVelocity = 0
                }
                mOffsetGoal = mOffset
            } else {
                // Easing: a gap over 10 px closes by a tenth per pass, and a smaller gap closes 1
                // px at a time. For example, goal 300 and offset 100 step to 120; integer division
                // truncates, so a gap of -25 steps by -2.
                var delta = mOffsetGoal - mOffset

                if (delta > 10)
                    delta = delta / 10
                else if (delta > 0)
                    delta = 1
                else if (delta < -10)
                    delta = delta / 10
                else if (delta < 0)
                    delta = -1
                else
                    delta = 0

                mOffset += delta
            }
        }

        // Pushes the trim range and offset to the waveform and requests a redraw.
        mWaveformView!!.setParameters(mStartPos, mEndPos, mOffset)
        mWaveformView!!.invalidate()

        // Screen x of the start marker, shifted by the left inset and 20 dp. When its right edge
        // would be left of the view, it is hidden with alpha 0 and pinned at 20 dp instead.
        var startX = mStartPos - mOffset - mMarkerLeftInset + (20 * mDensity).toInt()
        // Showing a marker again is posted to the handler, while hiding happens at once; the
        // visibility flags keep alpha from being reset on every pass.
        if (startX + mStartMarker!!.width >= 0) {
            if (!mStartVisible) {
                val runnable = object : Runnable {
                    override fun run() {
                        mStartVisible = true
                        mStartMarker!!.setAlpha(1f)
                    }
                }
                mHandler!!.postDelayed(runnable, 0)
            }
        } else {
            if (mStartVisible) {
                mStartMarker!!.setAlpha(0f)
                mStartVisible = false
            }
            startX = (20 * mDensity).toInt()
        }

        // The end marker is positioned so its right inset lines up with the end pixel. Off screen
        // it is hidden and pinned at x 0.
        var endX = mEndPos - mOffset - mEndMarker!!.width + mMarkerRightInset
        if (endX + mEndMarker!!.width >= 0) {
            if (!mEndVisible) {
                val runnable = object : Runnable {
                    override fun run() {
                        mEndVisible = true
                        mEndMarker!!.setAlpha(1f)
                    }
                }
                mHandler!!.postDelayed(runnable, 0)
            }
        } else {
            if (mEndVisible) {
                mEndMarker!!.setAlpha(0f)
                mEndVisible = false
            }
            endX = 0
        }

        // Markers are placed through left margins, with a height matching the waveform view and
        // negative right and bottom margins.
        var lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.height = mWaveformView!!.measuredHeight
        lp.setMargins(
            startX,
            mMarkerTopOffset,
            -mStartMarker!!.width,
            -mMarkerTopOffset
        )
        mStartMarker!!.setLayoutParams(lp)

        lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.height = mWaveformView!!.measuredHeight
        lp.setMargins(
            endX,
            mMarkerBottomOffset,
            -mStartMarker!!.width,
            -mMarkerBottomOffset
        )
        mEndMarker!!.setLayoutParams(lp)

    }

    /**
     * Shows the pause icon while playing and the play icon otherwise. The play icon gets a 5 dp
     * left padding.
     */
    private fun enableDisableButtons() {
        if (mIsPlaying) {
            requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_pause_white)
            requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setPadding(0,0,0,0)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setImageResource(R.drawable.ic_play_white)
            requireView().findViewById<AppCompatImageView>(R.id.ivPlayBtn)?.setPadding(resources.getDimensionPixelSize(R.dimen.dp_5),0,0,0)
        }
    }

    /**
     * Default range of 0 to 15 seconds, converted to pixels through the waveform's current scale;
     * the cursor starts at the range start.
     */
    private fun resetPositions() {
        mStartPos = mWaveformView!!.secondsToPixels(0.0)
        mEndPos = mWaveformView!!.secondsToPixels(15.0)
        mCurrentPos = mStartPos
    }

    /**
     * Clamps a pixel position to 0..mMaxPos; for example, -5 becomes 0 and mMaxPos + 10 becomes
     * mMaxPos.
     */
    private fun trap(pos: Int): Int {
        if (pos < 0)
            return 0
        return if (pos > mMaxPos) mMaxPos else pos
    }

    /**
     * Each of these helpers aims to center the given marker, using its position minus half the
     * view width. The variants without NoUpdate also redraw at once.
     */
    private fun setOffsetGoalStart() {
        setOffsetGoal(mStartPos - mWidth / 2)
    }

    private fun setOffsetGoalStartNoUpdate() {
        setOffsetGoalNoUpdate(mStartPos - mWidth / 2)
    }

    private fun setOffsetGoalEnd() {
        setOffsetGoal(mEndPos - mWidth / 2)
    }

    private fun setOffsetGoalEndNoUpdate() {
        setOffsetGoalNoUpdate(mEndPos - mWidth / 2)
    }

    private fun setOffsetGoal(offset: Int) {
        setOffsetGoalNoUpdate(offset)
        updateDisplay()
    }

    /**
     * Ignored while a finger is dragging so a drag is not fought by recentering.
     */
    private fun setOffsetGoalNoUpdate(offset: Int) {
        if (mTouchDragging) {
            return
        }

        mOffsetGoal = offset
        // The end clamp runs before the zero clamp, so when the recording is shorter than half the
        // view the goal ends at 0.
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2
        if (mOffsetGoal < 0)
            mOffsetGoal = 0
    }

    private fun formatTime(pixels: Int): String {
        return if (mWaveformView != null && mWaveformView!!.isInitialized) {
            formatDecimal(mWaveformView!!.pixelsToSeconds(pixels))
        } else {
            ""
        }
    }

    private fun formatDecimal(x: Double): String {
        var xWhole = x.toInt()
        var xFrac = (100 * (x - xWhole) + 0.5).toInt()

        if (xFrac >= 100) {
            xWhole++ //Round up
            xFrac -= 100 //Now we need the remainder after the round up
            if (xFrac < 10) {
                xFrac *= 10
            }
        }

        return if (xFrac < 10)
            "$xWhole.0$xFrac"
        else
            "$xWhole.$xFrac"
    }

    /**
     * Safe to call at any time. It pauses the player if it is running, takes the cursor from the
     * player's position only if the fragment believed it was playing, and always clears the flag
     * and the play icon.
     */
    @Synchronized
    internal fun handlePause() {
        if (mPlayer != null && mPlayer!!.isPlaying) {
            mPlayer!!.pause()
        }
        if (mIsPlaying) {
            mCurrentPos = mWaveformView!!.millisecsToPixels(mPlayer!!.currentPosition)
        }
        mIsPlaying = false
        stopTimer()
        enableDisableButtons()
    }

    /**
     * Toggles playback: a call while playing just pauses. Otherwise it picks the end of the play
     * window, installs a completion handler, seeks and starts.
     */
    @Synchronized
    private fun onPlay(startPosition: Int) {
        if (mPlayer == null) {
            // Not initialized yet
            return
        }

        if (mIsPlaying) {
            handlePause()
            return
        }

        try {
            mPlayStartMsec = mWaveformView!!.pixelsToMillisecs(startPosition)
            // Play window end by where playback starts. Before the trim start, it plays up to the
            // trim start; past the trim end, it plays to the end of the recording; inside the
            // range, it plays to the trim end.
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView!!.pixelsToMillisecs(mStartPos)
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView!!.pixelsToMillisecs(mMaxPos)
            } else {
                mPlayEndMsec = mWaveformView!!.pixelsToMillisecs(mEndPos)
            }

            // On completion, the cursor returns to the trim start so the next play repeats the
            // selection.
            mPlayer!!.setOnCompletionListener(object : KuKuMediaPlayer.OnCompletionListener {
                override fun onCompletion() {
                    handlePause()
                    mCurrentPos = mStartPos
                    updateDisplay()
                }
            }
            )

            // The flag is set before start() so the following updateDisplay already follows the
            // player's position.
            mIsPlaying = true
            mPlayer!!.seekTo(mPlayStartMsec, mWaveformView!!.pixelsToMillisecs(mStartPos))
            mPlayer!!.start()

            updateDisplay()
            enableDisableButtons()
            startTimer()
        } catch (e: Exception) {

        }

    }

    /**
     * Play button: a cursor at or past the trim end wraps to the trim start first, and onPlay then
     * toggles play and pause.
     */
    private val mPlayListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Without this wrap, a cursor past the trim end would make onPlay play to the end of
            // the whole recording.
            if (mCurrentPos >= mEndPos) {
                mCurrentPos = mStartPos
            }
            onPlay(mCurrentPos)
        }
    }

    private val mRewindListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (mIsPlaying) {
                var newPos = mPlayer!!.currentPosition - 10
                if (newPos < mWaveformView!!.pixelsToMillisecs(mStartPos)) {
                    newPos = mWaveformView!!.pixelsToMillisecs(mStartPos)
                }
                mCurrentPos = mWaveformView!!.millisecsToPixels(newPos)
                mPlayer!!.seekTo(newPos, mWaveformView!!.pixelsToMillisecs(mStartPos))
            } else {
                var newPos = mWaveformView!!.pixelsToMillisecs(
                    mCurrentPos
                ) - 10

                if (newPos < mWaveformView!!.pixelsToMillisecs(mStartPos)) {
                    newPos = mWaveformView!!.pixelsToMillisecs(mStartPos)
                }

                mCurrentPos = mWaveformView!!.millisecsToPixels(newPos)
                updateDisplay()
            }
        }
    }

    private val mFfwdListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (mIsPlaying) {
                var newPos = 10 + mPlayer!!.currentPosition
                if (newPos > mWaveformView!!.pixelsToMillisecs(mEndPos)) {
                    newPos = mWaveformView!!.pixelsToMillisecs(mEndPos)
                }
                mCurrentPos = mWaveformView!!.millisecsToPixels(newPos)
                mPlayer!!.seekTo(newPos, mWaveformView!!.pixelsToMillisecs(mStartPos))
            } else {
                var newPos = mWaveformView!!.pixelsToMillisecs(
                    mCurrentPos
                ) + 10

                if (newPos > mWaveformView!!.pixelsToMillisecs(mEndPos)) {
                    newPos = mWaveformView!!.pixelsToMillisecs(mEndPos)
                }

                mCurrentPos = mWaveformView!!.millisecsToPixels(newPos)
                updateDisplay()
            }
        }
    }

    /**
     * Jumps the cursor to the trim start. During playback the player seeks there; otherwise the
     * view redraws around the new cursor.
     */
    private val mToStartListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (mIsPlaying) {
                mCurrentPos = mStartPos
                mPlayer!!.seekTo(
                    mWaveformView!!.pixelsToMillisecs(mCurrentPos),
                    mWaveformView!!.pixelsToMillisecs(mStartPos)
                )
            } else {
                mCurrentPos = mStartPos
                updateDisplay()
            }
        }
    }

    /**
     * Jumps the cursor to the trim end. During playback only the player seeks. When paused, the
     * end marker also takes focus and the view recenters on it.
     */
    private val mToEndListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (mIsPlaying) {
                mCurrentPos = mEndPos
                mPlayer!!.seekTo(
                    mWaveformView!!.pixelsToMillisecs(mCurrentPos),
                    mWaveformView!!.pixelsToMillisecs(mStartPos)
                )
            } else {
                mCurrentPos = mEndPos
                updateDisplay()
                mEndMarker!!.requestFocus()
                markerFocus(mEndMarker!!)
            }
        }
    }

    /**
     * Request code shared by the picker launch and the check in onActivityResult.
     */
    val BACK_RES_CODE: Int = 101

    /**
     * Pauses first so the preview is not playing while the picker is open.
     */
    private val mAddBackgroundMusicListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            handlePause()
            val pickBackgroundIntent =
                Intent(requireActivity(), PickBackgroundActivity::class.java)
            startActivityForResult(pickBackgroundIntent, BACK_RES_CODE)
        }
    }

    /**
     * Removes the background track only if one was added, then clears its title and resets the
     * controls to their select state.
     */
    private val mCancelBackgroundMusicListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            handlePause()
            if (isBackgroundAdded) {
                mPlayer!!.removeBackgroundTrack()
                isBackgroundAdded = false
                backgroundTitle = ""
                updateBackgroundMusicUI()
            }
        }
    }

    private val mMarkStartListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (mIsPlaying) {
                mStartPos = mWaveformView!!.millisecsToPixels(mPlayer!!.currentPosition)
                updateDisplay()
            }
        }
    }

    private val mMarkEndListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            if (mIsPlaying) {
                mEndPos = mWaveformView!!.millisecsToPixels(mPlayer!!.currentPosition)
                updateDisplay()
                handlePause()
            }
        }
    }

    /**
     * Display title for the background track, shortened in onActivityResult.
     */
    private var backgroundTitle: String = ""
    /**
     * Handles the picker's result. The LocalAudio extra, its title and its URI are
     * force-unwrapped, so an OK result without them throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BACK_RES_CODE) {
            Log.e(
                TAG,
                "Activity Result: $resultCode"
            )
            if (resultCode == Activity.RESULT_OK) {
                isBackgroundAdded = true
                val localAudio = data?.getParcelableExtra<LocalAudio>("LocalAudio")!!
                // Titles longer than 13 characters become their first 10 plus "..."; for example,
                // a 20-character title shows as 13 characters.
                if ((localAudio.audioTitle?.length?: 0) > 13) {
                    backgroundTitle = localAudio.audioTitle!!.substring(0, 10) + "..."
                } else {
                    backgroundTitle = localAudio.audioTitle!!
                }
                mBackgroundFileName = localAudio.audioUri!!
                // The player starts the track at the seek bar's current progress, so the slider
                // position and playback volume match from the start.
                mPlayer!!.setBackgroundTrack(localAudio.audioUri, requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).progress)
                updateBackgroundMusicUI()
            }
        }
    }

    /**
     * Switches the controls between the track-added state (change label, cancel button and volume
     * row shown) and the empty state (select label, those controls gone). The select button stays
     * visible in both.
     */
    fun updateBackgroundMusicUI(){
        if (isBackgroundAdded) {
            requireView().findViewById<LinearLayout>(R.id.llSelectBackgroundButton).background =
                ContextCompat.getDrawable(context!!, R.drawable.subscribed_left)
            requireView().findViewById<TextView>(R.id.titleAddBackgroundMusic).text =
                getString(R.string.change_background)
            requireView().findViewById<FrameLayout>(R.id.cancelBackgroundMusic).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.adjustVolume).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.adjustVolume).text =
                String.format(resources.getString(R.string.adjust_volume), backgroundTitle)
            requireView().findViewById<LinearLayout>(R.id.adjustVol)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llSelectBackgroundButton).background =
                ContextCompat.getDrawable(context!!, R.drawable.add_background)
            requireView().findViewById<TextView>(R.id.titleAddBackgroundMusic).text =
                getString(R.string.select_background)
            requireView().findViewById<FrameLayout>(R.id.cancelBackgroundMusic).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.adjustVolume).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.adjustVol).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.llSelectBackgroundButton)
            .visibility = View.VISIBLE
    }

    private fun getStackTrace(e: Exception): String {
        val result: String
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        result = sw.toString()
        return result
    }

    /**
     * Replaces the default callback, so the "RX" signal from showRecordConfirmation goes to the
     * caller's handler.
     */
    fun setCallback(c: InitiateNewEpisodeActivity.FragmentCallback) {
        this.cx = c
    }

    private val mTimerRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mStartPos != mLastDisplayedStartPos) {
                mLastDisplayedStartPos = mStartPos
            }

            if (mEndPos != mLastDisplayedEndPos) {
                mLastDisplayedEndPos = mEndPos
            }
            mHandler!!.postDelayed(this, 100)
        }
    }

    private fun startTimer() {}

    private fun stopTimer() {
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
    }
}
