package com.melvelio.aravali;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final View mView;

    public CustomGestureListener(View view) {
        mView = view;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // The confirmed tap is forwarded to the wrapped view's own touch handling.
        mView.onTouchEvent(event);
        return super.onSingleTapConfirmed(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        onTouchUp();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {
        // Only x positions are compared, so a mostly vertical fling still counts as a swipe toward
        // whichever side x moved.
        if (e1.getX() < e2.getX()) {
            return onSwipeRight();
        } else if (e1.getX() > e2.getX()) {
            return onSwipeLeft();
        } else {
            onTouchDown();
            return false;
        }
    }

    public abstract boolean onSwipeRight();

    public abstract boolean onSwipeLeft();

    public abstract void onTouchUp();

    public abstract void onTouchDown();
}
