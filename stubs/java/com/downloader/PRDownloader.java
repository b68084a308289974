// Stand-in for PRDownloader (com.downloader, not served): downloads a URL over HTTP into a file, with progress and cancel.
package com.downloader;

/**
 * Entry point: {@code download(url, dir, file).build()} makes a {@link DownloadRequest}, whose
 * {@code start} runs it on a background thread and returns its id; the listeners are called on the
 * main thread.
 */
public final class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Stops the download with this id, if it still runs, and calls its cancel listener. */
    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequest.RUNNING.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : DownloadRequest.RUNNING.values()) {
            request.cancel();
        }
    }
}
