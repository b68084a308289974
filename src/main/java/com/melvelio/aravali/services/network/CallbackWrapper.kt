package com.melvelio.aravali.services.network

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.melvelio.aravali.model.RestError
import io.reactivex.observers.DisposableObserver
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Observer of an API call: a value (a Response, whatever its status) reaches onSuccess; an error
 * reaches onFailure with a status code and a message the screens can show (the HTTP status and the
 * server's RestError message for an HTTP error, 0 when the server could not be reached). It
 * observes any element type, so a module may name the response type with or without
 * IAPIService's nullable markers.
 */
abstract class CallbackWrapper<T> : DisposableObserver<Any?>() {

    protected abstract fun onSuccess(t: T & Any)

    protected abstract fun onFailure(code: Int, message: String)

    @Suppress("UNCHECKED_CAST")
    override fun onNext(t: Any) {
        onSuccess(t as (T & Any))
    }

    override fun onError(e: Throwable) {
        when (e) {
            is HttpException -> onFailure(e.code(), errorMessage(e))
            is SocketTimeoutException -> onFailure(CONNECTION_FAILED, "Connection timed out")
            is IOException -> onFailure(CONNECTION_FAILED, "No internet connection")
            else -> onFailure(UNKNOWN_ERROR, e.message ?: "Something went wrong")
        }
    }

    override fun onComplete() {
    }

    private fun errorMessage(e: HttpException): String {
        val restError = try {
            Gson().fromJson(e.response()?.errorBody()?.string(), RestError::class.java)
        } catch (ex: JsonParseException) {
            null
        }
        return restError?.errorMessage?.takeIf { it.isNotEmpty() } ?: e.message()
    }

    companion object {
        const val CONNECTION_FAILED = 0
        const val UNKNOWN_ERROR = -1
    }
}
