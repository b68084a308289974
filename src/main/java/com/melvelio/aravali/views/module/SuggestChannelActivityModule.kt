/*
 * Loads the list of suggested channels and submits the ids the user picks from it. Both requests
 * run on the io scheduler and deliver on the main thread, and their subscriptions are kept in
 * appDisposable. The fetch goes through getAPIService(true), while the submit goes through
 * apiService. Each outcome goes to the matching IModuleListener callback.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.model.response.SuggestChannelResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import retrofit2.Response

class SuggestChannelActivityModule(val iModuleListener: IModuleListener) : BaseModule() {

    fun getSuggestedChannels() {
        appDisposable.add(mKukuFMApplication.getAPIService(true).getSuggestedChannels()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<SuggestChannelResponse>>() {
                        override fun onSuccess(t: Response<SuggestChannelResponse>) {
                            // Success needs only a non-null channels list. An empty list still
                            // counts as success, unlike the non-empty check in the settings
                            // language update.
                            if (t.body()?.channels != null) {
                                iModuleListener.onSuggestedChannelApiSuccess(t.body()!!)
                            } else {
                                // A missing body or a null channels field is reported with the
                                // response status and "empty body".
                                iModuleListener.onSuggestedChannelApiFailure(t.code(), "empty body")
                            }
                        }

                        override fun onFailure(code: Int, message: String) {
                            iModuleListener.onSuggestedChannelApiFailure(code, message)
                        }
                    }))
    }

    fun setSuggestedChannels(ids: ArrayList<Int>) {
        appDisposable.add(mKukuFMApplication.apiService.setSuggestedChannel(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : CallbackWrapper<Response<EmptyResponse>>() {
                        // This callback checks neither the status code nor the body. Whatever
                        // CallbackWrapper passes to onSuccess counts as submitted.
                        override fun onSuccess(t: Response<EmptyResponse>) {
                            iModuleListener.onSuggestedChannelSubmitApiSuccess()
                        }

                        override fun onFailure(code: Int, message: String) {
                            iModuleListener.onSuggestedChannelSubmitApiFailure(code, message)
                        }
                    }))
    }

    /**
     * This listener extends IBaseView, so implementers must also meet that interface.
     */
    interface IModuleListener : IBaseView {
        fun onSuggestedChannelApiSuccess(response: SuggestChannelResponse)

        fun onSuggestedChannelApiFailure(statusCode: Int, message: String)

        fun onSuggestedChannelSubmitApiSuccess()

        fun onSuggestedChannelSubmitApiFailure(statusCode: Int, message: String)
    }

}
