/*
 * Sends the channel create, edit and delete requests and the channel prerequisite fetch, and
 * reports each result to the ModuleCallBack given at construction. Text fields and the icon file
 * are wrapped as multipart request bodies before the apiService call. Every call subscribes on the
 * IO scheduler and delivers on the Android main thread, so the callback methods run on the UI
 * thread. Each subscription is added to appDisposable from BaseModule, which holds these calls
 * together with that class's other subscriptions. Create, edit and prerequisite responses without
 * a body are reported as failures with the HTTP code and "empty body"; delete reports success
 * without reading the body.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.listeners.IBaseView
import com.melvelio.aravali.model.response.ChannelPrerequisiteResponse
import com.melvelio.aravali.model.response.CreateChannelResponse
import com.melvelio.aravali.model.response.EmptyResponse
import com.melvelio.aravali.services.network.CallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response

/**
 * Holds no request state of its own, so methods can be called repeatedly and concurrently; each
 * call reports only through moduleCallback.
 */
class CreateAndEditChannelFragmentModule(private val moduleCallback: ModuleCallBack) :
    BaseModule() {
    /**
     * Passes the language string through unchanged; the response body, if present, goes to
     * onChannelPrerequisiteResponseSuccess.
     */
    fun getChannelPrerequisite(language: String) {
        appDisposable
            .add(
                apiService.getChannelPrerequisite(language)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object :
                        CallbackWrapper<Response<ChannelPrerequisiteResponse>>() {

                        // A response whose body is null is turned into a failure with its status
                        // code, so the success callback never receives null.
                        override fun onSuccess(t: Response<ChannelPrerequisiteResponse>) {
                            if (t.body() != null) {
                                moduleCallback.onChannelPrerequisiteResponseSuccess(t.body()!!)
                            } else {
                                moduleCallback.onChannelPrerequisiteResponseFailure(
                                    t.code(),
                                    "empty body"
                                )
                            }
                        }

                        // Code and message arrive as CallbackWrapper produced them and are
                        // forwarded unchanged.
                        override fun onFailure(code: Int, message: String) {
                            moduleCallback.onChannelPrerequisiteResponseFailure(
                                code,
                                message
                            )
                        }
                    })
            )
    }

    /**
     * The icon file is required here, and every text field is sent even when it is an empty
     * string; only subTypes is optional.
     */
    fun createChannel(
        title: String,
        secondaryTitle: String,
        description: String,
        image: File,
        contentType: String,
        primaryGenre: String,
        secondaryGenre: String,
        subTypes: ArrayList<Int>? = null
    ) {
        val fileRequestBody = RequestBody.create(MediaType.parse("image/*"), image)
        val filePart = MultipartBody.Part.createFormData("icon", image.name, fileRequestBody)
        val titleRequestBody = RequestBody.create(MediaType.parse("text/plain"), title)
        val secondaryTitleRequestBody =
            RequestBody.create(MediaType.parse("text/plain"), secondaryTitle)
        val descriptionRequestBody =
            RequestBody.create(MediaType.parse("text/plain"), description)
        val contentTypeRequestBody = RequestBody.create(MediaType.parse("text/plain"), contentType)
        val primaryGenreRequestBody =
            RequestBody.create(MediaType.parse("text/plain"), primaryGenre)
        val secondaryGenreRequestBody =
            RequestBody.create(MediaType.parse("text/plain"), secondaryGenre)
        // Stays null when subTypes is null or empty, and that null is passed straight to
        // apiService.createChannel.
        var subTypesRequestBody: RequestBody? = null
        if (!subTypes.isNullOrEmpty()) {
            // Sub type ids are sent as one comma-separated value
            val stringBuilder = StringBuilder()
            // Appends a comma after every id except the last: [3, 7, 12] gives "3,7,12", and [5]
            // gives "5".
            subTypes.forEachIndexed { index, i ->
                stringBuilder.append(i)
                if (index < subTypes.size - 1) {
                    stringBuilder.append(",")
                }
            }
            subTypesRequestBody =
                RequestBody.create(MediaType.parse("text/plain"), stringBuilder.toString())
        }

        // Registering the subscription in appDisposable lets it be disposed along with the
        // module's other calls.
        appDisposable
            .add(
                apiService.createChannel(
                    titleRequestBody,
                    secondaryTitleRequestBody,
                    descriptionRequestBody,
                    contentTypeRequestBody,
                    primaryGenreRequestBody,
                    secondaryGenreRequestBody,
                    filePart,
                    subTypesRequestBody
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object :
                        CallbackWrapper<Response<CreateChannelResponse>>() {
                        override fun onSuccess(t: Response<CreateChannelResponse>) {
                            if (t.body() != null) {
                                moduleCallback.onCreateChannelResponseSuccess(t.body()!!)
                            } else {
                                moduleCallback.onCreateChannelResponseFailure(t.code(), "empty body")
                            }
                        }

                        override fun onFailure(code: Int, message: String) {
                            moduleCallback.onCreateChannelResponseFailure(code, message)
                        }
                    })
            )
    }

    /**
     * Unlike createChannel, the image is optional and decides which endpoint is used, and blank
     * content type or genre values are not sent as empty text.
     */
    fun editChannel(
        channelId: Int,
        title: String,
        secondaryTitle: String,
        description: String,
        image: File?,
        contentType: String,
        primaryGenre: String,
        secondaryGenre: String,
        subTypes: ArrayList<Int>? = null
    ) {
        val titleRequestBody = RequestBody.create(MediaType.parse("text/plain"), title)
        val secondaryTitleRequestBody = RequestBody.create(MediaType.parse("text/plain"), secondaryTitle)
        val descriptionRequestBody = RequestBody.create(MediaType.parse("text/plain"), description)
        // An empty string becomes a null body here, whereas createChannel sends the empty string
        // as text.
        val contentTypeRequestBody =
            if (contentType.isNotEmpty()) RequestBody.create(MediaType.parse("text/plain"), contentType) else null
        val primaryGenreRequestBody =
            if (primaryGenre.isNotEmpty()) RequestBody.create(MediaType.parse("text/plain"), primaryGenre) else null
        val secondaryGenreRequestBody =
            if (secondaryGenre.isNotEmpty()) RequestBody.create(MediaType.parse("text/plain"), secondaryGenre) else null
        // Built the same way as in createChannel: null for a null or empty list, otherwise ids
        // joined by commas.
        var subTypesRequestBody: RequestBody? = null
        if (!subTypes.isNullOrEmpty()) {
            // Sub type ids are sent as one comma-separated value
            val stringBuilder = StringBuilder()
            subTypes.forEachIndexed { index, i ->
                stringBuilder.append(i)
                if (index < subTypes.size - 1) {
                    stringBuilder.append(",")
                }
            }
            subTypesRequestBody =
                RequestBody.create(MediaType.parse("text/plain"), stringBuilder.toString())
        }
        // The numeric id travels as a plain-text part, so 42 is sent as "42".
        val channelIdMultipartBody = RequestBody.create(MediaType.parse("text/plain"), "$channelId")


        // With a file, the image goes to editChannelWithImage as an "icon" part; without one,
        // editChannelWithoutImage is called and the fields are otherwise the same.
        val call = if (image != null) {
            val imageFileRequestBody = RequestBody.create(MediaType.parse("image/*"), image)
            val filePart = MultipartBody.Part.createFormData(
                "icon",
                image.name,
                imageFileRequestBody
            )
            apiService.editChannelWithImage(
                channelIdMultipartBody,
                titleRequestBody,
                secondaryTitleRequestBody,
                descriptionRequestBody,
                contentTypeRequestBody,
                primaryGenreRequestBody,
                secondaryGenreRequestBody,
                filePart,
                subTypesRequestBody
            )
        } else {
            apiService.editChannelWithoutImage(
                channelIdMultipartBody,
                titleRequestBody,
                secondaryTitleRequestBody,
                descriptionRequestBody,
                contentTypeRequestBody,
                primaryGenreRequestBody,
                secondaryGenreRequestBody,
                subTypesRequestBody
            )
        }
        // Both endpoints yield Response<CreateChannelResponse>, so the single subscriber below
        // handles either branch.
        appDisposable
            .add(
                call.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object :
                        CallbackWrapper<Response<CreateChannelResponse>>() {

                        // A missing body is reported through onEditChannelResponseFailure with the
                        // status code, as in the create path.
                        override fun onSuccess(t: Response<CreateChannelResponse>) {
                            if (t.body() != null) {
                                moduleCallback.onEditChannelResponseSuccess(t.body()!!)
                            } else {
                                moduleCallback.onEditChannelResponseFailure(t.code(), "empty body")
                            }
                        }

                        override fun onFailure(code: Int, message: String) {
                            moduleCallback.onEditChannelResponseFailure(code, message)
                        }
                    })
            )
    }

    /**
     * Deletes the channel identified by its slug rather than by the numeric id used for editing.
     */
    fun deleteChannel(slug: String) {
        appDisposable
            .add(
                apiService.deleteChannel(slug)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object :
                        CallbackWrapper<Response<EmptyResponse>>() {

                        // Every response that reaches onSuccess counts as a deletion, since
                        // neither the body nor the status code is checked.
                        override fun onSuccess(t: Response<EmptyResponse>) {
                            moduleCallback.onDeleteChannelResponseSuccess()
                        }

                        override fun onFailure(code: Int, message: String) {
                            moduleCallback.onDeleteChannelResponseFailure(code, message)
                        }
                    })
            )
    }

    /**
     * The screen implements this interface; each operation has a success and a failure method, and
     * every failure gets a status code and a message.
     */
    interface ModuleCallBack : IBaseView {
        fun onCreateChannelResponseSuccess(response: CreateChannelResponse)
        fun onCreateChannelResponseFailure(statusCode: Int, message: String)
        /**
         * The edit result uses the same CreateChannelResponse type as creation.
         */
        fun onEditChannelResponseSuccess(response: CreateChannelResponse)
        fun onEditChannelResponseFailure(statusCode: Int, message: String)
        fun onDeleteChannelResponseSuccess()
        fun onDeleteChannelResponseFailure(statusCode: Int, message: String)
        fun onChannelPrerequisiteResponseSuccess(channelPrerequisiteResponse: ChannelPrerequisiteResponse)
        fun onChannelPrerequisiteResponseFailure(statusCode: Int, message: String)
    }
}
