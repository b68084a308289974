/*
 * Lets a channel suggestion activity fetch suggested channels and submit a chosen set through
 * SuggestChannelActivityModule. Each fetch and submit result from the listener interface is
 * relayed back to the activity unchanged. It takes a BaseActivity rather than a fragment, and that
 * activity must implement SuggestChannelActivityModule.IModuleListener or the cast fails during
 * construction.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.SuggestChannelResponse
import com.melvelio.aravali.views.activities.BaseActivity
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.SuggestChannelActivityModule
import com.melvelio.aravali.views.module.SuggestChannelActivityModule.IModuleListener
import java.util.ArrayList

class SuggestChannelActivityViewModel(activity: BaseActivity) : BaseViewModel(),
    IModuleListener {
    val module: SuggestChannelActivityModule = SuggestChannelActivityModule(this)
    val viewListener: IModuleListener = activity as IModuleListener

    override fun onSuggestedChannelApiSuccess(response: SuggestChannelResponse) {
        viewListener.onSuggestedChannelApiSuccess(response)
    }

    override fun onSuggestedChannelApiFailure(statusCode: Int, message: String) {
        viewListener.onSuggestedChannelApiFailure(statusCode, message)
    }

    override fun onSuggestedChannelSubmitApiSuccess() {
        viewListener.onSuggestedChannelSubmitApiSuccess()
    }

    override fun onSuggestedChannelSubmitApiFailure(statusCode: Int, message: String) {
        viewListener.onSuggestedChannelSubmitApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule {
        return module
    }

    fun getSuggestedChannels() {
        module.getSuggestedChannels()
    }

    /**
     * Passes the selected channel ids to the module as the same list instance.
     * onSuggestedChannelSubmitApiSuccess carries no payload, so the activity gets no response body
     * on success.
     */
    fun setSuggestedChannels(ids: ArrayList<Int>) {
        module.setSuggestedChannels(ids)
    }

}
