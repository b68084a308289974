// Stand-in for PRDownloader's OnProgressListener (com.downloader, not served): see PRDownloader.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
