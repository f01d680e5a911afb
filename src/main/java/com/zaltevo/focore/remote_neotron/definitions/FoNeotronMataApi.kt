/*
 * Declares Retrofit endpoints on the MATA base URL as suspend functions, so calls run inside
 * coroutines rather than through Observables. Features are put, read or deleted by code, and
 * supported or current features are listed. Methods returning a model type throw HttpException on
 * a non-2xx status. Methods returning Response<Void> return normally, and the caller checks
 * isSuccessful.
 */
package com.zaltevo.focore.remote_neotron.definitions

import com.zaltevo.focore.remote_neotron.model.mata.FeatureRequestPayload
import com.zaltevo.focore.remote_neotron.model.mata.FeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Path

interface FoNeotronMataApi {

    /**
     * The feature code is not in the path here; the target is taken from the payload body.
     */
    @PUT("feature")
    suspend fun putFeature(
        @Body featureRequestPayload: FeatureRequestPayload,
        @HeaderMap options: HashMap<String, Any>
    ): retrofit2.Response<Void>

    /**
     * featureCode is URL-encoded into the path, e.g. "abc" gives feature/abc.
     */
    @GET("feature/{feature_code}")
    suspend fun getFeature(
        @Path("feature_code") featureCode: String,
        @HeaderMap options: HashMap<String, Any>
    ): FeatureResponse

    @DELETE("feature/{feature_code}")
    suspend fun deleteFeature(
        @Path("feature_code") featureCode: String,
        @HeaderMap options: HashMap<String, Any>
    ): retrofit2.Response<Void>

    @GET("supported/features")
    suspend fun getSupportedFeatures(
        @HeaderMap options: HashMap<String, Any>
    ): SupportedFeatureResponse

    @GET("features")
    suspend fun getFeatures(
        @HeaderMap options: HashMap<String, Any>
    ): FeatureResponse
}
