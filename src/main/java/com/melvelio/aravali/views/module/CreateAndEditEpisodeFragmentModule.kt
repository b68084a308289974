/*
 * Builds and sends the episode requests for a create/edit screen and reports each outcome to a
 * ModuleCallBack. Each public method starts one RxJava request through the API service. The
 * request runs on the IO scheduler, its result is delivered on the Android main thread, and the
 * subscription is added to appDisposable. Create and edit first turn their plain arguments into
 * text/plain multipart bodies, plus an optional image part. For fetch, create and edit, a response
 * with no body goes to the failure callback rather than the success callback. The methods keep no
 * state of their own beyond the injected callback.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.Episode
import com.melvelio.aravali.model.response.CreateEpisodeResponse
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.model.response.EpisodePrerequisiteResponse
import com.melvelio.aravali.services.network.CallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response

/**
 * moduleCallback receives every result, and because of observeOn its methods are invoked on the
 * Android main thread.
 */
class CreateAndEditEpisodeFragmentModule(private val moduleCallback: ModuleCallBack) : BaseModule() {
    /**
     * Four success/failure pairs. getEpisodeDetails reuses the prerequisite pair, so an
     * implementation cannot tell those two requests' results apart by the callback alone.
     */
    interface ModuleCallBack : IBaseView {
        fun onEpisodePrerequisiteResponseSuccess(respone: EpisodePrerequisiteResponse)
        fun onEpisodePrerequisiteResponseFailure(statusCode: Int, message: String)

        fun onCreateEpisodeResponseSuccess(episode: CreateEpisodeResponse)
        fun onCreateEpisodeResponseFailure(statusCode: Int, message: String)

        fun onEditEpisodeResponseSuccess(episode: Episode)
        fun onEditEpisodeResponseFailure(statusCode: Int, message: String)

        fun onEpisodeDeleteApiSuccess(channelId: Int, item: Episode)
        fun onEpisodeDeleteApiFailure(statusCode: Int, message: String)
    }

