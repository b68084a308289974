/*
 * Relays the payment-details fetch and update from a fragment to PaymentVerificationModule and
 * passes the module's results back to that fragment. The view model registers itself as the
 * module's listener and forwards each success or failure callback unchanged to the fragment. Both
 * the fetch and the update report success with the same UpdatePaymentDetailsResponse type.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.UpdatePaymentDetailsResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.PaymentVerificationModule

import okhttp3.MultipartBody
import okhttp3.RequestBody

class PaymentVerificationViewModel(fragment: BaseFragment) : BaseViewModel(),
    PaymentVerificationModule.IModuleListener {
    val module = PaymentVerificationModule(this)
    /**
     * The `as` cast throws ClassCastException if the fragment does not implement
     * PaymentVerificationModule.IModuleListener, so every host fragment must implement it.
     */
    val viewListener = fragment as PaymentVerificationModule.IModuleListener
    override fun onUpdatePaymentDetailsApiSuccess(response: UpdatePaymentDetailsResponse) {
        viewListener.onUpdatePaymentDetailsApiSuccess(response)
    }

    override fun onUpdatePaymentDetailsApiFailure(statusCode: Int, message: String) {
        viewListener.onUpdatePaymentDetailsApiFailure(statusCode, message)
    }

    override fun onGetPaymentDetailsApiSuccess(response: UpdatePaymentDetailsResponse) {
        viewListener.onGetPaymentDetailsApiSuccess(response)
    }

    override fun onGetPaymentDetailsApiFailure(statusCode: Int, message: String) {
        viewListener.onGetPaymentDetailsApiFailure(statusCode, message)
    }

    public override fun setViewModel(): BaseModule {
        return module
    }

    fun getPaymentDetails() {
        module.getPaymentDetails()
    }

    /**
     * Only panImage and adhaarImage are nullable, so an update can be sent without either image.
     * Every other field is a required RequestBody, and all eleven go to the module in this same
     * order.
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
        module.updatePaymentDetails(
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
    }
}
