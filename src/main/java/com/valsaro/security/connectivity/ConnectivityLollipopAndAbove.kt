/*
 * Implements the cellular path with ConnectivityManager.requestNetwork, asking for a cellular
 * transport with internet capability and registering one callback. When the network arrives,
 * onAvailable binds the whole process to it and stores it in activeNetwork. isCellularConnected
 * reads the stored network's capabilities, so it turns true only after a callback has fired.
 * requestNetworkConnection refuses when mobile data is off or the network-change permission cannot
 * be confirmed. stopUsingNetwork undoes the binding and unregisters the callback if a request was
 * recorded in networkRequested.
 */
package com.valsaro.security.connectivity

import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import java.util.concurrent.atomic.AtomicReference

@RequiresApi
class ConnectivityLollipopAndAbove : com.valsaro.security.connectivity.Connectivity() {

    /**
     * Set once requestNetwork has been called; stopUsingNetwork unbinds and unregisters only while
     * it is true.
     */
    private var networkRequested = false


    private fun isMobileDataEnabled(): Boolean {
        // Reads the global mobile_data setting, treating a missing value as enabled through the
        // default of 1.
        return Settings.Global.getInt(context!!.contentResolver, "mobile_data", 1) == 1
    }

    /**
     * Written by the network callbacks and read by isCellularConnected, requestNetworkConnection
     * and stopUsingNetwork; null means no network is held.
     */
    private val activeNetwork = AtomicReference<Network>()

    // Creating an anonymous object
    // A network callback for network internet capabilities
    private val networkCallback: ConnectivityManager.NetworkCallback = object : LollipopAndAboveNetworkCallback() {
        // capabilityName only labels log messages and does not change what is requested.
        override val capabilityName: String
            get() = "NET_CAPABILITY_INTERNET"
    }

    /**
     * Returns false when no network is stored or the system gives no capabilities for it.
     * Otherwise it returns true only for a cellular transport.
     */
    protected override fun isCellularConnected(): Boolean {
        log(TAG, "${activeNetwork.get()} isMobileNetworkConnected Thread calling this method ${Thread.currentThread()}")

        var isConn = false

        if (hasActiveNetwork()) {
            val capabilities =
                connectivityManager!!.getNetworkCapabilities(activeNetwork.get())
            log(TAG, "activity network: $capabilities")
            if (capabilities != null) {
                isConn = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            }
        }

        return isConn
    }


    private fun hasActiveNetwork(): Boolean {
        return activeNetwork.get() != null
    }

    /**
     * Looks up the protection level of CHANGE_NETWORK_STATE. A normal level needs no check and
     * returns true, and any other level defers to Settings.System.canWrite. Missing permission
     * info returns false.
     */
    @RequiresApi
    private fun isWriteSettingsOn(): Boolean {
        log(TAG, "PermissionHandler: isWriteSettingsOn: Android version >= 6")
        val permissionInfo = getPermissionInfo(CHANGE_NETWORK_STATE)
        if (permissionInfo == null) {
            log(
                TAG,
                "PermissionHandler: isWriteSettingsOn: CHANGE_NETWORK_STATE permission info is null, return false"
            )
            return false
        }
        return if (permissionInfo.protectionLevel != PermissionInfo.PROTECTION_NORMAL) {
            log(
                TAG,
                "PermissionHandler: isWriteSettingsOn: CHANGE_NETWORK_STATE protection level: " + permissionInfo.protectionLevel
            )
            val result = Settings.System.canWrite(context)
            log(
                TAG,
                "PermissionHandler: isWriteSettingsOn: check system settings, return $result"
            )
            result
        } else {
            log(TAG, "PermissionHandler: isWriteSettingsOn: no check needed, return true")
            true
        }
    }

