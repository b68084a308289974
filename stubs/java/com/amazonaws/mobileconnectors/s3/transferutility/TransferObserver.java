// Stand-in for the AWS S3 transfer utility's TransferObserver: a view of one transfer, and the listener it passes the transfer's news to.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {
    private final TransferRecord record;
    private TransferListener listener;

    TransferObserver(TransferRecord record) {
        this.record = record;
    }

    public int getId() {
        return record.id;
    }

    public String getKey() {
        return record.key;
    }

    public String getAbsoluteFilePath() {
        return record.file.getAbsolutePath();
    }

    public long getBytesTransferred() {
        return record.bytesTransferred;
    }

    public long getBytesTotal() {
        return record.bytesTotal;
    }

    public TransferState getState() {
        return record.state;
    }

    public void setTransferListener(TransferListener listener) {
        cleanTransferListener();
        this.listener = listener;
        if (listener != null) record.listeners.add(listener);
    }

    public void cleanTransferListener() {
        if (listener != null) record.listeners.remove(listener);
        listener = null;
    }
}
