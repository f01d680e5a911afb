/*
 * Sends challenge initiate and verify requests as blocking JSON POSTs and turns the replies into
 * InitResponse or VerifyResponse. Each method picks a path by ChallengeType, builds a
 * SyncHttpClient, makes sure the thread has a Looper, then posts with an anonymous
 * JsonHttpResponseHandler whose callbacks write into local result and error variables. Because the
 * client runs synchronously, those callbacks have run by the time post returns, so the method can
 * then throw any captured error or return the result. A success body without the expected key
 * gives null rather than an exception.
 */
package com.zaltevo.engage.core.service.network.source

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.challenge.InitResponse
import com.zaltevo.engage.core.challenge.VerifyResponse
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.repo.ChallengeRepository
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.entity.ByteArrayEntity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Initiates and verifies challenges over HTTP.
 */
internal class ChallengeSource : BaseHttpSource(), ChallengeRepository {

    /**
     * Posts payloadRaw as the JSON body to the initiate path for challengeType and returns
     * challengeKey wrapped in InitResponse. Returns null when the success body is null or lacks
     * challengeKey, and throws the ApiException stored by a failure callback.
     */
    @Throws(Throwable::class)
    override fun fetchChallenge(
        context: Context,
        challengeType: ChallengeType,
        payloadRaw: String,
    ): InitResponse? {
        // The payload is not parsed or checked here; Kotlin's toByteArray encodes it as UTF-8 and
        // those bytes go out as given.
        val entity = payloadRaw.toByteArray().run { ByteArrayEntity(this) }

        // The path is appended to the configured endpoint, so an endpoint E with PUSH gives
        // E/challenge/v1/initiate/push.
        val urlHost: String = when (challengeType) {
            ChallengeType.SMS -> EngageAppParams.engageConfig?.endpoint + "/challenge/v1/initiate/sms"
            ChallengeType.PUSH -> EngageAppParams.engageConfig?.endpoint + "/challenge/v1/initiate/push"
            ChallengeType.EMAIL -> EngageAppParams.engageConfig?.endpoint + "/challenge/v1/initiate/sms"
            ChallengeType.RAW_PIN -> EngageAppParams.engageConfig?.endpoint + "/challenge/v1/initiate/pin"
        }
        L.v(urlHost, true)
        L.v("payload: $payloadRaw", true)

        // Set by the handler callbacks below and read after post returns; the callbacks cannot
        // return values to this method, so they write into these captured variables instead.
        var result: InitResponse? = null
        var error: Throwable? = null
        // SyncHttpClient runs the request on the calling thread, so this method blocks until the
        // response and its callback have finished.
        val client: AsyncHttpClient = SyncHttpClient().apply {
            setLoggingEnabled(false)
        }
        // Runs before the handler below is constructed, because the response handler picks up the
        // current thread's Looper when it is created; the null check matters because
        // Looper.prepare throws on a thread that already has one.
        prepareLooper()
        client.post(
            context,
            urlHost,
            entity,
            "application/json",
            object : JsonHttpResponseHandler() {
                // getString throws JSONException when challengeKey is missing, which the catch
                // logs, leaving result null; the elvis branch runs only when the whole body is
                // null.
                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {
                    try {
                        L.v("Got raw success response: ${response?.toString(2)}", true)

                        response?.getString("challengeKey")?.let { challengeKey ->
                            result = InitResponse(challengeKey)
                        } ?: run {
                            L.e("Challenge init successful but received empty response")
                        }
                    } catch (e: JSONException) {
                        L.e("Error processing success response", e)
                    }
                }

                // Failure with a JSON object body: the transport error message is preferred, with
                // the body text as fallback, and the status code is kept on the exception.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    response: JSONObject?,
                ) {
                    val errorMsg = throwable?.message ?: response?.toString()
                    error = EngageException.ApiException(errorMsg, statusCode)
                    L.v("Got raw failure response: ${response?.toString() ?: "null error response"}", true)
                }

                // Same handling for a failure body that parsed as a JSON array.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    errorResponse: JSONArray?,
                ) {
                    val errorMsg = throwable?.message ?: errorResponse?.toString()
                    error = EngageException.ApiException(errorMsg, statusCode)
                    L.v("Got raw failure response: ${errorResponse?.toString(2) ?: "null error response"}", true)
                }

                // Failure whose body did not parse as JSON: unlike the two JSON overloads, the
                // exception carries the raw body string as its message, which is null when the
                // server sent no body.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable?,
                ) {
                    L.v("Got raw failure response: ${responseString ?: "no message"}", true)
                    val errorMsg = responseString ?: throwable?.message

                    logChallengeFailure(this@ChallengeSource, statusCode, throwable?.message, responseString)

                    error = EngageException.ApiException(responseString, statusCode)
                }
            },
        )
        // Errors reach the caller only here, after post has returned, rather than being thrown
        // from inside the client's callback dispatch.
        error?.let {
            throw it
        }
        return result
    }

    /**
     * Posts {"code": code} to the verify path for challengeType and returns apiKey and the
     * optional platformIdentifier as VerifyResponse. The rules for null results and thrown errors
     * match fetchChallenge.
     */
    @Throws(Throwable::class)
    override fun fetchChallengeWithToken(
        context: Context,
        challengeType: ChallengeType,
        code: String,
        oAuthToken: String?,
    ): VerifyResponse? {
        // Building the body with JSONObject escapes the code, so quotes or other special
        // characters in it still give valid JSON.
        val payload = JSONObject().apply {
            put("code", code)
        }
        val entity = payload.toString().toByteArray().run { ByteArrayEntity(this) }

        val urlHost = when (challengeType) {
            ChallengeType.SMS -> EngageAppParams.engageConfig?.endpoint + "/challenge/v1/verify/sms"
            ChallengeType.PUSH -> EngageAppParams.engageConfig?.endpoint + "/challenge/v1/verify/push"
            ChallengeType.EMAIL -> EngageAppParams.engageConfig?.endpoint + "/challenge/v1/verify/sms"
            ChallengeType.RAW_PIN -> EngageAppParams.engageConfig?.endpoint + "/challenge/v1/verify/pin"
        }
        L.v(urlHost, true)
        L.v("payload: ${payload.toString(2)}", true)

        var result: VerifyResponse? = null
        var error: Throwable? = null
        val client: AsyncHttpClient = SyncHttpClient().apply {
            setLoggingEnabled(false)
            addHeader("Content-Type", "application/json")
            // For example the token abc gives Authorization: Bearer abc; with a null token the
            // request goes out with no Authorization header.
            oAuthToken?.let {
                addHeader("Authorization", bearerHeader(it))
            }
        }
        prepareLooper()
        client.post(
            context,
            urlHost,
            entity,
            "application/json",
            object : JsonHttpResponseHandler() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: JSONObject?,
                ) {
                    try {
                        L.v("Raw challenge complete response: ${responseBody?.toString(2) ?: "null"}", true)

                        // apiKey is required: when it is missing, getString throws and the catch
                        // leaves result null. platformIdentifier is optional: optString returns
                        // the null fallback when it is absent, and takeIf turns an empty string
                        // into null, so {"apiKey":"k","platformIdentifier":""} gives
                        // VerifyResponse("k", null).
                        responseBody?.getString("apiKey")?.let { apiKey ->
                            val refreshToken =
                                responseBody?.optString("platformIdentifier", null)?.takeIf { it.isNotEmpty() }

                            result = VerifyResponse(apiKey, refreshToken)
                        } ?: run {
                            L.e("Challenge completed but received empty response")
                        }
                    } catch (e: JSONException) {
                        L.e("Error processing success response", e)
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    response: JSONObject?,
                ) {
                    L.v("Got raw failure response: ${response ?: "null error response"}", true)
                    val errorMsg = throwable?.message ?: response?.toString()
                    error = EngageException.ApiException(errorMsg, statusCode)
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    errorResponse: JSONArray?,
                ) {
                    L.v("Got raw failure response: ${errorResponse?.toString(2) ?: "null error response"}", true)
                    val errorMsg = throwable?.message ?: errorResponse?.toString()
                    error = EngageException.ApiException(errorMsg, statusCode)
                }

                // As in fetchChallenge, the exception message is the raw body string.
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseString: String?,
                    throwable: Throwable?,
                ) {
                    val errorMsg = responseString ?: throwable?.message

                    logChallengeFailure(this@ChallengeSource, statusCode, throwable?.message, responseString)

                    error = EngageException.ApiException(responseString, statusCode)
                }
            },
        )

        error?.let {
            throw it
        }

        return result
    }

    companion object {
        /**
         * Logs the status code and transport message as an error and the raw response body at
         * debug level.
         */
        private fun logChallengeFailure(
            challengeSource: ChallengeSource,
            statusCode: Int,
            message: String?,
            responseString: String?
        ) {
            L.e("Failed to complete challenge. Server code: $statusCode. Server message: $message")
            L.d("Server response was: $responseString")
        }
    }
}
