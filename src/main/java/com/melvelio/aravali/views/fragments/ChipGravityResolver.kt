/*
 * Tells the chips layout manager to give every child position the same gravity value, 0.
 */
package com.melvelio.aravali.views.fragments

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver

internal object ChipGravityResolver : IChildGravityResolver {

    override fun getItemGravity(position: Int): Int {
        return 0
    }
}
