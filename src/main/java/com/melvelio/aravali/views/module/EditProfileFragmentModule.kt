/*
 * Sends a profile update for one user and reports the result to an IModuleListener. The caller
 * builds every multipart part; only phone may be null, and an avatar part must be supplied. The
 * request runs on the IO scheduler, its result is delivered on the Android main thread, and the
 * subscription is added to appDisposable.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.response.UpdateProfileResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

class EditProfileFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {
    interface IModuleListener : IBaseView {
        fun onUpdateProfileApiSuccess(response: UpdateProfileResponse)
        fun onUpdateProfileApiFailure(statusCode: Int, message: String)
    }

    fun updateProfile(
        userId: Int,
        name: RequestBody,
        avatar: MultipartBody.Part,
        phone: RequestBody?,
        email: RequestBody,
        instaHandle: RequestBody,
        youtubeChannel: RequestBody,
        facebookProfile: RequestBody
    ) {
        appDisposable.add(
            mKukuFMApplication.getAPIService().updateProfile(
                userId,
                name,
                avatar,
                phone,
                email,
                instaHandle,
                youtubeChannel,
                facebookProfile
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<UpdateProfileResponse>>() {
                    // A response with a body goes to onUpdateProfileApiSuccess. A null body makes
                    // let skip, so the elvis branch calls onUpdateProfileApiFailure with the HTTP
                    // code, such as (204, "empty body").
                    override fun onSuccess(response: Response<UpdateProfileResponse>) {
                        response.body()?.let { iModuleListener.onUpdateProfileApiSuccess(it) }
                            ?: iModuleListener.onUpdateProfileApiFailure(
                                response.code(),
                                "empty body"
                            )
                    }

                    override fun onFailure(statusCode: Int, message: String) {
                        iModuleListener.onUpdateProfileApiFailure(statusCode, message)
                    }
                })
        )

    }
}
