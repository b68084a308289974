// Stand-in for ExoPlayer 2.9's DataSource: here only its Factory, which says how media is requested.
package com.google.android.exoplayer2.upstream;

import java.util.Map;

public interface DataSource {
    interface Factory {
        /** The headers that media requests carry. */
        Map<String, String> getRequestHeaders();
    }
}
