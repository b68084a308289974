/*
 * Fetches the saved channel verification details and submits an updated form through a
 * ChannelVerificationModule, relaying both APIs' success and failure callbacks from that module to
 * the fragment with the same arguments. The fetch and the update both report an
 * UpdateChannelVerificationDetailsResponse, and both failures carry a status code and message.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.UpdateChannelVerificationDetailsResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ChannelVerificationModule

class ChannelVerificationViewModel(fragment: BaseFragment) : BaseViewModel(),
    ChannelVerificationModule.IModuleListener {

    val module = ChannelVerificationModule(this)
    /**
     * Throws ClassCastException at construction if the fragment does not implement
     * ChannelVerificationModule.IModuleListener.
     */
    val viewListener: ChannelVerificationModule.IModuleListener = fragment as ChannelVerificationModule.IModuleListener

    override fun onUpdateChannelVerificationDetailsApiSuccess(response: UpdateChannelVerificationDetailsResponse) {
        viewListener.onUpdateChannelVerificationDetailsApiSuccess(response)
    }

    override fun onUpdateChannelVerificationDetailsApiFailure(statusCode: Int, message: String) {
        viewListener.onUpdateChannelVerificationDetailsApiFailure(statusCode, message)
    }

    override fun onGetChannelVerificationDetailsApiSuccess(response: UpdateChannelVerificationDetailsResponse) {
        viewListener.onGetChannelVerificationDetailsApiSuccess(response)
    }

    override fun onGetChannelVerificationDetailsApiFailure(statusCode: Int, message: String) {
        viewListener.onGetChannelVerificationDetailsApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule = module as BaseModule

    fun getChannelVerificationDetails() {
        module.getChannelVerificationDetails()
    }

    /**
     * The eleven form values go to the module in the same order they arrive. The nullable
     * firstLanguage, secondLanguage and creatorPolicyAccepted are passed on without defaults, and
     * no field is validated here.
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
        module.updateChannelVerificationDetails(whatsapp_no, state, city, gender, dob, firstLanguage, secondLanguage, insta_handle, youtube_channel, facebook_profile, creatorPolicyAccepted)
    }
}
