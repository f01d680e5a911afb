package com.valsaro.security.main

import android.app.Application
import androidx.annotation.VisibleForTesting
import com.google.gson.JsonArray
import com.valsaro.security.api.ApiResult
import com.valsaro.security.api.RemoteDataSource
import com.valsaro.security.api.model.AppTokenMessage
import com.valsaro.security.api.model.EsimDevice
import com.valsaro.security.api.model.MSISDNMessageObject
import com.valsaro.security.api.model.MSISDNResponse
import com.valsaro.security.api.model.ManageServiceProvision
import com.valsaro.security.api.model.ManageServiceServiceInstance
import com.valsaro.security.api.model.ServiceInstance
import com.valsaro.security.api.model.ServiceInstanceMessage
import com.valsaro.security.api.model.ServiceInstanceToken
import com.valsaro.security.api.model.ServiceItem
import com.valsaro.security.api.model.ThreegppAuth
import com.valsaro.security.api.model.ThreegppAuthAkaChallengeResponse
import com.valsaro.security.api.model.ThreegppAuthAkaImsi
import com.valsaro.security.api.model.ThreegppAuthToken
import com.valsaro.security.connectivity.Connectivity
import com.valsaro.security.model.AuthenticationType
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken
import com.valsaro.security.preferences.SecurityPrefs
import com.valsaro.security.utils.JsonUtil
import com.valsaro.security.utils.Utility
import com.valsaro.security.utils.UtilityInterface
import com.valsaro.visualvoicemail.api.model.ThreegppAuthAkaChallenge
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlin.jvm.JvmStatic

/**
 * Runs the multi-step AKA flow against RemoteDataSource and keeps the result in memory. Card
 * access and the byte derivations are delegated to utility, so tests can supply their own
 * UtilityInterface.
 */
