package com.valsaro.security.main

import android.app.Application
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
import com.valsaro.security.connectivity.Connectivity
import com.valsaro.security.model.AuthenticationType
import com.valsaro.security.model.MSISDNItem
import com.valsaro.security.model.SITToken
import com.valsaro.security.preferences.SecurityPrefs
import com.valsaro.security.utils.JsonUtil
import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
class Security private constructor(
    private val application: Application,
    private val prefs: SecurityPrefs,
    private val connectivity: Connectivity,
    private val serviceName: String,
    private val appName: String,
    private val cellularUrl: String,
    private val appVersion: String,
    private val appBuildVersion: String
) : SecurityInterface {

    private var sitToken: SITToken? = null
    private var msisdnItem: MSISDNItem? = null
    private var cachedId: String? = null
    private var deviceKey: String? = null
    private var deviceId: String? = null
    private var authenticationType: AuthenticationType? = null


    /**
     * Fast AKA flow: requests the MSISDN, then the service provisioning, then the service
     * instance token, and records the outcome in [sitToken].
     */
    private suspend fun performFastAkaAuthentication(imsi: String, ki: String, opc: String, device: EsimDevice, source: RemoteDataSource, retried: Boolean, attempt: Int?) {
        addLog("security_module","performFastAkaAuthentication")
        // Get AppToken
        var id = 1
        val threegppToken = ThreegppAuth(0, "3gppAuthentication", 0, id++, opc, imsi, ki)
        val msisdnMessage = MSISDNMessageObject("getMSISDN", id++, ki)
        addLog("security_module","fastaka step1 request: threegppAuth,msisdnResponse")
        val appTokenMessageResult =
            source.fetchDevicesForMsisdn(threegppToken, msisdnMessage)
        addLog("security_module","fastaka step1 response: appTokenMessageResult,msisdnResponse: $appTokenMessageResult")
        // Any status other than ERROR or SUCCESS returns without touching sitToken.
        when (appTokenMessageResult.status) {
            ApiResult.Status.ERROR -> {
                // sitToken must already be non-null here. Only its responseCode is overwritten, so
                // the other fields it already holds are kept.
                sitToken!!.responseCode = appTokenMessageResult.responseCode
                addLog("security_module","do ip auth")
                return
            }
            ApiResult.Status.SUCCESS -> {
                // Check Response Code
                val appToken = JsonUtil.fromJson(appTokenMessageResult.data!![0].asJsonObject, AppTokenMessage::class.java)
                val msisdnResponse = JsonUtil.fromJson(appTokenMessageResult.data!![1].asJsonObject, MSISDNResponse::class.java)
                when (appToken.responseCode) {
                    1003 -> {
                        addLog("security_module","1003 received perform full aka")
                        // The step-one result is passed along to full AKA, and this flow ends once
                        // that call returns.
                        performFullAkaAuthentication(imsi, ki, device, source, retried, attempt, appTokenMessageResult)
                        return
                    }
                    1006 -> {
                        addLog("security_module","do ip auth")
                        sitToken!!.responseCode = appToken.responseCode
                        return
                    }
                    // These codes replace sitToken with a new token that carries only the code.
                    // Any msisdn or instance token it held is dropped, unlike the 1006 branch,
                    // which only updates the code.
                    1010, 1011, 1004, 1005, 1007, 1020 -> {
                        addLog("security_module","FullAkaAuth failed at Msisdn response: ${appToken.responseCode}")
                        sitToken = SITToken(
                            responseCode = appToken.responseCode
                        )
                        return
                    }
                    1000 -> {
                        // Store MSISDN Response
                        msisdnItem = MSISDNItem(responseCode = appToken.responseCode, msisdn = msisdnResponse.msisdn)
                    }
                    else -> {
                        // Unlisted codes end the flow and leave sitToken and msisdnItem unchanged.
                        return
                    }
                }

                // Get Service Instance
                val threegppTokenServiceInstance = ThreegppAuth(0, "3gppAuthentication", 0, id++, opc, imsi, ki)
                // The serviceId comes from the step-one MSISDN response, which ties this
                // provisioning request to the number just returned.
                val serviceItem = ServiceItem(serviceName, msisdnResponse.serviceId, device)
                val manageServiceMessageService =
                    ManageServiceProvision("manageService", id++, serviceItem, 0, ki)
                addLog("security_module","fastaka step2 request: threegppAuth,manageServiceProvision")

                val appTokenMessageResult1 =
                    source.fetchProvisionDevices(threegppTokenServiceInstance, manageServiceMessageService)
                addLog("security_module","fastaka step2 response: appTokenMessage1Result,serviceInstanceMessage: $appTokenMessageResult1")

                when (appTokenMessageResult1.status) {
                    ApiResult.Status.SUCCESS -> {
                        // Check Response Code
                        val appToken1 = JsonUtil.fromJson(appTokenMessageResult1.data!![0].asJsonObject, AppTokenMessage::class.java)
                        val serviceInstanceMessage = JsonUtil.fromJson(appTokenMessageResult1.data!![1].asJsonObject, ServiceInstanceMessage::class.java)
                        when (appToken1.responseCode) {
                            // In this step 1003 no longer falls back to full AKA. It is handled
                            // like 1006 and only updates the existing token's code.
                            1003, 1006 -> {
                                addLog("security_module","do ip auth")
                                sitToken!!.responseCode = appToken1.responseCode
                                return
                            }
                            // As in step one, these codes replace sitToken with a code-only token.
                            1010, 1011, 1004, 1005, 1007, 1020 -> {
                                addLog("security_module","FullAkaAuth failed at serviceInstance: ${appToken1.responseCode}")
                                sitToken = SITToken(
                                    responseCode = appToken1.responseCode
                                )
                                return
                            }
                            1000 -> {
                                // Get Service Instance Token
                                val threegppTokenInstanceToken =
                                    ThreegppAuth(0, "3gppAuthentication", 0, id++, opc, imsi, ki)
                                val serviceItemToken =
                                    ServiceItem(serviceName, msisdnResponse.serviceId, device)
                                // The instance ID returned by step two selects which service
                                // instance the token is requested for.
                                val serviceInstanceToken = ServiceInstance(serviceName, serviceInstanceMessage.instance.serviceInstanceID)
                                val manageInstanceServiceMessage =
                                    ManageServiceServiceInstance(
                                        "manageService",
                                        id++,
                                        serviceItemToken,
                                        serviceInstanceToken,
                                        5,
                                        ki
                                    )
                                addLog("security_module","fastaka step3 request: threegppAuth,manageServiceServiceInstance")
                                val appTokenMessageResult2 =
                                    source.fetchServiceInstanceDevices(
                                        threegppTokenInstanceToken,
                                        manageInstanceServiceMessage
                                    )
                                addLog("security_module","fastaka step3 response appTokenMessage2Result,serviceInstanceToken: $appTokenMessageResult2")
                                when (appTokenMessageResult2.status) {
                                    ApiResult.Status.SUCCESS -> {
                                        // Check Response Code
                                        val appToken2 =
                                            JsonUtil.fromJson(appTokenMessageResult2.data!![0].asJsonObject, AppTokenMessage::class.java)
                                        val serviceInstanceToken2 =
                                            JsonUtil.fromJson(appTokenMessageResult2.data!![1].asJsonObject, ServiceInstanceToken::class.java)
                                        when (appToken2.responseCode) {
                                            // The same code handling as step two: 1003 and 1006
                                            // keep the existing token, and the listed failure
                                            // codes replace it.
                                            1003, 1006 -> {
                                                addLog("security_module","do ip auth")
                                                sitToken!!.responseCode = appToken2.responseCode
                                                return
                                            }
                                            1010, 1011, 1004, 1005, 1007, 1020 -> {
                                                addLog("security_module","FullAkaAuth failed at serviceInstantToken: ${appToken2.responseCode}")
                                                sitToken = SITToken(
                                                    responseCode = appToken2.responseCode
                                                )
                                                return
                                            }
                                            1000 -> {
                                                val instanceToken = serviceInstanceToken2.instanceToken
                                                // This is the only exit that builds a complete token
                                                // with msisdn, instance token and expiration date.
                                                // Every other exit leaves at most a response code.
                                                sitToken = SITToken(
                                                    responseCode = appToken2.responseCode,
                                                    msisdn = msisdnItem!!.msisdn,
                                                    serviceInstanceToken = instanceToken.serviceInstanceToken,
                                                    expirationDate = instanceToken.expirationDate
                                                )
                                                return
                                            }
                                            else -> {
                                                return
                                            }
                                        }
                                    }
                                    // A transport error in step three keeps whatever sitToken
                                    // already holds and records only the result's code.
                                    ApiResult.Status.ERROR -> {
                                        addLog("security_module","do ip auth")
                                        sitToken!!.responseCode = appTokenMessageResult2.responseCode
                                        return
                                    }
                                    else -> {
                                        return
                                    }
                                }
                            }
                            else -> {
                                return
                            }
                        }
                    }
                    // A transport error in step two keeps the existing sitToken fields. msisdnItem
                    // stays set from step one.
                    ApiResult.Status.ERROR -> {
                        addLog("security_module","do ip auth")
                        sitToken!!.responseCode = appTokenMessageResult1.responseCode
                        return
                    }
                    else -> {
                        return
                    }
                }
            }
            else -> {
                return
            }
        }
    }


}
