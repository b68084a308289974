/*
 * Loads live radios, one radio genre by slug, and search results, each sent with the app language
 * and (for the radio lists) a page number. All three share one flow: the network call runs on the
 * io scheduler, the result comes back on the main thread, and the subscription is kept in the
 * inherited appDisposable. Results go to IRadioModuleCallBack, where the radio callbacks have
 * empty defaults but the search callbacks must be implemented. Only body presence is checked, so
 * with Retrofit a non-2xx response also ends up on the failure path.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.response.RadioResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * The callback is fixed at construction, so one instance reports all its requests to the same
 * receiver.
 */
class RadioModule(val radioModuleCallBack: IRadioModuleCallBack) : BaseModule() {

    /**
     * Page numbers are sent as strings in the query map, so page 2 becomes "page" = "2".
     */
    fun getLiveRadios(pageNo: Int) {
        val params = HashMap<String, String>()
        params["page"] = pageNo.toString()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            apiService.getLiveRadios(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<RadioResponse>>() {
                    // Success goes to the RadioResponse overload of onRadioResponse.
                    override fun onSuccess(response: Response<RadioResponse>) {
                        if (response.body() != null) radioModuleCallBack.onRadioResponse(
                            response.body()!!
                        ) else radioModuleCallBack.onRadioFailure("Empty Body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        radioModuleCallBack.onRadioFailure(message)
                    }
                })
        )
    }

    /**
     * Unlike getLiveRadios, this reads through apiCacheService, so its result may differ in
     * freshness from the live list.
     */
    fun getRadios(slug: String, pageNo: Int) {
        val params = HashMap<String, String>()
        params["page"] = pageNo.toString()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            apiCacheService.getSpecificLiveRadio(slug, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Genre>>() {
                    // A Genre body selects the Genre overload of onRadioResponse, which lets
                    // callers tell which request answered.
                    override fun onSuccess(t: Response<Genre>) {
                        if (t.body() != null) radioModuleCallBack.onRadioResponse(t.body()!!) else radioModuleCallBack.onRadioFailure(
                            "Empty Body"
                        )
                    }

                    override fun onFailure(code: Int, message: String) {
                        radioModuleCallBack.onRadioFailure(message)
                    }
                })
        )
    }

    /**
     * Writes lang into the caller's own map, so a map reused across calls keeps that entry.
     */
    fun getSearchResult(hashMap: HashMap<String, String>) {
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(
            mKukuFMApplication.getAPIService().search(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<SearchResponse>>() {
                    override fun onSuccess(response: Response<SearchResponse>) {
                        if (response.body() != null) radioModuleCallBack.onSearchResultApiSuccess(
                            response.body()!!
                        ) else radioModuleCallBack.onSearchResultApiFailure(response.code(), "Empty Body")
                    }

                    override fun onFailure(code: Int, message: String) {
                        radioModuleCallBack.onSearchResultApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * The radio methods default to doing nothing, so an implementer that only searches overrides
     * just the two search methods.
     */
    interface IRadioModuleCallBack {
        fun onRadioResponse(radioResponse: RadioResponse) {}
        fun onRadioFailure(msg: String) {}
        fun onSearchResultApiSuccess(response: SearchResponse?)
        fun onSearchResultApiFailure(statusCode: Int, message: String)
        fun onRadioResponse(genre: Genre) {}
    }
}
