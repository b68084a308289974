/*
 * Declares the client's HTTP API as a Retrofit service interface. Each method's annotations give
 * the verb, a relative path and how each argument is encoded: a query parameter, a path segment, a
 * form field, a multipart part or a serialized body. Retrofit builds the implementation at runtime
 * from those annotations. Every method except downloadFiles and mergeFirebaseUser returns an
 * RxJava Observable of a Retrofit Response, so nothing is sent until something subscribes.
 * Wrapping the result in Response means a non-2xx status arrives as a value the caller must check,
 * not as a stream error. The methods hold no state and call one another nowhere.
 */
package com.melvelio.aravali.services.network

import com.google.gson.JsonObject
import com.melvelio.aravali.model.ChannelStats
import com.melvelio.aravali.model.Contacts
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.Fans
import com.melvelio.aravali.model.Following
import com.melvelio.aravali.model.Genre
import com.melvelio.aravali.model.appConfig.Config
import com.melvelio.aravali.model.player.PlayerEventsEntityWrapper
import com.melvelio.aravali.model.response.BackgroundResponse
import com.melvelio.aravali.model.response.ChannelPrerequisiteResponse
import com.melvelio.aravali.model.response.ChannelsEpisodeResponse
import com.melvelio.aravali.model.response.CommentDataResponse
import com.melvelio.aravali.model.response.ContentTypeGroupResponse
import com.melvelio.aravali.model.response.CreateChannelResponse
import com.melvelio.aravali.model.response.CreateEpisodeResponse
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.model.response.EpisodeCommentsResponse
import com.melvelio.aravali.model.response.EpisodeInfoResponse
import com.melvelio.aravali.model.response.EpisodePrerequisiteResponse
import com.melvelio.aravali.model.response.ExploreDataResponse
import com.melvelio.aravali.model.response.FeedbackResponse
import com.melvelio.aravali.model.response.FollowedChannelResponse
import com.melvelio.aravali.model.response.GenreResponse
import com.melvelio.aravali.model.response.GetRepliesOfCommentResponse
import com.melvelio.aravali.model.response.HomeDataResponse
import com.melvelio.aravali.model.response.LanguagesResponse
import com.melvelio.aravali.model.response.LikeEpisodeResponse
import com.melvelio.aravali.model.response.NewContentTypeResponse
import com.melvelio.aravali.model.response.NewUpdateResponse
import com.melvelio.aravali.model.response.NotificationResponse
import com.melvelio.aravali.model.response.NotificationSettingResponse
import com.melvelio.aravali.model.response.PlaylistResponse
import com.melvelio.aravali.model.response.PromotionResponse
import com.melvelio.aravali.model.response.RadioResponse
import com.melvelio.aravali.model.response.RecommendedChannelResponse
import com.melvelio.aravali.model.response.RecommendedChannelsResponse
import com.melvelio.aravali.model.response.RecommendedEpisodesResponse
import com.melvelio.aravali.model.response.SavedPlaylistResponse
import com.melvelio.aravali.model.response.SearchResponse
import com.melvelio.aravali.model.response.SearchSuggestionResponse
import com.melvelio.aravali.model.response.SearchUserTagsResponse
import com.melvelio.aravali.model.response.ShareEpisodeResponse
import com.melvelio.aravali.model.response.SuggestChannelResponse
import com.melvelio.aravali.model.response.UnfollowFollowChannelResponse
import com.melvelio.aravali.model.response.UpdateChannelVerificationDetailsResponse
import com.melvelio.aravali.model.response.UpdatePaymentDetailsResponse
import com.melvelio.aravali.model.response.UpdateProfileResponse
import com.melvelio.aravali.model.response.UserActivityResponse
import com.melvelio.aravali.model.response.UserEpisodeResponse
import com.melvelio.aravali.model.response.UserResponse

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Every path here begins with "/", so Retrofit keeps only the host of the configured base URL and
 * drops any path it has. For example, a base URL whose path is /x/ still sends getMe to
 * /api/v1.2/users/me/ on that host.
 */
interface IAPIService {

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Observable<retrofit2.Response<ResponseBody?>?>

    /**
     * Same streamed download as downloadFile but returned as a Call, so the request runs only when
     * the caller executes it on the current thread or enqueues it.
     */
    @Streaming
    @GET
    fun downloadFiles(@Url fileUrl: String): Call<ResponseBody?>

