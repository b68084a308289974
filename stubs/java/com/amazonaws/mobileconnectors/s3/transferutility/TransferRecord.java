// Stand-in for the AWS S3 transfer utility's record of one transfer: what it moves and where, how far it has come, and its listeners.
package com.amazonaws.mobileconnectors.s3.transferutility;

import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

class TransferRecord {
    final int id;
    final TransferType type;
    final String bucket;
    final String key;
    final File file;
    final CannedAccessControlList acl;
    final List<TransferListener> listeners = new CopyOnWriteArrayList<>();
    volatile TransferState state = TransferState.WAITING;
    volatile long bytesTransferred;
    volatile long bytesTotal;
    volatile Future<?> task;

    TransferRecord(int id, TransferType type, String bucket, String key, File file, CannedAccessControlList acl) {
        this.id = id;
        this.type = type;
        this.bucket = bucket;
        this.key = key;
        this.file = file;
        this.acl = acl;
        this.bytesTotal = file.length();
    }
}
