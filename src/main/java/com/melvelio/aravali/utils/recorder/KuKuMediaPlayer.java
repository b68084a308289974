/*
 * Plays a raw 16-bit PCM file through a streaming AudioTrack, optionally mixing in a background
 * file that loops under it at reduced, adjustable volume. The constructor sizes the track's buffer
 * and sets a marker at the last frame, so the track stops itself and calls the completion listener
 * when it gets there. start() launches a thread that reads the main file in fixed chunks from
 * mPlaybackStart, mixes in background samples, and writes each chunk to the track until the end or
 * until stop() clears mKeepPlaying. seekTo() records the frame offsets that the next start() and
 * getCurrentPosition() use. Changing the background calls stop() first, so the change applies from
 * the next start().
 */
package com.melvelio.aravali.utils.recorder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class KuKuMediaPlayer {
    // <editor-fold defaultstate="collapsed" desc="Variable Definitions">
    private String mAudioFile = "";
    private String mBackgroundFilePath = "";
    private Boolean hasBackground = false;
    /**
     * Fraction of the background mixed in, taken from a percent (80 gives 0.8); the mixer scales
     * it by a further 0.25.
     */
    private float backgroundVolume = 0.8f;
    private boolean shouldBackgroundLoop = true;
    /**
     * Header bytes skipped at the start of the background file before its samples; the play thread
     * sets it to 46 for paths ending in .wav.
     */
    private int bytesToSkip = 0;
    private int mChannels;
    private int mSampleRate;
    /**
     * Length of the main file in frames; in bytes it is mNumSamples * 2 * mChannels.
     */
    private int mNumSamples;
    /**
     * Frame where playback begins, set by seekTo(); getCurrentPosition() adds it to the track's
     * head position.
     */
    private int mPlaybackStart;
    /**
     * Frame offset subtracted from the main position to find how far into the background to start.
     */
    private int mStart;
    private int bufferSize;
    private short[] mBuffer;
    private AudioTrack mAudioTrack;
    private Thread mPlayThread;
    /**
     * Volatile because stop() writes it on the caller's thread while the play thread's loop reads
     * it.
     */
    private volatile boolean mKeepPlaying;
    private OnCompletionListener mListener;
    // </editor-fold>

    // AudioTrack Instance
    public KuKuMediaPlayer(String audioFile, int sampleRate, int channels, int numSamples) {
        mAudioFile = audioFile;
        mBackgroundFilePath = "";

        //Set Audio Parameters
        mSampleRate = sampleRate;
        mChannels = channels;
        mNumSamples = numSamples;
        mPlaybackStart = 0;
        // One channel selects mono output; any other count selects stereo.
        int channelConfig = (mChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);

        int minSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT); // Passing channelConfig as OutChannel
        // Set buffer size to be at least as large as the min size for the device.
        bufferSize = minSize;
        // Makes the buffer hold at least one second of audio: 2 channels at 44100 Hz need 176400
        // bytes, so mBuffer gets 88200 shorts.
        if (bufferSize < mChannels * mSampleRate * 2) {
            bufferSize = mChannels * mSampleRate * 2;
        }
        mBuffer = new short[bufferSize / 2];

        //Initialize the Audio Track
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, mBuffer.length * 2, AudioTrack.MODE_STREAM);

        // Check for completion
        mAudioTrack.setNotificationMarkerPosition(mNumSamples - 1);
        // The marker set above at the last frame fires this callback, which stops playback and
        // then notifies the listener; seekTo() moves the marker back by mPlaybackStart so it still
        // lands on the file's last frame.
        mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack arg0) {
                stop();
                if (mListener != null) {
                    mListener.onCompletion();
                }
            }

            @Override
            public void onPeriodicNotification(AudioTrack arg0) {
            }
        });

        mPlayThread = null;
        mKeepPlaying = true;
        mListener = null;
    }

    public KuKuMediaPlayer(KuKuMediaRecorder mKuKuRecorder) {
        // Plays back a recording using the file name and audio format reported by the recorder.
        this(mKuKuRecorder.getFileName(), mKuKuRecorder.getSampleRate(), mKuKuRecorder.getChannels(), mKuKuRecorder.getNumSamples());
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    // <editor-fold defaultstate="collapsed" desc="Public Functions">
    public void setOnCompletionListener(OnCompletionListener listener) {
        mListener = listener;
    }

    public boolean isPlaying() {
        // Reports the track's state, not whether the play thread is alive.
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public void start() {
        // Returning here keeps a second play thread from being started while one is already
        // feeding the track.
        if (isPlaying()) {
            return;
        }
        mKeepPlaying = true;
        // Flushing drops any data still queued in the track, so playback starts from the data this
        // thread writes.
        mAudioTrack.flush();
        mAudioTrack.play();
        mPlayThread = new Thread() {
            public void run() {
                File encodedFile = new File(mAudioFile);
                File backFile = null;
                if (hasBackground) {
                    backFile = new File(mBackgroundFilePath);
                    if (mBackgroundFilePath.toLowerCase().endsWith(".wav")) {
                        bytesToSkip = 46;
                    }
                }
                // Chunk size in bytes; it is even, so each chunk splits evenly into 16-bit
                // samples.
                byte amr[] = new byte[491520];
                byte back[] = new byte[amr.length];
                FileInputStream kukuPlayer = null;
                FileInputStream wavePlayer = null;
                try {
                    kukuPlayer = new FileInputStream(encodedFile);
                    long currentread = 0;
                    // Converts the start frame to a byte offset: 44100 frames in stereo skip
                    // 176400 bytes.
                    currentread = mPlaybackStart * 2 * mChannels;
                    kukuPlayer.skip(currentread);
                    wavePlayer = null;
                    long backFileSize = 0;
                    long backedRead = 0;
                    if (backFile != null && backFile.exists()) {
                        // Only the bytes after the header count as background samples.
                        backFileSize = (int) backFile.length();
                        backFileSize -= bytesToSkip;
                        wavePlayer = new FileInputStream(backFile);
                        wavePlayer.skip(bytesToSkip);
                        // Background offset is the main offset minus mStart's bytes, wrapped when
                        // it passes the end: with 1000 sample bytes, an offset of 2500 becomes
                        // 500.
                        backedRead = currentread - (mStart * 2 * mChannels);
                        Log.d("MediaEncodePlayer", "><><>< " + currentread + " " + backedRead + " " + backFileSize);
                        if (backedRead > backFileSize) {
                            backedRead = backedRead % backFileSize;
                            Log.d("MediaEncoderPlayer", "Back Read " + backedRead);
                        }
                        wavePlayer.skip(backedRead);
                    }
                    // Total bytes of main audio; the loop stops when this many have been read or
                    // stop() clears the flag.
                    int length = mNumSamples * 2 * mChannels;
                    short[] amrSample = new short[amr.length / 2];
                    short[] backSample = new short[back.length / 2];
                    short[] mixed = new short[back.length / 2];
                    while (currentread < length && mKeepPlaying) {
                        long sampleLeft = length - currentread;
                        Log.d("MediaEncoderPlayer", "Sample Left " + sampleLeft);
                        // A full chunk is read while enough remains; otherwise the tail is zeroed
                        // first, so the whole chunk written below ends in silence.
                        if (sampleLeft >= amr.length) {
                            currentread += kukuPlayer.read(amr, 0, amr.length);
                        } else {
                            int left = (int) sampleLeft;
                            for (int i = left; i < amr.length; i++) {
                                amr[i] = 0;
                            }
                            currentread += kukuPlayer.read(amr, 0, left);
                        }
                        if (!hasBackground) {
                            // With no background, the main bytes go to the track unchanged.
                            mAudioTrack.write(amr, 0, amr.length);
                        } else {
                            boolean resetStream = false;
                            long bread;
                            long backSampleLeft = backFileSize - backedRead;
                            Log.d("MediaEncoderPlayer", "Back Sample Left " + backSampleLeft);
                            // Reads a full background chunk, or the remainder with the rest
                            // zeroed; reaching the end closes the stream and flags it to be
                            // reopened.
                            if (backSampleLeft >= back.length) {
                                bread = wavePlayer.read(back, 0, back.length);
                                backedRead += bread;
                            } else {
                                Log.d("MediaEncoderPlayer", "Abt to Get Over: Sample Left " + sampleLeft);
                                int left = (int) backSampleLeft;
                                for (int i = left; i < back.length; i++) {
                                    back[i] = 0;
                                }
                                bread = wavePlayer.read(back, 0, left);
                                backedRead += bread;
                                wavePlayer.close();
                                resetStream = true;
                            }

                            // Mix only when background data was actually read
                            if (bread > 0) {
                                // The background fades out over the last 900000 bytes of main
                                // audio: with 450000 bytes left at sample 0 the multiplier is 0.5.
                                // While more than that remains it stays 1, and it is reset to 1
                                // for each chunk.
                                float endfadeTime = 900000f;
                                float fadeMultiplier = 1.0f;

                                float amrAbs = 0;
                                float backAbs = 0;

                                ByteBuffer byteAmr = ByteBuffer.wrap(amr);
                                ByteBuffer byteBack = ByteBuffer.wrap(back);
                                ShortBuffer ShortbufferAMR = byteAmr.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                                ShortBuffer ShortbufferBack = byteBack.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();

                                ShortbufferAMR.get(amrSample);
                                ShortbufferBack.get(backSample);
                                // sampleLeft - i * 2 gives the bytes of main audio still left at
                                // sample i, so the fade falls steadily across the chunk.
                                for (int i = 0; i < (back.length / 2); i++) {
                                    if ((sampleLeft - (i * 2)) < endfadeTime) {
                                        fadeMultiplier = (float) (sampleLeft - (i * 2)) / endfadeTime;
                                        if (fadeMultiplier < 0) {
                                            fadeMultiplier = 0f;
                                        } else if (fadeMultiplier > 1) {
                                            fadeMultiplier = 1f;
                                        }
                                    }
                                    // Samples are scaled into [-1, 1), mixed, clamped and scaled
                                    // back: main 16384 (0.5) plus a full-scale background at
                                    // volume 0.8 (0.25 * 0.8 = 0.2) gives 0.7, or 22936.
                                    amrAbs = (float) amrSample[i] / 32768.0f;
                                    backAbs = ((float) backSample[i] / 32768.0f);
                                    float sum = amrAbs + 0.25f * fadeMultiplier * backgroundVolume * backAbs;
                                    sum = sum > 1 ? 1 : sum;
                                    sum = sum < -1 ? -1 : sum;
                                    mixed[i] = (short) (sum * 32767.0f);
                                }
                                // The short view shares storage with amr, so this overwrites amr
                                // with the mix that is written below, from its start (the read above moved the
                                // position to the end).
                                ShortbufferAMR.rewind();
                                ShortbufferAMR.put(mixed);
                            }

                            // The background is reopened, its header skipped, with backedRead at 0, so
                            // the next chunk loops it.
                            if (resetStream) {
                                wavePlayer.close();
                                wavePlayer = new FileInputStream(backFile);
                                wavePlayer.skip(bytesToSkip);
                                backedRead = 0;
                            }

                            mAudioTrack.write(amr, 0, amr.length);
                        }
                    }
                    kukuPlayer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(kukuPlayer);
                    closeQuietly(wavePlayer);
                }
            }
        };
        mPlayThread.start();
    }

    /**
     * Null streams are skipped, and an IOException from close is only logged.
     */
    private static void closeQuietly(FileInputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        // Only the track is paused; mKeepPlaying stays true.
        if (isPlaying()) {
            mAudioTrack.pause();
        }
    }

    public void stop() {
        // Does nothing unless the track is playing or paused. The flag is cleared first so the
        // loop ends after its current write, join() waits for the thread to finish, and flush()
        // drops queued data. An interrupt during the join is ignored, and the thread reference is
        // cleared anyway.
        if (isPlaying() || isPaused()) {
            mKeepPlaying = false;
            mAudioTrack.pause();
            mAudioTrack.stop();
            if (mPlayThread != null) {
                try {
                    mPlayThread.join();
                } catch (InterruptedException e) {
                    // Do Nothing For Now.
                }
                mPlayThread = null;
            }
            mAudioTrack.flush();
        }
    }

    public void release() {
        // Stops first so the play thread is finished before the track is released; the track can't
        // be used afterward.
        stop();
        mAudioTrack.release();
    }

    /**
     * Converts msec and start from milliseconds to frames: 1500 ms at 44100 Hz gives 66150. The
     * start frame is capped at mNumSamples, and playback resumes only if it was running before.
     */
    public void seekTo(int msec, int start) {
        boolean wasPlaying = isPlaying();
        stop();
        double percent = Double.valueOf(msec);
        double sampRate = Double.valueOf(mSampleRate);
        mPlaybackStart = (int) (percent * (sampRate / 1000.0));
        // Start milliseconds are converted to frames the same way; start 1000 at 44100 Hz gives
        // 44100.
        mStart = (int) (start * (sampRate / 1000.0));
        if (mPlaybackStart > mNumSamples) {
            mPlaybackStart = mNumSamples;
        }
        mAudioTrack.setNotificationMarkerPosition(mNumSamples - 1 - mPlaybackStart);

        if (wasPlaying) {
            start();
        }
    }

    public int getCurrentPosition() {
        // Converts frames to milliseconds: a start of 66150 plus a head position of 44100 at 44100
        // Hz gives 2500.
        double position = mPlaybackStart + mAudioTrack.getPlaybackHeadPosition();
        double sampleRate = mSampleRate;
        return (int) (position * (1000.0 / sampleRate));
    }


    /**
     * Volume is a percent; playback is stopped and not restarted, so the new background is heard
     * from the next start().
     */
    public void setBackgroundTrack(String file, int volume) {
        stop();
        mBackgroundFilePath = file;
        backgroundVolume = volume / 100f;
        hasBackground = true;
    }

    public void setBackgroundVolume(int volume) {
        // The play thread reads this field for every mixed sample, so a change is heard in later
        // chunks without restarting.
        backgroundVolume = volume / 100f;
    }

    public float getBackgroundVolume() {
        return backgroundVolume;
    }

    public void removeBackgroundTrack() {
        // Stops playback; the main file alone is played from the next start().
        stop();
        hasBackground = false;
    }
    // </editor-fold>
}
