/*
 * Maps a stored theme preference string to AppCompat's app-wide night mode. "light" and "dark"
 * force a mode, while any other value, including "default", follows the system on Android Q and
 * later and battery saver before that.
 */
package com.melvelio.aravali.managers

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.BuildCompat

object ThemeHelper {
    var LIGHT_MODE = "light"
        private set
    var DARK_MODE = "dark"
        private set
    var DEFAULT_MODE = "default"
        private set

    fun applyTheme(themePref: String) {
        if (themePref == LIGHT_MODE) AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        ) else if (themePref == DARK_MODE) AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_YES
        ) else AppCompatDelegate.setDefaultNightMode(
            if (BuildCompat.isAtLeastQ()) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM else AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        )
    }
}
