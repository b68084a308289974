/*
 * Chip gravity resolver that returns 0 for every item position.
 */
package com.melvelio.aravali.views.fragments

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver

internal object PlayerFragmentChipGravityResolver : IChildGravityResolver {
    override fun getItemGravity(position: Int): Int {
        return 0
    }
}
