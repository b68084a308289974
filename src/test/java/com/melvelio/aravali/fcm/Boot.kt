package com.melvelio.aravali.fcm

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.impl.WorkManagerImpl
import com.karumi.dexter.Dexter
import com.melvelio.aravali.AppHost
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * AppHost.boot() for a test after others in this JVM. WorkManager and Dexter keep their instance in a static
 * field, which a test before may have left set (WorkManager bound to its Application, Dexter waiting on a
 * permission request nobody answered), so both start afresh with the new Application. The phone's network is
 * validated as a phone's connected network is (WorkManager runs work that needs a network only then).
 */
fun boot(): Application {
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    WorkManagerImpl.setDelegate(null)
    Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    val app = AppHost.boot()
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    return app
}
