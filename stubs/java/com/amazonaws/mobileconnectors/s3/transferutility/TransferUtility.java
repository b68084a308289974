// Stand-in for the AWS S3 transfer utility: uploads files in the background through the S3 client stand-in's HTTP PUT, reporting state and progress to listeners on the main thread; pause and cancel stop an upload, resume starts it again from the beginning. Transfers are kept for the life of the application's process.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    /** The transfers of each application (each process), by id. */
    private static final Map<Context, Map<Integer, TransferRecord>> RECORDS_BY_APP = new WeakHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AmazonS3Client s3;
    private final String defaultBucket;
    private final Map<Integer, TransferRecord> records;

    private TransferUtility(Builder builder) {
        s3 = builder.s3;
        defaultBucket = builder.defaultBucket;
        Context app = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        synchronized (RECORDS_BY_APP) {
            Map<Integer, TransferRecord> existing = RECORDS_BY_APP.get(app);
            if (existing == null) {
                existing = new ConcurrentSkipListMap<>();
                RECORDS_BY_APP.put(app, existing);
            }
            records = existing;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String bucket, String key, File file, CannedAccessControlList acl) {
        TransferRecord record = new TransferRecord(NEXT_ID.getAndIncrement(), TransferType.UPLOAD,
                bucket != null ? bucket : defaultBucket, key, file, acl);
        records.put(record.id, record);
        start(record);
        return new TransferObserver(record);
    }

    public List<TransferObserver> getTransfersWithType(TransferType type) {
        List<TransferObserver> observers = new ArrayList<>();
        for (TransferRecord record : records.values()) {
            if (type == TransferType.ANY || record.type == type) observers.add(new TransferObserver(record));
        }
        return observers;
    }

    /** Pauses a waiting or running transfer; false when there is none such. */
    public boolean pause(int id) {
        return stop(id, TransferState.PAUSED);
    }

    /** Pauses every waiting or running transfer of the type. */
    public void pauseAllWithType(TransferType type) {
        for (TransferRecord record : records.values()) {
            if (type == TransferType.ANY || record.type == type) pause(record.id);
        }
    }

    /** Cancels a transfer that has not ended; false when there is none such. */
    public boolean cancel(int id) {
        TransferRecord record = records.get(id);
        if (record == null) return false;
        if (record.state == TransferState.PAUSED) {
            setState(record, TransferState.CANCELED);
            return true;
        }
        return stop(id, TransferState.CANCELED);
    }

    /** Starts a paused, failed or waiting transfer again from its first byte; null when there is no such transfer. */
    public TransferObserver resume(int id) {
        TransferRecord record = records.get(id);
        if (record == null) return null;
        if (record.state != TransferState.IN_PROGRESS && record.state != TransferState.COMPLETED && record.state != TransferState.CANCELED) {
            start(record);
        }
        return new TransferObserver(record);
    }

    public boolean deleteTransferRecord(int id) {
        TransferRecord record = records.remove(id);
        if (record != null && record.task != null) record.task.cancel(true);
        return record != null;
    }

    private boolean stop(int id, TransferState newState) {
        TransferRecord record = records.get(id);
        if (record == null || (record.state != TransferState.WAITING && record.state != TransferState.IN_PROGRESS
                && record.state != TransferState.WAITING_FOR_NETWORK)) {
            return false;
        }
        if (record.task != null) record.task.cancel(true);
        setState(record, newState);
        return true;
    }

    private void start(final TransferRecord record) {
        record.bytesTransferred = 0;
        record.bytesTotal = record.file.length();
        setState(record, TransferState.WAITING);
        record.task = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    put(record);
                    if (record.state == TransferState.IN_PROGRESS) setState(record, TransferState.COMPLETED);
                } catch (final IOException e) {
                    if (record.state != TransferState.IN_PROGRESS && record.state != TransferState.WAITING) return;
                    record.state = TransferState.FAILED;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            for (TransferListener listener : record.listeners) listener.onError(record.id, e);
                        }
                    });
                    setState(record, TransferState.FAILED);
                }
            }
        });
    }

    /**
     * Sends the whole file in one unsigned PUT, unlike the SDK, which signs its requests with the
     * client's credentials and uploads large files in parts.
     */
    private void put(TransferRecord record) throws IOException {
        String endpoint = s3.getEndpoint();
        if (endpoint == null) throw new IOException("No storage server: set the system property " + AmazonS3Client.ENDPOINT_PROPERTY);
        StringBuilder path = new StringBuilder(endpoint).append('/').append(URLEncoder.encode(record.bucket, "UTF-8"));
        for (String part : record.key.split("/", -1)) path.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
        HttpURLConnection connection = (HttpURLConnection) new URL(path.toString()).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(record.bytesTotal);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            if (record.acl != null) connection.setRequestProperty("x-amz-acl", record.acl.toString());
            setState(record, TransferState.IN_PROGRESS);
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(record.file); OutputStream out = connection.getOutputStream()) {
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    if (Thread.currentThread().isInterrupted() || record.state != TransferState.IN_PROGRESS) {
                        throw new IOException("Transfer stopped");
                    }
                    out.write(buffer, 0, n);
                    record.bytesTransferred += n;
                    progress(record, record.bytesTransferred);
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) throw new IOException("Storage server answered " + code + " " + connection.getResponseMessage());
        } finally {
            connection.disconnect();
        }
    }

    private static void setState(final TransferRecord record, final TransferState state) {
        record.state = state;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (TransferListener listener : record.listeners) listener.onStateChanged(record.id, state);
            }
        });
    }

    private static void progress(final TransferRecord record, final long bytes) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (TransferListener listener : record.listeners) listener.onProgressChanged(record.id, bytes, record.bytesTotal);
            }
        });
    }

    public static class Builder {
        private Context context;
        private AmazonS3Client s3;
        private String defaultBucket;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public Builder defaultBucket(String bucket) {
            this.defaultBucket = bucket;
            return this;
        }

        /**
         * Builds without checking that a context and an S3 client were set, unlike the SDK's
         * builder, which throws IllegalArgumentException when either is missing.
         */
        public TransferUtility build() {
            return new TransferUtility(this);
        }
    }
}
