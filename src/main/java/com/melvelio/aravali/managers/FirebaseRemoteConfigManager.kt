/*
 * Wraps the FirebaseRemoteConfig singleton. On first access it applies settings with developer
 * mode off and the XML defaults, then starts an asynchronous fetch whose values are activated only
 * if it succeeds. Getters return the active values, which are the defaults until a fetch has been
 * activated. Each accessor re-runs init if the reference is null.
 */
package com.melvelio.aravali.managers

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.melvelio.aravali.R
import com.melvelio.aravali.constants.Constants

object FirebaseRemoteConfigManager {

    private var remoteConfig: FirebaseRemoteConfig? = null

    init {
        init()
    }

    /**
     * Settings and defaults are set before fetching so getters have values while the fetch is
     * pending.
     */
    private fun init() {
        remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()
        remoteConfig!!.setConfigSettings(configSettings)
        remoteConfig!!.setDefaults(R.xml.remote_config_defaults)
        fetchRemoteConfig()
    }

    fun fetchRemoteConfig() {
        if (remoteConfig == null) {
            init()
        }
        // With developer mode off, as init sets it, the cached result is reused for the expiration
        // constant; zero would always hit the server.
        val cacheExpiration: Long = if (remoteConfig!!.info.configSettings.isDeveloperModeEnabled) {
            0
        } else {
            Constants.FIREBASE_REMOTE_CONFIG_CACHE_EXPIRATION
        }
        // Activation happens only in the completion listener, so a failed fetch keeps the
        // previously active values.
        remoteConfig!!.fetch(cacheExpiration)
            .addOnCompleteListener { task -> if (task.isSuccessful) remoteConfig!!.activateFetched() }
    }

    fun getString(param: String): String {
        if (remoteConfig == null) {
            init()
        }
        return remoteConfig!!.getString(param)
    }

    fun getBoolean(param: String): Boolean {
        if (remoteConfig == null) {
            init()
        }
        return remoteConfig!!.getBoolean(param)
    }

    fun getLong(param: String): Long? {
        if (remoteConfig == null) {
            init()
        }
        return remoteConfig!!.getLong(param)
    }

    fun getDouble(param: String): Double? {
        if (remoteConfig == null) {
            init()
        }
        return remoteConfig!!.getDouble(param)
    }
}
