/*
 * Returns 0 for every position, so every chip gets the same gravity.
 */
package com.melvelio.aravali.views.fragments

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver

object SubTypeTagsChipGravityResolver : IChildGravityResolver {
    override fun getItemGravity(position: Int): Int {
        return 0
    }
}
