/*
 * Holds an invite URL and a list of phone numbers, both defaulting to null, with no Parcelable
 * support.
 */
package com.melvelio.aravali.model

data class Contacts(
    val invite_url: String? = null,
    val phones: ArrayList<String>? = null
)
