/*
 * Sends a channel's new episode order to the server and reports success or failure to the
 * IModuleListener given at construction. The call runs on the io scheduler, its result arrives on
 * the Android main thread, and the subscription is kept in appDisposable from BaseModule.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import java.util.ArrayList

class ChannelEpisodeReorderActivityModule(val iModuleListener: IModuleListener) : BaseModule() {

    /**
     * ids is sent as the ordered list for the channel named by slug. This method does not check
     * the list for duplicates or emptiness.
     */
    fun updateEpisodeSequence(slug: String, ids: ArrayList<Int>) {
        appDisposable.add(
            mKukuFMApplication.getAPIService().updateEpisodeSequence(slug, ids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EmptyResponse>>() {
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onChannelEpisodeReorderApiFailure(code, message)
                    }

                    override fun onSuccess(t: Response<EmptyResponse>) {
                        // Only an exact 200 counts as success. A 201 or 204 that reaches onSuccess
                        // goes to the failure callback with its code and the message "empty body",
                        // and the body is never read.
                        if (t.code() == 200)
                            iModuleListener.onChannelEpisodeReorderApiSuccess()
                        else
                            iModuleListener.onChannelEpisodeReorderApiFailure(t.code(), "empty body")
                    }
                })
        )
    }

    interface IModuleListener : IBaseView {
        fun onChannelEpisodeReorderApiSuccess()
        fun onChannelEpisodeReorderApiFailure(statusCode: Int, message: String)

    }
}
