package com.melvelio.aravali.managers.sharedpreference

import android.content.Context
import android.content.SharedPreferences
import com.melvelio.aravali.KukuFMApplication

/**
 * The app's one preferences file, read and written by SharedPreferenceManager.
 */
object KukuSharedPreferences {
    private const val PREFS_NAME = "kukufm_prefs"

    private val prefs: SharedPreferences
        get() = KukuFMApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun setString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun setBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun setInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun setLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun removeKey(key: String) = prefs.edit().remove(key).apply()

    fun clearPrefs() = prefs.edit().clear().apply()
}
