/*
 * Requests pages of a user's followers or following, or of their fans, from the API, and reports
 * the results to the IModuleListener given at construction. Each call builds a query map with the
 * page number and the current app language. It runs the request on the RxJava IO scheduler,
 * delivers the result on the Android main thread, and adds the subscription to appDisposable from
 * BaseModule. Following results come back through an inline CallbackWrapper and fan results
 * through FansCallback, which reads this module's listener.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Fans
import com.melvelio.aravali.model.Following
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class FanListFragmentModule(val iModuleListener: IModuleListener):BaseModule() {

    fun getFriendsByUserIdAndFollowersOrFollowing(userId: String, type: String, pageNo: Int) {
        val apiMap = HashMap<String, String>()
        apiMap["page"] = pageNo.toString()
        apiMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug

        appDisposable.add(mKukuFMApplication.apiService.getFriendsByUserIdAndFollowersOrFollowing(userId, type, apiMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<Following>>(){
                override fun onSuccess(t: Response<Following>) {
                    // A successful status is taken to carry a body. Any other status goes to the
                    // failure callback with its code and the fixed text "empty body".
                    if(t.isSuccessful){
                        iModuleListener.onFollowingApiSuccess(t.body()!!)
                    }else{
                        iModuleListener.onFollowingApiFailure(t.code(), "empty body")
                    }
                }
                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onFollowingApiFailure(code, message)
                }
            })
        )
    }

    /** Fetches one page of a user's fans, in the same way; FansCallback hands the result on. */
    fun getFans(userId: Int, pageNo: Int) {
        val apiMap = HashMap<String, String>()
        apiMap["page"] = pageNo.toString()
        apiMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug

        appDisposable.add(mKukuFMApplication.apiService.getFans(userId, apiMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(FansCallback(this))
        )
    }

    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs.
     */
    interface IModuleListener{
        fun onFollowingApiSuccess(response: Following) {}

        fun onFollowingApiFailure(statusCode: Int, message: String) {}

        fun onFansApiSuccess(response: Fans) {}

        fun onFansApiFailure(statusCode: Int, message: String) {}
    }
}
