/*
 * Chained setters each return the builder, starting from with(context), and hand the collected
 * settings to KuKuAudioRecorder's package-private constructor. Format defaults to 44100 Hz mono
 * and logging to off.
 */
package com.melvelio.aravali.utils.recorder;

import android.content.Context;

/**
 * Builds a KuKuAudioRecorder: the file it writes, its format and whether it logs; build(source)
 * makes one that decodes [source] instead of recording.
 */
public class KuKuAudioRecorderBuilder {
    private final Context mContext;
    private String mFileName;
    private KuKuAudioRecorder.MediaRecorderConfig mConfig = KuKuAudioRecorder.MediaRecorderConfig.DEFAULT;
    private boolean mLoggable = false;

    private KuKuAudioRecorderBuilder(Context context) {
        mContext = context;
    }

    public static KuKuAudioRecorderBuilder with(Context context) {
        return new KuKuAudioRecorderBuilder(context);
    }

    public KuKuAudioRecorderBuilder fileName(String fileName) {
        mFileName = fileName;
        return this;
    }

    public KuKuAudioRecorderBuilder config(KuKuAudioRecorder.MediaRecorderConfig config) {
        mConfig = config;
        return this;
    }

    public KuKuAudioRecorderBuilder loggable() {
        mLoggable = true;
        return this;
    }

    /**
     * With no source, the recorder records the microphone into the file name plus ".pcm".
     */
    public KuKuAudioRecorder build() {
        return new KuKuAudioRecorder(mContext, mFileName, null, mConfig, mLoggable);
    }

    /**
     * With a source, the decoded PCM goes to the file name itself, with no ".pcm" added.
     */
    public KuKuAudioRecorder build(String sourceFileName) {
        return new KuKuAudioRecorder(mContext, mFileName, sourceFileName, mConfig, mLoggable);
    }
}
