// Stand-in for ExoPlayer 2.9's MediaSource: here, the media's URI and the request headers to load it with.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.Map;

public interface MediaSource {
    Uri getUri();

    Map<String, String> getHeaders();
}
