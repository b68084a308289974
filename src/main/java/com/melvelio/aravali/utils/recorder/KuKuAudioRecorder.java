package com.melvelio.aravali.utils.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records from the microphone into a temporary raw PCM file, as its ProgressListener's status
 * says (record, pause, complete, cancel), and on stop() writes the chosen frames, mixed with an
 * optional background track, as a WAV file under the name it was built with. Built on a source
 * file instead, readAndStore() decodes that file into the PCM file.
 */
public class KuKuAudioRecorder {
    private static final String TAG = "KuKuAudioRecorder";
    /** The background's share of the mix, as in KuKuMediaPlayer's preview. */
    private static final float BACKGROUND_LEVEL = 0.25f;
    /** The background fades out over the last bytes of the recording, as in the preview. */
    private static final float FADE_OUT_BYTES = 900000f;

    private final Context mContext;
    private final String mFileName;
    private final String mSourceFileName;
    private final MediaRecorderConfig mConfig;
    private final boolean mLoggable;
    private volatile boolean mKeepGoing = false;
    private boolean mReRecord = false;

    KuKuAudioRecorder(Context context, String fileName, String sourceFileName, MediaRecorderConfig config, boolean loggable) {
        mContext = context.getApplicationContext();
        mFileName = fileName;
        mSourceFileName = sourceFileName;
        mConfig = config;
        mLoggable = loggable;
    }

    /** The recording format: 16-bit PCM at a sample rate, in one or two channels. */
    public static class MediaRecorderConfig {
        public static final MediaRecorderConfig DEFAULT = new MediaRecorderConfig(44100, 1);

        final int sampleRate;
        final int channels;

        public MediaRecorderConfig(int sampleRate, int channels) {
            this.sampleRate = sampleRate;
            this.channels = channels;
        }
    }

    public interface OnStopListener {
        void onStop(String fileName);

        void onException(Exception e);
    }

    /** The raw PCM of the recording (or of the decoded source). */
    public String getTemporaryFileName() {
        return mSourceFileName == null ? mFileName + ".pcm" : mFileName;
    }

    public KuKuMediaRecorder getMediaRecorder() {
        return new KuKuMediaRecorder(getTemporaryFileName(), mConfig.sampleRate, mConfig.channels);
    }

    /**
     * Records on its own thread. A recording after reRecord() starts over; otherwise it goes on
     * from the audio already recorded.
     */
    public void start(final KuKuMediaRecorder.ProgressListener listener) {
        final boolean append = !mReRecord;
        mReRecord = false;
        mKeepGoing = true;
        new Thread(() -> record(listener, append), TAG).start();
    }

