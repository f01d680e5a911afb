/*
 * Builds device requests and sends them to one shared endpoint. Each public method puts an
 * authentication object first in a list, followed by an optional request object.
 * JsonUtil.toJsonObjects turns that list into JSON objects, and requestDevices posts them through
 * ApiService.postGenericDevices. The Retrofit Response goes to getResult, inherited from
 * ApiResultSource, which yields an ApiResult<JsonArray>. The methods keep no state between calls,
 * so they can be called in any order.
 */
package com.valsaro.security.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valsaro.security.api.model.MSISDNMessageObject
import com.valsaro.security.api.model.ManagePushTokenRequest
import com.valsaro.security.api.model.ManageServiceProvision
import com.valsaro.security.api.model.ManageServiceServiceInstance
import com.valsaro.security.api.model.ThreegppAuth
import com.valsaro.security.api.model.ThreegppAuthAkaChallengeResponse
import com.valsaro.security.api.model.ThreegppAuthAkaImsi
import com.valsaro.security.api.model.ThreegppAuthIP
import com.valsaro.security.utils.JsonUtil
import retrofit2.Response

/**
 * vvmApiService is the only route to the network here. Every fetch method ends up in its
 * postGenericDevices call through requestDevices.
 */
class RemoteDataSource constructor(private val vvmApiService: ApiService) : ApiResultSource() {

    /**
     * Gives the raw Retrofit Response with no wrapping. It is internal, so callers outside the
     * module get only ApiResult values from the public methods.
     */
    internal suspend fun requestDevices(body: List<JsonObject>): Response<JsonArray> =
        vvmApiService
            .postGenericDevices(body)

    suspend fun fetchDevicesForMsisdn(
        auth: ThreegppAuth,
        msisdnMessageObject: MSISDNMessageObject
    ): ApiResult<JsonArray> {
        return getResult {
            // The list order sets the order of objects in the posted array: the auth object first,
            // then the message object. The body is built inside the block given to getResult
            // rather than before it, so the conversion runs as part of that block.
            val body = JsonUtil.toJsonObjects(listOf(auth, msisdnMessageObject))
            requestDevices(body)
        }
    }

    suspend fun fetchProvisionDevices(
        auth: ThreegppAuth,
        manageServiceProvision: ManageServiceProvision
    ): ApiResult<JsonArray> {
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth, manageServiceProvision))
            requestDevices(body)
        }
    }

    suspend fun fetchServiceInstanceDevices(
        auth: ThreegppAuth,
        manageServiceServiceInstance: ManageServiceServiceInstance
    ): ApiResult<JsonArray> {
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth, manageServiceServiceInstance))
            requestDevices(body)
        }
    }

    suspend fun fetchChallengeResponseDevices(
        auth: ThreegppAuthAkaChallengeResponse,
        msisdnMessageObject: MSISDNMessageObject
    ): ApiResult<JsonArray> {
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth, msisdnMessageObject))
            requestDevices(body)
        }
    }

    /**
     * This is the only method that sends no second object. It posts a one-element array that holds
     * just the AKA IMSI auth object.
     */
    suspend fun fetchImsiDevices(
        auth: ThreegppAuthAkaImsi
    ): ApiResult<JsonArray> {
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth))
            requestDevices(body)
        }
    }

    /**
     * This and the other Ip methods below match their non-Ip counterparts, except that the first
     * element comes from a ThreegppAuthIP.
     */
    suspend fun fetchIpDevices(
        auth: ThreegppAuthIP,
        msisdnMessageObject: MSISDNMessageObject
    ): ApiResult<JsonArray> {
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth, msisdnMessageObject))
            requestDevices(body)
        }
    }

    suspend fun fetchIpProvisionDevices(
        auth: ThreegppAuthIP,
        manageServiceProvision: ManageServiceProvision
    ): ApiResult<JsonArray> {
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth, manageServiceProvision))
            requestDevices(body)
        }
    }

    suspend fun fetchIpServiceInstanceDevices(
        auth: ThreegppAuthIP,
        manageServiceServiceInstance: ManageServiceServiceInstance
    ): ApiResult<JsonArray> {
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth, manageServiceServiceInstance))
            requestDevices(body)
        }
    }

    // Sends a push token request together with the authentication object
    suspend fun fetchPushTokenDevices(
        auth: ThreegppAuth,
        managePushTokenRequest: ManagePushTokenRequest
    ): ApiResult<JsonArray> {
        // The push token request follows the auth object as the second element of the posted
        // array.
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth, managePushTokenRequest))
            requestDevices(body)
        }
    }

    suspend fun fetchIpPushTokenDevices(
        auth: ThreegppAuthIP,
        managePushTokenRequest: ManagePushTokenRequest
    ): ApiResult<JsonArray> {
        // This is the IP-auth form of fetchPushTokenDevices. The body has the same two elements,
        // in the same order.
        return getResult {
            val body = JsonUtil.toJsonObjects(listOf(auth, managePushTokenRequest))
            requestDevices(body)
        }
    }
}
