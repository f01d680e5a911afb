package com.valsaro.security.main

import android.app.Application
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
import com.valsaro.security.api.model.ThreegppAuthIP
import com.valsaro.security.connectivity.Connectivity
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken
import com.valsaro.security.preferences.SecurityPrefs
import com.valsaro.security.utils.JsonUtil
import com.valsaro.security.utils.UtilityInterface
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Runs the IP authentication flow and keeps its results in mutable fields between calls.
 * serviceName is sent with both the step 2 and step 3 requests.
 */
@ExperimentalCoroutinesApi
class Security(
    private val application: Application,
    private val utility: UtilityInterface,
    private val prefs: SecurityPrefs,
    private val connectivity: Connectivity,
    private val serviceName: String,
    private val appName: String,
    private val cellularUrl: String,
    private val appVersion: String,
    private val appBuildVersion: String,
) : SecurityInterface {

    private var deviceId: String? = null
    private var deviceKey: String? = null
    /**
     * Holds the latest SITToken. It is set only by a fully successful run, and later failed runs
     * change just its responseCode.
     */
    private var sitToken: SITToken? = null
    private var msisdnItem: MSISDNItem? = null
    private var cachedId: String? = null


    /**
     * Runs the three IP authentication steps (MSISDN, service provisioning, service instance token)
     * and stores the resulting [SITToken], or puts the failure code on it.
     */
    private suspend fun doIPAuthentication(key: String, remoteDataSource: RemoteDataSource, securityDevice: EsimDevice) {
        addLog("security_module", "doIPAuthentication: ${utility.getLocalIpAddress(true)}")
        // Request ids increase with every message sent in this flow
        var counterId = 1
        // counterId++ passes the current value and then increments, so step 1 sends ids 1 and 2,
        // step 2 sends 3 and 4, and step 3 sends 5 and 6. Each call runs only after the previous
        // step succeeded, so the ids stay in sending order.
        val threegppAuthenticationIP = ThreegppAuthIP(
            0, "3gppAuthentication",
            0, counterId++, key
        )
        // The MSISDN request carries the same key and is sent together with the 3gpp
        // authentication in one call.
        val msisdnMessageObject = MSISDNMessageObject(
            "getMSISDN",
            counterId++, key
        )
        addLog("security_module", "IPAuth step1 request: threegppAuthIP, MSISDNMessageObject : $threegppAuthenticationIP, $msisdnMessageObject")
        val appTokenMessageResult: ApiResult<JsonArray> =
            remoteDataSource.fetchIpDevices(threegppAuthenticationIP, msisdnMessageObject)

        addLog("security_module", "IPAuth step1 response: appTokenMessageResult,msisdnResponse: $appTokenMessageResult")

        when (appTokenMessageResult.status) {
            ApiResult.Status.SUCCESS -> {
                // A SUCCESS result must carry data. If data is null, !! throws
                // NullPointerException.
                val appTokenMessageObject = appTokenMessageResult.data!!
                // The response array is read by position. Element 0 is always the AppTokenMessage
                // and element 1 is the step's payload. An array with fewer than two elements
                // throws IndexOutOfBoundsException here.
                val appTokenMessage: AppTokenMessage = JsonUtil.fromJson(appTokenMessageObject[0].asJsonObject, AppTokenMessage::class.java)
                val msisdnResponse: MSISDNResponse = JsonUtil.fromJson(appTokenMessageObject[1].asJsonObject, MSISDNResponse::class.java)

                // Only responseCode 1000 continues to the next step. A code not listed here
                // matches no branch, so the token is left unchanged.
                when (appTokenMessage.responseCode) {
                    1000 -> {
                        // msisdnItem is stored before step 2 because step 3 reads its msisdn when
                        // it builds the SITToken.
                        msisdnItem = MSISDNItem(appTokenMessage.responseCode, msisdnResponse.msisdn)
                        // Every step pairs a fresh ThreegppAuthIP built with the same key with
                        // that step's request. Only the id differs between them.
                        val threegppAuthenticationIP1 = ThreegppAuthIP(
                            0, "3gppAuthentication",
                            0, counterId++, key
                        )
                        val manageServiceProvision = ManageServiceProvision(
                            "manageService", counterId++, ServiceItem(
                                serviceName,
                                msisdnResponse.subscriberId, securityDevice
                            ), 0, key
                        )
                        addLog("security_module", "IPAuth step2 request: threegppAuthIP, manageServiceProvision : $threegppAuthenticationIP1, $manageServiceProvision")

                        val appTokenMessage1Result: ApiResult<JsonArray> =
                            remoteDataSource.fetchIpProvisionDevices(
                                threegppAuthenticationIP1,
                                manageServiceProvision
                            )

                        addLog("security_module", "IPAuth step2 response: appTokenMessage1Result,serviceInstanceMessage: $appTokenMessage1Result")

                        when (appTokenMessage1Result.status) {
                            ApiResult.Status.SUCCESS -> {
                                val appTokenMessage1Object = appTokenMessage1Result.data!!
                                val appTokenMessage1: AppTokenMessage = JsonUtil.fromJson(appTokenMessage1Object[0].asJsonObject, AppTokenMessage::class.java)
                                val serviceInstanceMessage: ServiceInstanceMessage = JsonUtil.fromJson(appTokenMessage1Object[1].asJsonObject, ServiceInstanceMessage::class.java)

                                when (appTokenMessage1.responseCode) {
                                    1000 -> {
                                        val threegppAuthenticationIP2 =
                                            ThreegppAuthIP(
                                                0, "3gppAuthentication",
                                                0, counterId++, key
                                            )
                                        // Step 3 needs two earlier responses: the subscriberId
                                        // from step 1 and the instanceId returned by step 2.
                                        val manageServiceServiceInstance =
                                            ManageServiceServiceInstance(
                                                "manageService",
                                                counterId++,
                                                ServiceItem(
                                                    serviceName,
                                                    msisdnResponse.subscriberId, securityDevice
                                                ),
                                                ServiceInstance(
                                                    serviceName,
                                                    serviceInstanceMessage.serviceInstance.instanceId
                                                ),
                                                5, key
                                            )
                                        addLog("security_module", "IPAuth step3 request: threegppAuthIP, manageServiceServiceInstance : $threegppAuthenticationIP2, $manageServiceServiceInstance")
                                        val appTokenMessage2Result: ApiResult<JsonArray> =
                                            remoteDataSource.fetchIpServiceInstanceDevices(
                                                threegppAuthenticationIP2,
                                                manageServiceServiceInstance
                                            )

                                        addLog("security_module", "IPAuth step3 response: appTokenMessage2Result,serviceInstanceToken: $appTokenMessage2Result")
                                        when (appTokenMessage2Result.status) {
                                            ApiResult.Status.SUCCESS -> {
                                                val appTokenMessage2Object =
                                                    appTokenMessage2Result.data!!
                                                val appTokenMessage2: AppTokenMessage =
                                                    JsonUtil.fromJson(appTokenMessage2Object[0].asJsonObject, AppTokenMessage::class.java)
                                                val serviceInstanceToken: ServiceInstanceToken =
                                                    JsonUtil.fromJson(appTokenMessage2Object[1].asJsonObject, ServiceInstanceToken::class.java)
                                                when (appTokenMessage2.responseCode) {
                                                    1000 -> {
                                                        val sitTokenResult =
                                                            serviceInstanceToken.instanceToken
                                                        // The token is replaced as a whole only when all
                                                        // three steps return 1000. Every other outcome keeps
                                                        // the previous token's msisdn, validity and token
                                                        // fields.
                                                        sitToken = SITToken(
                                                            appTokenMessage2.responseCode,
                                                            msisdnItem!!.msisdn,
                                                            sitTokenResult.validity,
                                                            sitTokenResult.token
                                                        )
                                                    }
                                                    // Both failure groups get the same handling: the
                                                    // code is logged and copied onto the token.
                                                    1007, 1020, 1111, 1004, 1005 -> {
                                                        addLog("security_module", "FullAkaAuth failed at serviceInstantToken: " + appTokenMessage2.responseCode)
                                                        // Failure branches only overwrite responseCode on
                                                        // the sitToken already held, using !!. They
                                                        // therefore expect a token from an earlier run and
                                                        // throw NullPointerException when none exists.
                                                        sitToken!!.responseCode =
                                                            appTokenMessage2.responseCode
                                                    }
                                                    1010, 1011 -> {
                                                        addLog("security_module", "FullAkaAuth failed at serviceInstantToken: " + appTokenMessage2.responseCode)
                                                        sitToken!!.responseCode =
                                                            appTokenMessage2.responseCode
                                                    }
                                                }
                                            }
                                            ApiResult.Status.ERROR -> {
                                                addLog("security_module", "Ip auth failed at serviceInstantToken")
                                                sitToken!!.responseCode =
                                                    appTokenMessage2Result.responseCode
                                            }
                                            ApiResult.Status.LOADING -> {

                                            }
                                        }
                                    }
                                    1007, 1020, 1111, 1004, 1005 -> {
                                        addLog("security_module", "ip auth failed at serviceInstance: " + appTokenMessage1.responseCode)
                                        sitToken!!.responseCode = appTokenMessage1.responseCode
                                    }
                                    1010, 1011 -> {
                                        addLog("security_module", "Ip auth failed at serviceInstance: " + appTokenMessage1.responseCode)
                                        sitToken!!.responseCode = appTokenMessage1.responseCode
                                    }
                                }
                            }
                            ApiResult.Status.ERROR -> {
                                addLog("security_module", "ip auth failed at serviceInstance")
                                sitToken!!.responseCode = appTokenMessage1Result.responseCode
                            }
                            ApiResult.Status.LOADING -> {

                            }
                        }

                    }
                    1007, 1020, 1111, 1004, 1005 -> {
                        addLog("security_module", "ip auth failed at msisdn response: " + appTokenMessage.responseCode)
                        sitToken!!.responseCode = appTokenMessage.responseCode
                    }
                    1010, 1011 -> {
                        addLog("security_module", "ip auth failed at msisdn response: " + appTokenMessage.responseCode)
                        sitToken!!.responseCode = appTokenMessage.responseCode
                    }
                }

            }
            // On a transport-level ERROR there is no body to parse, so the ApiResult's own
            // responseCode is recorded instead.
            ApiResult.Status.ERROR -> {
                addLog("security_module", " ip auth failed at msisdn response")
                sitToken!!.responseCode = appTokenMessageResult.responseCode
            }
            // LOADING is treated as no outcome yet: nothing is logged and no state changes.
            ApiResult.Status.LOADING -> {
            }
        }
    }

}
