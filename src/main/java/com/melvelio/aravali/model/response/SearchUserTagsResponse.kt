/*
 * Wraps user-tag search results as DataItem entries, starting from an empty mutable list.
 */
package com.melvelio.aravali.model.response

import com.melvelio.aravali.model.DataItem

data class SearchUserTagsResponse(
    var suggestions: ArrayList<DataItem> = arrayListOf()
)
