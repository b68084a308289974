/*
 * Extends the base view holder with a nullable view model, a nullable episode and a mutable update
 * flag.
 */
package com.melvelio.aravali.views.adapter

import android.view.View
import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.model.Episode

open class BaseEpisodeViewHolder(itemView: View) : BaseViewHolder(itemView) {
    var viewModel: DatabaseEntityViewModel? = null
    var episode: Episode? = null
    var update = false
}
