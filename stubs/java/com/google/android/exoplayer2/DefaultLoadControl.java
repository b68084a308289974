// Stand-in for ExoPlayer 2.9's DefaultLoadControl: the buffering thresholds asked for (the platform's media player buffers by its own rules).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.Allocator;

public class DefaultLoadControl implements LoadControl {
    public static final int DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 5000;

    public DefaultLoadControl(Allocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                              int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTimeOverSizeThresholds) {
        if (minBufferMs > maxBufferMs || bufferForPlaybackMs > minBufferMs) {
            throw new IllegalArgumentException("Buffer thresholds out of order");
        }
    }
}
