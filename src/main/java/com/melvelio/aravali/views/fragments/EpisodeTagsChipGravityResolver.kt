/*
 * Internal chip gravity resolver returning 0 for each position, so all chips share one gravity.
 */
package com.melvelio.aravali.views.fragments

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver

internal object EpisodeTagsChipGravityResolver : IChildGravityResolver {
    override fun getItemGravity(position: Int): Int {
        return 0
    }

}
