/*
 * Routes a search fragment's requests for suggestions, full results and a channel by slug to
 * SearchFragmentModule, and relays every listener callback back to the fragment without change.
 * Both fields are set in their declarations, so the module exists, with this view model as its
 * listener, before any public method can be called. The fragment must implement
 * SearchFragmentModule.IModuleListener.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.model.response.SearchSuggestionResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.SearchFragmentModule
import com.melvelio.aravali.views.module.SearchFragmentModule.IModuleListener
import java.util.HashMap

class SearchFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    IModuleListener {

    val module: SearchFragmentModule = SearchFragmentModule(this)
    /**
     * A fragment that does not implement the interface makes this cast throw ClassCastException
     * when the view model is built.
     */
    val viewListener: IModuleListener = fragment as IModuleListener

    override fun onChannelApiSuccess(response: ChannelsEpisodeResponse?) {
        viewListener.onChannelApiSuccess(response)
    }

    override fun onChannelApiFailure(statusCode: Int, message: String) {
        viewListener.onChannelApiFailure(statusCode, message)
    }

    override fun onSearchResultApiSuccess(response: SearchResponse?) {
        viewListener.onSearchResultApiSuccess(response)
    }

    override fun onSearchResultApiFailure(statusCode: Int, message: String) {
        viewListener.onSearchResultApiFailure(statusCode, message)
    }

    override fun onSearchSuggestionApiSuccess(response: SearchSuggestionResponse?) {
        viewListener.onSearchSuggestionApiSuccess(response)
    }

    override fun onSearchSuggestionApiFailure(statusCode: Int, message: String) {
        viewListener.onSearchSuggestionApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule {
        return module
    }


    /**
     * The map goes to the module as the same instance; its keys and values are whatever the
     * fragment put in it.
     */
    fun getSearchSuggestion(hashMap: HashMap<String, String>) {
        module.getSearchSuggestion(hashMap)
    }

    fun getSearchResult(hashMap: HashMap<String, String>) {
        module.getSearchResult(hashMap)
    }

    fun getChannelBySlug(slug: String) {
        module.getChannelBySlug(slug)
    }
}
