package com.valsaro.security.main

import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import com.valsaro.security.api.model.EsimDevice
import com.valsaro.security.api.model.Euicc
import com.valsaro.security.connectivity.Connectivity
import com.valsaro.security.model.AuthenticationType
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken
import com.valsaro.security.preferences.SecurityPrefs
import com.valsaro.security.utils.UtilityInterface
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
internal class Security(private val application: Application) : SecurityInterface {
    companion object {
        private const val MODULE = "security_module"
    }

    private lateinit var utility: UtilityInterface
    private lateinit var prefs: SecurityPrefs

    private lateinit var connectivity: Connectivity

    private lateinit var serviceName: String
    private lateinit var appName: String
    private lateinit var appVersion: String
    private lateinit var appBuildVersion: String
    private lateinit var cellularUrl: String

    private var sitToken: SITToken? = null
    private var msisdnItem: MSISDNItem? = null
    private var cachedId: String? = null
    private var deviceKey: String? = null
    private var deviceId: String? = null
    private var authenticationType: AuthenticationType? = AuthenticationType.AUTH_ALL

    @RequiresApi
    @VisibleForTesting
    suspend fun doAuthByEapAka(isEsim: Boolean, subId: Int?): SITToken? {

        addLog(MODULE, "EAPAKA start")

        // Below Android 9 the phone-state permission is enough; from Android 9 on, carrier
        // privileges for this subscription are required instead, and anything below Android N is
        // always refused.
        if (isBelowAndroid9() && !hasPhoneStatePermission()) {
            addLog(MODULE, "need read phone state permission")
            throw IOException("need read phone state permission")
        } else if (!isBelowAndroid9() && !hasCarrierPrivileges2(subId) ||
            Build.VERSION.SDK_INT < Build.VERSION_CODES.N
        ) {
            val ex =
                IOException(
                    "EapAka failed...\n " +
                            "hasCarrierPrivileges: ${hasCarrierPrivileges2(subId)}. \n " +
                            "OS version: ${Build.VERSION.SDK_INT}. \n " +
                            "Build number:${Build.FINGERPRINT}. \n " +
                            "OEM: ${Build.MANUFACTURER}" +
                            ", please authenticate by ip"
                )
            addLog(MODULE, ex.localizedMessage!!)
            // Only the generic message is thrown; the version, build and OEM details go to the log
            // alone.
            throw IOException("please authenticate by ip caused by android 6 below or no carrier privileges")
        }

        val dataSource = buildRemoteDataSource(isEsim)

        val imsi = utility.getImsi(application.applicationContext, subId)
        val imei = utility.getImei(application.applicationContext, isEsim)
        val imeiFormat = utility.imeiToUrn(imei)
        val mini = utility.getMccMnc(application.applicationContext)

        addLog(MODULE, "properties:[imsi:$imsi, imei:$imei, imeiFormat:$imeiFormat, mccmnc: $mini]")

        // Missing identifiers skip the exchange and return whatever token is already held,
        // possibly null.
        if (imsi.isNullOrEmpty() || imeiFormat.isNullOrEmpty()) {
            addLog(MODULE, "imsi, or imei is null")
            return sitToken
        }
        if (mini.isEmpty()) {
            addLog(MODULE, "mnc, or mcc not available")
            return sitToken
        }
        val imsiDomain = utility.concatMccMnc(mini)

        val imsiEap = utility.buildNai(imsi, imsiDomain)
        // Cached so a later doAuthByIp reuses this IMEI-based id instead of deriving a new one.
        cachedId = utility.encodeStringBase64(imeiFormat)

        // eSIM uses deviceId as the key, a physical SIM uses deviceKey; either one missing forces
        // the full exchange.
        val authKey = if (isEsim) deviceId else deviceKey

        var esimDevice: EsimDevice? = null
        if (isEsim) {
            val eId = utility.getEid(application.applicationContext, subId)
            val iccid = utility.getIccId(application.applicationContext)
            esimDevice = EsimDevice(eId, Euicc(0, iccid))
        }
        addLog(
            MODULE,
            "properties:[imsiDomain:$imsiDomain, imsieap:$imsiEap, imeibase64:$imeiFormat ]"
        )
        // The type is saved before the exchange runs, so it stays AKA even if the exchange yields
        // no token.
        authenticationType = AuthenticationType.AUTH_AKA
        prefs.saveAuthType(authenticationType)

        // Without a stored key the full AKA exchange runs; otherwise the fast one
        when (authKey.isNullOrEmpty()) {
            true -> performFullAkaAuthentication(
                imsiEap,
                cachedId,
                esimDevice,
                dataSource,
                isEsim,
                subId,
                null
            )
            else -> performFastAkaAuthentication(
                imsiEap,
                cachedId,
                authKey,
                esimDevice,
                dataSource,
                isEsim,
                subId
            )
        }
        return sitToken
    }

    suspend fun doAuthByIp(isEsim: Boolean): SITToken? {

        // An id is only generated when none is cached, so an earlier AKA or IP run's id is kept.
        if (cachedId.isNullOrEmpty()) {
            when {
                (isBelowAndroid9() && hasPhoneStatePermission()) || (!isBelowAndroid9() && hasCarrierPrivileges2(null)) -> {
                    val imei = utility.getImei(application.applicationContext, isEsim)
                    val imeiFormat = utility.imeiToUrn(imei)
                    cachedId = utility.encodeStringBase64(imeiFormat)
                }
                // Below Android 9 without the phone-state permission, IP auth fails instead of
                // using a random id.
                isBelowAndroid9() || (hasCarrierPrivileges2(null)) -> {
                    addLog(MODULE, "need read phone state permission")
                    throw IOException("need read phone state permission")
                }
                else -> {
                    // From Android 9 without carrier privileges, a random id is used, which
                    // differs each time the cache is empty.
                    val uuid = UUID.randomUUID().toString()
                    cachedId = utility.encodeStringBase64(uuid)
                }
            }
        }

        authenticationType = AuthenticationType.AUTH_IP
        prefs.saveAuthType(authenticationType)

        val uri = Uri.parse("https://eas3.msg.operator.example/generic_devices")
        val cellularConnection = connectivity.acquireMobileConnection(uri)
        addLog(MODULE, "aquired mobile connection: $cellularConnection")

        if (cellularConnection) {
            val dataSource = buildRemoteDataSource(isEsim)
            val esimDevice: EsimDevice? = if (isEsim) {
                // The EID and ICCID are not read on this path, so empty values are sent.
                EsimDevice("", Euicc(0, ""))
            } else {
                null
            }

            doIPAuthentication(cachedId, dataSource, esimDevice)
            connectivity.stopUsingNetwork()
        } else {
            // No request is made without cellular, and the current token is returned unchanged.
            addLog(MODULE, "cellular connection required")
        }
        return sitToken
    }
}
