/*
 * Delayed task that decrements the fragment's scrollCount, balancing the increment made by the
 * now-listening click listener.
 */
package com.melvelio.aravali.views.fragments

internal class PlayerFragmentScrollCountRunnable(
    private val outer: PlayerFragmentNowListeningClickListener
) : Runnable {
    override fun run() {
        outer.fragment.scrollCount--
    }
}
