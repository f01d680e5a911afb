/*
 * Bundles the Gson instance, OkHttp client and two base URLs that FoRemoteService uses; instances
 * come only from RemoteConfigBuilder.
 */
package com.zaltevo.focore.remote

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient

class RemoteConfig private constructor(
    val gson: Gson,
    val httpClient: OkHttpClient,
    val licenseUrl: String,
    val registrationUrl: String
) {
    class RemoteConfigBuilder(
        private val configLicenseUrl: String,
        private val configRegistrationUrl: String,
        connectionTimeout: TimeBundle,
        writeTimeout: TimeBundle,
        readTimeout: TimeBundle
    ) {
        /**
         * Only fields marked with Gson's Expose annotation are serialized or parsed, and Date
         * fields use a pattern ending in a numeric time-zone offset.
         */
        private val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        /**
         * Each TimeBundle pairs an amount with its unit, so 30 and SECONDS gives a 30-second
         * limit.
         */
        private val httpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(
                connectionTimeout.duration,
                connectionTimeout.unit
            )
            .writeTimeout(
                writeTimeout.duration,
                writeTimeout.unit
            )
            .readTimeout(
                readTimeout.duration,
                readTimeout.unit
            )

        /**
         * Returns the builder for chaining; interceptors run in the order added.
         */
        fun addInterceptor(interceptor: Interceptor) =
            apply { httpClientBuilder.addInterceptor(interceptor) }

        /**
         * Builds a new OkHttpClient on every call, so interceptors added after one build reach
         * only later configs.
         */
        fun build(): RemoteConfig {
            return RemoteConfig(
                gson,
                httpClientBuilder.build(),
                configLicenseUrl,
                configRegistrationUrl
            )
        }


        data class TimeBundle(val duration: Long, val unit: TimeUnit)
    }
}
