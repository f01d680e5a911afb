package com.valsaro.security.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The sign-in service's devices endpoint: a JSON array of request objects in, a JSON array of
 * answers out, one answer per object and in the same order.
 */
interface ApiService {

    @POST("generic_devices")
    suspend fun postGenericDevices(@Body body: List<JsonObject>): Response<JsonArray>
}
