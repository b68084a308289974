// Stand-in for ExoPlayer 2.9's HlsMediaSource: an HLS playlist URL (the platform's media player plays HLS itself).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.Map;

public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final Map<String, String> headers;

    private HlsMediaSource(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class Factory {
        private final DefaultHlsDataSourceFactory dataSourceFactory;

        public Factory(DefaultHlsDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * The extractor factory is ignored here, while ExoPlayer uses it to parse HLS segments.
         */
        public Factory setExtractorFactory(HlsExtractorFactory extractorFactory) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory.dataSourceFactory.getRequestHeaders());
        }
    }
}