    /**
     * The language is sent as ?lang=<value>, URL-encoded by Retrofit; createChannel POSTs to this
     * same path.
     */
    @GET("/api/v1.1/channels/create/")
    fun getChannelPrerequisite(@Query("lang") language: String): Observable<retrofit2.Response<ChannelPrerequisiteResponse?>?>

    /**
     * Carries the same response model that getEpisodeDetails returns for one existing episode.
     */
    @GET("/api/v1.1/episodes/create/")
    fun getEpisodePrerequisite(): Observable<retrofit2.Response<EpisodePrerequisiteResponse?>?>

    /**
     * Each map entry becomes its own query parameter, e.g. a map holding "k" to "v" yields ?k=v.
     * Retrofit rejects null keys or values, which the non-null Kotlin types already exclude.
     */
    @GET("/api/v1.1/config/android/")
    fun getConfig(@QueryMap queryMap: Map<String, String>): Observable<retrofit2.Response<Config?>?>

    /**
     * Each named RequestBody becomes a form-data part under that name. The image part has no name
     * in its annotation, so the MultipartBody.Part must carry its own Content-Disposition with
     * name and filename. A null subContentTypes is skipped rather than sent empty.
     */
    @Multipart
    @POST("/api/v1.1/channels/create/")
    fun createChannel(
        @Part("title") title: RequestBody,
        @Part("title_secondary") secondaryTitle: RequestBody,
        @Part("description") description: RequestBody,
        @Part("content_type") contentTypeId: RequestBody,
        @Part("primary_genre_id") primaryGenre: RequestBody,
        @Part("secondary_genre_id") secondaryGenre: RequestBody,
        @Part image: MultipartBody.Part,
        @Part("sub_types") subContentTypes: RequestBody?
    ): Observable<retrofit2.Response<CreateChannelResponse?>?>

    /**
     * Same endpoint as editChannelWithoutImage, differing only by the extra image part; the three
     * nullable metadata parts and sub_types are left out of the request when null.
     */
    @Multipart
    @POST("/api/v1.1/channels/edit/")
    fun editChannelWithImage(
        @Part("channel_id") channelId: RequestBody,
        @Part("title") title: RequestBody,
        @Part("title_secondary") secondaryTitle: RequestBody,
        @Part("description") description: RequestBody,
        @Part("content_type") contentTypeId: RequestBody?,
        @Part("primary_genre_id") primaryGenre: RequestBody?,
        @Part("secondary_genre_id") secondaryGenre: RequestBody?,
        @Part image: MultipartBody.Part,
        @Part("sub_types") subContentTypes: RequestBody?
    ): Observable<retrofit2.Response<CreateChannelResponse?>?>

    /**
     * Identical to editChannelWithImage minus the image part, so the request carries only text
     * parts.
     */
    @Multipart
    @POST("/api/v1.1/channels/edit/")
    fun editChannelWithoutImage(
        @Part("channel_id") channelId: RequestBody,
        @Part("title") title: RequestBody,
        @Part("title_secondary") secondaryTitle: RequestBody,
        @Part("description") description: RequestBody,
        @Part("content_type") contentTypeId: RequestBody?,
        @Part("primary_genre_id") primaryGenre: RequestBody?,
        @Part("secondary_genre_id") secondaryGenre: RequestBody?,
        @Part("sub_types") subContentTypes: RequestBody?
    ): Observable<retrofit2.Response<CreateChannelResponse?>?>

    /**
     * Retrofit percent-encodes path values by default, so a "/" inside slug becomes %2F instead of
     * adding a new path segment.
     */
    @DELETE("/api/v1.1/channels/{slug}/")
    fun deleteChannel(@Path("slug") slug: String): Observable<retrofit2.Response<EmptyResponse?>?>

    /**
     * The Int id is written with toString, e.g. 42 gives /api/v1.1/episodes/42/delete/.
     */
    @DELETE("/api/v1.1/episodes/{id}/delete/")
    fun deleteEpisode(@Path("id") episodeId: Int): Observable<retrofit2.Response<EmptyResponse?>?>

    /**
     * Both placeholders fill whole segments, so type selects which list is fetched, e.g. userId
     * "7" with type "followers" requests /api/v1.0/users/7/followers/ plus the map's query
     * parameters.
     */
    @GET("/api/v1.0/users/{userId}/{type}/")
    fun getFriendsByUserIdAndFollowersOrFollowing(
        @Path("userId") userId: String,
        @Path("type") type: String,
        @QueryMap queryMap: Map<String, String>
    ): Observable<retrofit2.Response<Following?>?>

