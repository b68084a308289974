/*
 * Models the app configuration that Gson fills from JSON: version data, storage settings, feedback
 * reasons, languages and a policy link.
 */
package com.melvelio.aravali.model.appConfig

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.model.Language
import com.melvelio.aravali.model.feedback.FeedBackReason

/**
 * Every field is nullable, so callers must handle any missing section; unlike its nested configs,
 * this class is not Parcelable.
 */
data class Config(
    @SerializedName("kukufm")
    val kukuFMConfig: KukuFMConfig?,

    @SerializedName("home_version")
    var homeVersion: Int?,

    @SerializedName("aws_config")
    var awsConfig: AWSConfig?,

    @SerializedName("feedback_reasons")
    var feedbackReasons: ArrayList<FeedBackReason>?,

    @SerializedName("languages")
    var languages: ArrayList<Language>?,

    @SerializedName("policy_link")
    var policyLink: String?,
)
