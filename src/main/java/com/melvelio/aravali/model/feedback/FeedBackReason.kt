/*
 * Gson-mapped feedback reason: an id, a title, and its translations under the JSON key
 * title_language.
 */
package com.melvelio.aravali.model.feedback

import com.google.gson.annotations.SerializedName

data class FeedBackReason(var id: Int, var title: String, @SerializedName("title_language") var language: FeedBackTitleLanguage)
