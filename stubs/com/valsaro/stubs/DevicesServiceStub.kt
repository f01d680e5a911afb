package com.valsaro.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.zip.GZIPInputStream

/**
 * Stand-in for the sign-in service behind com.valsaro.security (its devices endpoint,
 * POST generic_devices): a local HTTP endpoint on 127.0.0.1 and a free port. It answers the
 * request arrays the library sends, a challenge for a first EAP-AKA request and then an aka-token,
 * the phone number, a service instance and its token, all derived from the request it got. It does
 * not check the SIM's answer: the real service is not rebuilt. Point the library at it by setting
 * BASE_URL in the library's preferences to [url].
 */
class DevicesServiceStub : AutoCloseable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The code answered to a challenge response (the second EAP-AKA request). */
    @Volatile var challengeResponseCode = 1000

    /** How many challenge responses came in. */
    @Volatile var challengeResponses = 0

    init {
        server.createContext("/generic_devices") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") {
            exchange.sendResponseHeaders(405, -1)
            return
        }
        val gzip = exchange.requestHeaders.getFirst("Content-Encoding")?.contains("gzip") == true
        val input = if (gzip) GZIPInputStream(exchange.requestBody) else exchange.requestBody
        val body = answer(JsonParser.parseString(input.readBytes().toString(Charsets.UTF_8)).asJsonArray)
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /**
     * The authentication object comes first; a second object is only answered once it passed,
     * otherwise it gets the code alone.
     */
    private fun answer(request: JsonArray): JsonArray {
        val auth = request[0].asJsonObject
        val eid = auth.text("eid")
        val nai = auth.text("iccid")
        val akaToken = "aka-" + hex(digest("aka", nai, eid)).take(32)
        val code = when {
            auth.has("aka-challenge-rsp") -> challengeResponseCode.also { challengeResponses++ }
            auth.has("aka-token") -> if (auth.text("aka-token") == akaToken) 1000 else 1003
            auth.has("iccid") -> 1003
            else -> 1000 // by IP, the cellular connection stands for the subscriber
        }
        val first = JsonObject()
        first.addProperty("response-code", code)
        if (code == 1003) first.addProperty("aka-challenge", challenge(nai, eid))
        if (auth.has("aka-challenge-rsp")) first.addProperty("aka-token", akaToken)
        val answer = JsonArray()
        answer.add(first)
        if (code == 1000 && request.size() > 1) answer.add(reply(request[1].asJsonObject, number(eid)))
        else if (request.size() > 1) answer.add(JsonObject().apply { addProperty("response-code", code) })
        return answer
    }

    private fun reply(message: JsonObject, msisdn: String): JsonObject {
        val reply = JsonObject()
        if (message.text("message") == "getMSISDN") {
            reply.addProperty("response-code", 1000)
            reply.addProperty("msisdn", msisdn)
            reply.addProperty("service-id", "svc-" + hex(digest("service", msisdn)).take(12))
            return reply
        }
        val service = message.getAsJsonObject("service") ?: JsonObject()
        val name = service.text("service-name")
        val instance = message.getAsJsonObject("service-instance")
        if (instance == null) {
            val created = JsonObject()
            created.addProperty("service-name", name)
            created.addProperty("ticket", hex(digest("ticket", name, service.text("service-id"))).take(16))
            reply.add("service-instance", created)
        } else {
            val token = JsonObject()
            token.addProperty("service-instance-token", hex(digest("sit", name, instance.text("ticket"), msisdn)))
            token.addProperty("expiration-date", Instant.now().plus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString())
            reply.add("instance-token", token)
        }
        return reply
    }

    /** An EAP-Request/AKA-Challenge: 8-byte EAP header, AT_RAND (4 + 16 bytes), AT_AUTN (4 + 16). */
    private fun challenge(nai: String, eid: String): String {
        val packet = ByteArray(48)
        byteArrayOf(1, 1, 0, 48, 23, 1, 0, 0, 1, 5, 0, 0).copyInto(packet, 0)
        digest("rand", nai, eid).copyInto(packet, 12, 0, 16)
        byteArrayOf(2, 5, 0, 0).copyInto(packet, 28)
        digest("autn", nai, eid).copyInto(packet, 32, 0, 16)
        return Base64.getEncoder().encodeToString(packet)
    }

    /** An eleven-digit number, the same for every request from one device id. */
    private fun number(eid: String): String =
        "1" + digest("msisdn", eid).take(10).joinToString("") { ((it.toInt() and 0xFF) % 10).toString() }

    private fun digest(vararg parts: String): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(parts.joinToString("|").toByteArray(Charsets.UTF_8))

    private fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    private fun JsonObject.text(name: String): String = get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
}
