// Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory: the platform's media player picks the container format itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
