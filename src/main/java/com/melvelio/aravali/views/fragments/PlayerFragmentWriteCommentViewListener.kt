/*
 * Global-layout listener that reaches the player fragment through a
 * PlayerFragmentCommentViewVisibilityListener and reads its writeCommentViewObserver on each
 * layout pass.
 */
package com.melvelio.aravali.views.fragments

import android.view.ViewTreeObserver

internal class PlayerFragmentWriteCommentViewListener(
    private val outer: PlayerFragmentCommentViewVisibilityListener
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val listener = outer.fragment.writeCommentViewObserver
    }
}
