// Stand-in for PRDownloader's OnStartOrResumeListener (com.downloader, not served): see PRDownloader.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
