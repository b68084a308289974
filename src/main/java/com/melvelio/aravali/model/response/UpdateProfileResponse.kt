/*
 * Holds the updated User read from the user key, or null when it is absent.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.User

class UpdateProfileResponse(

    @SerializedName("user")
    val user: User?

)
