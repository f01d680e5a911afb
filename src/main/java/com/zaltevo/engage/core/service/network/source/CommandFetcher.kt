package com.zaltevo.engage.core.service.network.source

import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.domain.model.Command
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.repo.ContactRepository
import com.zaltevo.engage.core.util.log.L
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.SyncHttpClient
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.HttpHeaders
import org.json.JSONObject
import java.util.Locale

/**
 * Fetches the pending server commands for this device and maps each one to a Command; a failed
 * request ends in an ApiException instead of a list.
 */
class CommandFetcher : BaseHttpSource(), ContactRepository {
    override fun fetchContacts(pushToken: String?, apiKey: String?): List<Command> {
        val commandUrl =
            EngageAppParams.engageConfig?.endpoint + "/tel/v2/commands" + (pushToken?.let { "?pushToken=$it" }
                ?: "")
        val commands = mutableListOf<Command>()

        SyncHttpClient().apply {
            setLoggingEnabled(false)
            addHeader(HttpHeaders.CONTENT_TYPE, "application/json")
            // The Authorization header is sent only when apiKey is non-null.
            apiKey?.let { addHeader(HttpHeaders.AUTHORIZATION, bearerHeader(it)) }

            prepareLooper()

            get(commandUrl, object : AsyncHttpResponseHandler() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseBody: ByteArray?,
                    error: Throwable?
                ) {
                    // The message uses the throwable's text first, then the response body, then
                    // "no message".
                    throw EngageException.ApiException(
                        error?.message ?: responseBody?.toString(Charsets.UTF_8)
                        ?: "no message", statusCode
                    )
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    responseBody: ByteArray?
                ) {
                    L.d(responseBody?.toString(Charsets.UTF_8), true)
                    val jsonObject = JSONObject(responseBody?.toString(Charsets.UTF_8))
                    L.v(jsonObject.toString(4), true)
                    val commandStrings = (jsonObject.getJSONArray("commands"))
                    // Each entry is parsed on its own, so an unrecognised command is logged and
                    // skipped while the rest are still returned.
                    repeat(commandStrings.length()) { index ->
                        try {
                            commands.add(parseCommand(commandStrings.getString(index)))
                        } catch (ex: EngageException) {
                            L.e(ex.message)
                        }
                    }
                }
            })
        }

        // SyncHttpClient runs the request on this thread, so onSuccess has filled the list before
        // this point.
        return commands
    }

    private fun parseCommand(command: String): Command {
        // Matching ignores case, so "RefreshToken" and "REFRESHTOKEN" both give
        // RefreshTokenCommand.
        return when (command.lowercase(Locale.ROOT)) {
            "refreshtoken" -> Command.RefreshTokenCommand
            "getremoteconfig" -> Command.RemoteConfigCommand
            "getundeliveredcontent" -> Command.UndeliveredContentCommand
            else -> throw EngageException.UnknownCommandException("Unknown command: $command")
        }
    }
}