    /**
     * Here userId is an Int, unlike the String id in getFriendsByUserIdAndFollowersOrFollowing; it
     * is rendered with toString.
     */
    @GET("/api/v1.0/users/{userId}/fans/")
    fun getFans(@Path("userId") userId: Int, @QueryMap queryMap: Map<String, String>): Observable<retrofit2.Response<Fans?>?>

    @GET("/api/v1.1/channels/following/?")
    fun getFollowedChannels(@Query("page") page: Int): Observable<retrofit2.Response<FollowedChannelResponse?>?>

    /**
     * Same path and response model as getFollowedChannels, but takes any query parameters instead
     * of only page.
     */
    @GET("/api/v1.1/channels/following/")
    fun getLibrarySearch(@QueryMap queryMap: Map<String, String>): Observable<retrofit2.Response<FollowedChannelResponse?>?>

    /**
     * Same path as getSavedPlaylist, with an arbitrary query map in place of the single page
     * parameter.
     */
    @GET("/api/v1.0/playlists/following/")
    fun getLibraryPlaylistSearch(@QueryMap queryMap: Map<String, String>): Observable<retrofit2.Response<SavedPlaylistResponse?>?>

    @GET("/api/v1.1/users/{userId}/languages/")
    fun getLanguages(@Path("userId") userId: Int, @Query("source") isFrom: String?): Observable<retrofit2.Response<LanguagesResponse?>?>

    /**
     * Returns the same model as getEpisodeComments, but the channel is addressed by slug where the
     * episode is addressed by Int id.
     */
    @GET("/api/v1.0/channels/{channel_slug}/comments/")
    fun getChannelComments(
        @Path("channel_slug") channelSlug: String,
        @Query("latest_comment_id") latestCommentId: String
    ): Observable<retrofit2.Response<EpisodeCommentsResponse?>?>

    /**
     * The query map is appended as-is; any paging keys must be supplied by the caller inside it.
     */
    @GET("/api/v1.1/users/{userId}/episodes/")
    fun getUserEpisodes(
        @Path("userId") userId: Int,
        @QueryMap queryMap: Map<String, String>
    ): Observable<retrofit2.Response<UserEpisodeResponse?>?>

    @GET("/api/v1.0/users/me/new-updates/")
    fun getNewUpdates(@QueryMap queryMap: Map<String, String>): Observable<retrofit2.Response<NewUpdateResponse?>?>

    /**
     * Parses into NewUpdateResponse, the same model as getNewUpdates, from a different path.
     */
    @GET("/api/v1.0/users/me/recent-listens/")
    fun getRecentListens(@QueryMap queryMap: Map<String, String>): Observable<retrofit2.Response<NewUpdateResponse>>


    /**
     * Same path shape as getOtherUserInfo, with an extra activity segment.
     */
    @GET("/api/v1.2/users/{userId}/activity/")
    fun getUserActivity(@Path("userId") userId: Int, @QueryMap queryMap: Map<String, String>): Observable<retrofit2.Response<UserActivityResponse?>?>

    /**
     * With no body, field or part parameter, Retrofit sends this POST with an empty body, so the
     * user id travels only in the path.
     */
    @POST("/api/v1.0/users/{user_id}/unfollow/")
    fun unfollowUser(@Path("user_id") userId: Int): Observable<retrofit2.Response<UnfollowFollowChannelResponse?>?>

    /**
     * Empty-bodied POST like unfollowUser; both parse into UnfollowFollowChannelResponse.
     */
    @POST("/api/v1.0/users/{user_id}/follow/")
    fun followUser(@Path("user_id") userId: Int): Observable<retrofit2.Response<UnfollowFollowChannelResponse?>?>

    /**
     * Shares its arguments and response model with getEpisodesByChannelSlugPagination; the two
     * differ only in path prefix, which decides which endpoint answers.
     */
    @GET("/api/v1.4/channels/{slug}/episodes/")
    fun getEpisodesByChannelSlug(
        @Path("slug") slug: String,
        @QueryMap queryMap: Map<String, String>
    ): Observable<retrofit2.Response<ChannelsEpisodeResponse?>?>

    /**
     * Same shape as getEpisodesByChannelSlug under the /api/v1.5/ prefix.
     */
    @GET("/api/v1.5/channels/{slug}/episodes/")
    fun getEpisodesByChannelSlugPagination(
        @Path("slug") slug: String,
        @QueryMap queryMap: Map<String, String>
    ): Observable<retrofit2.Response<ChannelsEpisodeResponse?>?>

