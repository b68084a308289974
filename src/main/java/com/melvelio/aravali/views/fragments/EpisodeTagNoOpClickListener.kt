/*
 * Accepts any value and discards it, a callback with no effect.
 */
package com.melvelio.aravali.views.fragments

internal object EpisodeTagNoOpClickListener : (Any) -> Unit {
    override fun invoke(it: Any) {
    }
}
