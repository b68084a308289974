/*
 * Loads the explore screen's data in a single request, sending the current app language slug as
 * the "lang" value, and reports the outcome to the IModuleCallBack given to the constructor. The
 * request runs on the IO scheduler, its result arrives on the Android main thread, and its
 * subscription is added to appDisposable from BaseModule.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.ExploreDataResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import retrofit2.Response

class ExploreFragmentModule(val moduleCallBack: IModuleCallBack) : BaseModule() {


    fun getExploreData() {
        val paramMap = HashMap<String,String>()
        paramMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(apiService.getExploreData(paramMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<ExploreDataResponse>>() {
                override fun onSuccess(t: Response<ExploreDataResponse>) {
                    // A null body becomes a failure with the text "empty body". No status code is
                    // passed, because the failure callback takes only a message.
                    if(t.body() != null){
                        moduleCallBack.onExploreDataApiSuccess(t.body()!!)
                    }else{
                        moduleCallBack.onExploreDataApiFailure("empty body")
                    }
                }

                // The code from CallbackWrapper is dropped, and only msg is forwarded.
                override fun onFailure(code: Int, msg: String) {
                    moduleCallBack.onExploreDataApiFailure(msg)
                }

            })
        )
    }

    interface IModuleCallBack {
        /**
         * Nullable, though getExploreData only passes a non-null body.
         */
        fun onExploreDataApiSuccess(response: ExploreDataResponse?)
        fun onExploreDataApiFailure(message: String)
    }
}
