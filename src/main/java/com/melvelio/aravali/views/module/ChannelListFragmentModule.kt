/*
 * Runs the screen's channel-list network requests and reports each outcome through one
 * IGenreContentTypeCallBack held for the module's lifetime. Most methods build a query map with
 * the page number and the current app language slug, plus optional type and sub_type filters,
 * before calling the cached or plain API service. Every request runs on the io scheduler, and its
 * result is delivered on the Android main thread. Each subscription is added to appDisposable.
 * Each success or failure is routed to a dedicated callback pair, and a response with a null body
 * is reported as a failure with the message "empty body".
 */
package com.melvelio.aravali.views.module

import android.annotation.SuppressLint

import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.model.ContentType
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.HomeDataItem
import com.melvelio.aravali.model.SubType
import com.melvelio.aravali.model.response.ContentTypeGroupResponse
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.model.response.GenreResponse
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import com.melvelio.aravali.utils.CommonUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * The callback receives every result this module produces, so one implementer must handle all
 * request kinds. Several request methods share the onChannelsByContentTypeGroup pair, so the
 * implementer cannot tell from the callback alone which of them answered.
 */
class ChannelListFragmentModule(
    private val iGenreContentTypeCallBack: IGenreContentTypeCallBack
) : BaseModule() {

    /**
     * Requests one page of channels for a genre with no type filter. It uses the same endpoint as
     * getChannelsByGenre but reports to onGenreApiSuccess/onGenreApiFailure instead. For example,
     * slug "x" and pageNo 2 send page=2 and the language slug.
     */
    fun getGenreData(slug: String, pageNo: Int) {

        val params = HashMap<String, String>()
        params["page"] = pageNo.toString()
        // The language slug is read on the calling thread before the request is built, so a null
        // slug throws here and nothing is subscribed.
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!

        // subscribeOn moves the network call off the caller's thread, and observeOn brings the
        // callbacks back to the main thread so implementers can touch views directly.
        appDisposable.add(apiCacheService
            .getChannelsByGenre(slug, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                CallbackWrapper<Response<GenreResponse>>() {
                override fun onSuccess(response: Response<GenreResponse>) {
                    // Retrofit's body() is null when the response is not successful or when the
                    // body deserialised to null. Both cases end in the failure callback with the
                    // fixed text "empty body", and the HTTP status is lost.
                    if (response.body() != null) {
                        iGenreContentTypeCallBack.onGenreApiSuccess(response.body()!!)
                    } else {
                        iGenreContentTypeCallBack.onGenreApiFailure("empty body")
                    }
                }

                // Only the message reaches the listener; the status code is dropped for this
                // request.
                override fun onFailure(code: Int, message: String) {
                    iGenreContentTypeCallBack.onGenreApiFailure(message)
                }
            })
        )
    }

    /**
     * Uses the same genre endpoint as getGenreData but narrows the result by content type and,
     * optionally, sub-type. For example, genre "x", type "y" and a null subType give the
     * parameters type=y, page, lang with no sub_type.
     */
    fun getChannelsByGenre(genreSlug: String, contentTypeSlug: String, subType: SubType?, pageNo: Int) {
        val params = HashMap<String, String>()
        params["type"] = contentTypeSlug
        subType?.let {
            // sub_type is added only when CommonUtil.textIsEmpty reports the slug as non-empty.
            // Otherwise the request falls back to the whole content type.
            if (!CommonUtil.textIsEmpty(subType.slug))
                params["sub_type"] = it.slug!!
        }
        params["page"] = pageNo.toString()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!

        appDisposable.add(apiCacheService
            .getChannelsByGenre(genreSlug, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                CallbackWrapper<Response<GenreResponse>>() {
                override fun onSuccess(response: Response<GenreResponse>) {
                    if (response.body() != null) {
                        iGenreContentTypeCallBack.onChannelsByGenreSuccess(response.body()!!)
                    } else {
                        iGenreContentTypeCallBack.onChannelsByGenreFailure("empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iGenreContentTypeCallBack.onChannelsByGenreFailure(message)
                }
            })
        )
    }

    /**
     * Goes through apiService rather than apiCacheService, with the user id in the path and paging
     * via page and lang. The results go to the onChannelsByUserId pair.
     */
    fun getChannelsByUserId(userId: Int, pageNo: Int) {
        val params = HashMap<String, String>()
        params["page"] = pageNo.toString()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!
        appDisposable.add(

            apiService
                .getSubscribedChannels(userId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<FollowedChannelResponse>>() {
                    override fun onSuccess(response: Response<FollowedChannelResponse>) {
                        if (response.body() != null) {
                            iGenreContentTypeCallBack.onChannelsByUserIdSuccess(response.body()!!)
                        } else {
                            iGenreContentTypeCallBack.onChannelsByUserIdFailure("empty body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iGenreContentTypeCallBack.onChannelsByUserIdFailure(message)
                    }
                })
        )
    }

    /**
     * contentType and subType default to null, so a call with only a slug and page sends just page
     * and lang. Each filter is added only when its slug is non-empty.
     */
    fun getChannelListByGroup(groupSlug: String, pageNo: Int, contentType: ContentType? = null, subType: SubType? = null) {
        val params = java.util.HashMap<String, String>()
        params["page"] = pageNo.toString()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!
        contentType?.let {
            if (!CommonUtil.textIsEmpty(it.slug))
                params["type"] = it.slug!!
        }
        subType?.let {
            if (!CommonUtil.textIsEmpty(it.slug))
                params["sub_type"] = it.slug!!
        }

        // Fetches a group listing from the cached service. The result reuses the
        // onChannelsByContentTypeGroup callbacks, as do the three content-type methods below.
        appDisposable.add(apiCacheService.getChannelsGroup(groupSlug, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object :
                CallbackWrapper<Response<ContentTypeGroupResponse>>() {
                override fun onSuccess(response: Response<ContentTypeGroupResponse>) {
                    if (response.body() != null) {
                        iGenreContentTypeCallBack.onChannelsByContentTypeGroupSuccess(response.body()!!)
                    } else {
                        iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure("empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure(message)
                }

            }))
    }

    /**
     * Sends only page and lang. Unlike the group and old variants, it takes no sub-type filter.
     */
    fun getChannelListByContentType(contentTypeSlug: String, pageNo: Int) {
        val params = HashMap<String, String>()
        params["page"] = pageNo.toString()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!
        appDisposable.add(

            apiCacheService
                .getChannelsContentType(contentTypeSlug, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CallbackWrapper<Response<ContentTypeGroupResponse>>() {
                    override fun onSuccess(response: Response<ContentTypeGroupResponse>) {
                        if (response.body() != null) {
                            iGenreContentTypeCallBack.onChannelsByContentTypeGroupSuccess(response.body()!!)
                        } else {
                            iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure("empty body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure(message)
                    }
                })
        )
    }

    /**
     * Calls the getChannelsContentTypeOld endpoint and can add sub_type, but never adds type. The
     * content type travels only as the path slug.
     */
    fun getChannelListByContentTypeOld(contentTypeSlug: String, pageNo: Int, subType: SubType?) {
        val params = HashMap<String, String>()
        params["page"] = pageNo.toString()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!
        subType?.let {
            if (!CommonUtil.textIsEmpty(it.slug))
                params["sub_type"] = it.slug!!
        }
        appDisposable.add(

            apiCacheService
                .getChannelsContentTypeOld(contentTypeSlug, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CallbackWrapper<Response<ContentTypeGroupResponse>>() {
                    override fun onSuccess(response: Response<ContentTypeGroupResponse>) {
                        if (response.body() != null) {
                            iGenreContentTypeCallBack.onChannelsByContentTypeGroupSuccess(response.body()!!)
                        } else {
                            iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure("empty body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure(message)
                    }
                })
        )
    }

    /**
     * Picks the endpoint from homeDataItem.type. "group" and "new-release-group" go to
     * getChannelListByGroup with both filters, and "content-type-all" goes to
     * getChannelListByContentTypeOld with subType only. Any other value goes to
     * getChannelListByContentType, which ignores contentType and subType. A null type or slug
     * throws before any request starts.
     */
    fun getChannelListByContentTypeGroup(homeDataItem: HomeDataItem, contentType: ContentType?, subType: SubType?, pageNo: Int) {
        when (homeDataItem.type!!) {
            "group", "new-release-group" -> {
                getChannelListByGroup(homeDataItem.slug!!, pageNo, contentType, subType)
            }
            "content-type-all" -> {
                getChannelListByContentTypeOld(homeDataItem.slug!!, pageNo, subType)
            }
            else -> {
                getChannelListByContentType(homeDataItem.slug!!, pageNo)
            }
        }
    }

    /**
     * Fetches recommended channels through the uncached apiService, sending only page and lang.
     */
    fun getRecommendedData(pageNo: Int) {

        val params = HashMap<String, String>()
        params["page"] = pageNo.toString()
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!

        appDisposable.add(
            apiService
                .getRecommended(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object :
                    CallbackWrapper<Response<RecommendedChannelResponse>>() {
                    override fun onSuccess(response: Response<RecommendedChannelResponse>) {
                        if (response.body() != null) {
                            iGenreContentTypeCallBack.onRecommendedApiSuccess(response.body()!!)
                        } else {
                            iGenreContentTypeCallBack.onRecommendedApiFailure("empty body")
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iGenreContentTypeCallBack.onRecommendedApiFailure(message)
                    }
                })
        )
    }

    /**
     * Unlike the other requests, this one passes the page straight to getFollowedChannels with no
     * parameter map and no language slug.
     */
    @SuppressLint("CheckResult")
    fun getFollowedChannels(page: Int) {
        appDisposable.add(

            mKukuFMApplication
                .getAPIService().getFollowedChannels(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<FollowedChannelResponse>>() {
                    override fun onSuccess(followedChannelResponse: Response<FollowedChannelResponse>) {
                        if (followedChannelResponse.body() != null) {
                            iGenreContentTypeCallBack
                                .onFollowedChannelApiSuccess(followedChannelResponse.body()!!)
                        } else {
                            // The HTTP status from the response is passed along, so the listener
                            // gets a real code even when the body is missing.
                            iGenreContentTypeCallBack.onFollowedChannelApiFailure(
                                followedChannelResponse.code(),
                                "empty body"
                            )
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        iGenreContentTypeCallBack.onFollowedChannelApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * Sends the genre slug as a query parameter, with the content type as the path slug. The
     * result goes to the shared content-type-group callbacks. genre.slug and contentType.slug must
     * be non-null, or this throws before subscribing.
     */
    @SuppressLint("CheckResult")
    fun getChannelBuyContentTypeGenre(contentType: ContentType, genre: Genre, subType: SubType?, pageNo: Int) {
        val params = HashMap<String, String>()
        params["page"] = pageNo.toString()
        params["genre"] = genre.slug!!
        subType?.let {
            // Unlike the other filters in this class, sub_type is added here whenever subType is
            // non-null, without the CommonUtil.textIsEmpty check. A non-null but empty slug is
            // therefore sent as is.
            params["sub_type"] = subType.slug!!
        }
        params["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!

        appDisposable.add(apiCacheService
            .getChannelsContentType(contentType.slug!!, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CallbackWrapper<Response<ContentTypeGroupResponse>>() {
                override fun onSuccess(response: Response<ContentTypeGroupResponse>) {
                    if (response.body() != null) {
                        iGenreContentTypeCallBack.onChannelsByContentTypeGroupSuccess(response.body()!!)
                    } else {
                        iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure("empty body")
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    iGenreContentTypeCallBack.onChannelsByContentTypeGroupFailure(message)
                }
            }))
    }

    /**
     * Writes lang into the caller's own map, so the caller sees that entry after the call, and any
     * lang value it already held is replaced.
     */
    fun getSearchResult(hashMap: HashMap<String, String>) {
        hashMap["lang"] = SharedPreferenceManager.getAppLanguageEnum().slug!!

        appDisposable.add(
            mKukuFMApplication
                .getAPIService().search(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<SearchResponse>>() {
                    override fun onSuccess(searchResponse: Response<SearchResponse>) {
                        if (searchResponse.body() != null) {
                            // The body is passed as nullable SearchResponse?, which matches the
                            // interface signature, though this branch runs only when it is
                            // non-null.
                            iGenreContentTypeCallBack.onSearchResultApiSuccess(searchResponse.body())
                        } else {
                            iGenreContentTypeCallBack.onSearchResultApiFailure(searchResponse.code(), "empty body")
                        }
                    }

                    // Search failures carry the status code from CallbackWrapper, as
                    // followed-channel failures do.
                    override fun onFailure(code: Int, message: String) {
                        iGenreContentTypeCallBack
                            .onSearchResultApiFailure(code, message)
                    }
                })
        )
    }

    /**
     * Every method except the two search callbacks has an empty default body, so implementers
     * override only what they use. The two search callbacks have no default, so every implementer
     * must provide them even if it never searches.
     */
    interface IGenreContentTypeCallBack {
        fun onGenreApiSuccess(genreResponse: GenreResponse) {}
        fun onGenreApiFailure(message: String) {}
        fun onChannelsByGenreSuccess(genreResponse: GenreResponse) {}
        fun onChannelsByGenreFailure(message: String) {}
        fun onChannelsByContentTypeGroupSuccess(contentTypeGroupResponse: ContentTypeGroupResponse) {}
        fun onChannelsByContentTypeGroupFailure(message: String) {}
        fun onFollowedChannelApiSuccess(followedChannelResponse: FollowedChannelResponse) {}
        /**
         * Only the followed-channel and search failure callbacks take a status code. All other
         * failures receive just a message.
         */
        fun onFollowedChannelApiFailure(statusCode: Int, message: String) {}
        fun onSearchResultApiSuccess(response: SearchResponse?)
        fun onSearchResultApiFailure(statusCode: Int, message: String)
        fun onRecommendedApiSuccess(recommendedChannelResponse: RecommendedChannelResponse) {}
        fun onRecommendedApiFailure(message: String) {}
        fun onChannelsByUserIdSuccess(response: FollowedChannelResponse) {}
        fun onChannelsByUserIdFailure(message: String) {}
    }

}
