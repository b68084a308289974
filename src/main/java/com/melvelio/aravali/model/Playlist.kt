/*
 * Holds a playlist as parsed from JSON, with Gson's SerializedName mapping wire keys to property
 * names, and as a Parcelable so it can be passed between Android components. Note the swap: the
 * "lang" key fills the Language object, while the "language" key fills the plain string
 * contentLanguage. Its only behaviour is a review-status check and a builder for analytics events
 * tagged with the playlist's id and slug.
 */
package com.melvelio.aravali.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.melvelio.aravali.enums.ChannelListType
import com.melvelio.aravali.managers.EventsManager
import kotlinx.android.parcel.Parcelize

/**
 * Every property is a nullable var defaulting to null, so keys absent from the payload stay null;
 * the lint suppression covers the CREATOR that Parcelize generates.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Playlist(
    var id: Int? = null,
    var slug: String? = null,
    var title: String? = null,
    @SerializedName("lang")
    var language: Language? = null,
    @SerializedName("language")
    var contentLanguage: String? = null,
    var description: String? = null,
    var author: Author? = null,
    var image: String? = null,
    @SerializedName("image_sizes")
    var imageSizes: ImageSize? = null,
    var rating: Float? = null,
    @SerializedName("is_followed")
    var isFollowed: Boolean? = null,
    @SerializedName("user_rating")
    var userRating: Float? = null,
    @SerializedName("seo_index")
    var seoIndex: Boolean? = null,
    @SerializedName("n_followers")
    var followersCount: Int? = null,
    @SerializedName("n_episodes")
    var totalEpisodes: Int? = null,
    var status: String? = null,
    @SerializedName("is_self")
    var isSelf: Boolean? = null,
    var badge: String? = null,
    @SerializedName("is_default_channel")
    var isDefault: Boolean? = null,
    @SerializedName("content_type")
    var contentType: ContentType? = null,
    var genres: List<Genre>? = null,
    @SerializedName("n_listens")
    var nListens: Int? = null,
    @SerializedName("is_verified")
    var verified: Boolean? = null,
    @SerializedName("updated_on")
    var updatedOn: String? = null,
    @SerializedName("resume_episode")
    var episode: Episode? = null,

    var listeners: ArrayList<User>? = null,
    var episodes: ArrayList<Episode>? = null,
    var type: ChannelListType? = null
) : Parcelable {

    // Only the owner's own playlists can be in review; the status must be present then
    val isInReview: Boolean
        get() = isSelf != null && isSelf!! && status?.equals("in-review")!!

    // Both id and slug are force-unwrapped, so a playlist missing either throws
    // NullPointerException here; the builder is returned so callers can add further properties.
    fun getEventBundle(eventName: String): EventsManager.EventBuilder {
        return EventsManager
            .setEventName(eventName)
            .addProperty("channel_id", id!!)
            .addProperty("channel_slug", slug!!)
    }
}
