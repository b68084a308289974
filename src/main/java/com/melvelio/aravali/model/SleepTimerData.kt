/*
 * Holds one sleep-timer option; selected starts false and can change in place.
 */
package com.melvelio.aravali.model

data class SleepTimerData(
    var id: Int,
    var title: String?,
    var slug: String?,
    var selected: Boolean = false
)