    /**
     * Takes no arguments. A response body goes to the prerequisite success callback, while a null
     * body, as with an HTTP 204, becomes onEpisodePrerequisiteResponseFailure(204, "empty body").
     */
    fun getEpisodePrerequisite() {
        appDisposable.add(
            apiService.getEpisodePrerequisite()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EpisodePrerequisiteResponse>>() {
                    override fun onSuccess(t: Response<EpisodePrerequisiteResponse>) {
                        if (t.body() != null) moduleCallback.onEpisodePrerequisiteResponseSuccess(t.body()!!)
                        else this@CreateAndEditEpisodeFragmentModule.moduleCallback.onEpisodePrerequisiteResponseFailure(
                            t.code(),
                            "empty body"
                        )
                    }

                    // CallbackWrapper hands over a status code and message here, and they are
                    // passed on to the callback unchanged.
                    override fun onFailure(statusCode: Int, message: String) {
                        this@CreateAndEditEpisodeFragmentModule.moduleCallback.onEpisodePrerequisiteResponseFailure(
                            statusCode,
                            message
                        )
                    }
                })
        )

    }

    /**
     * The required text fields (title, description, tags) are always sent, even when they are
     * empty strings. The eight credit fields are sent only when non-empty. No other validation
     * happens before the request.
     */
    fun createEpisode(
        channelId: Int,
        languageId: Int,
        title: String,
        description: String,
        tags: String,
        duration: Long,
        image: File?,
        authors: String,
        writers: String,
        producers: String,
        voiceArtist: String,
        authorsTitle: String,
        writersTitle: String,
        producersTitle: String,
        voiceArtistTitle: String
    ) {

        // Numbers travel as decimal text, so a channelId of 12 becomes the part body "12".
        val channel = RequestBody.create(MediaType.parse("text/plain"), channelId.toString())
        val language = RequestBody.create(MediaType.parse("text/plain"), languageId.toString())
        val titlePart = RequestBody.create(MediaType.parse("text/plain"), title)
        val descriptionReqBody = RequestBody.create(MediaType.parse("text/plain"), description)

        var icon: MultipartBody.Part? = null
        if (image != null) {
            val fileReqBody = RequestBody.create(MediaType.parse("image/*"), image)
            icon = MultipartBody.Part.createFormData("icon", image.name, fileReqBody)
        }
        val tagsReqBody = RequestBody.create(MediaType.parse("text/plain"), tags)

        // duration is a Long, so 95000 is sent as the text "95000". The unit is whatever the
        // caller used.
        val durationReqBody = RequestBody.create(MediaType.parse("text/plain"), duration.toString())

        // An empty string becomes null instead of an empty text part, so authors = "" gives
        // authorsPart = null. The same rule applies to each of the seven credit blocks below.
        val authorsPart: RequestBody? = if (authors.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), authors)
        } else {
            null
        }
        val writerPart: RequestBody? = if (writers.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), writers)
        } else {
            null
        }
        val producersPart: RequestBody? = if (producers.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), producers)
        } else {
            null
        }
        val voiceArtistPart: RequestBody? = if (voiceArtist.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), voiceArtist)
        } else {
            null
        }
        val authorTitlePart: RequestBody? = if (authorsTitle.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), authorsTitle)
        } else {
            null
        }
        val writerTitlePart: RequestBody? = if (writersTitle.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), writersTitle)
        } else {
            null
        }
        val producerTitlePart: RequestBody? = if (producersTitle.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), producersTitle)
        } else {
            null
        }
        val voiceArtistTitlePart: RequestBody? = if (voiceArtistTitle.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), voiceArtistTitle)
        } else {
            null
        }

        // Every argument except icon is a RequestBody, so this positional order must match the
        // apiService.createEpisode signature, and a swapped pair would still compile. The order
        // also differs from this method's own parameters: tags and duration come before the
        // credits, and icon is last.
        appDisposable.add(
            apiService.createEpisode(
                channel,
                language,
                titlePart,
                descriptionReqBody,
                tagsReqBody,
                durationReqBody,
                authorsPart,
                writerPart,
                producersPart,
                voiceArtistPart,
                authorTitlePart,
                writerTitlePart,
                producerTitlePart,
                voiceArtistTitlePart,
                icon
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<CreateEpisodeResponse>>() {
                    override fun onSuccess(t: Response<CreateEpisodeResponse>) {
                        // A null body, as with a 204 response, is turned into a failure carrying
                        // the HTTP code and "empty body".
                        if (t.body() != null) moduleCallback.onCreateEpisodeResponseSuccess(t.body()!!)
                        else (this@CreateAndEditEpisodeFragmentModule.moduleCallback.onCreateEpisodeResponseFailure(
                            t.code(),
                            "empty body"
                        ))
                    }

                    override fun onFailure(statusCode: Int, message: String) {
                        (this@CreateAndEditEpisodeFragmentModule.moduleCallback.onCreateEpisodeResponseFailure(
                            statusCode,
                            message
                        ))
                    }
                })
        )
    }

    /**
     * Uses the same encoding as createEpisode, with an episode id and publish settings added and
     * no duration. Here image sits among the credit parameters, so named arguments at call sites
     * reduce the risk of mixing up the many String parameters.
     */
    fun editEpisode(
        episodeId: Int,
        channelId: Int,
        languageId: Int,
        title: String,
        description: String,
        tags: String,
        timePublishOption: String,
        publishTime: String,
        authors: String,
        writers: String,
        producers: String,
        image: File?,
        voiceArtist: String,
        authorsTitle: String,
        writersTitle: String,
        producersTitle: String,
        voiceArtistTitle: String
    ) {
        // The id is sent twice: as this text part and as the raw Int first argument to
        // apiService.editEpisode.
        val episodeIdReqBody = RequestBody.create(MediaType.parse("text/plain"), episodeId.toString())
        val channelIdReqBody = RequestBody.create(MediaType.parse("text/plain"), channelId.toString())
        val languageReqBody = RequestBody.create(MediaType.parse("text/plain"), languageId.toString())
        val titlePart = RequestBody.create(MediaType.parse("text/plain"), title)
        val descriptionReqBody = RequestBody.create(MediaType.parse("text/plain"), description)
        val timePublishReqBody = RequestBody.create(MediaType.parse("text/plain"), timePublishOption)
        // Despite its name, this holds publishTime as text/plain, not a file. The fileReqBody
        // declared inside the image block below is a separate local that shadows this one, and
        // only this outer value reaches the API.
        val fileReqBody = RequestBody.create(MediaType.parse("text/plain"), publishTime)
        // Empty strings become null parts, as in createEpisode.
        val authorsPart: RequestBody? = if (authors.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), authors)
        } else {
            null
        }
        val writerPart: RequestBody? = if (writers.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), writers)
        } else {
            null
        }
        val producersPart: RequestBody? = if (producers.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), producers)
        } else {
            null
        }
        val voiceArtistPart: RequestBody? = if (voiceArtist.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), voiceArtist)
        } else {
            null
        }
        val authorTitlePart: RequestBody? = if (authorsTitle.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), authorsTitle)
        } else {
            null
        }
        val writerTitlePart: RequestBody? = if (writersTitle.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), writersTitle)
        } else {
            null
        }
        val producerTitlePart: RequestBody? = if (producersTitle.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), producersTitle)
        } else {
            null
        }
        val voiceArtistTitlePart: RequestBody? = if (voiceArtistTitle.isNotEmpty()) {
            RequestBody.create(MediaType.parse("text/plain"), voiceArtistTitle)
        } else {
            null
        }

        var icon: MultipartBody.Part? = null
        if (image != null) {
            val fileReqBody = RequestBody.create(MediaType.parse("image/*"), image)
            icon = MultipartBody.Part.createFormData("icon", image.name, fileReqBody)
        }
        // tags is always sent, even when empty, unlike the credit fields.
        val tagsReqBody = RequestBody.create(MediaType.parse("text/plain"), tags)

        // Argument order must match apiService.editEpisode exactly, because most arguments share
        // the RequestBody type and a swap would compile silently.
        appDisposable.add(
            apiService.editEpisode(
                episodeId,
                episodeIdReqBody,
                channelIdReqBody,
                languageReqBody,
                titlePart,
                descriptionReqBody,
                tagsReqBody,
                timePublishReqBody,
                fileReqBody,
                authorsPart,
                writerPart,
                producersPart,
                voiceArtistPart,
                authorTitlePart,
                writerTitlePart,
                producerTitlePart,
                voiceArtistTitlePart,
                icon
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<Episode>>() {
                    // A body is passed on as the edited Episode. A null body reports the HTTP code
                    // with "empty body".
                    override fun onSuccess(t: Response<Episode>) {
                        if (t.body() != null) this@CreateAndEditEpisodeFragmentModule.moduleCallback.onEditEpisodeResponseSuccess(
                            t.body()!!
                        )
                        else this@CreateAndEditEpisodeFragmentModule.moduleCallback.onEditEpisodeResponseFailure(
                            t.code(),
                            "empty body"
                        )

                    }

                    override fun onFailure(statusCode: Int, message: String) {
                        (this@CreateAndEditEpisodeFragmentModule.moduleCallback.onEditEpisodeResponseFailure(
                            statusCode,
                            message
                        ))
                    }
                })
        )
    }

    /**
     * Fetches details for one episode but parses them as EpisodePrerequisiteResponse and reports
     * through the prerequisite callbacks, so its results are indistinguishable from
     * getEpisodePrerequisite's. episodeId is nullable and is passed to the API as is.
     */
    fun getEpisodeDetails(episodeId: Int?) {
        appDisposable.add(
            apiService.getEpisodeDetails(episodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EpisodePrerequisiteResponse>>() {
                    override fun onSuccess(t: Response<EpisodePrerequisiteResponse>) {
                        if (t.body() != null) this@CreateAndEditEpisodeFragmentModule.moduleCallback.onEpisodePrerequisiteResponseSuccess(
                            t.body()!!
                        )
                        else (this@CreateAndEditEpisodeFragmentModule.moduleCallback.onEpisodePrerequisiteResponseFailure(
                            t.code(),
                            "empty body"
                        ))
                    }

                    override fun onFailure(statusCode: Int, message: String) {
                        (this@CreateAndEditEpisodeFragmentModule.moduleCallback.onEpisodePrerequisiteResponseFailure(
                            statusCode,
                            message
                        ))
                    }
                })
        )
    }

    /**
     * item.id!! throws a NullPointerException before any request is made if the episode has no id.
     * This call goes through mKukuFMApplication.getAPIService() rather than apiService.
     */
    fun deleteEpisode(channelId: Int, item: Episode) {
        appDisposable.add(
            mKukuFMApplication.getAPIService().deleteEpisode(item.id!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : CallbackWrapper<Response<EmptyResponse>>() {
                    // The response body is not inspected. The caller's own channelId and item are
                    // passed back to the callback unchanged.
                    override fun onSuccess(v: Response<EmptyResponse>) {
                        moduleCallback.onEpisodeDeleteApiSuccess(channelId, item)
                    }

                    override fun onFailure(statusCode: Int, message: String) {
                        moduleCallback.onEpisodeDeleteApiFailure(statusCode, message)
                    }
                })
        )
    }
}
