/*
 * Returns a context whose resources use the given locale, picking one of three ways by API level.
 */
package com.melvelio.aravali.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import java.util.Locale

object ContextWrapper {
    fun wrap(context: Context, newLocale: Locale): android.content.ContextWrapper {
        var mContext = context

        val res: Resources = mContext.resources
        val configuration: Configuration = res.configuration

        // On API 24 and up it also replaces the process-wide default LocaleList, which affects
        // more than the returned context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale)

            val localeList = LocaleList(newLocale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            mContext = mContext.createConfigurationContext(configuration)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(newLocale)

            mContext = mContext.createConfigurationContext(configuration)
        } else {
            // Before API 17 the existing Resources are updated in place, so the caller's own
            // context changes as well and is the one wrapped.
            configuration.locale = newLocale
            res.updateConfiguration(configuration, res.displayMetrics)
        }

        return android.content.ContextWrapper(mContext)
    }
}
