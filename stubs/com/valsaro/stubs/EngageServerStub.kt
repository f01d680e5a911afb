// Stand-in for the Engage server, the number verification (sign-in) service of the branded-calling
// SDK (com.zaltevo.engage), which is not rebuilt. It answers on 127.0.0.1 the requests the SDK's
// network sources send, from what each request carries: challenge init and verify, number
// unregistration and change, token upload, commands, undelivered content, content bundles and
// telemetry. A push it would send goes to `pushes` (and is kept as undelivered content for its
// push token); a challenge code it would send by SMS goes to `sms`. The SDK is pointed at it by
// the com.zaltevo.engage.endpoint meta-data, set to `url`.
package com.valsaro.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.zip.GZIPOutputStream
import org.json.JSONArray
import org.json.JSONObject

class EngageServerStub {

    private class Challenge(val number: String, val code: String)

    private class Content(val jwt: String, val bundle: JSONObject)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val random = SecureRandom()
    private val challenges = Collections.synchronizedMap(HashMap<String, Challenge>())
    private val contents = Collections.synchronizedMap(HashMap<String, Content>())
    private val undelivered = Collections.synchronizedMap(HashMap<String, MutableList<String>>())

    /** Registered numbers by the api key issued for them. */
    val registrations: MutableMap<String, String> = Collections.synchronizedMap(HashMap())

    /** The last token record uploaded under each api key. */
    val tokens: MutableMap<String, JSONObject> = Collections.synchronizedMap(HashMap())

    /** The push messages sent, as (push token, message data). */
    val pushes: MutableList<Pair<String, Map<String, String>>> = Collections.synchronizedList(ArrayList())

    /** The SMS sent, as (number, text). */
    val sms: MutableList<Pair<String, String>> = Collections.synchronizedList(ArrayList())

    /** The telemetry events received. */
    val events: MutableList<JSONObject> = Collections.synchronizedList(ArrayList())