    protected override fun requestNetworkConnection(): Boolean {


        // Checks run in order: mobile data, then permission, then an already-mobile active
        // network. A new request is filed only when the first two pass and the shortcut does not
        // apply.
        val isMobileDataEnabled = isMobileDataEnabled()
        log(TAG, "isMobileDataEnabled status: $isMobileDataEnabled")

        if (!isMobileDataEnabled) {
            return false
        }

        // if write setting permission is denied, do not request
        if (!isWriteSettingsOn()) {
            log(TAG, "Request Network failed - write settings permission is denied")
            return false
        }

        // skip the request if the active network is already mobile
        if (hasActiveNetwork() && connectivityManager!!.getNetworkInfo(activeNetwork.get())!!
                .type == ConnectivityManager.TYPE_MOBILE
        ) {
            // Returning true here leaves networkRequested as it was, so stopUsingNetwork
            // unregisters only if an earlier request set the flag.
            log(
                TAG,
                "Skip doRequestConnectionForSyncing, mActiveNetwork is TYPE_MOBILE"
            )
            return true
        }


        val networkRequest = buildNetworkRequest(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        log(TAG, "Request Network " + networkRequest)
        // Results arrive later through networkCallback, not in this call. Waiting for onAvailable
        // is left to the caller's polling loop.
        connectivityManager!!.requestNetwork(networkRequest, networkCallback)
        networkRequested = true
        return true
    }

    /**
     * Returns null for a null permission, a null context, or a permission name the package manager
     * does not know.
     */
    protected fun getPermissionInfo(permission: String?): PermissionInfo? {
        var info: PermissionInfo? = null
        if (permission != null && context != null) {
            try {
                info = context!!.packageManager.getPermissionInfo(
                    permission, PackageManager.GET_META_DATA
                )
            } catch (e: PackageManager.NameNotFoundException) {
                log(
                    TAG, "Exception occurred while getting "
                            + permission + " permission info: " + e.message + e.toString()
                )
            }
        }
        return info
    }

    /**
     * Accepts every host, so waitForMobileConnection returns true as soon as cellular is seen.
     */
    protected override fun checkHost(host: String?): Boolean {
        return true
    }


    /**
     * Each callback that names a network overwrites activeNetwork, and onLost clears it.
     */
    private abstract inner class LollipopAndAboveNetworkCallback :
        ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            log(
                TAG,
                "onAvailable Thread calling this method " + Thread.currentThread()
            )
            // bindProcessToNetwork exists from API 23, and older versions use the static
            // setProcessDefaultNetwork. Either call routes the process's new connections over this
            // network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager!!.bindProcessToNetwork(network)
            } else {
                ConnectivityManager.setProcessDefaultNetwork(network)
            }
            // Stored after binding, so a caller that sees the network through isCellularConnected
            // already has traffic routed to it.
            activeNetwork.set(network)
            log(
                TAG,
                "Network is ready, type: $capabilityName network: $network"
            )
       }

        override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
            super.onBlockedStatusChanged(network, blocked)
            log(TAG, "$blocked on block status changed: $capabilityName")
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Records the network even when it lacks internet capability; the check below only
            // logs.
            activeNetwork.set(network)

            if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                log(
                    TAG, "Capabilities was changed: lack of "
                            + "'NET_CAPABILITY_INTERNET'"
                )
            }

        }

        override fun onLinkPropertiesChanged(
            network: Network,
            linkProperties: LinkProperties
        ) {
            super.onLinkPropertiesChanged(network, linkProperties)
            // Refreshes activeNetwork too, so a later link change restores a network cleared by
            // stopUsingNetwork.
            activeNetwork.set(network)
            log(
                TAG, "on link property changed: " + network + ", "
                        + linkProperties
            )
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            log(TAG, "$maxMsToLive on losing: $capabilityName")
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Clears the process binding before forgetting the network, so traffic returns to
                // the system default.
                connectivityManager!!.bindProcessToNetwork(null)
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null)
            }
            activeNetwork.set(null)
            log(TAG, "Network is lost, type: $capabilityName")
        }

        /**
         * Leaves activeNetwork untouched, so the polling loop runs on until its timeout.
         */
        override fun onUnavailable() {
            super.onUnavailable()
            log(TAG, "on unavailable")
        }

        protected abstract val capabilityName: String
    }

    /**
     * Combines the cellular transport with the given capability; with NET_CAPABILITY_INTERNET,
     * only a cellular network offering internet matches.
     */
    private fun buildNetworkRequest(
        capability: Int
    ): NetworkRequest {
        return NetworkRequest.Builder().addTransportType(
            NetworkCapabilities.TRANSPORT_CELLULAR
        ).addCapability(capability).build()
    }

    /**
     * Unbinds and unregisters only when networkRequested is set, while the flag and activeNetwork
     * are reset in every case.
     */
    override fun stopUsingNetwork() {
        log(TAG, "${activeNetwork.get()} Stop using network feature...")
        // Release the process binding and the network request.
        if (networkRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager!!.bindProcessToNetwork(null)
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null)
            }
            connectivityManager!!.unregisterNetworkCallback(networkCallback)
            log(TAG, "CallbackForInternetCapability unregistered")
        }
        networkRequested = false
        activeNetwork.set(null)
    }
}

private const val TAG = "security_module:/Connectivity"
/**
 * Permission whose protection level decides whether Settings.System.canWrite must be consulted.
 */
private const val CHANGE_NETWORK_STATE = "android.permission.CHANGE_NETWORK_STATE"