    /**
     * Uses the same response model as the channel episode listings, so channel details and
     * episodes are read from one type.
     */
    @GET("/api/v1.4/channels/{slug}/")
    fun getChannelBySlug(
        @Path("slug") slug: String,
        @QueryMap queryMap: Map<String, String>
    ): Observable<retrofit2.Response<ChannelsEpisodeResponse?>?>

    /**
     * getPlaylistPaginatedBySlug takes the same arguments and model under a different path prefix.
     */
    @GET("/api/v1.0/playlists/{slug}/episodes/")
    fun getPlaylistBySlug(
        @Path("slug") slug: String,
        @QueryMap queryMap: Map<String, String>
    ): Observable<retrofit2.Response<PlaylistResponse?>?>

    @GET("/api/v1.1/playlists/{slug}/episodes/")
    fun getPlaylistPaginatedBySlug(
        @Path("slug") slug: String,
        @QueryMap queryMap: Map<String, String>
    ): Observable<retrofit2.Response<PlaylistResponse?>?>

    /**
     * Comment listing keyed by numeric episode id, with latest_comment_id sent as a query
     * parameter.
     */
    @GET("/api/v1.0/episodes/{id}/comments/")
    fun getEpisodeComments(
        @Path("id") episodeId: Int,
        @Query("latest_comment_id") latestCommentId: String
    ): Observable<retrofit2.Response<EpisodeCommentsResponse?>?>

    /**
     * Both slugs fill separate path segments, and each is percent-encoded on its own.
     */
    @GET("/api/v1.0/channels/{channelSlug}/episodes/{episodeSlug}/")
    fun getEpisodeInfo(
        @Path("channelSlug") channelSlug: String,
        @Path("episodeSlug") episodeSlug: String
    ): Observable<retrofit2.Response<EpisodeInfoResponse?>?>

    @GET("/api/v1.0/search/suggestions/")
    fun getSearchSuggestions(@QueryMap queryMap: Map<String, String>): Observable<retrofit2.Response<SearchSuggestionResponse?>?>

    /**
     * Sent as ?q=<query>&type=<type>; both are required non-null strings.
     */
    @GET("/api/v1.0/users/search/")
    fun searchUserTags(
        @Query("q") query: String,
        @Query("type") type: String
    ): Observable<retrofit2.Response<SearchUserTagsResponse?>?>

    @GET("/api/v1.1/users/{userId}/following/channels/")
    fun getSubscribedChannels(
        @Path("userId") userId: Int,
        @QueryMap queryMap: Map<String, String>
    ): Observable<retrofit2.Response<FollowedChannelResponse?>?>

    /**
     * setSuggestedChannel POSTs to this same path to submit the chosen channel ids.
     */
    @GET("/api/v1.0/home/landing/")
    fun getSuggestedChannels(): Observable<retrofit2.Response<SuggestChannelResponse?>?>

    @POST("/api/v1.0/episodes/{episodeId}/comment/")
    @FormUrlEncoded
    fun postComment(
        @Path("episodeId") episodeId: Int,
        @Field("type") commentType: String,
        @Field("body") commentBody: String
    ): Observable<retrofit2.Response<CommentDataResponse?>?>

    /**
     * Same form shape as postComment, addressed by comment id instead of episode id.
     */
    @POST("/api/v1.0/comments/{commentId}/reply/")
    @FormUrlEncoded
    fun postCommentReply(
        @Path("commentId") commentId: Int,
        @Field("type") replyType: String,
        @Field("body") replyBody: String
    ): Observable<retrofit2.Response<CommentDataResponse?>?>

    /**
     * Shares its URL with likeEpisodeComment; the only difference in the request is this form's
     * action field. Response<Any?> leaves the body's shape to the converter.
     */
    @POST("/api/v1.0/comments/{id}/like/")
    @FormUrlEncoded
    fun unlikeEpisodeComment(
        @Path("id") episodeId: Int,
        @Field("action") action: String
    ): Observable<retrofit2.Response<Any?>?>

    /**
     * Empty-bodied POST to the same URL as unlikeEpisodeComment.
     */
    @POST("/api/v1.0/comments/{id}/like/")
    fun likeEpisodeComment(@Path("id") episodeId: Int): Observable<retrofit2.Response<Any?>?>

