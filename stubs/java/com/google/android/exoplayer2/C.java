// Stand-in for ExoPlayer 2.9's C constants that the code uses (values as android.media.AudioAttributes has them).
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int CONTENT_TYPE_MUSIC = android.media.AudioAttributes.CONTENT_TYPE_MUSIC;
    public static final int USAGE_MEDIA = android.media.AudioAttributes.USAGE_MEDIA;

    private C() {
    }
}
