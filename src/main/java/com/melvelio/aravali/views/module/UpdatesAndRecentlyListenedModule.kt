/*
 * Fetches paged new-update and recent-listen lists and a channel's episodes over RxJava, then
 * passes each outcome to the IModuleListener given to the constructor. Each method builds a query
 * map and starts the request on the io scheduler. It switches to the Android main thread and adds
 * the subscription to appDisposable from BaseModule. CallbackWrapper splits results into
 * onSuccess, which gets the Retrofit Response, and onFailure, which gets a code and message; each
 * override forwards to the matching listener method.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.NewUpdateResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class UpdatesAndRecentlyListenedModule(val iModuleListener: IModuleListener) : BaseModule() {

    /**
     * Callbacks arrive on the main thread; the update and recent-listen requests both report
     * through the first pair, the channel request through the second.
     */
    interface IModuleListener : IBaseView {
        fun onNewUpdateAndRecentListenApiSuccess(response: NewUpdateResponse)
        fun onNewUpdateAndRecentListenApiFailure(statusCode: Int, message: String)
        fun onChannelApiSuccess(response: ChannelsEpisodeResponse?)
        fun onChannelApiFailure(statusCode: Int, message: String)
    }

    /**
     * For pageNo 2 the query holds page "2" plus lang set to the current app language slug.
     */
    fun getNewUpdatesData(pageNo: Int) {
        val hashMap = HashMap<String, String>()
        hashMap["page"] = pageNo.toString()
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            mKukuFMApplication.getAPIService().getNewUpdates(hashMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CallbackWrapper<Response<NewUpdateResponse>>() {

                    override fun onSuccess(t: Response<NewUpdateResponse>) {
                        // A successful status is taken to carry a body; an unsuccessful one goes
                        // to the failure callback with its HTTP code and the fixed text "empty
                        // body".
                        if (t.isSuccessful)
                            iModuleListener.onNewUpdateAndRecentListenApiSuccess(t.body()!!)
                        else
                            iModuleListener.onNewUpdateAndRecentListenApiFailure(t.code(), "empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onNewUpdateAndRecentListenApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * Same query shape and result handling as getNewUpdatesData with a different endpoint, so both
     * lists arrive through the same listener methods.
     */
    fun getRecentListensData(pageNo: Int) {
        val hashMap = HashMap<String, String>()
        hashMap["page"] = pageNo.toString()
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            mKukuFMApplication.getAPIService().getRecentListens(hashMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CallbackWrapper<Response<NewUpdateResponse>>() {

                    override fun onSuccess(t: Response<NewUpdateResponse>) {
                        if (t.isSuccessful)
                            iModuleListener.onNewUpdateAndRecentListenApiSuccess(t.body()!!)
                        else
                            iModuleListener.onNewUpdateAndRecentListenApiFailure(t.code(), "empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onNewUpdateAndRecentListenApiFailure(code, message)
                    }
                })
        )
    }

    fun getChannelBySlug(slug: String) {
        // No page entry here: the slug goes into the call itself and the query carries only the
        // language.
        val queryMap = HashMap<String, String>()
        queryMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            mKukuFMApplication.getAPIService().getEpisodesByChannelSlug(slug, queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CallbackWrapper<Response<ChannelsEpisodeResponse>>() {

                    override fun onSuccess(t: Response<ChannelsEpisodeResponse>) {
                        val body = t.body()
                        // Unlike the paged requests, the body is checked for null, so a successful
                        // response without one still ends in onChannelApiFailure with its status
                        // code.
                        if (t.isSuccessful && body != null)
                            iModuleListener.onChannelApiSuccess(body)
                        else
                            iModuleListener.onChannelApiFailure(t.code(), "empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onChannelApiFailure(code, message)
                    }
                })
        )
    }

}
