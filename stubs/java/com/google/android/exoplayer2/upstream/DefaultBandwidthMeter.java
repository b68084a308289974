// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (the platform's media player measures bandwidth itself).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
