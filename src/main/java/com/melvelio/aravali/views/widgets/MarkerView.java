/*
 * Turns the touch, key, focus and draw events of a waveform marker into calls on one
 * MarkerListener, which decides where the marker goes; the view never moves itself. Without a
 * listener, touch events fall through to the ImageView's default handling, and so do key events
 * after they are counted. mVelocity counts key presses since the last key-up and sets how far each
 * arrow press asks to move. When no drawable is set, the view measures itself as a 24 dp square
 * and paints a white line ending in a filled circle.
 */
package com.melvelio.aravali.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A start or end marker on the waveform of the edit screen. It reports drags (in screen x, so
 * the marker's own movement does not disturb them), arrow keys with a speed that grows while the
 * key is held, focus and each draw to its listener, which moves it. Without an image it draws a
 * vertical line with a round handle at the bottom.
 */
public class MarkerView extends AppCompatImageView {

    public interface MarkerListener {
        void markerTouchStart(MarkerView marker, float pos);

        void markerTouchMove(MarkerView marker, float pos);

        void markerTouchEnd(MarkerView marker);

        void markerFocus(MarkerView marker);

        void markerLeft(MarkerView marker, int velocity);

        void markerRight(MarkerView marker, int velocity);

        void markerEnter(MarkerView marker);

        void markerKeyUp();

        void markerDraw();
    }

    private static final int DEFAULT_WIDTH_DP = 24;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Number of onKeyDown calls since the last onKeyUp, counted for any key.
     */
    private int mVelocity;
    private MarkerListener mListener;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        mVelocity = 0;
        mPaint.setColor(Color.WHITE);
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Asks for focus first, so any markerFocus that onFocusChanged sends arrives
                // before markerTouchStart.
                requestFocus();
                mListener.markerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.markerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.markerTouchEnd(this);
                break;
        }
        // Returning true for every action keeps the gesture's later events coming to this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && mListener != null) {
            mListener.markerFocus(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each repeat of a held key moves one pixel further than the last.
        mVelocity++;
        // The step grows with the square root of half the count, both in integer maths: counts 1
        // to 5 give 1, 6 to 15 give 2, and 16 to 29 give 3.
        int v = (int) Math.sqrt(1 + mVelocity / 2);
        if (mListener != null) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                mListener.markerLeft(this, v);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                mListener.markerRight(this, v);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                mListener.markerEnter(this);
                return true;
            }
        }
        // Other keys, and every key when no listener is set, still add to mVelocity before going
        // to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release ends the speed-up, so the next press starts again at step 1.
        mVelocity = 0;
        if (mListener != null) {
            mListener.markerKeyUp();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() == null) {
            // A size of 24 dp, e.g. 72 px at density 3, is used for both sides when the parent
            // allows it.
            int size = (int) (DEFAULT_WIDTH_DP * getResources().getDisplayMetrics().density);
            setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            float cx = getWidth() / 2f;
            // With a 24 px width, the line runs down the middle at x = 12 and the circle has
            // radius 8. The circle is centred 8 px above the bottom, so its lowest point touches
            // the bottom edge.
            float radius = getWidth() / 3f;
            // The 2 dp stroke applies to the line; the paint's default fill style makes the circle
            // solid.
            mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
            canvas.drawLine(cx, 0, cx, getHeight() - radius, mPaint);
            canvas.drawCircle(cx, getHeight() - radius, radius, mPaint);
        }
        if (mListener != null) {
            // Called after every draw, including draws of a set image.
            mListener.markerDraw();
        }
    }
}