    @SuppressLint("MissingPermission")
    private void record(KuKuMediaRecorder.ProgressListener listener, boolean append) {
        int channelConfig = mConfig.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(mConfig.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT),
                KuKuMediaRecorder.SAMPLES_PER_FRAME * 2 * mConfig.channels);
        AudioRecord audioRecord = null;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(getTemporaryFileName(), append))) {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mConfig.sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            listener.onStarted();
            short[] samples = new short[bufferSize / 2];
            byte[] bytes = new byte[bufferSize];
            long recordedBytes = new File(getTemporaryFileName()).length();
            while (mKeepGoing) {
                double seconds = recordedBytes / (2.0 * mConfig.channels * mConfig.sampleRate);
                KuKuMediaRecorder.Status status = listener.reportProgress(seconds);
                if (status == KuKuMediaRecorder.Status.STATUS_CANCELLED) {
                    log("cancelled");
                    return;
                }
                if (status == KuKuMediaRecorder.Status.STATUS_COMPLETED) break;
                int read = audioRecord.read(samples, 0, samples.length);
                // While paused the microphone is read and the samples dropped, so no stale audio is queued.
                if (read <= 0 || status == KuKuMediaRecorder.Status.STATUS_RECORD_PAUSED) continue;
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples, 0, read);
                out.write(bytes, 0, read * 2);
                recordedBytes += read * 2;
            }
            if (!mKeepGoing) return;
            out.flush();
            log("completed, " + recordedBytes + " bytes");
            listener.onRecordingCompleted();
        } catch (Exception e) {
            listener.onException(e);
        } finally {
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop();
                audioRecord.release();
            }
        }
    }

    /** Ends a recording, decoding or stop() under way; their files stay. */
    public void cancel() {
        mKeepGoing = false;
    }

    /** The next start() records from scratch. */
    public void reRecord() {
        mReRecord = true;
    }

    public boolean IsReRecord() {
        return mReRecord;
    }

    /**
     * Writes frames [startFrame] to [startFrame] + [numFrames] of the recording as a WAV file at
     * the recorder's file name, on its own thread. With a background, its PCM is added under the
     * voice at [backgroundVolume] (0-1), looped, and faded out at the end.
     */
    public void stop(final int startFrame, final int numFrames, final float backgroundVolume, final OnStopListener listener,
                     final boolean isBackgroundAdded, final String backgroundFileName) {
        mKeepGoing = true;
        new Thread(() -> {
            try {
                writeWav(startFrame, numFrames, backgroundVolume, isBackgroundAdded ? backgroundFileName : null);
                if (mKeepGoing) listener.onStop(mFileName);
            } catch (Exception e) {
                listener.onException(e);
            }
        }, TAG).start();
    }

    private void writeWav(int startFrame, int numFrames, float backgroundVolume, String backgroundFileName) throws IOException {
        int frameBytes = KuKuMediaRecorder.SAMPLES_PER_FRAME * 2 * mConfig.channels;
        File raw = new File(getTemporaryFileName());
        long start = Math.min((long) startFrame * frameBytes, raw.length());
        long length = Math.min((long) numFrames * frameBytes, raw.length() - start);
        byte[] background = null;
        int backgroundStart = 0;
        if (backgroundFileName != null && new File(backgroundFileName).exists()) {
            background = readAll(backgroundFileName);
            // A WAV background is read past its 46-byte header, as the preview player does.
            backgroundStart = backgroundFileName.toLowerCase().endsWith(".wav") ? Math.min(46, background.length) : 0;
        }
        try (InputStream in = new FileInputStream(raw);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(mFileName))) {
            out.write(KuKuMediaRecorder.wavHeader(mConfig.sampleRate, mConfig.channels, length));
            long skipped = 0;
            while (skipped < start) skipped += in.skip(start - skipped);
            byte[] chunk = new byte[frameBytes * 16];
            long written = 0;
            int backgroundPosition = backgroundStart;
            while (written < length && mKeepGoing) {
                int read = in.read(chunk, 0, (int) Math.min(chunk.length, length - written));
                if (read <= 0) break;
                if (background != null && background.length - backgroundStart >= 2) {
                    for (int i = 0; i + 1 < read; i += 2) {
                        if (backgroundPosition + 1 >= background.length) backgroundPosition = backgroundStart;
                        long left = length - written - i;
                        float fade = left < FADE_OUT_BYTES ? Math.max(0f, left / FADE_OUT_BYTES) : 1f;
                        float voice = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8)) / 32768f;
                        float back = (short) ((background[backgroundPosition] & 0xff) | (background[backgroundPosition + 1] << 8)) / 32768f;
                        float sum = Math.max(-1f, Math.min(1f, voice + BACKGROUND_LEVEL * fade * backgroundVolume * back));
                        int value = (int) (sum * 32767f);
                        chunk[i] = (byte) value;
                        chunk[i + 1] = (byte) (value >> 8);
                        backgroundPosition += 2;
                    }
                }
                out.write(chunk, 0, read);
                written += read;
            }
        }
        log("wrote " + mFileName);
    }

    private static byte[] readAll(String fileName) throws IOException {
        File file = new File(fileName);
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            while (offset < bytes.length) {
                int read = in.read(bytes, offset, bytes.length - offset);
                if (read < 0) break;
                offset += read;
            }
        }
        return bytes;
    }

    /**
     * Decodes the source file given to the builder into the PCM file, in the recording format, on
     * its own thread; the listener hears the progress, then onRecordingCompleted or onException.
     */
    public void readAndStore(final KuKuMediaRecorder.ProgressListener listener) {
        mKeepGoing = true;
        new Thread(() -> {
            try {
                boolean done = KuKuMediaRecorder.decode(mSourceFileName, getTemporaryFileName(), mConfig.sampleRate,
                        mConfig.channels, new KuKuMediaRecorder.ProgressListener() {
                            @Override
                            public KuKuMediaRecorder.Status reportProgress(double fractionComplete) {
                                return mKeepGoing ? listener.reportProgress(fractionComplete) : KuKuMediaRecorder.Status.STATUS_CANCELLED;
                            }

                            @Override
                            public void onStarted() {
                            }

                            @Override
                            public void onRecordingCompleted() {
                            }

                            @Override
                            public void onException(Exception e) {
                            }
                        });
                if (done) listener.onRecordingCompleted();
            } catch (Exception e) {
                listener.onException(e);
            }
        }, TAG).start();
    }

    private void log(String message) {
        if (mLoggable) Log.d(TAG, message);
    }
}
