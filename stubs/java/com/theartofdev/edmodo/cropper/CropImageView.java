// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served): shows an image under a crop window that the user moves and resizes.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dragging inside the window moves it, dragging a corner resizes it (square when the aspect
 * ratio is fixed); with auto zoom, the view then zooms in on a small window, up to the maximum
 * zoom. The window never leaves the image.
 */
public class CropImageView extends View {

    /**
     * Only OFF is defined here, while the library's CropImageView.Guidelines also has ON_TOUCH and
     * ON; this view draws no guidelines in any case.
     */
    public enum Guidelines { OFF }

    private static final int MOVE = 4;
    private static final int NONE = -1;

    private final Paint overlayPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final float touchRadius;
    private Bitmap bitmap;
    private boolean fixAspectRatio;
    private boolean autoZoom;
    private float maxZoom = 1;
    private float zoom = 1;
    private float focusX;
    private float focusY;
    /** The crop window in bitmap pixels. */
    private final RectF crop = new RectF();
    private int dragMode = NONE;
    private float lastX;
    private float lastY;

    /**
     * Only a Context constructor exists here, unlike the library's view, which also has a Context
     * and AttributeSet one, so this stub cannot be inflated from layout XML.
     */
    public CropImageView(Context context) {
        super(context);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * The library sets these through separate public setters such as setImageBitmap and
     * setFixedAspectRatio; this one package-private call sets them all at once and also resets the
     * crop window and the zoom.
     */
    void setImage(Bitmap bitmap, boolean fixAspectRatio, int overlayColor, float maxZoom, boolean autoZoom) {
        this.bitmap = bitmap;
        this.fixAspectRatio = fixAspectRatio;
        this.maxZoom = Math.max(1, maxZoom);
        this.autoZoom = autoZoom;
        overlayPaint.setColor(overlayColor);
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (fixAspectRatio) {
            // the largest centred square
            float side = Math.min(width, height);
            crop.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        } else {
            crop.set(0, 0, width, height);
        }
        zoom = 1;
        focusX = width / 2;
        focusY = height / 2;
        updateMatrix();
        invalidate();
    }

    /** The part of the image inside the crop window, at the image's own resolution. */
    Bitmap getCroppedImage() {
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(crop.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(crop.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight()) * zoom;
    }

    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = scale();
        matrix.setScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f - focusX * scale, getHeight() / 2f - focusY * scale);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        RectF window = new RectF();
        matrix.mapRect(window, crop);
        canvas.drawRect(0, 0, getWidth(), window.top, overlayPaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), overlayPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, overlayPaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, overlayPaint);
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) return false;
                float scale = scale();
                float dx = (event.getX() - lastX) / scale;
                float dy = (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                if (dragMode == MOVE) {
                    dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
                    dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else {
                    moveCorner(dragMode, dx, dy, touchRadius / scale);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragMode != NONE && autoZoom) zoomOnWindow();
                dragMode = NONE;
                return true;
            default:
                return dragMode != NONE;
        }
    }

    /** Which corner (0 top left, 1 top right, 2 bottom right, 3 bottom left), MOVE or NONE is under x, y. */
    private int hit(float x, float y) {
        RectF window = new RectF();
        matrix.mapRect(window, crop);
        float[][] corners = {{window.left, window.top}, {window.right, window.top},
                {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touchRadius) return i;
        }
        return window.contains(x, y) ? MOVE : NONE;
    }

    private void moveCorner(int corner, float dx, float dy, float minSide) {
        boolean right = corner == 1 || corner == 2;
        boolean bottom = corner == 2 || corner == 3;
        // the opposite corner stays where it is
        float fixedX = right ? crop.left : crop.right;
        float fixedY = bottom ? crop.top : crop.bottom;
        float roomX = right ? bitmap.getWidth() - fixedX : fixedX;
        float roomY = bottom ? bitmap.getHeight() - fixedY : fixedY;
        float width = crop.width() + (right ? dx : -dx);
        float height = crop.height() + (bottom ? dy : -dy);
        width = Math.max(Math.min(minSide, roomX), Math.min(width, roomX));
        height = Math.max(Math.min(minSide, roomY), Math.min(height, roomY));
        if (fixAspectRatio) {
            width = Math.min(Math.max(width, height), Math.min(roomX, roomY));
            height = width;
        }
        crop.set(right ? fixedX : fixedX - width, bottom ? fixedY : fixedY - height,
                right ? fixedX + width : fixedX, bottom ? fixedY + height : fixedY);
    }

    /** Zooms so that the window fills about two thirds of the view, between 1 and the maximum zoom. */
    private void zoomOnWindow() {
        float fit = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float windowSide = Math.max(crop.width(), crop.height()) * fit;
        float target = windowSide > 0 ? 0.65f * Math.min(getWidth(), getHeight()) / windowSide : 1;
        zoom = Math.max(1, Math.min(target, maxZoom));
        focusX = zoom > 1 ? crop.centerX() : bitmap.getWidth() / 2f;
        focusY = zoom > 1 ? crop.centerY() : bitmap.getHeight() / 2f;
        updateMatrix();
        invalidate();
    }
}
