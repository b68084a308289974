/*
 * Runs a user-profile search with a caller-built query map and reports either the parsed
 * SearchResponse or a code and message to the IModuleListener. The request runs on the io
 * scheduler and results are delivered on the Android main thread.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class UserListFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {

    /**
     * Both methods have empty default bodies, so an implementer may override only the one it
     * needs.
     */
    interface IModuleListener {
        fun onSearchUserProfileSuccess(searchResponse: SearchResponse) {}
        fun onSearchUserProfileFailure(code: Int, message: String) {}
    }

    /**
     * All query keys come from the caller; nothing, not even the language, is added here.
     */
    fun getSearchUserProfiles(hashMap: HashMap<String, String>) {
        appDisposable.add(
            mKukuFMApplication.getAPIService().search(hashMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<SearchResponse>>() {

                    override fun onSuccess(t: Response<SearchResponse>) {
                        if (t.isSuccessful)
                            iModuleListener.onSearchUserProfileSuccess(t.body()!!)
                        else
                            iModuleListener.onSearchUserProfileFailure(t.code(), "empty body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onSearchUserProfileFailure(code, message)
                    }
                })
        )
    }
}
