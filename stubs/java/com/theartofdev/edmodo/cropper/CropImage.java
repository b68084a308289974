// Stand-in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper, not served): starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * {@code CropImage.activity(uri)...start(activity)} opens the image at uri in
 * {@link CropImageActivity}; the activity gets back, under
 * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}, RESULT_OK with the cropped image's file URI,
 * RESULT_CANCELED, or {@link #CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE} with the error.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "cropper.source";
    static final String EXTRA_FIX_ASPECT_RATIO = "cropper.fixAspectRatio";
    static final String EXTRA_BACKGROUND_COLOR = "cropper.backgroundColor";
    static final String EXTRA_MAX_ZOOM = "cropper.maxZoom";
    static final String EXTRA_AUTO_ZOOM = "cropper.autoZoom";
    static final String EXTRA_RESULT_URI = "cropper.resultUri";
    static final String EXTRA_ERROR = "cropper.error";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result that CropImageActivity returned in data, or null without data. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) return null;
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private boolean fixAspectRatio;
        private int backgroundColor = 0xAA000000;
        private int maxZoom = 4;
        private boolean autoZoomEnabled = true;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Keeps the crop window square. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /** The colour laid over the image outside the crop window. */
        public ActivityBuilder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** How many times the image may be enlarged by the automatic zoom. */
        public ActivityBuilder setMaxZoom(int maxZoom) {
            this.maxZoom = maxZoom;
            return this;
        }

        /** Guidelines are never drawn: OFF is the one setting. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Zooms in on a small crop window once it has been moved or resized. */
        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            autoZoomEnabled = enabled;
            return this;
        }

        /** The image is never flipped: no flipping is offered. */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio)
                    .putExtra(EXTRA_BACKGROUND_COLOR, backgroundColor)
                    .putExtra(EXTRA_MAX_ZOOM, maxZoom)
                    .putExtra(EXTRA_AUTO_ZOOM, autoZoomEnabled);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image, a file:// URI in the app's cache. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