    /**
     * The JsonObject is serialized by the configured converter as the raw request body, so the
     * caller builds the whole JSON payload.
     */
    @POST("/api/v1.0/episodes/claps/")
    fun sendClap(@Body raw: JsonObject): Observable<retrofit2.Response<Any?>?>


    /**
     * The wrapper object is serialized as the request body.
     */
    @POST("/api/v1.0/episodes/record-episode-events/")
    fun sendEvent(@Body dataEventsEntityWrapper: PlayerEventsEntityWrapper): Observable<Response<Any>>

    /**
     * Like and unlike use separate paths and no body, and both parse into LikeEpisodeResponse.
     */
    @POST("/api/v1.0/episodes/{id}/like/")
    fun likeEpisode(@Path("id") episodeId: Int): Observable<retrofit2.Response<LikeEpisodeResponse?>?>

    @POST("/api/v1.0/episodes/{id}/unlike/")
    fun unlikeEpisode(@Path("id") episodeId: Int): Observable<retrofit2.Response<LikeEpisodeResponse?>?>

    @FormUrlEncoded
    @POST("/api/v1.0/episodes/send-feedback/")
    fun sendFeedBack(@Field(value = "feedback_reasons") reasons: ArrayList<Int>, @Field(value = "episode_id") episodeId: Int): Observable<retrofit2.Response<FeedbackResponse?>?>

    /**
     * Single form field naming the platform, with the episode id taken from the path.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/episodes/{id}/share/")
    fun shareEpisode(@Path("id") episodeId: Int, @Field(value = "shared_on_platform") platform: String): Observable<retrofit2.Response<ShareEpisodeResponse?>?>

    /**
     * The Boolean is written with toString, so the body reads show_recommended=true or
     * show_recommended=false, followed by source.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/channels/{slug}/follow/")
    fun followChannel(
        @Path("slug") slug: String,
        @Field(value = "show_recommended") showRecommended: Boolean,
        @Field(value = "source") source: String
    ): Observable<retrofit2.Response<UnfollowFollowChannelResponse?>?>

    /**
     * Empty-bodied POST; the slug alone identifies the channel.
     */
    @POST("/api/v1.0/channels/{slug}/unfollow/")
    fun unfollowChannel(@Path("slug") slug: String): Observable<retrofit2.Response<UnfollowFollowChannelResponse?>?>


    /**
     * All four form fields are non-null and are always sent; the reply is parsed as an Episode.
     */
    @FormUrlEncoded
    @POST("/api/v1.1/episodes/{episode_id}/update/")
    fun updateEpisode(
        @Path("episode_id") episodeId: Int,
        @Field("media_url") mediaUrl: String,
        @Field("media_key") mediaKey: String, @Field("time_publish_option") timePublishOption: String,
        @Field("publish_time") publishTime: String
    ): Observable<Response<Episode?>?>

    /**
     * MutableMap is accepted, but Retrofit only reads it to build the query string.
     */
    @GET("/api/v1.0/home/explore/")
    fun getExploreData(@QueryMap queryMap: MutableMap<String, String>): Observable<Response<ExploreDataResponse?>?>

    /**
     * Same query-map pattern as getExploreData, at a different home path.
     */
    @GET("/api/v1.7/home/all/")
    fun getHomeData(@QueryMap queryMap: MutableMap<String, String>): Observable<Response<HomeDataResponse?>?>

    /**
     * The list expands into repeated episode_ids fields in list order, e.g. [4, 1, 7] gives
     * episode_ids=4&episode_ids=1&episode_ids=7.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/channels/{slug}/update-sequence/")
    fun updateEpisodeSequence(
        @Path("slug") slug: String, @Field("episode_ids") ids: ArrayList<Int>
    ): Observable<Response<EmptyResponse?>?>


    /**
     * The HashMap's iteration order decides the order of query parameters; UserResponse is the
     * same model returned by getMe.
     */
    @GET("/api/v1.2/users/{userId}/")
    fun getOtherUserInfo(@Path("userId") userId: Int, @QueryMap queryMap: HashMap<String, String>)
            : Observable<Response<UserResponse?>?>


