/*
 * Opens the web screen through the intent that WebViewActivity.newInstance builds, then checks
 * that the page URL loads with JavaScript on. While the shadow ConnectivityManager reports no
 * network, an error state is shown instead, and its retry loads the page only once the network is
 * back.
 */
package com.melvelio.aravali.views.activities

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.webkit.WebView
import com.melvelio.aravali.AppHost
import com.melvelio.aravali.R
import com.melvelio.aravali.model.WebViewData
import com.melvelio.aravali.views.fragments.AccountHost
import com.melvelio.aravali.views.widgets.UIComponentErrorStates
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** A web page shown with the intent the app builds for it, online, and offline with its retry. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val page = "https://example.com/terms"

    /**
     * Boots AccountHost first, since the screen is shown inside that app setup.
     */
    private fun open(): WebViewActivity {
        AccountHost.boot()
        // The two nulls fill WebViewData's last two fields, which these tests do not use.
        val data = WebViewData(page, "Terms", null, null)
        return AppHost.show(WebViewActivity.newInstance(AppHost.app, data)) as WebViewActivity
    }

    private fun online(connected: Boolean) {
        val manager = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Sets the active network on the shadow connectivity manager; connected and disconnected
        // differ only in their detailed and plain states, both for a Wi-Fi type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
    }

    @Test
    fun thePageIsLoaded() {
        val web = open()
        assertEquals(page, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertTrue(web.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled)
    }

    @Test
    fun offlineTheStateOffersRetryWhichLoadsThePageOnceOnline() {
        // The network goes down before the screen is shown, so its first load attempt already sees
        // no connection.
        AccountHost.boot()
        online(false)
        val data = WebViewData(page, "Terms", null, null)
        val web = AppHost.show(WebViewActivity.newInstance(AppHost.app, data)) as WebViewActivity
        println("OFFLINE " + AppHost.texts(web))
        assertTrue(AppHost.texts(web).containsAll(listOf("Terms", web.getString(R.string.no_internet_connection), web.getString(R.string.retry))))
        // A retry while still offline loads nothing; the WebView's last loaded URL stays null.
        AppHost.tap(web, web.getString(R.string.retry))
        assertEquals(null, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        online(true)
        // Once online, the same retry loads the page and hides the error states view.
        AppHost.tap(web, web.getString(R.string.retry))
        assertEquals(page, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(android.view.View.GONE, web.findViewById<UIComponentErrorStates>(R.id.states).visibility)
    }
}
