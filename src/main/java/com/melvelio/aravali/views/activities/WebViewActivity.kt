/*
 * Shows a web page passed in through an Intent, with a toolbar, a progress bar and an error panel
 * around a WebView. newInstance builds the Intent, and onCreate reads the page data. With no
 * connection, onCreate shows the offline error panel; otherwise it calls setView, which calls
 * loadWebUrl. loadWebUrl may send a stats event, turns on JavaScript, starts the load and hides
 * the progress bar when the page finishes, and any exception inside it swaps in a generic error
 * panel. The error panel's retry button runs loadWebUrl again only while a connection is present.
 */
package com.melvelio.aravali.views.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.melvelio.aravali.R
import com.melvelio.aravali.managers.EventsManager
import com.melvelio.aravali.model.Channel
import com.melvelio.aravali.model.WebViewData
import com.melvelio.aravali.services.network.AppDisposable
import com.melvelio.aravali.services.network.ConnectivityReceiver
import com.melvelio.aravali.views.widgets.UIComponentErrorStates
import com.melvelio.aravali.views.widgets.UIComponentToolbar

class WebViewActivity : BaseActivity() {

    /**
     * Created in onCreate and disposed in onDestroy.
     */
    var appDisposable: AppDisposable? = null
    /**
     * Title, url and type from the "webviewdata" extra; loadWebUrl reads its url and type.
     */
    var webViewData: WebViewData? = null
    /**
     * Optional channel from the "channel" extra; when set, loadWebUrl may send a stats event for
     * it.
     */
    var channel: Channel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        appDisposable = AppDisposable()

        findViewById<UIComponentErrorStates>(R.id.states)?.setListener(object :
            UIComponentErrorStates.Listener {
            override fun onButtonClicked() {
                // A tap while still offline does nothing, so the error panel stays as it is.
                if (ConnectivityReceiver.isConnected(this@WebViewActivity))
                    loadWebUrl()
            }
        })

        findViewById<UIComponentToolbar>(R.id.toolbar)?.setClickListener(object :
            UIComponentToolbar.ClickListener {
            override fun onBackClicked() {
                onBackPressed()
            }

            override fun onMenuOptionClicked(option: Int?) { }
        })


        if (intent.hasExtra("webviewdata")) {
            webViewData = intent.getParcelableExtra("webviewdata")
            webViewData?.run {
                // Without a url, neither the page nor an error panel is shown.
                if (url.isNullOrEmpty().not()) {
                    // Returning early also skips reading the channel extra below, so a later retry
                    // runs with channel still null and sends no stats event.
                    if (!ConnectivityReceiver.isConnected(this@WebViewActivity)) {
                        findViewById<UIComponentToolbar>(R.id.toolbar)?.setTitle(webViewData?.title!!)
                        findViewById<UIComponentErrorStates>(R.id.states)?.setData(
                            webViewData?.title,
                            getString(R.string.no_internet_connection),
                            getString(R.string.retry)
                        )
                        findViewById<UIComponentErrorStates>(R.id.states)?.visibility = View.VISIBLE
                        return
                    }
                    setView()
                }
            }
        }

        if (intent.hasExtra("channel")) {
            channel = intent.getParcelableExtra("channel")
        }


    }

    private fun setView() {
        // The title here is always the performance string, while the offline path uses the page's
        // own title.
        findViewById<UIComponentToolbar>(R.id.toolbar)?.setTitle(getString(R.string.performance))
        findViewById<UIComponentErrorStates>(R.id.states)?.visibility = View.GONE
        loadWebUrl()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebUrl() {
        try {
            if (channel != null) {
                // If webViewData or its type is null, the thrown exception lands in the catch
                // below and the generic error panel is shown instead of the page. The event is
                // sent only when the type equals "cluvio_stats", ignoring case.
                if (webViewData?.type?.equals("cluvio_stats", true)
                    ?: throw NullPointerException()
                ) {
                    EventsManager
                        .setEventName("channel_stats_detail_screen_viewed")
                        .addProperty(
                            "channel_id",
                            channel?.id
                        )
                        .addProperty(
                            "channel_slug",
                            channel?.slug
                        )
                        .addProperty(
                            "channel_title",
                            channel?.title
                        )
                        .addProperty(
                            "details_url",
                            webViewData?.url
                        )
                        .send()
                }
            }
            findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.VISIBLE
            findViewById<UIComponentErrorStates>(R.id.states)?.visibility = View.GONE

            val webSettings = findViewById<WebView>(R.id.webView).settings

            // Settings belong to the WebView, so on a retry JavaScript is already on and is left
            // as is.
            if (!webSettings.javaScriptEnabled) {
                webSettings.javaScriptEnabled = true
            }
            findViewById<WebView>(R.id.webView)?.loadUrl(webViewData?.url)
            // The client is set just after loading starts, and its onPageFinished is what hides
            // the progress bar shown above.
            findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    findViewById<ProgressBar>(R.id.preLoader)?.visibility = View.GONE
                    findViewById<UIComponentErrorStates>(R.id.states)?.visibility = View.GONE
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
            // Uses the performance title and the generic error text; the retry button on this
            // panel runs loadWebUrl again.
            findViewById<UIComponentErrorStates>(R.id.states)?.setData(
                getString(R.string.performance),
                getString(R.string.something_went_wrong),
                getString(R.string.retry)
            )
            findViewById<UIComponentErrorStates>(R.id.states)?.visibility = View.VISIBLE

        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        appDisposable?.dispose()
    }

    companion object {

        fun newInstance(
            context: Context,
            webViewData: WebViewData?,
            channel: Channel? = null,
        ) = Intent(context, WebViewActivity::class.java).apply {

            putExtra("webviewdata", webViewData)
            channel?.let {
                // Only slug, id and title are copied into a fresh Channel, so the extra carries
                // just the fields that loadWebUrl logs.
                putExtra(
                    "channel", Channel().apply {
                        slug = it.slug
                        id = it.id
                        title = it.title
                    })
            }
        }
    }

}
