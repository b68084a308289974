package com.melvelio.aravali.views.module

import com.melvelio.aravali.KukuFMApplication
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.network.IAPIService

/**
 * What every module calls the API with: the Application, its API clients and the module's own
 * subscriptions, which its view model disposes.
 */
abstract class BaseModule {
    @get:JvmName("mKukuFMApplication")
    val mKukuFMApplication: KukuFMApplication = KukuFMApplication.getInstance()

    @get:JvmName("appDisposable")
    val appDisposable = AppDisposable()

    val apiService: IAPIService
        get() = mKukuFMApplication.apiService

    val apiCacheService: IAPIService
        get() = mKukuFMApplication.apiCacheService

    fun getMKukuFMApplication(): KukuFMApplication = mKukuFMApplication

    fun getAppDisposable(): AppDisposable = appDisposable

    /**
     * The module's subscriptions when the device is online; offline, [onOffline] gets the message
     * and there is nothing to add a request to.
     */
    fun disposableWithNetworkCheck(onOffline: (String) -> Unit): AppDisposable? {
        if (ConnectivityReceiver.isConnected(mKukuFMApplication)) return appDisposable
        onOffline("No internet connection")
        return null
    }
}
