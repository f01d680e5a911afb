/*
 * Rewrites each outgoing request by setting a User-Agent made of app name, build version, device
 * model, Android version and service name. When the request has a body and no Content-Encoding
 * header yet, it swaps the body for a wrapper that gzip-compresses it as it is written. In debug
 * mode it also logs the method and URL.
 */
package com.valsaro.security.api

import com.valsaro.security.utils.UtilityInterface
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Names the app and device in the User-Agent header and sends the request body gzip-compressed.
 */
class GzipInterceptor(
    private val serviceName: String,
    private val appName: String,
    private val deviceModel: String,
    private val osVersion: String,
    private val appBuildVersion: String,
    private val isDebugLevel: Boolean,
    private val utility: UtilityInterface
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
            .header("User-Agent", "$appName/$appBuildVersion ($deviceModel; Android $osVersion) $serviceName")
        val body = request.body
        // A request that already has a Content-Encoding header is sent as it is, so its body is
        // never compressed twice.
        if (body != null && request.header("Content-Encoding") == null) {
            // method() replaces the body but keeps the original HTTP method.
            builder.header("Content-Encoding", "gzip").method(request.method, gzip(body))
        }
        if (isDebugLevel) {
            utility.log("d", "security_module", "${request.method} ${request.url}")
        }
        return chain.proceed(builder.build())
    }

    private fun gzip(body: RequestBody): RequestBody = object : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()

        // The compressed length is not known ahead, so the body is sent chunked.
        override fun contentLength(): Long = -1

        override fun writeTo(sink: BufferedSink) {
            // The gzip stream writes into the network sink, so the body is compressed as it
            // streams out.
            val gzipSink = GzipSink(sink).buffer()
            body.writeTo(gzipSink)
            // Closing writes the gzip trailer, and without it the receiver gets an incomplete
            // stream.
            gzipSink.close()
        }
    }
}
