/*
 * Sends a profile update from a fragment to EditProfileFragmentModule. It relays the module's
 * success or failure back to the fragment, which must implement the module's IModuleListener.
 * Unlike the other view models, its module and listener fields are public.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.UpdateProfileResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.EditProfileFragmentModule
import com.melvelio.aravali.views.module.EditProfileFragmentModule.IModuleListener
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditProfileFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    IModuleListener {

    val module = EditProfileFragmentModule(this)
    /**
     * The cast is unchecked, so a fragment that does not implement IModuleListener makes
     * construction throw ClassCastException.
     */
    val viewListener = fragment as IModuleListener

    override fun onUpdateProfileApiSuccess(response: UpdateProfileResponse) {
        viewListener.onUpdateProfileApiSuccess(response)
    }

    override fun onUpdateProfileApiFailure(statusCode: Int, message: String) {
        viewListener.onUpdateProfileApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule {
        return module
    }

    /**
     * The fields arrive already wrapped as OkHttp RequestBody values and the avatar as a
     * MultipartBody.Part, so building them is the caller's job. Only phone may be null.
     */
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
        module.updateProfile(
            userId,
            name,
            avatar,
            phone,
            email,
            instaHandle,
            youtubeChannel,
            facebookProfile
        )
    }

}
