/*
 * Uploads analytics payloads to the telemetry endpoints with blocking JSON PUT requests. Both
 * methods serialize the UploadPayload with toJson, make sure the thread has a Looper through
 * prepareLooper, and send through a SyncHttpClient, so each call returns only after the response
 * callback has run. reportEvent uses the open path with an extra X-Purpose header and no
 * credentials, while reportEventWithData uses the other path with a bearer token. Success is only
 * logged or ignored, and failures throw ApiException from inside the failure callback.
 */
package com.zaltevo.engage.core.service.network.source

import android.content.Context
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.repo.EventRepository
import com.zaltevo.engage.core.service.analytics.UploadPayload
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.ByteArrayEntity

internal class TelSource : BaseHttpSource(), EventRepository {
    /**
     * with(request) brings the payload's members into scope, so toJson() below is called on
     * request.
     */
    override fun reportEvent(
        context: Context,
        request: UploadPayload,
    ): Unit = with(request) {
        val urlPath = EngageAppParams.engageConfig?.endpoint + "/tel/v2/open/add"

        // Serialized once and used for both the log line and the request body.
        val payload = toJson()
        L.v("open payload: ${payload.toString(2)}", true)
        val entity = payload.toString().toByteArray().run { ByteArrayEntity(this) }

        val client: AsyncHttpClient = SyncHttpClient().apply {
            setLoggingEnabled(false)
            addHeader("X-Purpose", "Australian Open")
        }
        prepareLooper()
        client.put(
            context,
            urlPath,
            entity,
            "application/json",
            object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?,
                ) {
                    L.i("Tel put okay.")
                }

                // errorMsg prefers the transport error, then the body decoded as text, then "no
                // message"; for example a null error with the body bytes of bad gives bad.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?,
                ) {
                    val errorMsg = error?.message ?: responseBody?.let { String(it) } ?: "no message"
                    L.w(responseBody?.let { String(it) })
                    L.e("Tel put failed.. Server code: $statusCode.")

                    // Unlike ChallengeSource, the exception is thrown inside the callback instead
                    // of being stored and rethrown after put returns.
                    throw EngageException.ApiException(errorMsg, statusCode)
                }
            },
        )
    }

    /**
     * Same flow as reportEvent, but to the other path, with apiKey sent as a bearer token, no
     * X-Purpose header and nothing done on success.
     */
    override fun reportEventWithData(context: Context, request: UploadPayload, apiKey: String) {
        val urlPath = EngageAppParams.engageConfig?.endpoint + "/tel/v2/add"

        // The JSON string is logged before it is encoded, so the log shows exactly the body that
        // is sent.
        val entity = request.toJson().toString().run {
            L.v("Analytics payload: $this", true)
            toByteArray()
        }.run { ByteArrayEntity(this) }

        val client: AsyncHttpClient = SyncHttpClient().apply {
            setLoggingEnabled(false)
            addHeader("Authorization", bearerHeader(apiKey))
        }
        prepareLooper()
        client.put(
            context,
            urlPath,
            entity,
            "application/json",
            object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?,
                ) {
                    // empty
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?,
                ) {
                    val errorMsg = error?.message ?: responseBody?.let { String(it) } ?: "no message"
                    L.w(responseBody?.let { String(it) })
                    L.e("Tel put failed. Server code: $statusCode.")

                    // Uses the same message fallback order as reportEvent, so the thrown exception
                    // always carries a non-null message.
                    throw EngageException.ApiException(errorMsg, statusCode)
                }
            },
        )
    }
}
