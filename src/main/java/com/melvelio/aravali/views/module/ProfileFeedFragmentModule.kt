/*
 * Fetches one page of a user's activity feed and reports the result to the IModuleListener given
 * at construction. The request runs on Schedulers.io(), is observed on the main thread and is
 * added to appDisposable.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.UserActivityResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ProfileFeedFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {
    /**
     * Sends page and lang only; for example, pageNo 1 yields page=1 with the current app language
     * slug.
     */
    fun getFeedData(userId: Int, pageNo: Int) {
        val map: HashMap<String, String> = HashMap()
        map["page"] = pageNo.toString()
        map["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(mKukuFMApplication.getAPIService().getUserActivity(userId, map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UserActivityResponse>>() {
                override fun onSuccess(response: Response<UserActivityResponse>) {
                    // A non-2xx response goes to the failure callback with its code and the text
                    // "empty body". A 2xx body is asserted with !! to fit the non-null listener
                    // parameter.
                    if (response.isSuccessful) {
                        iModuleListener.onGetUserFeedApiSuccess(response.body()!!)
                    } else {
                        iModuleListener.onGetUserFeedApiFailure(response.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onGetUserFeedApiFailure(code, message)
                }
            })
        )
    }

    interface IModuleListener : IBaseView {
        fun onGetUserFeedApiSuccess(response: UserActivityResponse)
        fun onGetUserFeedApiFailure(statusCode: Int, message: String)
    }
}
