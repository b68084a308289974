package com.melvelio.aravali

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.melvelio.aravali.database.KukuFMDatabase
import com.melvelio.aravali.managers.AuthManager
import com.melvelio.aravali.managers.ThemeHelper
import com.melvelio.aravali.managers.sharedpreference.SharedPreferenceManager
import com.melvelio.aravali.services.network.APIService
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.services.network.IAPIService

/**
 * The application: holds the shared API clients and the database, and applies the stored night
 * mode. Callers reach it through getInstance() from anywhere.
 */
class KukuFMApplication : Application() {

    /** Set once Instabug is built (InstabugPermissionListener); activities forward touches only then. */
    @set:JvmName("instabugEnabled")
    var instabugEnabled = false

    val apiService: IAPIService by lazy { APIService.build() }

    /** Same client as apiService, with a response cache for lists that change rarely. */
    val apiCacheService: IAPIService by lazy { APIService.build(cache = true) }

    val aPIService: IAPIService
        get() = apiService

    @get:JvmName("kukuFMDatabase")
    val kukuFMDatabase: KukuFMDatabase?
        get() = KukuFMDatabase.getInstance(this)

    override fun onCreate() {
        super.onCreate()
        application = this
        AuthManager.init(this)
        updateNightMode()
        registerReceiver(ConnectivityReceiver(), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun getAPIService(cached: Boolean = false): IAPIService = if (cached) apiCacheService else apiService

    fun getKukuFMDatabase(): KukuFMDatabase? = kukuFMDatabase

    fun setInstabugEnabled(enabled: Boolean) {
        instabugEnabled = enabled
    }

    fun updateNightMode() {
        ThemeHelper.applyTheme(if (SharedPreferenceManager.isNightMode()) ThemeHelper.DARK_MODE else ThemeHelper.LIGHT_MODE)
    }

    companion object {
        private lateinit var application: KukuFMApplication

        fun getInstance(): KukuFMApplication = application

        val instance: KukuFMApplication
            @JvmName("instance") get() = application
    }
}
