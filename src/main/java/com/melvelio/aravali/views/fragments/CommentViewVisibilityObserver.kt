/*
 * Holds a comment visibility listener and, on each layout pass, returns early when the fragment's
 * writeCommentViewObserver is null.
 */
package com.melvelio.aravali.views.fragments

import android.view.ViewTreeObserver

class CommentViewVisibilityObserver(private val visibilityListener: CommentViewVisibilityListener) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (visibilityListener.fragment.writeCommentViewObserver == null) return
    }
}