    /** The content acknowledgements received, as (content id, code). */
    val acknowledged: MutableList<Pair<String, String>> = Collections.synchronizedList(ArrayList())

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                route(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, e.toString())
            } finally {
                exchange.close()
            }
        }
    }

    fun start(): EngageServerStub = apply { server.start() }

    fun stop() = server.stop(0)

    /**
     * Publishes a content bundle for numbers, valid until expiresAt (epoch ms), and returns the
     * push message data announcing it; with a push token it is also kept as undelivered content.
     */
    fun publishContent(name: String, numbers: List<String>, expiresAt: Long, pushToken: String? = null): Map<String, String> {
        val id = UUID.randomUUID().toString()
        val jwt = UUID.randomUUID().toString()
        contents[id] = Content(jwt, JSONObject().put("name", name))
        val message = JSONObject()
            .put("type", "content").put("jwt", jwt)
            .put("getUrl", "$url/content/$id").put("doneUrl", "$url/content/$id/done")
            .put("callingNumber", numbers.joinToString(",")).put("id", id).put("cid", name)
            .put("cvid", id).put("spid", "stub").put("keep", false)
            .put("nbf", System.currentTimeMillis()).put("exp", expiresAt)
            .put("variables", JSONObject()).put("version", 1)
        val payload = encode(message)
        pushToken?.let { synchronized(undelivered) { undelivered.getOrPut(it) { ArrayList() }.add(payload) } }
        return mapOf("pushPayload" to payload)
    }

    private fun route(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val number = bearer?.let { registrations[it] }
        when {
            path.startsWith("/challenge/v1/initiate/") -> {
                val request = JSONObject(body)
                val phoneNumber = request.optString("phoneNumber")
                if (!phoneNumber.startsWith("+")) return reply(exchange, 400, "InvalidPhoneNumber")
                val key = UUID.randomUUID().toString()
                val code = (100000 + random.nextInt(900000)).toString()
                challenges[key] = Challenge(phoneNumber, code)
                val pushToken = request.optString("pushToken")
                if (pushToken.isNotEmpty()) {
                    pushes.add(pushToken to mapOf("pushPayload" to encode(JSONObject().put("type", "challenge").put("code", code))))
                } else {
                    sms.add(phoneNumber to "Your verification code is $code")
                }
                reply(exchange, 200, JSONObject().put("challengeKey", key).toString())
            }
            path.startsWith("/challenge/v1/verify/") -> {
                val challenge = bearer?.let { challenges[it] }
                if (challenge == null || challenge.code != JSONObject(body).optString("code")) {
                    return reply(exchange, 400, "InvalidCode")
                }
                challenges.remove(bearer)
                reply(exchange, 200, issue(challenge.number).toString())
            }
            path == "/challenge/v1/disablenumber/pin" -> {
                if (number == null || number != JSONObject(body).optString("oldPhoneNumber")) {
                    return reply(exchange, 404, "NotRegistered")
                }
                registrations.remove(bearer)
                reply(exchange, 200, "")
            }
            path == "/challenge/v1/changenumber/pin" -> {
                val request = JSONObject(body)
                if (number == null || number != request.optString("oldPhoneNumber")) {
                    return reply(exchange, 404, "NotRegistered")
                }
                registrations.remove(bearer)
                reply(exchange, 200, issue(request.getString("newPhoneNumber")).toString())
            }
            path == "/tokens/v1" -> {
                if (number == null) return reply(exchange, 401, "Unauthorized")
                tokens[bearer!!] = JSONObject(body)
                reply(exchange, 200, "")
            }
            path == "/tel/v2/commands" -> {
                val waiting = undelivered[query["pushToken"]].orEmpty().isNotEmpty()
                val commands = JSONArray().apply { if (waiting) put("GetUndeliveredContent") }
                reply(exchange, 200, JSONObject().put("commands", commands).toString())
            }
            path == "/tel/v2/undeliveredContent" -> {
                val waiting = query["pushToken"]?.let { undelivered.remove(it) }.orEmpty()
                reply(exchange, 200, JSONArray(waiting.map { JSONObject().put("pushPayload", it) }).toString())
            }
            path == "/tel/v2/open/add" || path == "/tel/v2/add" -> {
                if (path == "/tel/v2/add" && number == null) return reply(exchange, 401, "Unauthorized")
                val received = JSONObject(body).getJSONArray("events")
                for (i in 0 until received.length()) events.add(received.getJSONObject(i))
                reply(exchange, 200, "")
            }
            path.startsWith("/content/") -> {
                val id = path.removePrefix("/content/").removeSuffix("/done")
                val content = contents[id]
                if (content == null || content.jwt != bearer) return reply(exchange, 404, "NoContent")
                if (path.endsWith("/done")) {
                    acknowledged.add(id to JSONObject(body).optString("code"))
                    reply(exchange, 200, "")
                } else {
                    reply(exchange, 200, content.bundle.toString())
                }
            }
            else -> reply(exchange, 404, "NotFound")
        }
    }

    /** Registers number under a new api key and returns the credentials issued. */
    private fun issue(number: String): JSONObject {
        val apiKey = UUID.randomUUID().toString()
        registrations[apiKey] = number
        return JSONObject().put("apiKey", apiKey).put("platformIdentifier", UUID.randomUUID().toString())
    }

    /** An Engage push payload: Base64 of the gzip of "Engage#" and the message. */
    private fun encode(message: JSONObject): String {
        val bytes = ByteArrayOutputStream()
        GZIPOutputStream(bytes).use { it.write("Engage#$message".toByteArray(Charsets.UTF_8)) }
        return Base64.getEncoder().encodeToString(bytes.toByteArray())
    }

    private fun reply(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        val json = body.startsWith("{") || body.startsWith("[")
        exchange.responseHeaders.add("Content-Type", if (json) "application/json" else "text/plain")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }
}
