// Stand-in for ExoPlayer 2.9's RenderersFactory.
package com.google.android.exoplayer2;

import android.content.Context;

public interface RenderersFactory {
    /** The context the player's platform media player runs in. */
    Context getContext();
}
