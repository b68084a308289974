/*
 * Fetches the current user and the user's content languages, and sends an updated language choice,
 * reporting results to an IModuleListener. Each of the three calls goes through the application's
 * apiService, runs on the IO scheduler, delivers its result on the main thread and is added to
 * appDisposable. A body must be present before success is reported, and for the language calls its
 * languages list must also be non-empty. Otherwise the listener gets a failure with the HTTP
 * status code and "empty body", so a 200 response can still arrive as a failure. getMe also stores
 * the fetched user in SharedPreferenceManager when none is stored.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.UserResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ContentLanguageFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {


    /**
     * Each request maps to one success/failure pair. Failure methods receive either
     * CallbackWrapper's code and message, or the response's status code with "empty body".
     */
    interface IModuleListener {
        fun onContentLanguageApiSuccess(response: LanguagesResponse)
        fun onContentLanguageApiFailure(statusCode: Int, message: String)
        fun onContentLanguagePostApiSuccess(languagesResponse: Response<LanguagesResponse>)
        fun onContentLanguagePostApiFailure(statusCode: Int, message: String)
        fun onGetMeApiFailure(statusCode: Int, message: String)
        fun onGetMeApiSuccess(response: UserResponse)
    }

    /**
     * Fetches the current user. Because a stored user is never replaced, the user passed to
     * onGetMeApiSuccess may differ from the one kept in preferences.
     */
    fun getMe() {
        appDisposable.add(mKukuFMApplication.apiService.getMe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        object : CallbackWrapper<Response<UserResponse?>>() {
                            override fun onSuccess(t: Response<UserResponse?>) {
                                // Only a successful status with a user reaches onGetMeApiSuccess.
                                // Anything else is reported as a failure with its status code and
                                // "empty body".
                                if (t.isSuccessful && t.body()?.user != null) {
                                    // The fetched user is saved only when no user is stored yet;
                                    // an already stored user is left as it is.
                                    if (SharedPreferenceManager.getUser() == null) {
                                        SharedPreferenceManager.setUser(
                                                t.body()?.user
                                                        ?: throw NullPointerException()
                                        )
                                    }
                                    // The whole UserResponse is passed on, not just its user; the
                                    // !! relies on the body check above.
                                    iModuleListener.onGetMeApiSuccess(t.body()!!)

                                } else {
                                    iModuleListener.onGetMeApiFailure(t.code(), "empty body")
                                }
                            }

                            override fun onFailure(code: Int, message: String) {
                                iModuleListener.onGetMeApiFailure(code, message)
                            }
                        }
                )
        )
    }
    /**
     * Requests the languages for userId, sending the constant "lang_screen" along. For example, a
     * 200 response whose languages list is empty ends in onContentLanguageApiFailure(200, "empty
     * body"), the same call a missing body produces.
     */
    fun getContentLanguages(userId: Int) {
        appDisposable.add(mKukuFMApplication.apiService.getLanguages(userId,
                "lang_screen")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        object : CallbackWrapper<Response<LanguagesResponse?>>() {
                            override fun onFailure(code: Int, message: String) {
                                iModuleListener.onContentLanguageApiFailure(code, message)
                            }

                            override fun onSuccess(t: Response<LanguagesResponse?>) {
                                // A missing body is reported as a failure with the status code
                                // and "empty body".
                                val response =
                                        t.body() ?: return iModuleListener.onContentLanguageApiFailure(t.code(), "empty body")
                                // Null and empty lists both fall to the else branch. Only a list
                                // with at least one entry reaches onContentLanguageApiSuccess,
                                // which receives the body.
                                if (response.languages != null &&
                                        response.languages?.isNotEmpty()!!
                                ) {
                                    iModuleListener.onContentLanguageApiSuccess(response)
                                } else {
                                    iModuleListener.onContentLanguageApiFailure(t.code(), "empty body")
                                }
                            }
                        }
                )
        )
    }

    /**
     * Sends the chosen language ids to updateLanguages; the list is passed through as given, with
     * no check here for duplicates or emptiness.
     */
    fun sendContentLanguageIds(ids: ArrayList<Int>) {
        appDisposable.add(mKukuFMApplication.apiService.updateLanguages(
                "",
                ids
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                        object : CallbackWrapper<Response<LanguagesResponse>>() {
                            override fun onFailure(code: Int, message: String) {
                                iModuleListener.onContentLanguagePostApiFailure(code, message)
                            }

                            override fun onSuccess(t: Response<LanguagesResponse>) {
                                val response =
                                        t.body() ?: return iModuleListener.onContentLanguagePostApiFailure(t.code(), "empty body")
                                if (response.languages != null &&
                                        response.languages?.isNotEmpty()!!
                                ) {
                                    // Unlike the fetch, success hands over the whole Retrofit
                                    // Response, so the listener also sees the status code and
                                    // headers. It gets there only after the same non-empty
                                    // languages check as getContentLanguages.
                                    iModuleListener.onContentLanguagePostApiSuccess(t)
                                } else {
                                    iModuleListener.onContentLanguagePostApiFailure(t.code(), "empty body")
                                }
                            }
                        }
                )
        )
    }
}
