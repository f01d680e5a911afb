package com.valsaro.security.main

import android.app.Application
import android.net.Uri
import com.google.gson.JsonArray
import com.valsaro.security.api.ApiResult.Status
import com.valsaro.security.api.RemoteDataSource
import com.valsaro.security.api.model.AppTokenMessage
import com.valsaro.security.api.model.MSISDNMessageObject
import com.valsaro.security.api.model.MSISDNResponse
import com.valsaro.security.api.model.ThreegppAuth
import com.valsaro.security.connectivity.Connectivity
import com.valsaro.security.model.AuthenticationType
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken
import com.valsaro.security.preferences.SecurityPrefs
import com.valsaro.security.utils.JsonUtil
import com.valsaro.security.utils.UtilityInterface
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
internal class Security(
    private val application: Application,
    private val prefs: SecurityPrefs,
    private val utility: UtilityInterface,
    private val connectivity: Connectivity
) : SecurityInterface {

    private lateinit var serviceName: String
    private lateinit var appName: String
    private lateinit var appVersion: String
    private lateinit var appBuildVersion: String
    private lateinit var authenticationType: AuthenticationType

    private var sitToken: SITToken? = null
    private var msisdnItem: MSISDNItem? = null
    private var cachedId: String = ""

    suspend fun doMsisdnByIp(useIp: Boolean): MSISDNItem? {
        // The id is built once per instance and reused, so later calls skip the permission checks.
        if (cachedId.isBlank()) {
            cachedId = when {
                // && binds tighter than ||: the MDN is used below Android 9 with phone-state
                // permission, or on 9 and above with carrier privileges.
                isBelowAndroid9() && hasPhoneStatePermission() ||
                        !isBelowAndroid9() && hasCarrierPrivileges(null) ->  utility.getMdn(application.applicationContext, useIp)
                        .let { utility.encodeStringBase64(utility.imeiToUrn(it)) }
                // Throwing leaves cachedId blank, so the next call runs the checks again.
                isBelowAndroid9() || hasCarrierPrivileges(null) -> {
                    addLog("security_module", "need read phone state permission")
                    throw IOException("need read phone state permission")
                }
                else ->
                    utility.encodeStringBase64(UUID.randomUUID().toString())
            }
        }
        // The request runs only over an acquired mobile connection, which is released once
        // msisdnByIp returns.
        val acquired = connectivity.acquireMobileConnection(Uri.parse("https://eas3.msg.carrier.example/generic_devices"))
        addLog(message = "aquired mobile connection: $acquired")
        if (acquired) {
            msisdnByIp(cachedId, buildRemoteDataSource(useIp)).apply {
                connectivity.stopUsingNetwork()
            }
            // Returns the field, so the value may come from an earlier call, or be null.
            return msisdnItem
        } else
            addLog("security_module", "cellular connection required")
        return msisdnItem
    }

    suspend fun getMsisdnByFastAka(authKey: String, msisdn: String, imsi: String, remoteDataSource: RemoteDataSource) {
        val threegppAuth = ThreegppAuth(authMessage = "3gppAuthentication", id = 1, imsi = imsi, authKey = authKey, msisdn = msisdn)
        val msisdnResponse = MSISDNMessageObject(
                msg = "getMSISDN",
                id = 2,
                msisdn = msisdn)
        addLog("security_module", "fastaka step1 request: 3gppAuthentication, getMSISDN")
        val appTokenMessageResult = remoteDataSource.fetchDevicesForMsisdn(threegppAuth, msisdnResponse)
        addLog("security_module", "fastaka step1 response: status: ${appTokenMessageResult.status}, responseCode: ${appTokenMessageResult.responseCode}")
        when (appTokenMessageResult.status) {
            Status.SUCCESS -> {
                // Expects data to be a JsonArray: index 0 is read as AppTokenMessage and index 1
                // as MSISDNResponse; any other shape throws.
                val appTokenMessage = JsonUtil.parse((appTokenMessageResult.data as JsonArray)[0].asJsonObject, AppTokenMessage::class.java)
                val msisdnMessage = JsonUtil.parse((appTokenMessageResult.data)[1].asJsonObject, MSISDNResponse::class.java)

                // 1000 carries the MSISDN; the failure codes are stored on the item, 1003 and 1006 are only logged
                when(appTokenMessage.status) {
                    // Only 1000 replaces the item; the other codes change the existing one.
                    1000 ->
                        msisdnItem = MSISDNItem(appTokenMessage.status, msisdnMessage.msisdn)
                    1020,
                    1010,
                    1011,
                    1004,
                    1005,
                    1007 -> {
                        addLog("security_module", "get msisdn failed: ${appTokenMessage.status}")
                        // Needs msisdnItem set by an earlier call, otherwise this throws
                        // NullPointerException.
                        msisdnItem!!.responseCode = appTokenMessage.status
                    }
                    1003 -> {
                        addLog("security_module", "get msisdn by ip")
                    }
                    1006 -> {
                        addLog("security_module", "get msisdn by ip")
                    }
                    else -> return
                }
            }
            Status.ERROR -> {
                addLog("security_module", "get msisdn by ip")
                // Needs msisdnItem set by an earlier call, otherwise this throws
                // NullPointerException.
                msisdnItem!!.responseCode = appTokenMessageResult.responseCode
            }
            else -> return
        }
    }

    companion object {
        @Deprecated("Use newInstance function")
        var instance: SecurityInterface? = null

        @ExperimentalCoroutinesApi
        @Deprecated("This function is tightly coupled with DI framework Koin and " +
                "when called inside the class constructor it causes a recursion", ReplaceWith("newInstance"))
        /**
         * instance is never assigned here, so each call builds a new Security unless it was set
         * elsewhere; the authentication type is applied only to a newly built one.
         */
        operator fun invoke(
            application: Application,
            authenticationType: AuthenticationType,
            securityPrefs: SecurityPrefs,
            utilityInterface: UtilityInterface,
            connectivity: Connectivity
        ): SecurityInterface =
                instance ?: Security(
                    application,
                    securityPrefs,
                    utilityInterface,
                    connectivity
                )
                        .also { it.setAuthenticationType(authenticationType) }
    }
}
