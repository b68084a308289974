/*
 * Generic envelope pairing a required data payload with an error flag and optional message.
 */
package com.melvelio.aravali.model.response

data class BasicResponse<T>(
    var isError: Boolean = false,
    var data: T,
    var message: String? = null
)
