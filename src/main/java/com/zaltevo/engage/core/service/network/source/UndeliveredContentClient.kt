/*
 * Fetches the undelivered push contents for a device with one blocking GET and returns them as
 * decoded strings. The URL is the configured endpoint plus an optional pushToken query parameter.
 * Because SyncHttpClient is synchronous, the response handler runs before client.get returns. The
 * handler fills a local list, which fetchNumbers then returns. For each array element, pushPayload
 * is Base64-decoded, gunzipped and read as UTF-8. A null array throws an EngageException from
 * inside the handler, and so does each failure callback.
 */
package com.zaltevo.engage.core.service.network.source

import android.util.Base64
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.repo.NumberRepository
import com.zaltevo.engage.core.util.Globals
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.SocketTimeoutException
import java.util.zip.GZIPInputStream
import kotlin.io.copyTo

/**
 * UndeliveredContentClient is an implementation of [NumberRepository] which, implemented method,
 * fetch undelivered content data synchronously.
 *
 * @see [NumberRepository.fetchNumbers]
 */
class UndeliveredContentClient : BaseHttpSource(), NumberRepository {

  @Throws(SocketTimeoutException::class, EngageException::class)
  override fun fetchNumbers(pushToken: String?, authToken: String?): List<String> {
    val apiUrl: String? = EngageAppParams.engageConfig?.endpoint
    // With pushToken "abc" the request goes to
    // "<endpoint>/tel/v2/undeliveredContent?pushToken=abc"; a null pushToken leaves the query off.
    val apiEndpoint = "$apiUrl/tel/v2/undeliveredContent"
    val url =
        if (pushToken == null) {
          apiEndpoint
        } else {
          "$apiEndpoint?pushToken=$pushToken"
        }

    // This list is filled only from onSuccess, so an empty response array yields an empty list.
    val undeliveredContents = mutableListOf<String>()
    val client = SyncHttpClient().apply {
      isLoggingEnabled = false
      addHeader("Content-Type", "application/json")
      // The Authorization header is added only for a non-null authToken; otherwise the request
      // carries just the JSON content type.
      authToken?.let { addHeader("Authorization", bearerHeader(it)) }
    }

    prepareLooper()

    client.get(
        url,
        object : JsonHttpResponseHandler() {

          override fun onSuccess(
            statusCode: Int,
            headers: Array<Header>?,
            response: JSONArray?
          ) {
            if (response != null) {
              L.v("${response.length()} undelivered content data are downloaded")
              for (idx: Int in 0 until response.length()) {
                val content: JSONObject = response.getJSONObject(idx)
                // Each element is logged pretty-printed with four-space indentation before its
                // payload is read.
                L.d(content.toString(4), true)
                content.getString("pushPayload").also { content ->
                  val decode: ByteArray = Base64.decode(content, Base64.DEFAULT)
                  // Only the gunzip and UTF-8 steps are guarded. If the bytes are not valid gzip,
                  // the error is logged and an empty string is added in place of that payload, so
                  // one bad entry does not drop the rest.
                  val contentString =
                      runCatching {
                            val byteArrayInputStream = ByteArrayInputStream(decode)
                            val gzipInputStream = GZIPInputStream(byteArrayInputStream)
                            val outputStream = ByteArrayOutputStream()
                            gzipInputStream.copyTo(outputStream)
                            gzipInputStream.close()
                            val contentString = String(outputStream.toByteArray(), Globals.UTF8)
                            byteArrayInputStream.close()
                            outputStream.close()
                            contentString
                          }
                          .getOrElse { error ->
                            L.e(error.message, error)
                            ""
                          }

                  undeliveredContents.add(contentString)
                }
              }
            } else {
              // A successful call with a null array is treated as a failure rather than as zero
              // contents.
              throw EngageException.UnknownCommandException("Null Content")
            }
          }

          // Each onFailure overload handles a different error-body shape: plain text, JSON object
          // or JSON array. All three turn the body into an ApiException that carries the HTTP
          // status code.
          override fun onFailure(
            statusCode: Int,
            headers: Array<Header>?,
            errorResponse: String?,
            throwable: Throwable?
          ) {
            throw EngageException.ApiException(errorResponse, statusCode)
          }

          override fun onFailure(
            statusCode: Int,
            headers: Array<Header>?,
            throwable: Throwable?,
            errorResponse: JSONObject?
          ) {
            throw EngageException.ApiException(errorResponse?.toString(), statusCode)
          }

          override fun onFailure(
            statusCode: Int,
            headers: Array<Header>?,
            throwable: Throwable?,
            errorResponse: JSONArray?
          ) {
            throw EngageException.ApiException(errorResponse?.toString(), statusCode)
          }
        }
    )

    return undeliveredContents
  }
}
