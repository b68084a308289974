// Stand-in for ExoPlayer 2.9's Timeline (the stand-in player plays one item, so it reports no timeline).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
