/*
 * Holds one audio entry's metadata and playback flags as a Parcelable data class. Every property
 * has a default, so the no-argument this() that each secondary constructor delegates to yields an
 * empty item, which the constructor then partly fills in.
 */
package com.melvelio.aravali.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocalAudio(
    var audioId: Long = 0,
    var audioTitle: String? = null,
    var audioArtist: String? = null,
    var audioDuration: Long = 0,
    var audioUri: String? = null,
    var dateModified: String? = null,
    var isPlay: Boolean = false,
    var isHighlight: Boolean = false,
    var mediaSize: Long = 0,
    var recorded: Boolean? = false,
    var isFromFileManager: Boolean? = false
) : Parcelable{
    /**
     * Sets the descriptive fields only; mediaSize stays 0, isPlay and isHighlight stay false, and
     * recorded and isFromFileManager stay false.
     */
    constructor(
        audioId: Long,
        audioTitle: String,
        audioArtist: String,
        audioDuration: Long,
        audioUri: String,
        dateModified: String
    ) : this() {
        this.audioId = audioId
        this.audioTitle = audioTitle
        this.audioArtist = audioArtist
        this.audioDuration = audioDuration
        this.audioUri = audioUri
        this.dateModified = dateModified
    }

    /**
     * Works like the six-argument form but also stores mediaSize.
     */
    constructor(
        audioId: Long,
        audioTitle: String,
        audioArtist: String,
        audioDuration: Long,
        audioUri: String,
        dateModified: String,
        mediaSize: Long
    ) : this() {
        this.audioId = audioId
        this.audioTitle = audioTitle
        this.audioArtist = audioArtist
        this.audioDuration = audioDuration
        this.audioUri = audioUri
        this.dateModified = dateModified
        this.mediaSize = mediaSize
    }

    /**
     * Leaves audioId at 0 and audioArtist and dateModified null; recorded may be passed as null.
     */
    constructor(
        audioTitle: String,
        audioDuration: Long,
        audioUri: String,
        recorded: Boolean?
    ) : this() {
        this.audioTitle = audioTitle
        this.audioDuration = audioDuration
        this.audioUri = audioUri
        this.recorded = recorded
    }
}
