package com.melvelio.aravali.views.fragments

import android.os.Handler
import android.os.Looper
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorder

class EditRecordingStopListener(val doneListener: EditRecordingDoneClickListener) :
    KuKuAudioRecorder.OnStopListener {
    override fun onStop(fileName: String) {
        if (doneListener.fragment.activity == null || !doneListener.fragment.isAdded) return
        doneListener.fragment.recordedFilePath = fileName
        // The recorder calls back on its own thread; the runnable fires on the main thread after
        // 200 ms.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(EditRecordingStopRunnable(this), 200)
    }

    override fun onException(e: Exception) {
        // Recorder failures are logged, and the next button comes back for another try.
        e.printStackTrace()
        doneListener.fragment.activity?.runOnUiThread(EditRecordingStopProgressRunnable(EditRecordingStopRunnable(this)))
    }
}
