package com.zaltevo.engage.core.service.network.source

import android.content.Context
import android.os.Build
import com.zaltevo.engage.core.EngageApp
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.repo.SessionRepository
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.HttpHeaders
import cz.msebera.android.httpclient.entity.ByteArrayEntity
import org.json.JSONObject

/**
 * Posts the pull result to the server and downloads the bundle, both as blocking calls authorised
 * by the given JWT.
 */
class PullNetworkSource : BaseHttpSource(), SessionRepository {
    override fun saveSession(
        context: Context,
        doneUrl: String,
        jwt: String,
        responseCode: String
    ) {
        L.d("Notifying server of pull status.")
        var jsonError: String? = null
        SyncHttpClient().apply {
            setLoggingEnabled(false)
            addHeader(HttpHeaders.AUTHORIZATION, bearerHeader(jwt))

            prepareLooper()

            // The body is a one-field JSON object, e.g. responseCode "200" is sent as
            // {"code":"200"}.
            post(
                context,
                doneUrl,
                ByteArrayEntity(
                    JSONObject().put("code", responseCode)
                        .toString().toByteArray(Charsets.UTF_8)
                ),
                "application/json",
                object : AsyncHttpResponseHandler() {
                    override fun onSuccess(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseBody: ByteArray?
                    ) {
                        jsonError = responseBody?.toString(Charsets.UTF_8)
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseBody: ByteArray?,
                        error: Throwable?
                    ) {
                        jsonError = responseBody?.toString(Charsets.UTF_8)
                        // The raw error body becomes the exception message, which is null when the
                        // server sent no body.
                        throw EngageException.ApiException(jsonError, statusCode)
                    }
                })
        }
    }

    /**
     * Returns the response body decoded as UTF-8, or null when the server sent no body.
     */
    override fun loadSession(getUrl: String, jwt: String, screenDpi: Int): String? {
        var mainContent: String? = null

        SyncHttpClient().apply {
            setLoggingEnabled(false)
            addHeader(HttpHeaders.AUTHORIZATION, bearerHeader(jwt))
            addHeader(HttpHeaders.ACCEPT_ENCODING, "gzip")
            // These headers describe the device making the request: OS name, OS release, SDK
            // version and screen density.
            addHeader("cyd-os", "android")
            addHeader("cyd-os-version", Build.VERSION.RELEASE)
            addHeader("cyd-sdk-version", EngageApp.getSdkVersion())
            addHeader("cyd-dpi", screenDpi.toString())

            prepareLooper()

            get(
                getUrl,
                object : AsyncHttpResponseHandler() {
                    override fun onSuccess(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseBody: ByteArray?
                    ) {
                        L.i("Downloaded bundle.")
                        mainContent = responseBody?.toString(Charsets.UTF_8)
                    }

                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<out Header>?,
                        responseBody: ByteArray?,
                        error: Throwable?
                    ) {
                        mainContent = responseBody?.toString(Charsets.UTF_8)
                        throw EngageException.ApiException(mainContent, statusCode)
                    }
                })
        }

        // mainContent is set inside the callback; SyncHttpClient finishes the request before get
        // returns, so the value is already there.
        return mainContent
    }
}
