/*
 * Extends BaseViewHolder with a per-row channel, a database view model and an update flag.
 */
package com.melvelio.aravali.views.adapter

import android.view.View

import com.melvelio.aravali.database.DatabaseEntityViewModel
import com.melvelio.aravali.model.Channel

open class BaseChannelViewHolder(itemView: View) : BaseViewHolder(itemView) {
    var episode:Channel?=null
    var viewModel: DatabaseEntityViewModel? = null
    var update=false
}
