/*
 * Turns requests whose Authorization header is the literal "BEARER_TOKEN" into real bearer
 * requests and passes every other request through untouched. The token is read from preferences
 * under "PREF_SIT". When it is empty, IamWrapper is called synchronously for a new one and the
 * preference is read again. A 401 triggers one refresh and resend. An "Analytics" header value
 * serves as the request id and keys a beacon that records the retry count.
 */
package com.valsaro.services.nameid.network

import android.util.Base64
import com.valsaro.services.nameid.analytics.Beacon126Builder
import com.valsaro.services.nameid.utility.IamWrapper
import com.valsaro.services.nameid.utility.PreferenceUtils
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.awaitSingle
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthorizationHeaderInterceptor : Interceptor {

    private val preferences = PreferenceUtils.getInstance()

    /**
     * The existing header is removed before adding, so the "BEARER_TOKEN" marker is replaced
     * rather than sent next to the real token.
     */
    private fun withAuthorization(request: Request, sit: String): Request
        = AuthorizationSchema.BearerToken(sit).let { token -> request.newBuilder()
            .removeHeader("Authorization")
            .addHeader("Authorization", token.toString())
            .build() }

    /**
     * Returns empty when nothing is stored and the refresh fails, and the request is still sent
     * with that empty token.
     */
    private fun getSit(reqid: String): String {
        val currentToken = preferences.getString("PREF_SIT", "")
        return if (currentToken.isEmpty()) {
            // No stored token: fetch a new one and read it again
            if (retryIam(reqid)) preferences.getString("PREF_SIT", "") else ""
        } else currentToken
    }

    /**
     * runBlocking holds the OkHttp thread until IAM answers, and only SUCCESS counts as true.
     */
    private fun retryIam(reqid: String): Boolean = runBlocking {
        IamWrapper.getIamToken(true, reqid, null).awaitSingle() == IamWrapper.IamResponse.SUCCESS
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var retryCount = 0
        var request = chain.request()
        val schema = request.header("Authorization")
        val analytics = request.header("Analytics")
        // Without an Analytics header a random UUID is used as the id, and no beacon is written.
        val reqid = analytics ?: UUID.randomUUID().toString()

        var response = if (schema == "BEARER_TOKEN") {
            request = withAuthorization(request, getSit(reqid))
            val res = chain.proceed(request)
            // On a 401, refresh the token once and resend; retryCount is then 1, otherwise 0. When
            // the refresh fails, the 401 goes back to the caller still readable.
            if (!res.isSuccessful && res.code == 401) {
                if (retryIam(reqid)) {
                    // The first response is closed before the second proceed, so its connection is
                    // released.
                    res.close()
                    retryCount++
                    chain.proceed(withAuthorization(request, getSit(reqid)))
                } else res
            } else res
        } else chain.proceed(request)

        if (analytics != null) {
            Beacon126Builder.forUuid(analytics).putField("Retry Count", retryCount.toString())
        }

        return response
    }


    sealed class AuthorizationSchema(val token: String) {
        class BearerToken(sit: String) : AuthorizationSchema(sit) {
            /**
             * For example, sit "ab" gives "Bearer YWI=". NO_WRAP keeps the value on one line,
             * since a line break cannot appear in a header value.
             */
            override fun toString(): String = "Bearer " +
                    Base64.encodeToString(token.toByteArray(), Base64.NO_WRAP)

            companion object
        }
    }
}
