/*
 * Groups a nullable list of player event request entities into one object.
 */
package com.melvelio.aravali.model.player

class PlayerEventsEntityWrapper(val events: List<PlayerEventsEntityForRequest>?) {

}
