package com.melvelio.aravali.utils

import java.util.Calendar
import java.util.Date

object DateUtils {
    /** Whether [date] falls on a later calendar day than [other] (the time of day aside). */
    fun isAfterDay(date: Date, other: Date): Boolean {
        val day = Calendar.getInstance().apply { time = date }
        val otherDay = Calendar.getInstance().apply { time = other }
        if (day.get(Calendar.YEAR) != otherDay.get(Calendar.YEAR)) {
            return day.get(Calendar.YEAR) > otherDay.get(Calendar.YEAR)
        }
        return day.get(Calendar.DAY_OF_YEAR) > otherDay.get(Calendar.DAY_OF_YEAR)
    }
}
