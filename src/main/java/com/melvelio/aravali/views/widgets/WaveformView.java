package com.melvelio.aravali.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.melvelio.aravali.utils.recorder.KuKuMediaRecorder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the waveform of a recording (16-bit PCM, the recorder's file) for the edit screen: the
 * selected part between start and end in full colour, the rest dimmed, and the playback cursor.
 * <p>
 * Positions are pixels of the whole waveform at the current zoom level; offset is the pixel at
 * the view's left edge. One waveform frame is {@link KuKuMediaRecorder#SAMPLES_PER_FRAME}
 * samples, the frame the recorder cuts by; at zoom level "1 pixel per frame" a second of
 * 44100 Hz audio is about 43 pixels. Times convert through the recording's sample rate.
 * <p>
 * Touches, flings and pinches are reported to the listener, which moves the positions and calls
 * setParameters; every draw ends with {@link WaveformListener#waveformDraw()}.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    /**
     * Pixels per waveform frame at each zoom level.
     */
    private static final double[] ZOOM_LEVELS = {0.125, 0.25, 0.5, 1.0, 2.0, 4.0};
    private static final int DEFAULT_ZOOM_LEVEL = 3;

    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPlaybackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private KuKuMediaRecorder mKuKuMediaRecorder;
    private int mSampleRate = 44100;
    /**
     * Gain of each waveform frame, 0..1; null until a recording is set.
     */
    private float[] mFrameGains;
    private float mDensity = 1f;
    private int mZoomLevel = DEFAULT_ZOOM_LEVEL;
    private int mOffset;
    private int mSelectionStart;
    private int mSelectionEnd;
    private int mPlaybackPos = -1;
    private WaveformListener mListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    private float mInitialScaleSpan;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        mSelectedPaint.setColor(Color.rgb(255, 111, 0));
        mUnselectedPaint.setColor(Color.rgb(140, 140, 140));
        mPlaybackPaint.setColor(Color.WHITE);
        mAxisPaint.setColor(Color.rgb(90, 90, 90));

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (mListener != null) {
                    mListener.waveformFling(vx);
                }
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                mInitialScaleSpan = Math.abs(d.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Each 40 px of pinch spread is one zoom step.
                float span = Math.abs(d.getCurrentSpanX());
                if (mListener != null) {
                    if (span - mInitialScaleSpan > 40) {
                        mListener.waveformZoomIn();
                        mInitialScaleSpan = span;
                    } else if (span - mInitialScaleSpan < -40) {
                        mListener.waveformZoomOut();
                        mInitialScaleSpan = span;
                    }
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public boolean hasKuKuMediaRecorder() {
        return mKuKuMediaRecorder != null;
    }

    /**
     * Takes the recording whose waveform is shown. The gains are read from its file once per
     * recorder; recomputeHeights builds them.
     */
    public void setKuKuMediaRecorder(KuKuMediaRecorder recorder) {
        if (recorder != mKuKuMediaRecorder) {
            mFrameGains = null;
        }
        mKuKuMediaRecorder = recorder;
        if (recorder != null && recorder.getSampleRate() > 0) {
            mSampleRate = recorder.getSampleRate();
        }
    }

    public boolean isInitialized() {
        return mFrameGains != null;
    }

    /**
     * Reads the recording and computes the gain of each frame, scaled so the loudest frame fills
     * the height. Line widths follow the screen density.
     */
    public void recomputeHeights(float density) {
        mDensity = density;
        mPlaybackPaint.setStrokeWidth(2 * density);
        mAxisPaint.setStrokeWidth(density);
        if (mKuKuMediaRecorder == null || mFrameGains != null) {
            return;
        }
        int channels = Math.max(1, mKuKuMediaRecorder.getChannels());
        mFrameGains = readFrameGains(mKuKuMediaRecorder.getFileName(), channels);
        mZoomLevel = DEFAULT_ZOOM_LEVEL;
    }

    private static float[] readFrameGains(String fileName, int channels) {
        File file = fileName == null ? null : new File(fileName);
        if (file == null || !file.exists()) {
            return new float[0];
        }
        int bytesPerFrame = KuKuMediaRecorder.SAMPLES_PER_FRAME * 2 * channels;
        int numFrames = (int) ((file.length() + bytesPerFrame - 1) / bytesPerFrame);
        float[] gains = new float[numFrames];
        byte[] buffer = new byte[bytesPerFrame];
        float max = 0f;
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            for (int f = 0; f < numFrames; f++) {
                int read = 0;
                while (read < bytesPerFrame) {
                    int n = in.read(buffer, read, bytesPerFrame - read);
                    if (n < 0) break;
                    read += n;
                }
                // Root mean square of the little-endian 16-bit samples of all channels.
                double sum = 0;
                int samples = read / 2;
                for (int i = 0; i + 1 < read; i += 2) {
                    int s = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                    sum += (double) s * s;
                }
                gains[f] = samples == 0 ? 0f : (float) Math.sqrt(sum / samples);
                max = Math.max(max, gains[f]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Square root of the normalised level, so quiet speech still shows.
        for (int f = 0; f < numFrames; f++) {
            gains[f] = max == 0f ? 0f : (float) Math.sqrt(gains[f] / max);
        }
        return gains;
    }

    private double pixelsPerFrame() {
        return ZOOM_LEVELS[mZoomLevel];
    }

    /**
     * The last pixel of the waveform at the current zoom level.
     */
    public int maxPos() {
        if (mFrameGains == null) return 0;
        return (int) (mFrameGains.length * pixelsPerFrame());
    }

    private boolean canZoomIn() {
        return mZoomLevel < ZOOM_LEVELS.length - 1;
    }

    private boolean canZoomOut() {
        return mZoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) setZoomLevel(mZoomLevel + 1);
    }

    public void zoomOut() {
        if (canZoomOut()) setZoomLevel(mZoomLevel - 1);
    }

    /**
     * Rescales start, end and offset so the same audio stays selected and the view keeps its
     * centre.
     */
    private void setZoomLevel(int level) {
        double factor = ZOOM_LEVELS[level] / ZOOM_LEVELS[mZoomLevel];
        int center = mOffset + getMeasuredWidth() / 2;
        mZoomLevel = level;
        mSelectionStart = (int) (mSelectionStart * factor);
        mSelectionEnd = (int) (mSelectionEnd * factor);
        mPlaybackPos = mPlaybackPos < 0 ? mPlaybackPos : (int) (mPlaybackPos * factor);
        mOffset = Math.max(0, (int) (center * factor) - getMeasuredWidth() / 2);
        invalidate();
    }

    public int getStart() {
        return mSelectionStart;
    }

    public int getEnd() {
        return mSelectionEnd;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
    }

    /**
     * The pixel of the playback cursor; -1 hides it.
     */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / pixelsPerFrame() * KuKuMediaRecorder.SAMPLES_PER_FRAME / mSampleRate;
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * mSampleRate / KuKuMediaRecorder.SAMPLES_PER_FRAME * pixelsPerFrame() + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        return (int) (pixelsToSeconds(pixels) * 1000.0 + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        return secondsToPixels(msecs / 1000.0);
    }

    /**
     * Waveform frames in the given time, as the recorder's stop takes them.
     */
    public int secondsToFrames(double seconds) {
        return (int) (seconds * mSampleRate / KuKuMediaRecorder.SAMPLES_PER_FRAME + 0.5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        if (mGestureDetector.onTouchEvent(event) || mListener == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        canvas.drawLine(0, center, width, center, mAxisPaint);
        if (mFrameGains != null && mFrameGains.length > 0) {
            double ppf = pixelsPerFrame();
            int maxPos = maxPos();
            float halfHeight = center - 2 * mDensity;
            for (int x = 0; x < width && mOffset + x < maxPos; x++) {
                int pos = mOffset + x;
                if (pos < 0) continue;
                int frame = Math.min(mFrameGains.length - 1, (int) (pos / ppf));
                // Zoomed out, a pixel spans several frames: the loudest of them is drawn.
                int lastFrame = Math.min(mFrameGains.length - 1, (int) ((pos + 1) / ppf) - 1);
                float gain = mFrameGains[frame];
                for (int f = frame + 1; f <= lastFrame; f++) {
                    gain = Math.max(gain, mFrameGains[f]);
                }
                float h = Math.max(mDensity, gain * halfHeight);
                Paint paint = (pos >= mSelectionStart && pos < mSelectionEnd) ? mSelectedPaint : mUnselectedPaint;
                canvas.drawLine(x, center - h, x, center + h, paint);
            }
        }
        if (mPlaybackPos >= mOffset && mPlaybackPos < mOffset + width) {
            int x = mPlaybackPos - mOffset;
            canvas.drawLine(x, 0, x, height, mPlaybackPaint);
        }
        if (mListener != null) {
            mListener.waveformDraw();
        }
    }
}
