// Stand-in for ExoPlayer 2.9's TrackGroupArray (the stand-in player reports no track groups).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
