// Stand-in for the AWS S3 transfer utility's TransferState: where a transfer stands.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING, IN_PROGRESS, PAUSED, COMPLETED, CANCELED, FAILED, WAITING_FOR_NETWORK
}
