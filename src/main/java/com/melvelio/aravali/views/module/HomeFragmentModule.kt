/*
 * Loads the home screen's data, the channels for a genre, recommended channels and a playlist by
 * slug, and reports each outcome to the IHomeModuleListener passed in. Every request puts the
 * current app language in its query map. Each one runs on the RxJava IO scheduler, is observed on
 * the Android main thread and is kept in appDisposable from BaseModule. Success is decided by
 * whether the response has a body, not by its status; a null body is reported as a failure with
 * the text "empty body".
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.GenreResponse
import com.melvelio.aravali.model.response.HomeDataResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class HomeFragmentModule(val iHomeModuleListener: IHomeModuleListener): BaseModule() {

    /**
     * Sends the page number and the language. A failure reaches the listener as a message only,
     * with no status code.
     */
    fun getHomeData(pageNo: Int){
        val apiMap = HashMap<String, String>()
        apiMap["page"] = pageNo.toString()
        apiMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug

        appDisposable.add(apiService.getHomeData(apiMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<HomeDataResponse>>(){
                override fun onSuccess(t: Response<HomeDataResponse>) {
                    if(t.body()!= null){
                        iHomeModuleListener.onHomeDataApiSuccess(t.body()!!)
                    }else{
                        iHomeModuleListener.onHomeDataApiFailure("empty body")
                    }
                }

                // The status code passed in by CallbackWrapper is dropped here.
                override fun onFailure(code: Int, message: String) {
                    iHomeModuleListener.onHomeDataApiFailure(message)
                }
            })
        )
    }

    /**
     * Fetches one page of channels for the genre named by slug, with the same body check and
     * message-only failure as getHomeData.
     */
    fun getGenreData(slug: String, pageNo: Int) {
        val apiMap = HashMap<String, String>()
        apiMap["page"] = pageNo.toString()
        apiMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug

        appDisposable.add(apiService.getChannelsByGenre(slug, apiMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<GenreResponse>>(){
                override fun onSuccess(t: Response<GenreResponse>) {
                    if(t.body()!= null){
                        iHomeModuleListener.onGenreApiSuccess(t.body()!!)
                    }else{
                        iHomeModuleListener.onGenreApiFailure("empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iHomeModuleListener.onGenreApiFailure(message)
                }
            })
        )
    }

    /**
     * Sends only the language; there is no page parameter. Failures again carry just the message.
     */
    fun getRecommendedData(){
        val apiMap = HashMap<String, String>()
        apiMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug
        appDisposable.add(apiService.getRecommended(apiMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<RecommendedChannelResponse>>(){
                override fun onSuccess(t: Response<RecommendedChannelResponse>) {
                    if(t.body()!= null){
                        iHomeModuleListener.onRecommendedApiSuccess(t.body()!!)
                    }else{
                        iHomeModuleListener.onRecommendedApiFailure("empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iHomeModuleListener.onRecommendedApiFailure(message)
                }
            })
        )
    }

    /**
     * Unlike the other requests in this class, failures here keep the status code. The episode
     * given by the caller is passed back unchanged with the playlist, so the listener can relate
     * the response to that episode.
     */
    fun getPlaylistBySlug(slug: String, episode: Episode){
        val apiMap = HashMap<String, String>()
        apiMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug

        appDisposable.add(mKukuFMApplication.apiService.getPlaylistBySlug(slug, apiMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<PlaylistResponse>>(){
                override fun onSuccess(t: Response<PlaylistResponse>) {
                    if(t.body()!= null){
                        iHomeModuleListener.onPlaylistEpisodeApiSuccess(t.body()!!, episode)
                    }else{
                        iHomeModuleListener.onPlaylistEpisodeApiFailure(t.code(), "empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iHomeModuleListener.onPlaylistEpisodeApiFailure(code, message)
                }
            })
        )
    }


    /**
     * Every callback has an empty default, so an implementer overrides only the ones it uses. The
     * playlist success parameter is nullable, though this module only ever passes a non-null body.
     */
    interface IHomeModuleListener{
        fun onHomeDataApiSuccess(homeDataResponse: HomeDataResponse) {}

        fun onHomeDataApiFailure(message: String) {}

        fun onRecommendedApiSuccess(recommendedChannelResponse: RecommendedChannelResponse) {}

        fun onRecommendedApiFailure(message: String) {}

        fun onGenreApiSuccess(genreResponse: GenreResponse) {}

        fun onGenreApiFailure(message: String) {}

        fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?, episode: Episode) {}

        fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {}
    }
}
