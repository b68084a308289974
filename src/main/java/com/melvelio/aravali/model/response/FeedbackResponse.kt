/*
 * Holds the single message string parsed from a feedback response.
 */
package com.melvelio.aravali.model.response

data class FeedbackResponse(
    var message:String
)
