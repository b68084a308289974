package com.melvelio.aravali.services.network

import io.reactivex.observers.DisposableObserver
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Observer of an API call: a value reaches onSuccess; an error reaches onFailure with a status
 * code and a message the screens can show (the HTTP status for an HTTP error, 0 when the server
 * could not be reached). It observes any element type, so a module may name the response type
 * with or without IAPIService's nullable markers.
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
            is HttpException -> onFailure(e.code(), e.response()?.errorBody()?.string() ?: e.message())
            is SocketTimeoutException -> onFailure(CONNECTION_FAILED, "Connection timed out")
            is IOException -> onFailure(CONNECTION_FAILED, "No internet connection")
            else -> onFailure(UNKNOWN_ERROR, e.message ?: "Something went wrong")
        }
    }

    override fun onComplete() {
    }

    companion object {
        const val CONNECTION_FAILED = 0
        const val UNKNOWN_ERROR = -1
    }
}
