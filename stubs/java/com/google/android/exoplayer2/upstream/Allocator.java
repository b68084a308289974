// Stand-in for ExoPlayer 2.9's Allocator.
package com.google.android.exoplayer2.upstream;

public interface Allocator {
}
