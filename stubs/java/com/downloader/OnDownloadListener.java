// Stand-in for PRDownloader's OnDownloadListener (com.downloader, not served): see PRDownloader.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
