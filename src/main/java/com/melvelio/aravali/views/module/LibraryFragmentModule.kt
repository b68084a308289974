/*
 * Fetches pages of followed channels and saved playlists, and searches within each, reporting the
 * results to the IModuleListener passed in. Every request runs on the RxJava IO scheduler, is
 * observed on the Android main thread and is kept in appDisposable from BaseModule. A response
 * with a body goes to the matching success callback. A null body goes to the failure callback with
 * its status code and "empty body", and errors from CallbackWrapper arrive with their code and
 * message.
 */
package com.melvelio.aravali.views.module

import android.annotation.SuppressLint
import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.model.response.SavedPlaylistResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class LibraryFragmentModule(val iModuleListener: IModuleListener): BaseModule() {

    /**
     * Sends only the page number, with no language parameter, unlike the two search calls. The
     * lint suppression only silences the unused-result check; the returned disposable is still
     * added to appDisposable.
     */
    @SuppressLint("CheckResult")
    fun getFollowedChannels(page: Int) {
        appDisposable.add(mKukuFMApplication.apiService.getFollowedChannels(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<FollowedChannelResponse>>(){
                override fun onSuccess(t: Response<FollowedChannelResponse>) {
                    if(t.body()!= null){
                        iModuleListener.onFollowedChannelApiSuccess(t.body()!!)
                    }else{
                        iModuleListener.onFollowedChannelApiFailure(t.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onFollowedChannelApiFailure(code, message)
                }
            })
        )
    }

    /**
     * Follows the same pattern as getFollowedChannels for saved playlists, again sending only the
     * page number.
     */
    fun getSavedPlaylist(page: Int){
        appDisposable.add(mKukuFMApplication.apiService.getSavedPlaylist(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<SavedPlaylistResponse>>(){
                override fun onSuccess(t: Response<SavedPlaylistResponse>) {
                    if(t.body()!= null){
                        iModuleListener.onSavedPlaylistApiSuccess(t.body()!!)
                    }else{
                        iModuleListener.onSavedPlaylistApiFailure(t.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onSavedPlaylistApiFailure(code, message)
                }
            })
        )
    }

    /**
     * Writes the current app language into the caller's own map, so that map is changed and any
     * lang entry it already held is replaced. All other search parameters are whatever the caller
     * put in.
     */
    fun getLibrarySearchResult(hashMap: HashMap<String, String>) {
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(mKukuFMApplication.apiService.getLibrarySearch(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<FollowedChannelResponse>>() {
                // The response type is the same as for the followed-channel list, but results go
                // to the separate search callbacks, so the listener can tell a search from a plain
                // page load.
                override fun onSuccess(t: Response<FollowedChannelResponse>) {
                    if(t.body()!= null){
                        iModuleListener.onSearchFollowedChannelApiSuccess(t.body()!!)
                    }else{
                        iModuleListener.onSearchFollowedChannelApiFailure(t.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onSearchFollowedChannelApiFailure(code, message)
                }

            }))
    }

    /**
     * Searches saved playlists in the same way, and also writes lang into the caller's map.
     */
    fun getPlaylistSearchResult(hashMap: HashMap<String, String>) {
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(mKukuFMApplication.apiService.getLibraryPlaylistSearch(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<SavedPlaylistResponse>>() {
                override fun onSuccess(t: Response<SavedPlaylistResponse>) {
                    if(t.body()!= null){
                        iModuleListener.onSearchPlaylistApiSuccess(t.body()!!)
                    }else{
                        iModuleListener.onSearchPlaylistApiFailure(t.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iModuleListener.onSearchPlaylistApiFailure(code, message)
                }

            }))
    }


    /**
     * Extends IBaseView and, unlike the other module listeners, gives no default bodies, so an
     * implementer must provide all eight callbacks.
     */
    interface IModuleListener: IBaseView{
        fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse)

        fun onFollowedChannelApiFailure(statusCode: Int, message: String)

        fun onSavedPlaylistApiSuccess(response: SavedPlaylistResponse)

        fun onSavedPlaylistApiFailure(statusCode: Int, message: String)

        fun onSearchFollowedChannelApiSuccess(response: FollowedChannelResponse)

        fun onSearchFollowedChannelApiFailure(statusCode: Int, message: String)
        
        fun onSearchPlaylistApiSuccess(response: SavedPlaylistResponse)

        fun onSearchPlaylistApiFailure(statusCode: Int, message: String)
    }
}
