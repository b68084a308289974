/*
 * Holds an error body read by Gson; absent keys keep the empty-string defaults.
 */
package com.melvelio.aravali.model

import com.google.gson.annotations.SerializedName

class RestError {
    @SerializedName("error_message")
    var errorMessage = ""

    @SerializedName("error_code")
    var errorCode = ""
}
