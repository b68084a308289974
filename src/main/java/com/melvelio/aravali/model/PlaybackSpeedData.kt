/*
 * Mutable row for one playback speed option, unselected by default.
 */
package com.melvelio.aravali.model

data class PlaybackSpeedData(
    var id: Int,
    var title: String?,
    var slug: Float?,
    var selected: Boolean = false,
)
