// Stand-in for PRDownloader's OnCancelListener (com.downloader, not served): see PRDownloader.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
