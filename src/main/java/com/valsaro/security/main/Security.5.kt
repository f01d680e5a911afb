package com.valsaro.security.main

import android.app.Application
import com.google.gson.JsonArray
import com.valsaro.security.api.ApiResult
import com.valsaro.security.api.RemoteDataSource
import com.valsaro.security.api.model.MSISDNMessageObject
import com.valsaro.security.api.model.MSISDNResponse
import com.valsaro.security.api.model.ThreegppAuthAkaChallengeResponse
import com.valsaro.security.api.model.ThreegppAuthAkaImsi
import com.valsaro.security.api.model.ThreegppAuthToken
import com.valsaro.security.connectivity.Connectivity
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken
import com.valsaro.security.preferences.SecurityPrefs
import com.valsaro.security.utils.JsonUtil
import com.valsaro.security.utils.UtilityInterface
import com.valsaro.visualvoicemail.api.model.ThreegppAuthAkaChallenge
import java.nio.charset.Charset
import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
class Security(private val application: Application,
               private val utility: UtilityInterface): SecurityInterface {
    companion object
    private val prefs: SecurityPrefs = SecurityPrefs(application)
    private val connectivity: Connectivity = Connectivity(application)
    private val serviceName = BuildConfig.SERVICE
    private val appName = BuildConfig.APP_NAME
    private val cellularUrl = BuildConfig.CELLULAR_URL
    private val appVersion = BuildConfig.VERSION_NAME
    private val appBuildVersion = BuildConfig.VERSION_CODE
    private var sitToken: SITToken? = null
    private lateinit var msisdnItem: MSISDNItem
    private var cachedId: String? = null
    private var deviceKey: String? = null
    private var deviceId: String? = null

    /**
     * Runs a two-round exchange: IMSI and ICCID go out first, the server's challenge is answered
     * through the SIM, and the answer is sent together with a getMSISDN request. The outcome lands
     * in msisdnItem, and on success also in deviceId or deviceKey. Returns nothing; callers read
     * msisdnItem afterwards.
     */
    private suspend fun getMsisdnByFullAka(
            imsiNumber: String,
            iccId: String,
            dataSource: RemoteDataSource,
            isDeviceId: Boolean,
            subscriptionId: Int?
        ){
        // Every message in this exchange takes the next counter value: the IMSI request gets 1,
        // the challenge response 2 and getMSISDN 3.
        var counter = 1
        val threegppAuthAkaImsi = ThreegppAuthAkaImsi(0, "3gppAuthentication", 0, counter++, imsiNumber, iccId)
        addLog("security_module", "step1 request: threegppAuthIMSI: body: $threegppAuthAkaImsi")
        val resultAKA = dataSource.fetchImsiDevices(threegppAuthAkaImsi)
        addLog("security_module", "step1 response: resultAkaChallenge: $resultAKA")
        when (resultAKA.status) {
            ApiResult.Status.SUCCESS -> {
                // On SUCCESS the data must be a non-empty JsonArray; anything else fails the cast
                // or the index.
                val jsonArray = resultAKA.data as JsonArray
                val result1 = JsonUtil.fromJson(jsonArray[0].asJsonObject, ThreegppAuthAkaChallenge::class.java)
                when (result1.responseCode) {
                    // Only this code carries a challenge: its autn is passed to the SIM for the
                    // given subscription.
                    1003 -> {
                        val base64Encoded = result1.autn
                        val akaChallengeRsp = utility.authenticateAkaChallenge(application.applicationContext, base64Encoded, subscriptionId)
                        // Without a SIM answer, no second request is sent and the code from the
                        // first response is kept in msisdnItem.
                        if (akaChallengeRsp.isNullOrEmpty()) {
                            msisdnItem.responseCode = result1.responseCode
                            addLog("security_module", "get msisdn by ip")
                            return
                        }
                        // Build the challenge response from the SIM's answer: RES followed by its MAC
                        val authenticationRspBytes = utility.base64Decode(akaChallengeRsp)

                        val resBytes = utility.stripHeader(authenticationRspBytes)
                        addLog(description = "resBytes: ${utility.bytesToHex(resBytes)}")

                        val ikBytes = utility.extractCkIk(authenticationRspBytes)

                        val ckBytes = utility.extractAutnValue(authenticationRspBytes)

                        val bytes = imsiNumber.toByteArray(charset = Charset.forName("UTF-8"))
                        // The inputs go into the digest in the order IMSI, then ikBytes, then
                        // ckBytes; any other order gives a different key.
                        val mkBytes = utility.sha1Digest(bytes, ikBytes, ckBytes)

                        val k_autBytes = utility.generateFipsKey(mkBytes)

                        // The length must stay sixteen, to match the existing note.
                        val zeroBytes = ByteArray(16) // sixteen zeroes
                        val algorithm = 2.toByte()

                        val macBytes = utility.computeMac(k_autBytes, resBytes, zeroBytes, algorithm)
                        addLog(description = "macBytes: ${utility.bytesToHex(macBytes)}")

                        val calculatedAkaChallengeRspBytes = utility.concatBytes(resBytes, macBytes)
                        addLog(description = "calculatedAkaChallengeRspBytes: ${utility.bytesToHex(calculatedAkaChallengeRspBytes)}")

                        val base64EncodedCalculatedAkaChallengeRsp = utility.encodeBase64(calculatedAkaChallengeRspBytes)
                        addLog(description = "base64EncodedCalculatedAkaChallengeRsp: $base64EncodedCalculatedAkaChallengeRsp")

                        val threegppAuthAkaChallengeResponse = ThreegppAuthAkaChallengeResponse(
                            0,
                            "3gppAuthentication", base64EncodedCalculatedAkaChallengeRsp, 0, counter++, imsiNumber, iccId)
                        val msisdnMessageObject = MSISDNMessageObject("getMSISDN", counter++, iccId)

                        addLog("security_module", "step2 request: threegppAuthAkaChallengeResponse,msisdnMessageObject : body: $threegppAuthAkaChallengeResponse, $msisdnMessageObject")
                        val authTokenResult = dataSource.fetchChallengeResponseDevices(threegppAuthAkaChallengeResponse, msisdnMessageObject)
                        addLog("security_module", "step2 response: authTokenResult,msisdnResponse: $authTokenResult")
                        when (authTokenResult.status) {
                            ApiResult.Status.SUCCESS -> {
                                // The reply must hold the token object at index 0 and the MSISDN
                                // object at index 1; with fewer elements, get throws.
                                val data = authTokenResult.data as JsonArray
                                val result1 = JsonUtil.fromJson(data[0].asJsonObject, ThreegppAuthToken::class.java)
                                val result2 = JsonUtil.fromJson(data[1].asJsonObject, MSISDNResponse::class.java)
                                when (result1.responseCode) {
                                    1000 -> {
                                        // The same akaToken fills deviceId or deviceKey depending
                                        // on the caller's flag, never both.
                                        if (isDeviceId)
                                            deviceId = result1.akaToken
                                        else
                                            deviceKey = result1.akaToken
                                        // Only code 1000 stores an MSISDN; the failure codes below
                                        // store just the code.
                                        msisdnItem = MSISDNItem(result1.responseCode, result2.msisdn)
                                    }
                                    // 1003 and 1006 only log here and leave msisdnItem as it was.
                                    // A code not listed changes nothing either.
                                    1003 -> {
                                        addLog("security_module", "get msisdn by ip")
                                    }
                                    1004 -> {
                                        addLog("security_module","get msisdn failed: ${result1.responseCode}")
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }
                                    1005 -> {
                                        addLog("security_module","get msisdn failed: ${result1.responseCode}")
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }
                                    1006 -> {
                                        addLog("security_module", "get msisdn by ip")
                                    }
                                    1007 -> {
                                        addLog("security_module","get msisdn failed: ${result1.responseCode}")
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }

                                    1010 -> {
                                        addLog("security_module","get msisdn failed: ${result1.responseCode}")
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }

                                    1020 -> {
                                        addLog(
                                            "security_module",
                                            "get msisdn failed: ${result1.responseCode}"
                                        )
                                        msisdnItem =
                                            MSISDNItem(result1.responseCode)
                                    }

                                    1011 -> {
                                        addLog(
                                            "security_module",
                                            "get msisdn failed: ${result1.responseCode}"
                                        )
                                        msisdnItem = MSISDNItem(result1.responseCode)
                                    }
                                }

                            }
                            ApiResult.Status.ERROR -> {
                                // On a transport or API error, the error's own code replaces the
                                // stored one.
                                msisdnItem.responseCode = authTokenResult.responseCode
                            }
                        }
                    }
                    // Failure codes from the first round are copied as they are, without the SIM
                    // step.
                    1004 -> {
                            msisdnItem.responseCode = result1.responseCode
                        }
                    1005 -> {
                        msisdnItem.responseCode = result1.responseCode
                    }
                    1006 -> {
                        addLog("security_module", "get msisdn by ip")
                    }
                    1007 -> {
                        msisdnItem.responseCode = result1.responseCode
                    }
                    1010 ->{
                        msisdnItem.responseCode = result1.responseCode
                    }
                    1011->{
                        msisdnItem.responseCode = result1.responseCode
                    }
                    1020 -> {
                        msisdnItem.responseCode = result1.responseCode
                    }
                }
            }

            ApiResult.Status.ERROR -> {
                // Like the other branches that only set responseCode, this needs msisdnItem to be
                // initialized already, or the lateinit access throws.
                msisdnItem.responseCode = resultAKA.responseCode
                addLog("security_module", "get msisdn by ip")
            }
        }
    }
}
