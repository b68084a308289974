// Stand-in for ExoPlayer 2.9's HlsExtractorFactory.
package com.google.android.exoplayer2.source.hls;

public interface HlsExtractorFactory {
    HlsExtractorFactory DEFAULT = new HlsExtractorFactory() {
    };
}
