// Stand-in for ExoPlayer 2.9's DefaultAllocator (the platform's media player allocates its own buffers).
package com.google.android.exoplayer2.upstream;

public final class DefaultAllocator implements Allocator {
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        if (individualAllocationSize <= 0) throw new IllegalArgumentException("individualAllocationSize must be positive");
    }
}
