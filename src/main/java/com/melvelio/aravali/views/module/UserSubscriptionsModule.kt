/*
 * Loads one page of the channels a user follows and passes the FollowedChannelResponse, or a
 * status code and message, to the IModuleListener. The request goes through apiService from
 * BaseModule on the io scheduler and results come back on the main thread. The subscription is
 * kept in appDisposable.
 */
package com.melvelio.aravali.views.module

import android.annotation.SuppressLint
import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class UserSubscriptionsModule(val iModuleListener: IModuleListener) : BaseModule() {

    interface IModuleListener : IBaseView {
        fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse)
        fun onFollowedChannelApiFailure(statusCode: Int, message: String)
    }

    @SuppressLint("CheckResult")
    fun getFollowedChannels(userId: Int, pageNo: Int) {
        // userId goes into the call itself; the query holds the page number as a string and the
        // app language slug.
        val queryMap = HashMap<String, String>()
        queryMap["page"] = pageNo.toString()
        queryMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            apiService.getSubscribedChannels(userId, queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(object : CallbackWrapper<Response<FollowedChannelResponse>>() {

                    override fun onSuccess(t: Response<FollowedChannelResponse>) {
                        // Only the body is checked, not the status, so any response that carries a
                        // body is treated as success.
                        if (t.body() != null)
                            iModuleListener.onFollowedChannelApiSuccess(t.body()!!)
                        else
                            iModuleListener.onFollowedChannelApiFailure(t.code(), "empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onFollowedChannelApiFailure(code, message)
                    }
                })
        )
    }


}