    /**
     * Single event string posted as a form field for the promotion in the path.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/promotions/{promotionId}/event/")
    fun sendPromotionEvent(
        @Path("promotionId") promotionId: Int,
        @Field("event") event: String
    ): Observable<Response<Any?>?>


    @GET("/api/v1.2/users/me/")
    fun getMe(): Observable<Response<UserResponse?>?>

    @GET("/api/v1.2/channels/recommended/")
    fun getRecommended(@QueryMap queryMap: Map<String, String>): Observable<Response<RecommendedChannelResponse?>?>

    /**
     * The referrer id is posted as the only form field.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/users/referral/join/")
    fun saveReferrer(@Field("referrer_id") referrer_id: String): Observable<Response<EmptyResponse?>?>

    @GET("/api/v1.3/search/")
    fun search(@QueryMap queryMap: Map<String, String>): Observable<Response<SearchResponse?>?>

    /**
     * Sends one app_language_slug plus one content_language_ids field per list element, and parses
     * the reply into the same model as getLanguages.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/users/languages/")
    fun updateLanguages(
        @Field("app_language_slug") languageSlug: String, @Field(value = "content_language_ids") ids: ArrayList<Int>
    ): Observable<Response<LanguagesResponse?>?>

    /**
     * Repeated followed_channel_ids fields, one per id, posted to the path that
     * getSuggestedChannels reads.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/home/landing/")
    fun setSuggestedChannel(@Field("followed_channel_ids") ids: ArrayList<Int>): Observable<Response<EmptyResponse?>?>

    /**
     * Each id becomes its own new_group_id field; an empty list leaves the form with no fields.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/social/user-notification/groups/update/")
    fun updateNotificationSettings(@Field("new_group_id") ids: ArrayList<Int>): Observable<Response<EmptyResponse?>?>

    @GET("/api/v1.0/episodes/create/backgrounds/")
    fun getEpisodeBackground(@QueryMap queryMap: Map<String, String>): Observable<Response<BackgroundResponse?>?>

    /**
     * Six text parts are required; the eight credit parts and the image are nullable, and Retrofit
     * omits each one that is null instead of sending an empty part.
     */
    @Multipart
    @POST("/api/v1.2/episodes/create/")
    fun createEpisode(
        @Part("channel_id") channelId: RequestBody,
        @Part("language_id") languageId: RequestBody,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("tags") tags: RequestBody,
        @Part("duration") duration: RequestBody, @Part("authors") authors: RequestBody?,
        @Part("writers") writers: RequestBody?, @Part("producers") producers: RequestBody?,
        @Part("voice_artists") voiceArtist: RequestBody?, @Part("authors_title") authorsTitle: RequestBody?,
        @Part("writers_title") writersTitle: RequestBody?, @Part("producers_title") producersTitle: RequestBody?,
        @Part("voice_artists_title") voiceArtistTitle: RequestBody?, @Part image: MultipartBody.Part?
    ): Observable<Response<CreateEpisodeResponse?>?>

    /**
     * Reads the payment record that updatePaymentDetails writes at the same path.
     */
    @GET("/api/v1.0/users/user_payment_info/")
    fun getPaymentDetails(): Observable<Response<UpdatePaymentDetailsResponse?>?>

    @GET("/api/v1.0/users/user_channel_verify_info/")
    fun getChannelVerificationDetails(): Observable<Response<UpdateChannelVerificationDetailsResponse?>?>

    /**
     * Writes the record that getChannelVerificationDetails reads at the same path. A null language
     * id or a null creatorPolicyAccepted drops that field from the form. Non-null values are
     * written with toString, e.g. gender 2 becomes gender=2.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/users/user_channel_verify_info/")
    fun updateChannelVerificationDetails(
        @Field("whatsapp_no")whatsappNo :String,
        @Field("state")state : String,
        @Field("city")city : String,
        @Field("gender")gender:Int,
        @Field("dob")dob: String,
        @Field("first_language")firstLanguage : Int?,
        @Field("second_language")secondLanguage : Int?,
        @Field("insta_handle")instaHandle : String,
        @Field("youtube_channel")youtubeChannel : String,
        @Field("facebook_profile")facebookProfile : String,
        @Field("creator_policy_accepted")creatorPolicyAccepted: Boolean?
    ): Observable<Response<UpdateChannelVerificationDetailsResponse?>?>


    /**
     * The genre string fills one path segment, and the query map supplies the remaining
     * parameters.
     */
    @GET("/api/v1.1/genres/{genre}/channels/")
    fun getChannelsByGenre(@Path("genre") genre: String,@QueryMap queryMap: Map<String, String>)
            : Observable<Response<GenreResponse?>?>



    /**
     * Three content-type channel methods share this path shape under different prefixes; only this
     * one parses into NewContentTypeResponse.
     */
    @GET("/api/v1.4/content-types/{contentType}/channels/")
    fun getChannelsContentTypeNew(@Path("contentType") contentType: String,@QueryMap queryMap: Map<String, String>)
            : Observable<Response<NewContentTypeResponse?>?>

