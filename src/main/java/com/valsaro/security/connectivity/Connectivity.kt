/*
 * Abstract base that makes sure a cellular data path exists before work against a given Uri.
 * getInstance builds a new ConnectivityLollipopAndAbove on each call and initializes it with the
 * application context and the system ConnectivityManager. acquireMobileConnection returns true at
 * once if cellular is already up. Otherwise it asks the subclass to request a network and then
 * polls once per second for it to appear. Callers release the network through stopUsingNetwork.
 */
package com.valsaro.security.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import com.valsaro.security.preferences.SecurityPrefs
import java.util.concurrent.atomic.AtomicReference

abstract class Connectivity {

    @JvmField
    protected var context: Context? = null
    @JvmField
    var connectivityManager: ConnectivityManager? = null

    protected abstract fun isCellularConnected(): Boolean

    enum class ConnectivityType {
        DEFAULT,
        TMO_SERVICES
    }


    companion object {
        private val mConnectivityRef = AtomicReference<Connectivity>()

        /**
         * Builds a fresh instance on every call rather than returning a shared one.
         */
        fun getInstance(context: Context): Connectivity {
            return createConnectivity(context, ConnectivityType.TMO_SERVICES)
        }


        private fun createConnectivity(context: Context, connectivityType: ConnectivityType): Connectivity {
            val connectivity: Connectivity

            connectivity = ConnectivityLollipopAndAbove()
            // Initialization must run before any other call, since context and connectivityManager
            // start null and the subclass dereferences them with !!.
            connect(connectivity, context.applicationContext, connectivityType)
            return connectivity
        }

        private fun connect(connectivity: Connectivity, context: Context, connectivityType: ConnectivityType) {
            connectivity.initialize(context, connectivityType)
        }
    }

    private fun initialize(context: Context, connectivityType: ConnectivityType) {
        this.context = context

        SecurityPrefs(context)
        connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
    }

    abstract fun stopUsingNetwork()

    protected abstract fun requestNetworkConnection(): Boolean

    private fun requestConnection(): Boolean {
        // Requesting cellular network
        if (!requestNetworkConnection()) {
            log(TAG, "Could not request a Connection. Sync failed.")
            return false
        }

        return true
    }

    /**
     * Polls isCellularConnected up to NETWORK_TIMEOUT + 1 times, one second apart, so with 10 it
     * waits about 11 seconds at most. Once connected, the result comes from checkHost. An
     * exception from the sleep ends the wait with false.
     */
    private fun waitForMobileConnection(uri: Uri): Boolean {
        log(TAG,"waitForMobileConnection")
        var i: Long = 0

        /*
         * Sleep until the network is ready.
         */
        while (i <= NETWORK_TIMEOUT) {
            log(TAG,"waitForMobileConnection: ${i}, isCellularConn: ${isCellularConnected()}")
            if (isCellularConnected()) {
                // check hostname is correct or not
                val isValidHost = checkHost(uri.host)
                return isValidHost
            }
            try {
                Thread.sleep(1000)
                i++
            } catch (e: Exception) {
                log(TAG, e.toString())
                break
            }
        }
        return false
    }

    protected abstract fun checkHost(host: String?): Boolean

    /**
     * Short-circuits: an existing cellular network skips both the request and the host check, and
     * the wait runs only if the request call returned true.
     */
    fun acquireMobileConnection(uri: Uri): Boolean {
        log(TAG,"acquireMobileConnection")
        return (isCellularConnected()
                || requestConnection() && waitForMobileConnection(uri))
    }

    fun log(tag: String, log: String) {
        // No-op: log output is discarded.
    }
}

private const val TAG = "security_module:/Connectivity"
/**
 * Counted in loop iterations, each followed by a one-second sleep.
 */
private const val NETWORK_TIMEOUT: Long = 10 // in second
