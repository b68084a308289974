/*
 * Forwards a channel list screen's queries (search, genre, group, content type, recommended,
 * followed and per-user channels) to a ChannelListFragmentModule, and passes each result callback
 * from that module back to the fragment with the same arguments. The module is created with this
 * object as its IGenreContentTypeCallBack. The fragment, cast to the same interface, receives
 * every success and failure. Nine of the ten request methods take a page number, which is handed
 * on as given with no range check here.
 */
package com.melvelio.aravali.views.viewmodel

import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.model.response.ContentTypeGroupResponse
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.model.response.GenreResponse
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.views.fragments.BaseFragment
import com.melvelio.aravali.views.module.BaseModule
import com.melvelio.aravali.views.module.ChannelListFragmentModule

import java.util.HashMap

class ChannelListFragmentViewModel(fragment: BaseFragment) : BaseViewModel(),
    ChannelListFragmentModule.IGenreContentTypeCallBack {

    private val channelsFragmentModule = ChannelListFragmentModule(this)
    /**
     * Throws ClassCastException at construction if the fragment does not implement
     * IGenreContentTypeCallBack.
     */
    private val iGenreContentTypeCallBack: ChannelListFragmentModule.IGenreContentTypeCallBack = fragment as ChannelListFragmentModule.IGenreContentTypeCallBack

    override fun onSearchResultApiSuccess(response: SearchResponse?) {
        iGenreContentTypeCallBack.onSearchResultApiSuccess(response)
    }

    /**
     * Search and followed-channel failures pass a status code with the message, while the genre,
     * content type group, recommended and user-id failures below pass only a message.
     */
    override fun onSearchResultApiFailure(statusCode: Int, message: String) {
        iGenreContentTypeCallBack.onSearchResultApiFailure(statusCode, message)
    }

    override fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse) {
        iGenreContentTypeCallBack.onFollowedChannelApiSuccess(followedChannelResponse)
    }

    override fun onFollowedChannelApiFailure(statusCode: Int, message: String) {
        iGenreContentTypeCallBack.onFollowedChannelApiFailure(statusCode, message)
    }

    override fun setViewModel(): BaseModule = channelsFragmentModule as BaseModule

    /**
     * The search parameters go to the module as a single map, with no keys added, removed or
     * checked here.
     */
    fun getSearchResult(hashMap: HashMap<String, String>) {
        channelsFragmentModule.getSearchResult(hashMap)
    }

    fun getGenreData(slug: String, pageNo: Int) {
        channelsFragmentModule.getGenreData(slug, pageNo)
    }

    /**
     * Calls the module's getChannelListByGroup; the names differ, so search for that name when
     * tracing group listings.
     */
    fun getGroupData(slug: String, pageNo: Int) {
        channelsFragmentModule.getChannelListByGroup(slug, pageNo)
    }

    fun getContentTypeData(slug: String, pageNo: Int) {
        channelsFragmentModule.getChannelListByContentType(slug, pageNo)
    }

    /**
     * Despite its name, this calls the module's getChannelsByGenre with both slugs, and a null
     * subType is passed on as null.
     */
    fun getGenreDataByContentType(
        genreSlug: String,
        contentTypeSlug: String,
        subType: SubType?,
        pageNo: Int
    ) {
        channelsFragmentModule.getChannelsByGenre(genreSlug, contentTypeSlug, subType, pageNo)
    }

    /**
     * Unlike getGenreDataByContentType, this passes whole ContentType and Genre objects instead of
     * slugs.
     */
    fun getChannelBuyContentTypeGenre(
        contentType: ContentType,
        genre: Genre,
        subType: SubType?,
        pageNo: Int
    ) {
        channelsFragmentModule.getChannelBuyContentTypeGenre(contentType, genre, subType, pageNo)
    }

    /**
     * The home item, the nullable content type and subtype, and the page go to
     * getChannelListByContentTypeGroup in the same order.
     */
    fun getChannelList(
        homeDataItem: HomeDataItem,
        contentType: ContentType?,
        subType: SubType?,
        pageNo: Int
    ) {
        channelsFragmentModule.getChannelListByContentTypeGroup(
            homeDataItem,
            contentType,
            subType,
            pageNo
        )
    }

    override fun onChannelsByGenreSuccess(genreResponse: GenreResponse) {
        iGenreContentTypeCallBack.onChannelsByGenreSuccess(genreResponse)
    }

    override fun onChannelsByGenreFailure(message: String) {
        iGenreContentTypeCallBack.onChannelsByGenreFailure(message)
    }

    override fun onChannelsByContentTypeGroupSuccess(contentTypeGroupResponse: ContentTypeGroupResponse) {
        iGenreContentTypeCallBack.onChannelsByContentTypeGroupSuccess(contentTypeGroupResponse)
    }

    override fun onChannelsByContentTypeGroupFailure(message: String) {
        iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure(message)
    }

    fun getRecommendedData(pageNo: Int) {
        channelsFragmentModule.getRecommendedData(pageNo)
    }

    fun getFollowedChannels(pageNo: Int) {
        channelsFragmentModule.getFollowedChannels(pageNo)
    }

    override fun onRecommendedApiSuccess(recommendedChannelResponse: RecommendedChannelResponse) {
        iGenreContentTypeCallBack.onRecommendedApiSuccess(recommendedChannelResponse)
    }

    override fun onRecommendedApiFailure(message: String) {
        iGenreContentTypeCallBack.onRecommendedApiFailure(message)
    }

    override fun onChannelsByUserIdSuccess(response: FollowedChannelResponse) {
        iGenreContentTypeCallBack.onChannelsByUserIdSuccess(response)
    }

    override fun onChannelsByUserIdFailure(message: String) {
        iGenreContentTypeCallBack.onChannelsByUserIdFailure(message)
    }

    /**
     * Unlike getFollowedChannels, which takes only a page, this also names the user whose channels
     * are listed, through the module's getChannelsByUserId.
     */
    fun getFollowedChannelByUserId(userId: Int, pageNo: Int) {
        channelsFragmentModule.getChannelsByUserId(userId, pageNo)
    }

    override fun onGenreApiSuccess(genreResponse: GenreResponse) {
        iGenreContentTypeCallBack.onGenreApiSuccess(genreResponse)
    }

    override fun onGenreApiFailure(message: String) {
        iGenreContentTypeCallBack.onGenreApiFailure(message)
    }
}
