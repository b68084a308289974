/*
 * Describes one player event for a request body, with Gson mapping each field to its snake_case
 * JSON key.
 */
package com.melvelio.aravali.model.player

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, and eventData is a var so its string map can be set after
 * construction.
 */
data class PlayerEventsEntityForRequest(@SerializedName("event_name")
                                        val eventName: String? = null,
                                        @SerializedName("session_id")
                                        val sessionId: String? = null,
                                        @SerializedName("timestamp")
                                        val timestamp: String? = null,
                                        @SerializedName("data")
                                        var eventData: HashMap<String, String>? = null)
