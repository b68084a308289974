/*
 * Reads channel verification details from the response's user key; the value is nullable.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.ChannelVerificationDetails

class UpdateChannelVerificationDetailsResponse(

    @SerializedName("user")
    val channelVerificationDetails: ChannelVerificationDetails?

)
