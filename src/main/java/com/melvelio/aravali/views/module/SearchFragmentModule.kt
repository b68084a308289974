/*
 * Backs a search screen with three API calls: suggestions, full search results, and a channel's
 * episodes by slug. Each call adds the app language, runs on the io scheduler, delivers on the
 * main thread, and adds its subscription to the inherited appDisposable. getSearchResult first
 * disposes that whole container, so starting a search also cancels any suggestion or channel
 * request still in flight. Suggestion and channel responses pass the body through even when it is
 * null. Search results instead treat a null body as a failure.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.model.response.SearchSuggestionResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * Every result is delivered to the one listener given at construction.
 */
class SearchFragmentModule(val iModuleListener: IModuleListener) : BaseModule() {
    /**
     * Each API has a success and failure pair, and the failure side carries the status code and
     * message.
     */
    interface IModuleListener : IBaseView {
        fun onSearchSuggestionApiSuccess(response: SearchSuggestionResponse?)
        fun onSearchSuggestionApiFailure(statusCode: Int, message: String)

        fun onSearchResultApiSuccess(response: SearchResponse?)
        fun onSearchResultApiFailure(statusCode: Int, message: String)

        fun onChannelApiSuccess(response: ChannelsEpisodeResponse?)
        fun onChannelApiFailure(statusCode: Int, message: String)
    }

    /**
     * Adds lang to the caller's map in place before sending it.
     */
    fun getSearchSuggestion(hashMap: HashMap<String, String>) {
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            mKukuFMApplication.getAPIService().getSearchSuggestions(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<SearchSuggestionResponse>>() {
                    override fun onSuccess(response: Response<SearchSuggestionResponse>) {
                        // The body is forwarded as-is, so the listener must handle null, for
                        // example on a non-2xx response.
                        iModuleListener.onSearchSuggestionApiSuccess(response.body())
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onSearchSuggestionApiFailure(code, message)
                    }
                })
        )
    }

    fun getSearchResult(hashMap: HashMap<String, String>) {
        // Drop pending requests before starting a new search
        appDisposable.dispose()
        // Because lang is written into the caller's map, a map reused for repeated searches keeps
        // it between calls.
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            mKukuFMApplication.getAPIService().search(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<SearchResponse>>() {
                    override fun onSuccess(response: Response<SearchResponse>) {
                        // A missing body, which Retrofit gives for non-2xx statuses, becomes a
                        // failure with that status code.
                        if (response.body() != null) {
                            iModuleListener.onSearchResultApiSuccess(response.body())
                        } else {
                            iModuleListener.onSearchResultApiFailure(response.code(), "empty body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onSearchResultApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * The slug goes into the request path, and only the language is sent as a parameter.
     */
    fun getChannelBySlug(slug: String) {
        val params = HashMap<String, String>()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            mKukuFMApplication.getAPIService().getEpisodesByChannelSlug(slug, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<ChannelsEpisodeResponse>>() {
                    override fun onSuccess(response: Response<ChannelsEpisodeResponse>) {
                        // As with suggestions, no status check is made, so a null body reaches
                        // onChannelApiSuccess.
                        iModuleListener.onChannelApiSuccess(response.body())
                    }

                    override fun onFailure(code: Int, message: String) {
                        iModuleListener.onChannelApiFailure(code, message)
                    }
                })
        )
    }
}