    /**
     * Returns ContentTypeGroupResponse, the same model as getChannelsGroup and
     * getChannelsContentTypeOld.
     */
    @GET("/api/v1.2/content-types/{contentType}/channels/")
    fun getChannelsContentType(@Path("contentType") contentType: String,@QueryMap queryMap: Map<String, String>)
            : Observable<Response<ContentTypeGroupResponse?>?>

    /**
     * The argument named contentType fills the {group} placeholder.
     */
    @GET("/api/v1.1/groups/{group}/channels/")
    fun getChannelsGroup(@Path("group") contentType: String,@QueryMap queryMap: Map<String, String>)
            : Observable<Response<ContentTypeGroupResponse?>?>

    @GET("/api/v1.1/content-types/{contentType}/channels/")
    fun getChannelsContentTypeOld(@Path("contentType") contentType: String,@QueryMap queryMap: Map<String, String>)
            : Observable<Response<ContentTypeGroupResponse?>?>

    /**
     * The avatar part is required and carries its own part headers, and a null phone part is
     * omitted. The trailing comma after the last parameter is valid Kotlin.
     */
    @Multipart
    @POST("/api/v1.0/users/{user_id}/update/")
    fun updateProfile(
        @Path("user_id") userId: Int,
        @Part("name") name: RequestBody,
        @Part avatar: MultipartBody.Part,
        @Part("phone") phone: RequestBody?,
        @Part("email") email: RequestBody,
        @Part("insta_handle") instaHandle: RequestBody,
        @Part("youtube_channel") youtubeChannel: RequestBody,
        @Part("facebook_profile") facebookProfile: RequestBody,

        ): Observable<Response<UpdateProfileResponse?>?>

    /**
     * The two unnamed photo parts are nullable and are omitted when null, so the text parts can be
     * sent without new images; all other parts are required.
     */
    @Multipart
    @POST("/api/v1.0/users/user_payment_info/")
    fun updatePaymentDetails(
        @Part("pan_card_number") panNo: RequestBody,
        @Part panCardPhoto: MultipartBody.Part?,
        @Part("aadhar_card_number") adhaarNo: RequestBody,
        @Part aadharCardPhoto: MultipartBody.Part?,
        @Part("paytm_number") email: RequestBody,
        @Part("ac_number") accNo: RequestBody,
        @Part("ac_name") accName: RequestBody,
        @Part("bank_name") bankName: RequestBody,
        @Part("ifsc_code") ifscCode: RequestBody,
        @Part("gst_in") gstNo: RequestBody,
        @Part("payment_method") paymentMethod: RequestBody,
    ): Observable<Response<UpdatePaymentDetailsResponse?>?>

    /**
     * Empty-bodied POST; removePlaylist mirrors it on the unfollow path.
     */
    @POST("/api/v1.0/playlists/{slug}/follow/")
    fun savePlaylist(
        @Path("slug") slug: String,
    ): Observable<Response<EmptyResponse?>>

    @POST("/api/v1.0/playlists/{slug}/unfollow/")
    fun removePlaylist(
        @Path("slug") slug: String,
    ): Observable<Response<EmptyResponse?>>

    /**
     * Plain paging over the list that getLibraryPlaylistSearch also queries with a free-form map.
     */
    @GET("/api/v1.0/playlists/following/")
    fun getSavedPlaylist(
        @Query("page") page: Int
    ): Observable<Response<SavedPlaylistResponse?>>

    @GET("/api/v1.0/genres/radios/")
    fun getLiveRadios(@QueryMap queryMap: HashMap<String, String>): Observable<Response<RadioResponse?>?>

    /**
     * The path segment picks one radio group, whose reply is parsed as a Genre.
     */
    @GET("/api/v1.0/genres/{whichDataValue}/radios/")
    fun getSpecificLiveRadio(@Path("whichDataValue") whichDataValue:String,@QueryMap queryMap: HashMap<String, String>)
            : Observable<Response<Genre?>?>

    /**
     * The instance id is passed as a query parameter, not in the path.
     */
    @GET("/api/v1.0/social/notifications/")
    fun getNotification(@Query("app_instance_id") app_instance_id: String): Observable<Response<NotificationResponse?>?>

    @GET("/api/v1.0/social/user-notification/groups/")
    fun getNotificationSettings(@QueryMap queryMap: Map<String, String>): Observable<Response<NotificationSettingResponse?>?>

