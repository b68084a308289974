// Stand-in for PRDownloader's Progress (com.downloader, not served): see PRDownloader.
package com.downloader;

/** Bytes written so far and the size of the whole file. */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
