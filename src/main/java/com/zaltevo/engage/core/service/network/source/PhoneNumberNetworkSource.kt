package com.zaltevo.engage.core.service.network.source

import android.content.Context
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.domain.model.ApiCredentials
import com.zaltevo.engage.core.domain.model.ChangeNumberData
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus
import com.zaltevo.engage.core.repo.ReportRepository
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.HttpHeaders
import cz.msebera.android.httpclient.entity.ByteArrayEntity
import org.json.JSONObject
import java.util.UUID

class PhoneNumberNetworkSource : BaseHttpSource(), ReportRepository {
    override fun sendReport(context: Context, status: PhoneNumberStatus, deviceId: String) {
        // A new random value goes into each request URL and is logged next to the phone number,
        // which ties this call's log lines to its request.
        val testUUID   = UUID.randomUUID().toString()
        L.d("Random UUID for ${status.number} : $testUUID")
        val disableUrl = "${EngageAppParams.engageConfig?.endpoint}/challenge/v1/disablenumber/pin?test=${testUUID}"
        // The server identifies the number being disabled by the old phone number together with
        // the device identifier.
        val payload : JSONObject = JSONObject()
            .put("oldPhoneNumber", status.number)
            .put("deviceIdentifier", deviceId)

        L.v(payload.toString(2), true)
        // The key itself is masked and never written to the log.
        L.v("Unregistering api key: ***", true)

        SyncHttpClient().apply {
            setLoggingEnabled(false)
            // This request is authorised by the key stored in the status.
            addHeader(HttpHeaders.AUTHORIZATION, bearerHeader(status.bearer))


            prepareLooper()

            L.d("url: $disableUrl")

            put(
                context,
                disableUrl,
                ByteArrayEntity(payload.toString().toByteArray(Charsets.UTF_8)),
                "application/json",
                object : AsyncHttpResponseHandler() {
                    override fun onSuccess(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseBody: ByteArray?
                    ) {
                        L.d("Unregistered successfully - $statusCode")
                        L.d("Headers:")

                        headers?.forEach { header ->
                            L.d(header.toString())
                        }
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseBody: ByteArray?,
                        error: Throwable?
                    ) {
                        // Unlike CommandFetcher, the response body wins over the throwable message
                        // here; "no message" is used only when both are null.
                        val errorString = responseBody?.toString(Charsets.UTF_8) ?: error?.message ?: "no message"
                        L.e("Error while unregistering number: $errorString")
                        L.v("Unregister failure: response body: ${responseBody?.toString(Charsets.UTF_8)}", true)
                        L.v("Unregister failure: throwable: ${error?.message}", true)

                        throw EngageException.ApiException(errorString, statusCode)
                    }
                })
        }
    }

    /**
     * Moves the device from the old to the new phone number and returns the credentials the server
     * issues for the new one.
     */
    override fun fetchReport(context: Context, changeData: ChangeNumberData) : ApiCredentials? {
        val swapUrl = "${EngageAppParams.engageConfig?.endpoint}/challenge/v1/changenumber/pin"
        // This stays null unless onSuccess reads both fields from the response.
        var credentials : ApiCredentials? = null

        val payload : JSONObject = JSONObject()
            .put("oldPhoneNumber", changeData.oldPhoneNumber)
            .put("newPhoneNumber", changeData.newPhoneNumber)
            .put("carrierInfo", changeData.carrierInfo)
            .put("deviceIdentifier", changeData.deviceIdentifier)

        L.v("payload: ${payload.toString(2)}", true)

        SyncHttpClient().apply {
            // 10000 * 3 ms = 30 s, giving this call a longer wait for the response.
            setResponseTimeout(10000 * 3) // 30 sec
            setLoggingEnabled(false)
            addHeader("X-Purpose", "TODO Purpose")
            addHeader(HttpHeaders.AUTHORIZATION, bearerHeader(changeData.apiKey))

            prepareLooper()

            put(
                context,
                swapUrl,
                ByteArrayEntity(payload.toString().toByteArray(Charsets.UTF_8)),
                "application/json",
                object : AsyncHttpResponseHandler() {
                    override fun onSuccess(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseBody: ByteArray?
                    ) {
                        L.v("Changed numbers successfully")
                        // A successful status with no body cannot yield credentials, so it is
                        // treated as an error.
                        if(responseBody == null) {
                            L.e("Numbers changed was successful but response was null")
                            throw EngageException.ApiException("Empty response", statusCode)
                        }

                        val response = JSONObject(responseBody.toString(Charsets.UTF_8))
                        // getString throws when a key is missing, so credentials are never built
                        // with only one of the two fields.
                        val identifier = response.getString("platformIdentifier")
                        val apiKey = response.getString("apiKey")

                        // The api key is left out of the logged response
                        L.d("Got response: ${JSONObject(response.toString()).apply { remove("apiKey") }.toString(2)}")

                        // The server's platformIdentifier is stored as apiId.
                        credentials = ApiCredentials(
                            apiKey = apiKey,
                            apiId = identifier
                        )
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseBody: ByteArray?,
                        error: Throwable?
                    ) {
                        val errorString = responseBody?.toString(Charsets.UTF_8) ?: error?.message ?: "no message"
                        L.e("Error while swapping numbers: $errorString")
                        L.v("Swap failure: response body: ${responseBody?.toString(Charsets.UTF_8)}", true)
                        L.v("Swap failure: throwable: ${error?.message}", true)

                        throw EngageException.ApiException(errorString, statusCode)
                    }
                })
        }

        return credentials
    }
}
