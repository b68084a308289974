/*
 * Fetches episode background data for the saved app language and hands the body, or a failure
 * message, to the listener. The request runs on an IO thread, its callbacks arrive on the main
 * thread, and the subscription is kept in appDisposable.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.BackgroundResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class BackgroundPickerFragmentModule(val iBackgroundPickerFragmentListener: IBackgroundPickerFragmentModuleListener) : BaseModule() {
    /**
     * Both methods have empty default bodies, so an implementer overrides only the ones it needs.
     */
    interface IBackgroundPickerFragmentModuleListener {
        fun onGenreApiSuccess(backgroundResponse: BackgroundResponse) {}
        fun onGenreApiFailure(message: String) {}
    }

    fun getBackgroundEpisodeData() {
        val qData: MutableMap<String, String> = HashMap()
        qData["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(apiService.getEpisodeBackground(qData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<BackgroundResponse>>() {
                    override fun onSuccess(response: Response<BackgroundResponse>) {
                        // A response with a null body, such as a non-2xx response, is reported as
                        // the failure "empty body".
                        if (response.body() != null) { iBackgroundPickerFragmentListener.onGenreApiSuccess(response.body()!!) } else
                            iBackgroundPickerFragmentListener.onGenreApiFailure("empty body")
                    }

                    // Only the message is forwarded; the status code is dropped.
                    override fun onFailure(statusCode: Int, message: String) {
                        iBackgroundPickerFragmentListener.onGenreApiFailure(message)
                    }
                }))
    }
}
