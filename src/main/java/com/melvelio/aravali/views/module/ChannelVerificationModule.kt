/*
 * Sends and fetches a creator's channel verification details. Each is an RxJava request run on the
 * IO scheduler, with results delivered on the Android main thread. Both requests use the same
 * response type but report to separate success and failure callbacks of the IModuleListener given
 * in the constructor. Neither checks the network first, and both subscriptions go into the
 * appDisposable container inherited from BaseModule.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.response.UpdateChannelVerificationDetailsResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ChannelVerificationModule(val iModuleListener: IModuleListener) : BaseModule() {
    /**
     * Update and get results arrive on separate callbacks even though both carry an
     * UpdateChannelVerificationDetailsResponse, so a view that issues both requests can tell which
     * one answered.
     */
    interface IModuleListener : IBaseView {
        fun onUpdateChannelVerificationDetailsApiSuccess(response: UpdateChannelVerificationDetailsResponse)
        fun onUpdateChannelVerificationDetailsApiFailure(statusCode: Int, message: String)
        fun onGetChannelVerificationDetailsApiSuccess(response: UpdateChannelVerificationDetailsResponse)
        fun onGetChannelVerificationDetailsApiFailure(statusCode: Int, message: String)
    }

    /**
     * The eleven values are passed to the API call positionally, in this order. Several are
     * Strings, so swapping two of them would still compile but send the wrong fields. The nullable
     * firstLanguage, secondLanguage and creatorPolicyAccepted are forwarded unchanged, null
     * included.
     */
    fun updateChannelVerificationDetails(
        whatsapp_no: String,
        state: String,
        city: String,
        gender: Int,
        dob: String,
        firstLanguage: Int?,
        secondLanguage: Int?,
        insta_handle: String,
        youtube_channel: String,
        facebook_profile: String,
        creatorPolicyAccepted: Boolean?
    ) {
        appDisposable.add(
            mKukuFMApplication.apiService.updateChannelVerificationDetails(
                whatsapp_no, state, city, gender, dob,
                firstLanguage, secondLanguage, insta_handle, youtube_channel, facebook_profile,
                creatorPolicyAccepted
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CallbackWrapper<Response<UpdateChannelVerificationDetailsResponse?>?>() {
                    // A reply without a parsed body, such as a 204, is reported as a failure with
                    // its HTTP code and "empty body".
                    override fun onSuccess(response: Response<UpdateChannelVerificationDetailsResponse?>) {
                        if (response.body() != null) {
                            iModuleListener.onUpdateChannelVerificationDetailsApiSuccess(response.body()!!)
                        } else {
                            iModuleListener.onUpdateChannelVerificationDetailsApiFailure(
                                response.code(),
                                "empty body"
                            )
                        }
                    }

                    // Errors from the wrapper share the failure callback with the empty-body case,
                    // keeping the code and message as given.
                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onUpdateChannelVerificationDetailsApiFailure(code, message)
                    }
                })
        )
    }

    fun getChannelVerificationDetails() {
        appDisposable.add(
            mKukuFMApplication.apiService.getChannelVerificationDetails()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CallbackWrapper<Response<UpdateChannelVerificationDetailsResponse?>?>() {
                    // The same empty-body rule as the update call applies, but results go to the
                    // get callbacks.
                    override fun onSuccess(response: Response<UpdateChannelVerificationDetailsResponse?>) {
                        if (response.body() != null) {
                            iModuleListener.onGetChannelVerificationDetailsApiSuccess(response.body()!!)
                        } else {
                            iModuleListener.onGetChannelVerificationDetailsApiFailure(
                                response.code(),
                                "empty body"
                            )
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onGetChannelVerificationDetailsApiFailure(code, message)
                    }
                })
        )
    }
}
