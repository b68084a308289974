/*
 * Connects the home fragment to HomeFragmentModule for four requests: paged home data, paged genre
 * data by slug, recommended channels and a playlist looked up by slug. Each fetch method hands its
 * arguments to the module. The module answers through the IHomeModuleListener overrides here,
 * which pass results to the fragment without change. Success and failure come back as separate
 * calls, so the fragment must handle both for every request.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.GenreResponse
import com.melvelio.aravali.model.response.HomeDataResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.HomeFragmentModule

class HomeFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    HomeFragmentModule.IHomeModuleListener {

    private val homeModule = HomeFragmentModule(this)
    /**
     * The fragment must implement IHomeModuleListener, or this cast throws ClassCastException
     * while the view model is being built.
     */
    private val iHomeViewListener = fragment as HomeFragmentModule.IHomeModuleListener

    override fun setViewModel(): BaseModule = homeModule


    /**
     * Method to update the viewModel with bridge
     * @param pageNo For pagination
     */
    fun getHomeData(pageNo: Int) {
        homeModule.getHomeData(pageNo)
    }

    override fun onHomeDataApiSuccess(homeDataResponse: HomeDataResponse) {
        iHomeViewListener.onHomeDataApiSuccess(homeDataResponse)
    }

    /**
     * Home data failures report only a message and no status code, unlike playlist failures.
     */
    override fun onHomeDataApiFailure(message: String) {
        iHomeViewListener.onHomeDataApiFailure(message)
    }

    /**
     * Method to update the viewModel with bridge
     * @param slug For specific genre data
     * @param pageNo For pagination
     */
    fun getGenreData(slug: String, pageNo: Int) {
        homeModule.getGenreData(slug, pageNo)
    }

    override fun onGenreApiSuccess(genreResponse: GenreResponse) {
        iHomeViewListener.onGenreApiSuccess(genreResponse)
    }

    override fun onGenreApiFailure(message: String) {
        iHomeViewListener.onGenreApiFailure(message)
    }

    /**
     * Method to update the viewModel with bridge
     */
    fun getRecommendedData() {
        homeModule.getRecommendedData()
    }

    override fun onRecommendedApiSuccess(recommendedChannelResponse: RecommendedChannelResponse) {
        iHomeViewListener.onRecommendedApiSuccess(recommendedChannelResponse)
    }

    override fun onRecommendedApiFailure(message: String) {
        iHomeViewListener.onRecommendedApiFailure(message)
    }

    /**
     * Method to update the viewModel with bridge
     */
    fun getPlaylistBySlug(slug: String, episode: Episode) {
        // The episode travels with the request and comes back with a successful playlist result,
        // so the fragment knows which episode the response belongs to.
        homeModule.getPlaylistBySlug(slug, episode)
    }

    /**
     * The playlist response may be null even on success, so the fragment must check it before use.
     */
    override fun onPlaylistEpisodeApiSuccess(response: PlaylistResponse?, episode: Episode) {
        iHomeViewListener.onPlaylistEpisodeApiSuccess(response, episode)
    }

    /**
     * Failure carries a status code but no episode, so from this call alone the fragment cannot
     * tell which episode's playlist failed.
     */
    override fun onPlaylistEpisodeApiFailure(statusCode: Int, message: String) {
        iHomeViewListener.onPlaylistEpisodeApiFailure(statusCode, message)
    }
}
