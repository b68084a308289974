/*
 * Connects a channel create/edit bottom sheet to CreateAndEditChannelFragmentModule. The sheet
 * calls the request methods here, and each one hands its arguments straight to the module. The
 * module answers through the ModuleCallBack methods this class implements, and each of those
 * relays the same arguments to the sheet. The view model is both the module's listener and a
 * pass-through, with no state or checks of its own.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.ChannelPrerequisiteResponse
import com.melvelio.aravali.model.response.CreateChannelResponse
import com.melvelio.aravali.views.fragments.BottomSheetBaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.CreateAndEditChannelFragmentModule
import com.melvelio.aravali.views.module.CreateAndEditChannelFragmentModule.ModuleCallBack
import java.io.File

class CreateAndEditChannelFragmentViewModel(bottomSheetBaseFragment: BottomSheetBaseFragment) : BaseViewModel(), ModuleCallBack {

    /**
     * Built during construction with this instance as its listener, so every module result comes
     * back through the overrides below.
     */
    private val module = CreateAndEditChannelFragmentModule(this)
    /**
     * The cast is unchecked, so the sheet passed in must implement ModuleCallBack itself;
     * otherwise construction throws ClassCastException.
     */
    private val viewListener: ModuleCallBack = bottomSheetBaseFragment as ModuleCallBack

    override fun onDeleteChannelResponseSuccess() {
        viewListener.onDeleteChannelResponseSuccess()
    }

    override fun onDeleteChannelResponseFailure(statusCode: Int, message: String) {
        viewListener.onDeleteChannelResponseFailure(statusCode, message)
    }

    override fun onEditChannelResponseSuccess(response: CreateChannelResponse) {
        viewListener.onEditChannelResponseSuccess(response)
    }

    override fun onEditChannelResponseFailure(statusCode: Int, message: String) {
        viewListener.onEditChannelResponseFailure(statusCode, message)
    }

    override fun onCreateChannelResponseSuccess(response: CreateChannelResponse) {
        viewListener.onCreateChannelResponseSuccess(response)
    }

    override fun onCreateChannelResponseFailure(statusCode: Int, message: String) {
        viewListener.onCreateChannelResponseFailure(statusCode, message)
    }

    override fun onChannelPrerequisiteResponseSuccess(channelPrerequisiteResponse: ChannelPrerequisiteResponse) {
        viewListener.onChannelPrerequisiteResponseSuccess(channelPrerequisiteResponse)
    }

    override fun onChannelPrerequisiteResponseFailure(statusCode: Int, message: String) {
        viewListener.onChannelPrerequisiteResponseFailure(statusCode, message)
    }

    /**
     * Returns the one module created above on every call; nothing here creates a second instance.
     */
    override fun setViewModel(): BaseModule {
        return module
    }

    fun getChannelPrerequisite(language: String) {
        module.getChannelPrerequisite(language)
    }

    /**
     * subTypes defaults to null, so callers may leave it out; it and all other arguments are
     * forwarded unchanged and in the same order.
     */
    fun createChannel(
        title: String,
        secondaryTitle: String,
        description: String,
        image: File,
        contentType: String,
        primaryGenre: String,
        secondaryGenre: String,
        subTypes: ArrayList<Int>? = null
    ) {
        module.createChannel(title, secondaryTitle, description, image, contentType, primaryGenre, secondaryGenre, subTypes)
    }

    /**
     * Unlike createChannel, image is nullable here, so an edit can be sent without a new image
     * file.
     */
    fun editChannel(
        channelId: Int,
        title: String,
        secondaryTitle: String,
        description: String,
        image: File?,
        contentType: String,
        primaryGenre: String,
        secondaryGenre: String,
        subTypes: ArrayList<Int>? = null
    ) {
        module.editChannel(channelId, title, secondaryTitle, description, image, contentType, primaryGenre, secondaryGenre, subTypes)
    }

    /**
     * Deletion is keyed by a slug string, not by the numeric channelId that editChannel takes.
     */
    fun deleteChannel(slug: String) {
        module.deleteChannel(slug)
    }

}
