/*
 * Passes a fragment's request for background-episode data on to BackgroundPickerFragmentModule and
 * returns the module's genre-API result to that fragment. The view model registers itself as the
 * module's listener. It casts the fragment to that same listener interface, so each success or
 * failure callback reaches the fragment unchanged.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.BackgroundResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BackgroundPickerFragmentModule
import com.melvelio.aravali.views.module.BaseModule

class BackgroundPickerFragmentViewModel(fragment: BaseFragment) : BaseViewModel(), BackgroundPickerFragmentModule.IBackgroundPickerFragmentModuleListener {

    private val backgroundPickerModule: BackgroundPickerFragmentModule = BackgroundPickerFragmentModule(this)
    /**
     * Construction throws ClassCastException unless the fragment implements the module's listener
     * interface.
     */
    private val iBackgroundPickerViewListener = fragment as BackgroundPickerFragmentModule.IBackgroundPickerFragmentModuleListener

    /**
     * Hands the module created at construction to BaseViewModel.
     */
    override fun setViewModel(): BaseModule {
        return backgroundPickerModule
    }

    fun getBackgroundEpisodeData() {
        backgroundPickerModule.getBackgroundEpisodeData()
    }

    override fun onGenreApiSuccess(genreResponse: BackgroundResponse) {
        iBackgroundPickerViewListener.onGenreApiSuccess(genreResponse)
    }

    override fun onGenreApiFailure(message: String) {
        iBackgroundPickerViewListener.onGenreApiFailure(message)
    }

}
