// Stand-in for PRDownloader's OnPauseListener (com.downloader, not served): see PRDownloader.
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
