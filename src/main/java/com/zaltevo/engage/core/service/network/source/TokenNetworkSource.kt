package com.zaltevo.engage.core.service.network.source

import android.content.Context
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.repo.RecordRepository
import com.zaltevo.engage.core.repo.model.TokenModel
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.HttpHeaders
import cz.msebera.android.httpclient.entity.ByteArrayEntity

/**
 * Sends the current token record to the server with a blocking PUT authorised by the API key.
 */
class TokenNetworkSource : BaseHttpSource(), RecordRepository {

    override fun updateRecord(
        context: Context,
        tokenModel: TokenModel,
        apiKey: String
    ) {
        val tokenUrl = "${EngageAppParams.engageConfig?.endpoint}/tokens/v1"
        val payload = tokenModel.toJson(context)
        L.v("payload: ${payload.toString(2)}", true)
        val entity = ByteArrayEntity(payload.toString().toByteArray(Charsets.UTF_8))

        // Only a mask is logged; the key value is never printed.
        L.v("Api Key: ***", true)

        SyncHttpClient().apply {
            addHeader(HttpHeaders.AUTHORIZATION, bearerHeader(apiKey))
            setLoggingEnabled(false)

            prepareLooper()

            // The JSON payload is sent as the PUT body to /tokens/v1.
            put(context, tokenUrl, entity, "application/json", object : AsyncHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?
                ) {
                    L.v("Token refreshed. ${responseBody?.toString(Charsets.UTF_8)}", true)
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                    // The body text is used first, then the throwable message, and
                    // "no_error_message" only when both are null.
                    throw EngageException.ApiException(
                        responseBody?.toString(Charsets.UTF_8) ?: error?.message ?: "no_error_message",
                        statusCode
                    )
                }
            })
        }
    }
}
