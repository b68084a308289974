// Stand-in for PRDownloader's DownloadRequest (com.downloader, not served): see PRDownloader.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One download of url into dirPath/fileName. It ends once: completed, failed or cancelled; a
 * cancelled or failed download leaves no partial file.
 */
public class DownloadRequest {
    static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();
    private static final AtomicInteger LAST_ID = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, task -> {
        Thread thread = new Thread(task, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_NANOS = 100_000_000L;
    private static final int TIMEOUT_MILLIS = 30_000;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private int id;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Kept with the request; a download here is never paused, as no caller pauses one. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        // This listener is never called, as this stub has no pause or resume, unlike PRDownloader,
        // whose pause(id) and resume(id) fire it.
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /** Starts the download on a background thread and returns its id (never 0 or negative). */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        // Ids come from a running counter, so starting the same url, folder and file twice gives
        // two ids, unlike PRDownloader, which derives the id from those three values.
        id = LAST_ID.incrementAndGet();
        RUNNING.put(id, this);
        EXECUTOR.execute(this::run);
        return id;
    }

    void cancel() {
        if (!RUNNING.remove(id, this)) return;
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
        if (onCancelListener != null) MAIN.post(onCancelListener::onCancel);
    }

    private void run() {
        if (cancelled) return;
        if (onStartOrResumeListener != null) MAIN.post(onStartOrResumeListener::onStartOrResume);
        File file = new File(dirPath, fileName);
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(TIMEOUT_MILLIS);
            c.setReadTimeout(TIMEOUT_MILLIS);
            connection = c;
            if (cancelled) return;
            int status = c.getResponseCode();
            if (status < 200 || status >= 300) {
                fail(new Error(false, "HTTP " + status + " " + c.getResponseMessage()));
                return;
            }
            long total = c.getContentLengthLong();
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dirPath);
            long done = 0;
            // The file is always written from its first byte with no Range request, unlike
            // PRDownloader, which keeps a partial download and can resume it.
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                long lastReport = System.nanoTime();
                int n;
                while (!cancelled && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total >= 0 && System.nanoTime() - lastReport >= PROGRESS_INTERVAL_NANOS) {
                        progress(done, total);
                        lastReport = System.nanoTime();
                    }
                }
            }
            if (cancelled || !RUNNING.remove(id, this)) {
                file.delete();
                return;
            }
            progress(done, done);
            if (onDownloadListener != null) MAIN.post(onDownloadListener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            file.delete();
            if (!cancelled) fail(new Error(true, e.toString()));
        } finally {
            if (c != null) c.disconnect();
        }
    }

    private void progress(long done, long total) {
        OnProgressListener listener = onProgressListener;
        if (listener != null) {
            Progress progress = new Progress(done, total);
            MAIN.post(() -> listener.onProgress(progress));
        }
    }

    private void fail(Error error) {
        if (RUNNING.remove(id, this) && onDownloadListener != null) {
            MAIN.post(() -> onDownloadListener.onError(error));
        }
    }
}
