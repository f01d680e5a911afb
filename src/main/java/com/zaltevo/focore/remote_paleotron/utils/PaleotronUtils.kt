/*
 * Builds Retrofit Response<Void> values with a given HTTP code and message over a minimal okhttp3
 * Response, and formats the current UTC time.
 */
package com.zaltevo.focore.remote_paleotron.utils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object PaleotronUtils {
    /**
     * Response.error rejects 2xx codes, so code must be outside 200..299; the body is an empty
     * JSON object.
     */
    fun error(code: Int, message: String) =
        Response.error<Void>(
            ResponseBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), JSONObject().toString()),
            okhttp3.Response.Builder()
                .request(Request.Builder().url("https://paleotron").build())
                .protocol(Protocol.HTTP_2).message(message).code(code)
                .build()
        )
    /**
     * Response.success needs a 2xx code and throws otherwise.
     */
    fun success(code: Int, message: String) =
        Response.success<Void>(null,
            okhttp3.Response.Builder()
                .request(Request.Builder().url("https://paleotron").build())
                .protocol(Protocol.HTTP_2).message(message).code(code)
                .build()
        )

    fun utcTimestamp(): String {
        val tz = TimeZone.getTimeZone("UTC")
        val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US) // Quoted "Z" to indicate UTC, no timezone offset
        // Without this the formatter uses the device zone while still printing Z; seconds are
        // never included.
        df.timeZone = tz
        return df.format(Date())
    }
}
