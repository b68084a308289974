package com.melvelio.aravali.services.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.melvelio.aravali.events.RxEvent
import com.scanshop.assists.RxBus

/**
 * Tells whether the device is online, and publishes each connectivity change on the bus
 * (registered by the Application).
 */
class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        RxBus.publish(RxEvent.NetworkConnectivity(isConnected(context)))
    }

    companion object {
        @Suppress("DEPRECATION")
        fun isConnected(context: Context?): Boolean {
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            return manager?.activeNetworkInfo?.isConnected == true
        }
    }
}
