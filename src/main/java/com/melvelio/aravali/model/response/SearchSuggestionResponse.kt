/*
 * Holds search suggestions as plain strings; the list is nullable, so callers must handle its
 * absence.
 */
package com.melvelio.aravali.model.response

data class SearchSuggestionResponse(
    val suggestions: List<String>?
)
