/*
 * Serves a fragment that shows new updates and recently listened items, plus channel lookups by
 * slug, using UpdatesAndRecentlyListenedModule. The listener has only the shared
 * onNewUpdateAndRecentListen callbacks for results, so a fragment that issues both paged loads
 * must track itself which request a response answers. Every callback is forwarded unchanged, and
 * the fragment must implement the module's IModuleListener.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.NewUpdateResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.UpdatesAndRecentlyListenedModule
import com.melvelio.aravali.views.module.UpdatesAndRecentlyListenedModule.IModuleListener

class UpdatesAndRecentlyListenedViewModel(fragment: BaseFragment) : BaseViewModel(),
        IModuleListener {
    val module: UpdatesAndRecentlyListenedModule = UpdatesAndRecentlyListenedModule(this)
    val viewListener: IModuleListener = fragment as IModuleListener

    override fun onChannelApiSuccess(response: ChannelsEpisodeResponse?) {
        viewListener.onChannelApiSuccess(response)
    }

    override fun onChannelApiFailure(statusCode: Int, message: String) {
        viewListener.onChannelApiFailure(statusCode, message)
    }

    override fun onNewUpdateAndRecentListenApiSuccess(response: NewUpdateResponse) {
        viewListener.onNewUpdateAndRecentListenApiSuccess(response)
    }

    override fun onNewUpdateAndRecentListenApiFailure(statusCode: Int, message: String) {
        viewListener.onNewUpdateAndRecentListenApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule {
        return module
    }

    /**
     * Calls the module's getNewUpdatesData with pageNo and no range check.
     */
    fun getNewUpdateData(pageNo: Int) {
        module.getNewUpdatesData(pageNo)
    }

    fun getRecentListensData(pageNo: Int) {
        module.getRecentListensData(pageNo)
    }

    fun getChannelBySlug(slug: String) {
        module.getChannelBySlug(slug)
    }
}
