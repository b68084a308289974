/*
 * Ten transfer states as plain constants; declaration order sets each ordinal.
 */
package com.melvelio.aravali.enums

enum class FileStreamingStatus {
    INQUEUE,
    STARTED,
    PROGRESS,
    PAUSED,
    FAILED,
    SUCCESS,
    FINISHED,
    WAITING_FOR_NETWORK,
    UPLOADED,
    CANCELED
}
