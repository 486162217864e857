package com.ralrazo.aurora.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ralrazo.aurora.firebase.DataReportUtils

object NetworkMonitor {
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        return NetworkStateCallback.isConnected()
    }

    /**
     * Registers for the default network only; connection state stays false until the first
     * callback arrives.
     */
    fun registerNetworkCallback(application: Application) {
        try {
            val networkStateCallback = NetworkStateCallback(application)
            val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerDefaultNetworkCallback(networkStateCallback)
        } catch (e: Exception) {
            DataReportUtils.reportError(e)
        }
    }

    class NetworkStateCallback(private val application: Application) : ConnectivityManager.NetworkCallback() {
        private val mainHandler: Handler

        companion object {
            /**
             * Shared across all callback instances, so isNetworkAvailable reflects whichever
             * callback wrote last.
             */
            private var isConnected = false

            private val TAG = NetworkStateCallback::class.java.simpleName

            fun isConnected(): Boolean {
                return isConnected
            }
        }

        fun updateConnectionState() {
            val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Recheck happens after a loss because another network may already be active when the
            // default one drops.
            isConnected = (connectivityManager.activeNetwork != null)
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            isConnected = true
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Log.e(TAG, "onLost: ")
            // Delayed 500 ms on the main thread, giving the system time to switch the active
            // network before it is rechecked.
            mainHandler.postDelayed({ this.updateConnectionState() }, 500)
        }

        init {
            this.mainHandler = Handler(Looper.getMainLooper())
        }
    }
}
