/*
 * Holds one title's text in four languages, each declared non-null String.
 */
package com.melvelio.aravali.model.feedback

data class FeedBackTitleLanguage(
    var english: String,
    var hindi: String,
    var marathi: String,
    var telugu: String
)
