/*
 * Holds one channel as parsed by Gson and passed between Android components as a Parcelable. The
 * SerializedName keys map JSON fields onto property names; note that the JSON key "lang" fills the
 * Language object, while the key "language" fills the plain string contentLanguage. The methods
 * below turn the id, slug and title into analytics events or a Bundle.
 */
package com.melvelio.aravali.model

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.managers.EventsManager

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable implementation, so the lint warning about a missing CREATOR
 * is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Channel(
    var id: Int?,
    var slug: String?,
    var title: String?,
    @SerializedName("lang") var language: Language?,
    @SerializedName("language") var contentLanguage: String?,
    var description: String?,
    var author: Author?,
    var image: String?,
    @SerializedName("image_sizes") var imageSizes: ImageSize?,
    var rating: Float?,
    @SerializedName("is_followed") var isFollowed: Boolean?,
    @SerializedName("user_rating") var userRating: Float?,
    @SerializedName("seo_index") var seoIndex: Boolean?,
    @SerializedName("n_followers") var followersCount: Int?,
    @SerializedName("n_episodes") var totalEpisodes: Int = 0,
    @SerializedName("n_new_episodes") var newEpisodesCount: Int = 0,
    var status: String?,
    @SerializedName("is_self") var isSelf: Boolean?,
    var badge: String?,
    @SerializedName("is_default_channel") var isDefault: Boolean?,
    @SerializedName("content_type") var contentType: ContentType? = null,
    @SerializedName("content_types") var contentTypes: List<ContentType>? = null,
    @SerializedName("subcontent_types") var subcontentTypes: List<SubType>? = null,
    var genres: List<Genre>?,
    @SerializedName("n_listens") var nListens: Int?,
    @SerializedName("is_verified") var verified: Boolean?,
    @SerializedName("updated_on") var updatedOn: String?,
    @SerializedName("resume_episode") var episode: Episode?,
    var listeners: ArrayList<User>? = null,
    var episodes: ArrayList<Episode>?,

    var type: ChannelListType? = null,
    @SerializedName("can_view_stats") var canViewStats: Boolean = false,
    var resumeDescription: String? = null,
    var selected: Boolean = false,
    @SerializedName("title_secondary") var secondaryTitle: String? = null,
    val credits: Credits? = null,
    @SerializedName("n_comments") var totalComments: Int = 0,
    @SerializedName("can_download_all") var downloadAllEpisodes: Boolean = false,
    var pageNo: Int? = null,

    ) : Parcelable{
    // Arguments are positional: the two zeros fill totalEpisodes and newEpisodesCount, and every
    // parameter after episodes keeps its declared default. Adding a primary parameter before
    // episodes means updating this list.
    constructor() : this(
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, 0, 0,
        null, null, null, null, null, null, null, null, null, null, null, null, null, null
    )

    fun isInReview(): Boolean {
        // isSelf must be true; in that case a null status returns false.
        return isSelf != null && isSelf == true && status == "in-review"
    }

    // Returns the builder unfinished, so callers can chain more properties before sending. Both id
    // and slug are asserted non-null, so a channel built with the empty constructor throws here.
    fun getEventBundle(eventName: String): EventsManager.EventBuilder {
        return EventsManager.setEventName(eventName)
            .addProperty("channel_id", id!!)
            .addProperty("channel_slug", slug!!)
    }

    fun getBasicChannelBundle(): Bundle {
        val bundle = Bundle()
        // Only the id is asserted non-null; a null slug or title is stored as null. The keys match
        // those used in getEventBundle.
        bundle.putInt("channel_id", id!!)
        bundle.putString("channel_slug", slug)
        bundle.putString("channel_title", title)
        return bundle
    }
}
