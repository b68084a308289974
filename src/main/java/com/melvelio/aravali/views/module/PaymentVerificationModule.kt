/*
 * Sends payment details to the API, fetches them back and reports each outcome to the listener
 * given at construction. Each request builds an Rx stream from the application's API service, runs
 * it on the IO scheduler, delivers results on the Android main thread and adds the subscription to
 * the inherited appDisposable. A response with a body goes to the matching success callback. A
 * null body, or a failure reported through CallbackWrapper, goes to the matching failure callback
 * with a code and a message.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.response.UpdatePaymentDetailsResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

class PaymentVerificationModule(val iModuleListener: IModuleListener) : BaseModule() {


    /**
     * Callbacks come in a success and failure pair for each request, and both requests deliver the
     * same UpdatePaymentDetailsResponse type.
     */
    interface IModuleListener : IBaseView {
        fun onUpdatePaymentDetailsApiSuccess(response: UpdatePaymentDetailsResponse)
        fun onUpdatePaymentDetailsApiFailure(statusCode: Int, message: String)
        fun onGetPaymentDetailsApiSuccess(response: UpdatePaymentDetailsResponse)
        fun onGetPaymentDetailsApiFailure(statusCode: Int, message: String)
    }

    /**
     * The parts go to the service in this fixed order, and only the two image parts may be null,
     * so the text fields can be sent without files.
     */
    fun updatePaymentDetails(
        panNo: RequestBody,
        panImage: MultipartBody.Part?,
        adhaarNo: RequestBody,
        adhaarImage: MultipartBody.Part?,
        paytmNo: RequestBody,
        accNo: RequestBody,
        accName: RequestBody,
        bankName: RequestBody,
        ifscCode: RequestBody,
        gstNo: RequestBody,
        paymentMethod: RequestBody
    ) {
        appDisposable.add(mKukuFMApplication.getAPIService().updatePaymentDetails(
            panNo,
            panImage,
            adhaarNo,
            adhaarImage,
            paytmNo,
            accNo,
            accName,
            bankName,
            ifscCode,
            gstNo,
            paymentMethod
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UpdatePaymentDetailsResponse>>() {
                override fun onSuccess(t: Response<UpdatePaymentDetailsResponse>) {
                    // When Retrofit returns no body, this becomes a failure carrying the HTTP
                    // status code and "empty body", so the listener never receives null.
                    if (t.body() != null) iModuleListener.onUpdatePaymentDetailsApiSuccess(t.body()!!)
                    else iModuleListener.onUpdatePaymentDetailsApiFailure(
                        t.code(),
                        "empty body"
                    )
                }

                // Codes and messages produced by CallbackWrapper are passed on unchanged.
                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onUpdatePaymentDetailsApiFailure(
                        code,
                        message
                    )
                }
            })
        )
    }

    fun getPaymentDetails() {
        appDisposable.add(mKukuFMApplication.getAPIService().getPaymentDetails()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<UpdatePaymentDetailsResponse>>() {
                override fun onSuccess(t: Response<UpdatePaymentDetailsResponse>) {
                    // A missing body is handled the same way as in updatePaymentDetails.
                    if (t.body() != null) iModuleListener.onGetPaymentDetailsApiSuccess(t.body()!!)
                    else iModuleListener.onGetPaymentDetailsApiFailure(
                        t.code(),
                        "empty body"
                    )
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onGetPaymentDetailsApiFailure(
                        code,
                        message
                    )
                }
            })
        )
    }

}
