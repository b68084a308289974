/*
 * Shows a screen where the user either picks an audio file or records a new one, and runs the
 * recording. The first record tap slides the upload panel away to reveal the recorder. Later taps
 * check permissions and then alternate between start or resume and pause. A one-second timer adds
 * up audioRecordedTime, and Done finishes the take once ten seconds have been counted. The
 * recorder reads mStatus through its progress listener, so state changes are made by assigning
 * that field. A finished recording is handed to the host activity, which opens the edit screen
 * with the cx callback; that callback can reset this screen for a re-record.
 */
package com.melvelio.aravali.views.fragments

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.google.android.material.button.MaterialButton
import com.karumi.dexter.PermissionToken
import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.utils.DexterUtil
import com.melvelio.aravali.utils.TimeUtils
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorder
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorderBuilder
import com.melvelio.aravali.utils.recorder.KuKuMediaRecorder
import com.melvelio.aravali.views.activities.InitiateNewEpisodeActivity
import com.melvelio.aravali.views.widgets.CustomBottomSheetDialog
import com.melvelio.aravali.views.widgets.UIComponentCloseBtn

import java.io.File
import java.util.Timer
import java.util.TimerTask

class RecordOrPickfileFragment : BaseFragment() {
    companion object {
        val TAG = RecordOrPickfileFragment::class.java.simpleName
        fun newInstance() = RecordOrPickfileFragment()

        /**
         * Any fragment built with a "source" argument skips the choice: onViewCreated sees the key
         * and slides straight to the recorder panel, without waiting for a tap.
         */
        fun newInstance(source: String): RecordOrPickfileFragment {
            val bundle = Bundle()
            bundle.putString("source", source)
            return RecordOrPickfileFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Holds the Y positions the upload and record panels had before the first slide. They are
     * captured only while actualUploadY is still 0f, so later slides never overwrite them with
     * moved positions.
     */
    var actualUploadY = 0f
    var actualRecorderY = 0f
    private var timer: Timer? = null

    /**
     * Holds the milliseconds counted by the timer, in steps of 1000. The ten-second Done check,
     * the start-or-resume event choice and every analytics event read it.
     */
    var audioRecordedTime: Long = 0
    /**
     * True only between a start or resume and the next pause, stop or cancel. slideDownOrRecord
     * uses it to choose between starting and pausing.
     */
    var isRecording: Boolean = false
    var mAudioRecorder: KuKuAudioRecorder? = null
    var parentActivity: InitiateNewEpisodeActivity? = null
    private var recordedFilePath: String? = null

    /**
     * Returned to the recorder from reportProgress on each progress report. Pause, resume and
     * finish are signalled by setting this field, not by calling the recorder.
     */
    var mStatus: KuKuMediaRecorder.Status = KuKuMediaRecorder.Status.STATUS_UNKNOWN

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recording_or_file_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventsManager.setEventName("record_screen_viewed").send()
        // When a "source" was given, the panel slides before the recorder below is built. That
        // branch only animates views, since the upload panel is still visible.
        arguments?.let {
            if (it.containsKey("source"))
                slideDownOrRecord()
        }
        // Keeps the display awake while this screen exists. onDestroy clears the flag again.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The screen must be hosted by InitiateNewEpisodeActivity, because this cast throws for
        // any other host.
        parentActivity = activity as InitiateNewEpisodeActivity
        // The output path is computed once, here, so it is fixed for the life of this recorder
        // instance.
        mAudioRecorder = KuKuAudioRecorderBuilder.with(activity!!)
            .fileName(getNextFileName())
            .config(KuKuAudioRecorder.MediaRecorderConfig.DEFAULT)
            .loggable()
            .build()

        requireView().findViewById<UIComponentCloseBtn>(R.id.closeBtn).apply {
            setOnClickListener {
                showCloseConfirmation()
            }
        }

        // Opens the file picker, but only after both storage permissions are granted. A denial
        // shows the files-permission dialog instead.
        requireView().findViewById<LinearLayout>(R.id.llUploadAFile).apply {
            setOnClickListener {
                DexterUtil.with(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setListener(object : DexterUtil.DexterUtilListener {
                        override fun permissionGranted() {
                            EventsManager.setEventName("add_episode_upload_clicked").send()
                            (activity as InitiateNewEpisodeActivity).addFragment(AudioPickerFragment.newInstance(), AudioPickerFragment.TAG)
                        }

                        override fun permissionDenied(token: PermissionToken?) {
                            showPermissionRequiredDialog(getString(R.string.files_permission_message))
                        }
                    })
                    .check()
            }
        }

        // Does the same as the primary upload panel. This secondary entry stays reachable after
        // the primary panel has slid off screen.
        requireView().findViewById<LinearLayout>(R.id.uploadSecondary).setOnClickListener {
            DexterUtil.with(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setListener(object : DexterUtil.DexterUtilListener {
                    override fun permissionGranted() {
                        EventsManager.setEventName("add_episode_upload_clicked").send()
                        (activity as InitiateNewEpisodeActivity).addFragment(AudioPickerFragment.newInstance(), AudioPickerFragment.TAG)
                    }

                    override fun permissionDenied(token: PermissionToken?) {
                        showPermissionRequiredDialog(getString(R.string.files_permission_message))
                    }
                })
                .check()
        }

        requireView().findViewById<FrameLayout>(R.id.flRecordButton).apply {
            setOnClickListener {
                EventsManager.setEventName("add_episode_record_clicked").send()
                slideDownOrRecord()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.llRecord).apply {
            setOnClickListener {
                slideDownOrRecord()
            }
        }
        requireView().findViewById<MaterialButton>(R.id.recorderDone).apply {
            setOnClickListener {
                EventsManager.setEventName("record_screen_done_clicked")
                    .addProperty("record_duration", audioRecordedTime)
                    .addProperty("recording_status", isRecording)
                    .send()
                // Ten timer ticks are needed before Done is accepted. For example, 9000 ms shows
                // the minimum-duration toast, while 10000 ms goes on to stopRecording.
                if (audioRecordedTime < 10000) {
                    Toast.makeText(activity!!, this@RecordOrPickfileFragment.resources.getString(R.string.recording_minimum_duration_msg), Toast.LENGTH_SHORT).show()
                } else {
                    stopRecording()
                }
            }
        }
    }

    /**
     * Starts a fresh take or resumes a paused one, depending on mStatus.
     */
    private fun startRecording() {
        // Resuming never calls start again. Switching mStatus back to RECORDING lets the running
        // recorder carry on, so only the UI and the timer need restarting.
        if (mStatus == KuKuMediaRecorder.Status.STATUS_RECORD_PAUSED) {
            mStatus = KuKuMediaRecorder.Status.STATUS_RECORDING
            if (activity != null && isAdded) {
                isRecording = true
                activity?.runOnUiThread {
                    requireView().findViewById<AppCompatTextView>(R.id.record).setText(getString(R.string.record_pause))
                    requireView().findViewById<AppCompatImageView>(R.id.recordPlayPauseBg).background = ContextCompat.getDrawable(activity!!, R.drawable.circle_white)
                    requireView().findViewById<AppCompatImageView>(R.id.recordPause).isVisible = true
                }
                startTimer()
            }
            return
        }
        // A fresh take sets READY_TO_RECORD. That value is what reportProgress returns until a
        // pause or stop changes it.
        mStatus = KuKuMediaRecorder.Status.STATUS_READY_TO_RECORD
        mAudioRecorder?.start(object : KuKuMediaRecorder.ProgressListener {
            override fun reportProgress(fractionComplete: Double): KuKuMediaRecorder.Status {
                return mStatus
            }

            // Runs once the recorder ends after mStatus becomes COMPLETED. It restores the Done
            // button and lets the play/pause control be pressed again, both of which stopRecording
            // disabled. It then gives the recorder to the activity and opens the edit screen with
            // cx.
            override fun onRecordingCompleted() {
                activity?.runOnUiThread {
                    requireView().findViewById<MaterialButton>(R.id.recorderDone).isVisible = true
                    requireView().findViewById<FrameLayout>(R.id.recorderDoneProgressBar).isVisible = false
                    requireView().findViewById<AppCompatImageView>(R.id.recordPlayPauseBg).isEnabled = true
                }
                parentActivity!!.audioManager = mAudioRecorder!!
                (activity as InitiateNewEpisodeActivity).addEditRecordingFragment(cx)
            }

            // Runs when recording actually begins. The label, the button and the timer change
            // here, not when start is requested.
            override fun onStarted() {
                if (activity != null && isAdded) {
                    isRecording = true
                    activity?.runOnUiThread {
                        requireView().findViewById<AppCompatTextView>(R.id.record).setText(getString(R.string.record_pause))
                        requireView().findViewById<AppCompatImageView>(R.id.recordPlayPauseBg).background = ContextCompat.getDrawable(activity!!, R.drawable.circle_white)
                        requireView().findViewById<AppCompatImageView>(R.id.recordPause).isVisible = true
                    }
                    startTimer()
                }
            }

            // A recording failure is reported only by a long toast. mStatus and the UI are left as
            // they were.
            override fun onException(e: Exception) {
                showToast(getString(R.string.audio_recording_problem), Toast.LENGTH_LONG)
                e.printStackTrace()
            }
        })
    }

    fun showCloseConfirmation() {
        // The prompt depends on the stage. It warns about cancelling an upload while the upload
        // panel still shows, and about cancelling the recording once the panel has slid away.
        val message = if (requireView().findViewById<LinearLayout>(R.id.llUploadAFile).isVisible) {
            getString(R.string.do_you_want_to_cancel_upload)
        } else {
            getString(R.string.do_you_want_to_cancel_recording)
        }
        CustomBottomSheetDialog(
            R.layout.bs_dialog_alert,
            message,
            "",
            true,
            layoutInflater,
            activity!!,
            true, true,
            getString(R.string.yes), getString(R.string.no),
            object : CustomBottomSheetDialog.Listener {
                override fun onDone(dialog: CustomBottomSheetDialog) {
                    EventsManager.setEventName("record_screen_close_clicked")
                        .addProperty("selected_option", "ok")
                        .addProperty("record_duration", audioRecordedTime)
                        .addProperty("recording_status", isRecording)
                        .send()
                    // CANCELLED is set before cancel() so the recorder also sees the cancellation
                    // through reportProgress.
                    mStatus = KuKuMediaRecorder.Status.STATUS_CANCELLED
                    isRecording = false
                    mAudioRecorder?.cancel()
                    parentActivity?.onBackPressed()
                    dialog.dismiss()
                }

                override fun onCancel(dialog: CustomBottomSheetDialog) {
                    EventsManager.setEventName("record_screen_close_clicked")
                        .addProperty("selected_option", "cancel")
                        .addProperty("record_duration", audioRecordedTime)
                        .addProperty("recording_status", isRecording)
                        .send()
                    dialog.dismiss()
                }
            }
        ).show()
    }

    private fun pauseRecording() {
        // The recorder picks up the pause on its next reportProgress call. The UI and timer change
        // only while the fragment is attached.
        mStatus = KuKuMediaRecorder.Status.STATUS_RECORD_PAUSED
        if (activity != null && isAdded) {
            isRecording = false
            activity?.runOnUiThread {
                requireView().findViewById<AppCompatTextView>(R.id.record).setText(getString(R.string.record_resume))
                requireView().findViewById<AppCompatImageView>(R.id.recordPlayPauseBg).background = ContextCompat.getDrawable(activity!!, R.drawable.orange_circular_gradient)
                requireView().findViewById<AppCompatImageView>(R.id.recordPause).isVisible = false
            }
            EventsManager.setEventName("record_screen_pause_clicked").addProperty("record_duration", audioRecordedTime).send()
            stopTimer()
        }
    }

    /**
     * Ends the take by making the recorder finish, then shows a progress spinner until the handoff
     * happens.
     */
    private fun stopRecording() {
        // The spinner replaces Done and play/pause is disabled, so a second tap cannot start or
        // pause while the recorder is finishing.
        activity?.runOnUiThread {
            requireView().findViewById<MaterialButton>(R.id.recorderDone).isVisible = false
            requireView().findViewById<FrameLayout>(R.id.recorderDoneProgressBar).isVisible = true
            requireView().findViewById<AppCompatImageView>(R.id.recordPlayPauseBg).isEnabled = false
        }
        stopTimer()
        if (activity != null && isAdded) {
            isRecording = false
            activity?.runOnUiThread {
                requireView().findViewById<AppCompatTextView>(R.id.record).setText(getString(R.string.record_resume))
                requireView().findViewById<AppCompatImageView>(R.id.recordPlayPauseBg).background = ContextCompat.getDrawable(activity!!, R.drawable.orange_circular_gradient)
                requireView().findViewById<AppCompatImageView>(R.id.recordPause).isVisible = false
            }
            EventsManager.setEventName("record_screen_pause_clicked").addProperty("record_duration", audioRecordedTime).send()
        }

        // The status is already COMPLETED only when Done is pressed again after a finish with no
        // new start in between. In that case the recorder is handed off at once, because no
        // further completion callback is awaited.
        if (mStatus == KuKuMediaRecorder.Status.STATUS_COMPLETED) {
            activity?.runOnUiThread {
                requireView().findViewById<MaterialButton>(R.id.recorderDone).isVisible = true
                requireView().findViewById<FrameLayout>(R.id.recorderDoneProgressBar).isVisible = false
                requireView().findViewById<AppCompatImageView>(R.id.recordPlayPauseBg).isEnabled = true
            }
            parentActivity!!.audioManager = mAudioRecorder!!
            (activity as InitiateNewEpisodeActivity).addEditRecordingFragment(cx)
        }
        // On a first Done this is the step that ends the take. The recorder reads COMPLETED from
        // reportProgress and then calls onRecordingCompleted.
        mStatus = KuKuMediaRecorder.Status.STATUS_COMPLETED
    }

    /**
     * Passed to the edit screen so that it can send messages back to this fragment.
     */
    var cx: InitiateNewEpisodeActivity.FragmentCallback = object : InitiateNewEpisodeActivity.FragmentCallback {
        override fun onDataSent(data: String) {
            try {
                // "RX" asks for a re-record: reset the timer and the recorder controls
                if ((data == "RX" && mAudioRecorder != null && mAudioRecorder?.IsReRecord()!!)) {
                    // The count is zeroed even when the fragment is detached. Only the view reset
                    // is skipped in that case.
                    audioRecordedTime = 0
                    if (activity == null || !isAdded) return
                    val timeUpdated = TimeUtils.milliSecondsToTimer(audioRecordedTime)
                    activity?.runOnUiThread {
                        requireView().findViewById<AppCompatTextView>(R.id.recordingTimer)?.text = timeUpdated
                        requireView().findViewById<LinearLayout>(R.id.llUploadAFile).isVisible = false
                        requireView().findViewById<AppCompatTextView>(R.id.record).text = getString(R.string.record_start)
                        requireView().findViewById<LinearLayout>(R.id.llRecordTimeButton).isVisible = true
                        // After the reset the record button shows the start label. The next tap
                        // goes through startRecording as a fresh take, because mStatus is no
                        // longer PAUSED.
                        requireView().findViewById<LinearLayout>(R.id.uploadSecondary).isVisible = false
                        requireView().findViewById<MaterialButton>(R.id.recorderDone).isVisible = false
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds a path in the public Music folder named Record_ plus the current epoch milliseconds
     * plus .wav. Names therefore differ between recorders built at different milliseconds.
     */
    private fun getNextFileName(): String {
        val music = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MUSIC
        )
        return (music.absolutePath
                + File.separator
                + "Record_"
                + System.currentTimeMillis()
                + ".wav")
    }

    /**
     * Replaces any running timer before scheduling, so two timers never add to audioRecordedTime
     * at once.
     */
    fun startTimer() {
        if (activity == null || !isAdded) return
        timer?.cancel()
        timer?.purge()
        timer = null
        // A java.util.Timer cannot take new tasks once cancelled, so each start or resume creates
        // a new one.
        timer = Timer()
        val t: TimerTask = object : TimerTask() {
            override fun run() {
                // The task runs on the timer's own thread. It checks attachment itself and posts
                // the label update to the UI thread.
                if (activity == null || !isAdded) return
                // Each tick counts a second once it has been recorded, so the label and
                // audioRecordedTime never run ahead of the recording.
                audioRecordedTime += 1000
                val timeUpdated = TimeUtils.milliSecondsToTimer(audioRecordedTime)
                activity?.runOnUiThread {
                    requireView().findViewById<AppCompatTextView>(R.id.recordingTimer)?.text = timeUpdated
                }
            }
        }
        // The first tick comes a whole second after each start or resume, so a second cut short by
        // a pause is not counted.
        timer?.scheduleAtFixedRate(t, 1000, 1000)
    }

    /**
     * Cancels the timer, drops queued tasks and clears the field, so the next startTimer begins
     * from a clean state.
     */
    private fun stopTimer() {
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
    }

    /**
     * Handles the record control in one of three states. While the upload panel is visible, it
     * slides that panel away. When not recording, it checks permissions and then starts or
     * resumes. While recording, it pauses.
     */
    private fun slideDownOrRecord() {
        if (requireView().findViewById<LinearLayout>(R.id.llUploadAFile).isVisible) {
            if (actualUploadY == 0f) {
                actualUploadY = requireView().findViewById<LinearLayout>(R.id.llUploadAFile).y
                actualRecorderY = requireView().findViewById<LinearLayout>(R.id.llRecord).y
            }
            // Moves the panel's top below the root's bottom edge. For example, a root 1600 px tall
            // and a panel 300 px tall give Y = 1900, which is fully off screen.
            val pos = (requireView().findViewById<FrameLayout>(R.id.flRoot).height + requireView().findViewById<LinearLayout>(R.id.llUploadAFile).height).toFloat()
            val set = AnimatorSet()
            val recorderChange = ObjectAnimator.ofFloat(requireView().findViewById<LinearLayout>(R.id.llUploadAFile), View.Y, pos)
            set.play(recorderChange)
            set.duration = 200
            set.interpolator = DecelerateInterpolator()
            set.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // The panel is hidden only after the animation ends, so it is seen sliding out
                    // before the recorder controls appear.
                    requireView().findViewById<LinearLayout>(R.id.llUploadAFile).isVisible = false
                    requireView().findViewById<AppCompatTextView>(R.id.record).text = getString(R.string.record_start)
                    requireView().findViewById<LinearLayout>(R.id.llRecordTimeButton).isVisible = true
                    requireView().findViewById<LinearLayout>(R.id.uploadSecondary).isVisible = true
                    requireView().findViewById<MaterialButton>(R.id.recorderDone).isVisible = false
                }
            })

            set.start()
            // The divider between the two choices is hidden at once, without waiting for the
            // animation.
            requireView().findViewById<FrameLayout>(R.id.flOr).isVisible = false
        } else if (!isRecording) {
            // Both recording and storage permissions are required. A denial leaves the state
            // unchanged and shows the recording-permission dialog.
            DexterUtil
                .with(activity!!, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setListener(object : DexterUtil.DexterUtilListener {
                    override fun permissionGranted() {
                        requireView().findViewById<LinearLayout>(R.id.uploadSecondary).isVisible = false
                        requireView().findViewById<MaterialButton>(R.id.recorderDone).isVisible = true
                        startRecording()
                        // audioRecordedTime is still the pre-tap value here, because the first
                        // tick of the new timer is a second away. Any time counted earlier
                        // therefore marks this tap as a resume.
                        if (audioRecordedTime > 0) {
                            EventsManager.setEventName("record_screen_resume_clicked").addProperty("record_duration", audioRecordedTime).send()
                        } else {
                            EventsManager.setEventName("record_screen_start_clicked").send()
                        }
                    }

                    override fun permissionDenied(token: PermissionToken?) {
                        showPermissionRequiredDialog(getString(R.string.recording_permission_message))
                    }
                })
                .check()
        } else {
            // Showing Done during a pause lets the user finish from the paused state.
            requireView().findViewById<LinearLayout>(R.id.uploadSecondary).isVisible = false
            requireView().findViewById<MaterialButton>(R.id.recorderDone).isVisible = true
            pauseRecording()
        }
    }

    /**
     * Sets CANCELLED before cancel() so the recorder stops even if it is still polling. The timer
     * is stopped and the keep-awake flag cleared whatever state the take was in.
     */
    override fun onDestroy() {
        EventsManager.setEventName("record_screen_dismissed")
            .addProperty("record_duration", audioRecordedTime)
            .addProperty("recording_status", isRecording)
            .send()
        isRecording = false
        mStatus = KuKuMediaRecorder.Status.STATUS_CANCELLED
        mAudioRecorder?.cancel()
        stopTimer()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }
}
