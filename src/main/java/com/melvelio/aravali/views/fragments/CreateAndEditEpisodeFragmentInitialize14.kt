/*
 * Accepts any argument and does nothing, serving as an empty callback.
 */
package com.melvelio.aravali.views.fragments

internal object CreateAndEditEpisodeFragmentInitialize14 : (Any) -> Unit {
    override fun invoke(it: Any) {
    }
}
