package com.valsaro.security.main

import android.os.Build
import com.valsaro.security.api.ApiResult.Status
import com.valsaro.security.api.RemoteDataSource
import com.valsaro.security.api.model.AppTokenMessage
import com.valsaro.security.api.model.MSISDNMessageObject
import com.valsaro.security.api.model.MSISDNResponse
import com.valsaro.security.api.model.ThreegppAuthIP
import com.valsaro.security.model.AuthenticationType
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.utils.JsonUtil
import java.io.IOException
import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
class Security: SecurityInterface {

    private var deviceId: String = ""
    private var deviceKey: String = ""
    private var authenticationType: AuthenticationType? = null
    private var msisdnItem: MSISDNItem? = null

    private lateinit var cachedId:String

    private suspend fun msisdnByEapAka(useEncoding: Boolean, subscriptionId: Int?): MSISDNItem? {

        // Below Android 9 the identifiers need the phone state permission, so its absence throws
        // instead of returning null.
        if(isBelowAndroid9() && !hasPhoneStatePermission()) {
            var errorMessage = "need read phone state permission"
            addLog("security_module", errorMessage)
            throw IOException(errorMessage)
        }

        // API levels below 24 always go to the IP path, as does Android 9 or later without carrier
        // privileges for this subscription; the caller gets an IOException.
        if((!isBelowAndroid9() && !hasCarrierPrivileges2(subscriptionId)) || Build.VERSION.SDK_INT < 24) {
            var errorMessage = "please get msisdn by ip caused by android 6 below or no carrier privileges"
            addLog("security_module", "please get msisdn by ip")
            throw IOException(errorMessage)
        }

        val remoteDataSource = buildRemoteDataSource(useEncoding)

        val imsi = utility.getImsi(mApplication.applicationContext, subscriptionId)
        val imeiOriginalString = utility.getImei(mApplication.applicationContext, useEncoding)
        val imeiFormatString = utility.imeiToUrn(imeiOriginalString)
        val mccmnc = utility.getMccMnc(mApplication.applicationContext)
        addLog("security_module", "properties:" + "[imsi:$imsi, imei:$imeiOriginalString, imeiFormat:$imeiFormatString, mccmnc: $mccmnc]")

        // checking if imsi, imei exists
        if(imsi.isBlank() || imeiFormatString.isBlank()) {
            addLog("security_module", "imsi, or imei is null")
            // Returns whatever msisdnItem already holds, possibly null, rather than a fresh
            // result.
            return msisdnItem
        }

        // checking if mcc, mnc exist
        if(mccmnc.isEmpty()) {
            addLog("security_module", "mnc, or mcc not available")
            return msisdnItem
        }

        val imsiDomain = utility.concatMccMnc(mccmnc)
        val imsiEap = utility.buildNai(imsi, imsiDomain)
        cachedId = utility.encodeStringBase64(imeiFormatString)
        // With useEncoding deviceId is used, otherwise deviceKey; a blank value selects full AKA,
        // a non-blank one fast AKA.
        val deviceIdentifier = if(useEncoding) deviceId else deviceKey

        addLog("security_module", "properties:[imsiDomain:$imsiDomain, imsieap:$imsiEap, imeibase64:$imeiFormatString ]")

        // Getting msisdn: full AKA without a stored device identifier, fast AKA with one
        if (deviceIdentifier.isBlank()) {
            getMsisdnByFullAka(imsiEap, cachedId, remoteDataSource, useEncoding, subscriptionId)
        } else {
            getMsisdnByFastAka(imsiEap, cachedId, deviceIdentifier, remoteDataSource)
        }
        // The AKA calls report through the msisdnItem field, so it is read after they finish.
        return msisdnItem
    }


    private suspend fun msisdnByIp(ipaddress: String, remoteDataSource: RemoteDataSource) {
        val threegppAuthIP = ThreegppAuthIP(
            0, "3gppAuthentication", 0, 1, ipaddress
        )
        val msisdnMessageObject = MSISDNMessageObject(
            "getMSISDN", 2, ipaddress
        )

        addLog("security_module", "IPAuth step1 request: threegppAuthIP, MSISDNMessageObject : $threegppAuthIP, $msisdnMessageObject")
        val resource = remoteDataSource.fetchIpDevices(threegppAuthIP, msisdnMessageObject)
        when(resource.status) {
            Status.SUCCESS -> {
                // The payload is read as two elements: index 0 carries the result code, index 1
                // the MSISDN; a shorter list throws.
                val lst = resource.data!!
                val appTokenMessage = JsonUtil.fromJson<AppTokenMessage>(
                    lst[0].asJsonObject,
                    AppTokenMessage::class.java
                )
                val msisdnResponse = JsonUtil.fromJson<MSISDNResponse>(
                    lst[1].asJsonObject,
                    MSISDNResponse::class.java
                )
                val code = appTokenMessage.code
                // Only 1000 stores an MSISDN; the listed codes store the code alone, and any other
                // code leaves msisdnItem unchanged.
                when(code) {
                    1000 -> {
                        msisdnItem = MSISDNItem(code, msisdnResponse.msisdn)
                    }
                    1007, 1020,
                    1111, 1004,
                    1005, 1010,
                    1011 -> {
                        addLog("security_module", "get msisdn failed at msisdn request")
                        msisdnItem = MSISDNItem(code)
                    }
                }
            }

            Status.ERROR -> {
                val errorMessage = "get msisdn failed : ${resource.message}"
                addLog("security_module", errorMessage)
                // The response code is recorded only on an existing item; a null msisdnItem stays
                // null.
                msisdnItem?.responseCode = resource.responseCode
            }
            Status.LOADING -> {}
        }
    }
}