@ExperimentalCoroutinesApi
class Security(
    private val mApplication: Application,
    private val utility: UtilityInterface,
    private val securityPrefs: SecurityPrefs,
    private val connectivity: Connectivity,
    private val serviceName: String,
    private val appName: String,
    private val deviceModel: String,
    private val osVersion: String,
    private val appBuildVersion: String
) : SecurityInterface {
    /**
     * sitToken can be read from outside for tests, but only this class assigns it. It holds the
     * result of the last authentication run.
     */
    @get:VisibleForTesting
    var sitToken: SITToken? = null
        private set
    private var msisdnItem: MSISDNItem? = null
    private var deviceKey: String? = null
    private var deviceId: String? = null
    /**
     * This property is only declared and exposed for tests. Nothing in this class assigns it.
     */
    @get:VisibleForTesting
    var authenticationType: AuthenticationType? = null
        private set

    // Runs the AKA challenge, the auth token/MSISDN request, the service provisioning and the
    // service instance token request in turn and stores the outcome in sitToken.
    @VisibleForTesting
    internal suspend fun performFullAkaAuthentication(
        imsi: String,
        eid: String,
        device: EsimDevice,
        source: RemoteDataSource,
        useDeviceId: Boolean,
        subscriptionId: Int?,
        resultAkaChallenge: ApiResult<JsonArray>?,
    ) {
        addLog("security_module", "performFullAkaAuthentication")
        // Each request object gets the next id from this counter, so ids ascend within one run: 1
        // for the IMSI request, 2 and 3 for step 2, 4 and 5 for step 3, and 6 and 7 for step 4.
        var msgId = 1
        val threegppAuthIMSI = ThreegppAuthAkaImsi(
            resId = msgId++,
            iccid = imsi,
            eid = eid
        )
        addLog(
            "security_module",
            "step1 request: threegppAuthIMSI: body: $threegppAuthIMSI"
        )
        // A non-null resultAkaChallenge stands in for the step 1 network call, and the IMSI
        // request built above is then only logged.
        val result = resultAkaChallenge ?: source.fetchImsiDevices(threegppAuthIMSI)
        addLog("security_module", "step1 response: resultAkaChallenge: $result")
        when (result.status) {
            ApiResult.Status.SUCCESS -> {
                // Only the first element of the step 1 array is read. On SUCCESS, data must be
                // non-null and non-empty, or this line throws.
                val data = result.data!![0].asJsonObject
                val threegppAkaChallenge = JsonUtil.fromJson(data,
                        ThreegppAuthAkaChallenge::class.java)
                // Response codes that match no branch here, or in the nested whens below, fall
                // through with no effect, so sitToken keeps whatever value it had before the call.
                when (threegppAkaChallenge.responseCode) {
                    1003 -> {
                        // subscriptionId may be null. It is passed unchanged to
                        // utility.authenticateAkaChallenge, which picks the card the challenge is
                        // run on.
                        val akaChallengeRsp = utility.authenticateAkaChallenge(
                            mApplication.applicationContext,
                            threegppAkaChallenge.akaChallenge, subscriptionId)
                        addLog("security_module",
                                "akaChallengersp from Icc: length ${akaChallengeRsp?.length ?: 0}")
                        // A null or empty response from the card skips every later step and goes
                        // to the else branch, which only updates the existing sitToken.
                        if (akaChallengeRsp != null && akaChallengeRsp.isNotEmpty()) {
                            val authenticationRspBytes = utility.getAuthenticationRspBytes(akaChallengeRsp)
                            addLog(
                                message = "authenticationRspBytes: ${authenticationRspBytes.size} bytes"
                            )
                            val resBytes = utility.getResBytes(authenticationRspBytes)
                            addLog(
                                message = "resBytes: ${utility.bytesToString(resBytes)}"
                            )
                            val ikBytes = utility.getIkBytes(authenticationRspBytes)
                            addLog(
                                message = "ikBytes: ${ikBytes.size} bytes"
                            )
                            val ckBytes = utility.getCkBytes(authenticationRspBytes)
                            addLog(
                                message = "ckBytes: ${ckBytes.size} bytes"
                            )
                            // The imsi string is used as UTF-8 bytes together with ik and ck. The
                            // same imsi value is sent to the server in the iccid field of every
                            // request.
                            val mkBytes = utility.getMkBytes(imsi.toByteArray(charset("UTF-8")), ikBytes, ckBytes)
                            addLog(
                                message = "mkBytes: ${mkBytes.size} bytes"
                            )
                            val k_autBytes = utility.getKAutBytes(mkBytes)
                            addLog(
                                message = "k_autBytes: ${k_autBytes.size} bytes"
                            )
                            // The MAC is taken over resBytes with k_aut as the key, a 16-byte
                            // all-zero array and the argument 0x02. The result is packed with
                            // resBytes into the challenge response below.
                            val macBytes = utility.getMacBytes(k_autBytes, resBytes, ByteArray(16), 0x02)
                            addLog(
                                message = "macBytes: ${utility.bytesToString(macBytes)}"
                            )
                            val calculatedAkaChallengeRspBytes: ByteArray =
                                utility.getAkaChallengeRspBytes(resBytes, macBytes)
                            addLog(
                                message = "calculatedAkaChallengeRspBytes: ${utility.bytesToString(calculatedAkaChallengeRspBytes)}"
                            )
                            // The packed bytes are sent as a Base64 string in the akaChallengeRsp
                            // field of the step 2 request.
                            val base64EncodedCalculatedAkaChallengeRsp =
                                utility.encodeBase64(calculatedAkaChallengeRspBytes)
                            addLog(
                                message = "base64EncodedCalculatedAkaChallengeRsp: $base64EncodedCalculatedAkaChallengeRsp"
                            )
                            //AkaAuthentication
                            val threegppAuthenticationResponse =
                                ThreegppAuthAkaChallengeResponse(
                                    resId = msgId++,
                                    akaChallengeRsp = base64EncodedCalculatedAkaChallengeRsp,
                                    iccid = imsi,
                                    eid = eid
                                )
                            val msisdnMessageObject = MSISDNMessageObject(eid = eid,
                                    reqId = msgId++)
                            addLog(
                                "security_module",
                                "step2 request: threegppAuthAkaChallengeResponse,msisdnMessageObject : " +
                                        "body: $threegppAuthenticationResponse, $msisdnMessageObject"
                            )
                            val authTokenResult =
                                source.fetchChallengeResponseDevices(
                                    threegppAuthenticationResponse,
                                    msisdnMessageObject
                                )
                            addLog(
                                "security_module",
                                "step2 response: authTokenResult,msisdnResponse: " +
                                        "$authTokenResult"
                            )

                            when (authTokenResult.status) {
                                ApiResult.Status.SUCCESS -> {
                                    // Step 2 returns two objects in one array: index 0 is the auth
                                    // token and index 1 is the MSISDN response. An array with
                                    // fewer than two elements makes get throw
                                    // IndexOutOfBoundsException.
                                    val list = authTokenResult.data!! as JsonArray
                                    val authTokenResponse = list[0].asJsonObject
                                    val threegppAuthenticationToken = JsonUtil.fromJson(authTokenResponse,
                                            ThreegppAuthToken::class.java)
                                    val msisdnResponse = list[1].asJsonObject
                                    val msisdn = JsonUtil.fromJson(msisdnResponse,
                                            MSISDNResponse::class.java)
                                    when (threegppAuthenticationToken.responseCode) {
                                        1000 -> {
                                            // The akaToken lands in exactly one of deviceId or
                                            // deviceKey, depending on useDeviceId. The other field
                                            // keeps its previous value.
                                            if (useDeviceId) {
                                                deviceId = threegppAuthenticationToken.akaToken
                                            } else {
                                                deviceKey =
                                                    threegppAuthenticationToken.akaToken
                                            }
                                            // msisdnItem is stored here, before steps 3 and 4 run,
                                            // because the success branch of step 4 reads it with
                                            // !!. It is set only on a 1000 auth token response.
                                            msisdnItem = MSISDNItem(
                                                threegppAuthenticationToken.responseCode,
                                                msisdn.msisdn
                                            )
                                            val threegppAuthenticationServiceProvision =
                                                ThreegppAuth(
                                                    resId = msgId++,
                                                    akaToken = threegppAuthenticationToken.akaToken,
                                                    iccid = imsi,
                                                    eid = eid
                                                )
                                            val manageServiceProvision = ManageServiceProvision(
                                                messageObjectId = msgId++,
                                                serviceItem = ServiceItem(
                                                    serviceName = serviceName,
                                                    serviceId = msisdn.serviceId,
                                                    device = device
                                                ),
                                                eid = eid
                                            )
                                            addLog(
                                                "security_module",
                                                "step3 request: threegppAuth,manageServiceProvision : body: " +
                                                        "$threegppAuthenticationServiceProvision, $manageServiceProvision"
                                            )
                                            val appTokenResult = source.fetchProvisionDevices(
                                                threegppAuthenticationServiceProvision,
                                                manageServiceProvision
                                            )
                                            addLog(
                                                "security_module",
                                                "step3 response: appTokenResult,serviceInstanceMessage: " +
                                                        "$appTokenResult"
                                            )
                                            when (appTokenResult.status) {
                                                ApiResult.Status.SUCCESS -> {
                                                    // Step 3 also returns a pair. Index 0 carries the
                                                    // response code that decides the branch, and index 1
                                                    // carries the service instance whose ticket step 4
                                                    // needs.
                                                    val lst = appTokenResult.data!! as JsonArray
                                                    val appTokenResponse = lst[0].asJsonObject
                                                    val appTokenMessage = JsonUtil.fromJson(appTokenResponse,
                                                            AppTokenMessage::class.java)
                                                    val serviceInstanceMessageResponse = lst[1].asJsonObject
                                                    val serviceInstanceMessage = JsonUtil.fromJson(
                                                        serviceInstanceMessageResponse,
                                                        ServiceInstanceMessage::class.java
                                                    )
                                                    when (appTokenMessage.responseCode) {
                                                        1000 -> {
                                                            // Step 4 authenticates with the same akaToken that
                                                            // step 3 used. Only the id changes, here 6 in a
                                                            // single pass.
                                                            val threegppAuthenticationServiceInstantToken =
                                                                ThreegppAuth(
                                                                    resId = msgId++,
                                                                    akaToken = threegppAuthenticationToken.akaToken,
                                                                    iccid = imsi,
                                                                    eid = eid
                                                                )
                                                            val manageServiceServiceInstance =
                                                                ManageServiceServiceInstance(
                                                                    messageObjectId = msgId++,
                                                                    serviceItem = ServiceItem(
                                                                        serviceName = serviceName,
                                                                        serviceId = msisdn.serviceId,
                                                                        device = device
                                                                    ),
                                                                    serviceInstance = ServiceInstance(
                                                                        serviceName = serviceName,
                                                                        ticket = serviceInstanceMessage.serviceInstance.ticket
                                                                    ),
                                                                    eid = eid
                                                                )
                                                            addLog(
                                                                "security_module",
                                                                "step4 request: threegppAuth,manageServiceServiceInstance : body: " +
                                                                        "$threegppAuthenticationServiceInstantToken, " +
                                                                        "$manageServiceServiceInstance"
                                                            )
                                                            val appTokenMessageResult =
                                                                source.fetchServiceInstanceDevices(
                                                                    threegppAuthenticationServiceInstantToken,
                                                                    manageServiceServiceInstance
                                                                )
                                                            addLog(
                                                                "security_module",
                                                                "step4 response: appTokenMessageResult,serviceInstanceToken: " +
                                                                        "$appTokenMessageResult"
                                                            )
                                                            when (appTokenMessageResult.status) {
                                                                ApiResult.Status.SUCCESS -> {
                                                                    // Step 4 returns the response code at index 0 and
                                                                    // the instance token at index 1. Only a 1000 code
                                                                    // reads sit and stn from index 1.
                                                                    val lstjson = appTokenMessageResult.data!! as JsonArray
                                                                    val appTokenMessageResponse = lstjson[0].asJsonObject
                                                                    val authError = JsonUtil.fromJson(
                                                                        appTokenMessageResponse,
                                                                        AppTokenMessage::class.java
                                                                    )
                                                                    val serviceInstantTokenResponse = lstjson[1].asJsonObject
                                                                    val serviceInstantToken =
                                                                        JsonUtil.fromJson(
                                                                            serviceInstantTokenResponse,
                                                                            ServiceInstanceToken::class.java
                                                                        )
                                                                    when (authError.responseCode) {
                                                                        1000 -> {
                                                                            sitToken = SITToken(
                                                                                responseCode = authError.responseCode,
                                                                                msisdn = msisdnItem!!.msisdn,
                                                                                sit = serviceInstantToken.instanceToken.sit,
                                                                                stn = serviceInstantToken.instanceToken.stn
                                                                            )
                                                                        }
                                                                        // These codes at the last step replace sitToken with
                                                                        // a token holding only the response code, with no
                                                                        // msisdn, sit or stn.
                                                                        1003, 1006 -> {
                                                                            addLog(
                                                                                "security_module",
                                                                                "do ip auth"
                                                                            )
                                                                            sitToken = SITToken(responseCode = authError.responseCode)
                                                                        }
                                                                        // A listed failure code at step 4 replaces any
                                                                        // earlier token with one that carries only this
                                                                        // code.
                                                                        1004, 1005, 1007, 1010, 1011, 1020 -> {
                                                                            addLog("security_module",
                                                                                    "FullAkaAuth failed at serviceInstantToken: ${authError.responseCode}")
                                                                            sitToken = SITToken(responseCode = authError.responseCode)
                                                                        }
                                                                    }
                                                                }
                                                                // LOADING leaves sitToken as it is.
                                                                ApiResult.Status.LOADING -> {

                                                                }
                                                                ApiResult.Status.ERROR -> {
                                                                    addLog(
                                                                        "security_module",
                                                                        "${appTokenMessageResult.message} do ip auth"
                                                                    )
                                                                    // ERROR at step 4 keeps the earlier sitToken and
                                                                    // only overwrites its responseCode with the
                                                                    // HTTP-level code from the result. This requires
                                                                    // sitToken to be non-null already, from an earlier
                                                                    // run; otherwise the !! throws NullPointerException.
                                                                    sitToken!!.responseCode =
                                                                        appTokenMessageResult.responseCode
                                                                }
                                                            }
                                                        }
                                                        // A listed failure code at step 3 ends the flow
                                                        // here, and step 4 is never sent.
                                                        1004, 1005, 1007, 1010, 1011, 1020 -> {
                                                            addLog("security_module",
                                                                    "FullAkaAuth failed at serviceInstant: ${appTokenMessage.responseCode}")
                                                            sitToken = SITToken(responseCode = appTokenMessage.responseCode)
                                                        }
                                                        1003, 1006 -> {
                                                            addLog(
                                                                "security_module",
                                                                "do Ip auth"
                                                            )
                                                            // At step 3, codes 1003 and 1006 only update an
                                                            // existing sitToken, so sitToken must already be
                                                            // non-null.
                                                            sitToken!!.responseCode =
                                                                appTokenMessage.responseCode
                                                        }
                                                    }
                                                }
                                                // Unlike steps 2 and 4, this when names LOADING
                                                // explicitly, so every ApiResult status is covered
                                                // by a branch.
                                                ApiResult.Status.ERROR -> {
                                                    addLog(
                                                        "security_module",
                                                        "do Ip auth"
                                                    )
                                                    sitToken!!.responseCode =
                                                        appTokenResult.responseCode
                                                }
                                                ApiResult.Status.LOADING -> {
                                                }
                                            }
                                        }
                                        1003 -> {
                                            // On 1003 the whole flow restarts from step 1 with the
                                            // same arguments, in a new call where msgId starts
                                            // again at 1. If resultAkaChallenge was passed in,
                                            // that same step 1 result is read again rather than
                                            // fetched anew.
                                            performFullAkaAuthentication(
                                                imsi,
                                                eid,
                                                device,
                                                source,
                                                useDeviceId,
                                                subscriptionId, resultAkaChallenge
                                            )
                                        }
                                        // At step 2, 1006 only rewrites the code on the existing
                                        // sitToken and does not retry. Only 1003 restarts the
                                        // flow.
                                        1006 -> {
                                            addLog(
                                                "security_module",
                                                "do Ip auth"
                                            )
                                            sitToken!!.responseCode = threegppAuthenticationToken.responseCode
                                        }
                                        // The token stored here takes its code from the auth token
                                        // response, not from the MSISDN response that is logged.
                                        1004, 1005, 1007, 1010, 1011, 1020 -> {
                                            addLog("security_module",
                                                    "fullAkaAuth failed at Msisdn response: ${msisdn.responseCode}")
                                            sitToken = SITToken(responseCode = threegppAuthenticationToken.responseCode)
                                        }
                                    }
                                }
                                ApiResult.Status.ERROR -> {
                                    addLog(
                                        "security_module",
                                        "do ip auth"
                                    )
                                    sitToken!!.responseCode = authTokenResult.responseCode
                                }
                                else -> {
                                }
                            }
                        } else {
                            sitToken!!.responseCode = threegppAkaChallenge.responseCode
                            addLog(
                                "security_module",
                                "do Ip auth since akaChallengeRsp is null"
                            )
                        }
                    }
                    // A listed failure code from the challenge itself ends the flow before the
                    // card is asked for anything.
                    1004, 1005, 1007, 1010, 1011, 1020 -> {
                        addLog("security_module",
                                "fullAkaAuth failed at 3gppAkaChallenge: ${threegppAkaChallenge.responseCode}")
                        sitToken = SITToken(responseCode = threegppAkaChallenge.responseCode)
                    }
                    1006 -> {
                        addLog(
                            "security_module",
                            "do ip auth"
                        )
                        sitToken!!.responseCode = threegppAkaChallenge.responseCode
                    }
                }
            }
            ApiResult.Status.ERROR -> {
                addLog("security_module", "do ip auth")
                // Like the other ERROR branches, this changes only the responseCode of an existing
                // sitToken, so sitToken must already be set when step 1 fails.
                sitToken!!.responseCode = result.responseCode
            }
            else -> {}
        }
    }

    companion object {
        /**
         * JvmStatic lets Java callers use Security.createInstance without going through Companion.
         */
        @JvmStatic
        fun createInstance(mApplication: Application, serviceName: String, appName: String, deviceModel: String, osVersion: String, appBuildVersion: String):
                Security {
            val connectivity = Connectivity.getInstance(mApplication.applicationContext)
            // Production always wires in the Utility object. Tests can pass another
            // UtilityInterface to the constructor instead.
            val utility: UtilityInterface = Utility
            // Connectivity and SecurityPrefs are built from the application context, not from an
            // activity, so they do not hold on to a screen.
            return Security(mApplication, utility, SecurityPrefs(mApplication.applicationContext), connectivity, serviceName, appName, deviceModel, osVersion, appBuildVersion)
        }
    }
}
