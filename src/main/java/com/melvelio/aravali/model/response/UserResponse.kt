/*
 * Gson model that pairs a fetched user with its is_self flag from the response.
 */
package com.melvelio.aravali.model.response

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.User

class UserResponse (
    @SerializedName("user" ) val user: User?,
    @SerializedName("is_self" ) val isSelf: Boolean?)
