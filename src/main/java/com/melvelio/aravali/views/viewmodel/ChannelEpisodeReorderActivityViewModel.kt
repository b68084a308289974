/*
 * Sends a new episode order for a channel to ChannelEpisodeReorderActivityModule and forwards the
 * result to the activity. The view model acts as the module's listener and passes success, or a
 * status code and message, to the activity unchanged.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.views.activities.BaseActivity
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ChannelEpisodeReorderActivityModule

class ChannelEpisodeReorderActivityViewModel(activity: BaseActivity) : BaseViewModel(),
    ChannelEpisodeReorderActivityModule.IModuleListener {

    val module = ChannelEpisodeReorderActivityModule(this)
    /**
     * Construction throws ClassCastException unless the activity implements the module listener.
     */
    val viewListener = activity as ChannelEpisodeReorderActivityModule.IModuleListener

    override fun onChannelEpisodeReorderApiSuccess() = viewListener.onChannelEpisodeReorderApiSuccess()

    override fun onChannelEpisodeReorderApiFailure(statusCode: Int, message: String) = viewListener.onChannelEpisodeReorderApiFailure(statusCode, message)

    override fun setViewModel(): BaseModule = module

    /**
     * The ids list is passed on as given, so its order is the sequence sent.
     */
    fun updateEpisodeSequence(slug: String, ids: ArrayList<Int>) = module.updateEpisodeSequence(slug, ids)
}
