package com.melvelio.aravali.views.fragments

import android.os.Handler
import com.melvelio.aravali.utils.recorder.KuKuAudioRecorder

class EditRecordingStopListener(val doneListener: EditRecordingDoneClickListener) :
    KuKuAudioRecorder.OnStopListener {
    override fun onStop(fileName: String) {
        if (doneListener.fragment.activity == null || !doneListener.fragment.isAdded) return
        doneListener.fragment.recordedFilePath = fileName
        // Handler() binds to the calling thread's looper, so the runnable fires on that thread
        // after 200 ms.
        val handler = Handler()
        handler.postDelayed(EditRecordingStopRunnable(this), 200)
    }

    override fun onException(e: Exception) {
        // Recorder failures are only logged; the UI is not restored.
        e.printStackTrace()
    }
}