    @GET("/api/v1.0/episodes/{episodeId}/edit/")
    fun getEpisodeDetails(@Path("episodeId") eId: Int?): Observable<Response<EpisodePrerequisiteResponse?>?>

    /**
     * The episode is identified twice, by eId in the path and by the episode_id part, and the
     * caller supplies both separately. The nine nullable credit and image parts are dropped when
     * null.
     */
    @Multipart
    @POST("/api/v1.1/episodes/{episodeId}/edit/")
    fun editEpisode(
        @Path("episodeId") eId: Int,
        @Part("episode_id") episodeId: RequestBody,
        @Part("channel_id") channelId: RequestBody,
        @Part("language_id") languageId: RequestBody,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("tags") tags: RequestBody,
        @Part("time_publish_option") timePublishOption: RequestBody,
        @Part("publish_time") publishTime: RequestBody,
        @Part("authors") authors: RequestBody?,
        @Part("writers") writers: RequestBody?,
        @Part("producers") producers: RequestBody?,
        @Part("voice_artists") voiceArtist: RequestBody?,
        @Part("authors_title") authorsTitle: RequestBody?,
        @Part("writers_title") writersTitle: RequestBody?,
        @Part("producers_title") producersTitle: RequestBody?,
        @Part("voice_artists_title") voiceArtistTitle: RequestBody?,
        @Part image: MultipartBody.Part?
    ): Observable<Response<Episode?>?>

    /**
     * Response<String?> hands the body to the converter as a String.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/users/unregister-fcm/")
    fun unregisterFCM(
        @Field("fcm_token") fcmToken: String
    ): Observable<Response<String?>?>

    @GET("/api/v1.0/channels/{channelId}/promotions/")
    fun getPromotions(@Path("channelId") channelId: Int):Observable<Response<PromotionResponse?>?>

    /**
     * Channel addressed by numeric id here, with extra query parameters from the map.
     */
    @GET("/api/v1.0/channels/{channel_id}/recommended/")
    fun getRecommendedChannels(
        @Path("channel_id") channelId: Int,
        @QueryMap queryMap: Map<String, String>
    ):Observable<Response<RecommendedChannelsResponse?>?>

    @GET("/api/v1.2/episodes/{id}/recommended/")
    fun getRecommendedEpisodes(@Path("id") episodeId: Int): Observable<Response<RecommendedEpisodesResponse?>?>


    @GET("/api/v1.0/episodes/{id}/recommended/channel/")
    fun getRecommendedEpisodeChannel(@Path("id") episodeId: Int):Observable<Response<ChannelsEpisodeResponse?>?>


    /**
     * Paged the same way as the comment lists, with latestReplyId sent as latest_comment_id.
     */
    @GET("/api/v1.0/comments/{commentId}/replies/")
    fun getRepliesOfComment(
        @Path("commentId") commentId: Int,
        @Query("latest_comment_id") latestReplyId: String
    ): Observable<Response<GetRepliesOfCommentResponse?>?>


    @GET("/api/v1.2/channels/{channelSlug}/stats/")
    fun getChannelStats(@Path("channelSlug") channelSlug: String):Observable<Response<ChannelStats?>?>


    /**
     * Every field is required; the Int build number is written with toString.
     */
    @FormUrlEncoded
    @POST("/api/v1.0/users/register-fcm/")
    fun registerFCM(
        @Field("app_name") appName: String,
        @Field("os_type") osType: String,
        @Field("app_instance_id") appInstanceId: String,
        @Field("app_build_number") appBuildNumber: Int,
        @Field("installed_version") installedVersion: String,
        @Field("fcm_token") fcmToken: String
    ): Observable<Response<String?>?>

    /**
     * The Contacts object is serialized as the JSON body by the configured converter.
     */
    @POST("/api/v1.0/users/send-sms-invite/")
    fun inviteContacts(@Body contactList: Contacts): Observable<Response<Any?>?>

    /**
     * Returns a Call instead of an Observable, so the caller must execute or enqueue it. execute()
     * yields a Response whose body is the EmptyResponse.
     */
    @POST("/api/v1.0/users/merge-firebase-uid/")
    @FormUrlEncoded
    fun mergeFirebaseUser(
        @Field("anonymous_firebase_uid") anonymousFirebaseUid: String,
        @Field("firebase_uid") firebaseUid: String
    ): Call<EmptyResponse?>

}
