// Stand-in for PRDownloader's Error (com.downloader, not served): see PRDownloader.
package com.downloader;

/** Why a download failed: the connection (no answer, broken off) or the server (an HTTP error status). */
public class Error {
    private final boolean connectionError;
    private final String message;

    public Error(boolean connectionError, String message) {
        this.connectionError = connectionError;
        this.message = message;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
