// Stand-in for the app's servers (the Neotron activity log, analytics, registration and licence
// services), which cannot be had here: one local HTTP server on 127.0.0.1 that keeps everything in
// memory. It stores user preferences and category settings, keeps reports, the call log (each call
// with the disposition that the account's lists, blocked categories and scam block give it) and its
// deletions and analytics posts, and answers lookups, feature state and event summaries from what
// it holds. Registration is a plain sign-in stand-in; the licence endpoint always refuses. The
// account features (MATA) service is a billing stand-in for an unpaid account: the free features
// are kept per account as put, premium and trial are refused.
package com.valsaro.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

class NeotronServer {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Preferences of each account (msisdn), by userPrefId. */
    private val preferences = mutableMapOf<String, MutableMap<String, JsonObject>>()
    private val transactions = mutableMapOf<String, JsonObject>()
    private val categories = mutableMapOf<String, JsonArray>()
    private val callLogs = mutableMapOf<String, MutableList<JsonObject>>()
    /** The MATA features of each account (the request's msisdn header), by feature code. */
    private val mataFeatures = mutableMapOf<String, MutableMap<String, JsonElement>>()
    private var nextControlNumber = 1

    /** Every report posted, and the control numbers each account had deleted. */
    val reports = mutableListOf<JsonObject>()
    val deletedCallLogItems = mutableMapOf<String, MutableList<Int>>()
    val analyticsPosts = mutableListOf<JsonObject>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 400, error(e.toString()))
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /**
     * The network's record of a call to [msisdn]; it shows in that account's call log with what the
     * account's lists did with it (see [disposition]): blocked, approved or sent to voicemail, or a
     * plain incoming call when nothing acts on the number.
     */
    @Synchronized
    fun recordCall(msisdn: String, callerNumber: String, callerName: String, commEventType: Int = 1) {
        val bucketId = lookup(callerNumber).get("bucketId").asInt
        callLogs.getOrPut(msisdn) { mutableListOf() }.add(JsonObject().apply {
            addProperty("callerNumber", callerNumber)
            addProperty("callerName", callerName)
            addProperty("controlNumber", nextControlNumber++)
            addProperty("callDts", java.time.Instant.now().toString())
            addProperty("commEventType", commEventType)
            addProperty("bucketId", bucketId)
            disposition(msisdn, callerNumber, bucketId)?.let {
                addProperty("disposition", it)
                addProperty("callType", CALL_TYPES[it])
            }
        })
    }

    /**
     * The disposition of a call from [number] in [bucketId]: the account's own preference for the
     * number (approved 0, blocked 1, voicemail 3), else that of its blocked category, else blocked
     * when it is a scam call and the account has scam block; null when none of them acts on it.
     */
    private fun disposition(account: String, number: String, bucketId: Int): Int? =
        preferences[account].orEmpty().values.lastOrNull { it.get("callerNumber").asString == number }?.get("preferenceDisposition")?.asInt
            ?: categories[account]?.map { it.asJsonObject }?.lastOrNull { it.get("bucketId").asInt == bucketId && it.get("blocked")?.asBoolean == true }
                ?.get("preferenceDisposition")?.asInt
            ?: 1.takeIf { bucketId == SCAM_BUCKET && mataFeatures[account].orEmpty().values.any { "SCAMBLOCK" in it.asJsonObject.get("includedFeatures").toString() } }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.bufferedReader().readText().takeIf { it.isNotBlank() }
            ?.let { JsonParser.parseString(it).asJsonObject }
        val method = exchange.requestMethod
        val account = path.getOrElse(2) { "" }
        when {
            path[0] == "register" -> reply(exchange, 200, JsonObject().apply { addProperty("licenseState", "inactive") })
            path[0] == "license" || path[0] == "metro" -> reply(exchange, 403, error("Licence refused"))
            path[0] == "lookup" -> reply(exchange, 200, lookup(path[3]))
            path[0] == "userpreference" -> userPreference(exchange, method, account, path.getOrNull(3), body, query["filter"])
            path[0] == "userpreferencepoststatus" ->
                transactions[path[3]]?.let { reply(exchange, 200, it) } ?: reply(exchange, 404, error("No such transaction"))
            path[0] == "calllog" -> reply(exchange, 200, callLog(account, query))
            path[0] == "calllogdelete" -> {
                val ids = body!!.getAsJsonArray("controlNumbers").map { it.asInt }
                callLogs[account]?.removeIf { it.get("controlNumber").asInt in ids }
                deletedCallLogItems.getOrPut(account) { mutableListOf() }.addAll(ids)
                reply(exchange, 204, null)
            }
            path[0] == "reports" -> {
                reports.add(body!!)
                reply(exchange, 204, null)
            }
            path[0] == "categories" && method == "POST" -> {
                val stored = categories.getOrPut(account) { JsonArray() }
                for (setting in body!!.getAsJsonArray("categorySettings")) {
                    stored.removeAll { it.asJsonObject.get("bucketId") == setting.asJsonObject.get("bucketId") }
                    stored.add(setting)
                }
                reply(exchange, 201, null)
            }
            path[0] == "categories" -> reply(exchange, 200, JsonObject().apply { add("categorySettings", categories[account] ?: JsonArray()) })
            path[0] == "featurestate" -> reply(exchange, 200, featureState(account))
            path[0] == "eventsummary" -> reply(exchange, 200, eventSummary(account, query))
            path.last() == "report" && path.any { it.endsWith(".Analytics") } -> {
                analyticsPosts.add(body!!)
                reply(exchange, 204, null)
            }
            path[0] == "supported" -> reply(exchange, 200, Gson().toJsonTree(mapOf("features" to MATA_OFFERS.map { (code, offer) ->
                mapOf("code" to code, "description" to code, "supportedSubscriptionTypes" to offer.first, "includedFeatures" to offer.second) })))
            path[0] == "features" || path[0] == "feature" && method == "GET" -> reply(exchange, 200, Gson().toJsonTree(mapOf("errors" to listOf<Any>(),
                "userStatus" to mapOf("customerType" to 1, "customerStatus" to "A", "isPAH" to true, "upgradeEligible" to true,
                    "features" to mataAccount(exchange).filterKeys { path.size < 2 || it == path[1] }.values))))
            path[0] == "feature" && method == "PUT" -> putFeature(exchange, body!!.get("featureCode").asString, body.get("subscriptionType").asString)
            path[0] == "feature" && method == "DELETE" -> if (mataAccount(exchange).remove(path[1]) != null) reply(exchange, 204, null)
                else reply(exchange, 404, mataError("NO_SOC_CODE", "NO_SOC_CODE_FAILURE"))
            else -> reply(exchange, 404, error("Unknown endpoint ${exchange.requestURI}"))
        }
    }

    private fun userPreference(exchange: HttpExchange, method: String, account: String, prefId: String?, body: JsonObject?, filter: String?) {
        val stored = preferences.getOrPut(account) { linkedMapOf() }
        when (method) {
            "POST" -> {
                val transactionId = UUID.randomUUID().toString()
                val successful = JsonArray()
                for (item in body!!.getAsJsonArray("userPreferenceItemList")) {
                    val entry = item.asJsonObject.deepCopy().apply {
                        addProperty("userPrefId", UUID.randomUUID().toString())
                        addProperty("callerName", lookup(get("callerNumber").asString).get("callerName").asString)
                        addProperty("prefUpdateDts", java.time.Instant.now().toString())
                    }
                    stored[entry.get("userPrefId").asString] = entry
                    successful.add(entry)
                }
                transactions[transactionId] = JsonObject().apply {
                    add("successfulEntries", successful)
                    add("failedEntries", JsonArray())
                }
                reply(exchange, 200, JsonObject().apply { addProperty("transactionId", transactionId) })
            }
            "PUT" -> stored[prefId]?.let {
                it.add("preferenceDisposition", body!!.getAsJsonObject("userPreferenceItem").get("preferenceDisposition"))
                reply(exchange, 204, null)
            } ?: reply(exchange, 404, error("No user preference $prefId"))
            "DELETE" -> if (stored.remove(prefId) != null) reply(exchange, 204, null) else reply(exchange, 404, error("No user preference $prefId"))
            else -> {
                val items = stored.values.filter { filter == null || it.toString().contains(filter) }
                reply(exchange, 200, JsonObject().apply { add("userPreferences", JsonArray().apply { items.forEach { add(it) } }) })
            }
        }
    }

    /**
     * What the reports tell of a number: the bucket it was last reported in (report field "2"), the
     * last name reported for it (field "5") and, as spam score, how often it was reported.
     */
    private fun lookup(number: String): JsonObject {
        val reported = reports.filter { report -> field(report, "4") == number }
        return JsonObject().apply {
            addProperty("callerNumber", number)
            addProperty("callerName", reported.mapNotNull { field(it, "5") }.lastOrNull { it.isNotBlank() } ?: "")
            addProperty("bucketId", reported.mapNotNull { field(it, "2")?.toIntOrNull() }.lastOrNull() ?: -1)
            addProperty("spamScore", reported.size)
        }
    }

    private fun field(report: JsonObject, id: String): String? = report.getAsJsonArray("reportItems")
        ?.map { it.asJsonObject }?.lastOrNull { it.get("fieldId")?.asString == id }
        ?.get("value")?.takeUnless { it.isJsonNull }?.asString

    private fun callLog(account: String, query: Map<String, String>): JsonObject {
        val pageSize = query["pagesize"]?.toInt() ?: 50
        val page = query["page"]?.toInt() ?: 1
        val all = callLogs[account].orEmpty()
        val items = all.drop((page - 1) * pageSize).take(pageSize)
        return JsonObject().apply {
            add("callLogItems", JsonArray().apply { items.forEach { add(it) } })
            addProperty("count", all.size)
            addProperty("page", page)
            addProperty("pageSize", pageSize)
            addProperty("morePages", page * pageSize < all.size)
        }
    }

    /** Block list entries are preferences with a disposition other than 0 (continue). */
    private fun featureState(account: String): JsonObject {
        val dispositions = preferences[account].orEmpty().values.map { it.get("preferenceDisposition").asInt }
        return JsonObject().apply {
            addProperty("status", "active")
            add("blockedCategories", JsonArray().apply {
                categories[account]?.filter { it.asJsonObject.get("blocked")?.asBoolean == true }
                    ?.forEach { add(it.asJsonObject.get("bucketId")) }
            })
            addProperty("blockListCount", dispositions.count { it != 0 })
            addProperty("allowListCount", dispositions.count { it == 0 })
        }
    }

    /** The account's call log events counted per number and event type. */
    private fun eventSummary(account: String, query: Map<String, String>): JsonObject {
        val type = query["commeventtype"]?.toInt()
        val groups = callLogs[account].orEmpty().filter { type == null || it.get("commEventType").asInt == type }
            .groupBy { it.get("callerNumber").asString to it.get("commEventType").asInt }
        return JsonObject().apply {
            addProperty("page", query["page"]?.toInt() ?: 1)
            addProperty("pageSize", query["pagesize"]?.toInt() ?: groups.size)
            addProperty("morePages", false)
            add("eventSummaries", JsonArray().apply {
                groups.forEach { (key, events) ->
                    add(JsonObject().apply {
                        addProperty("callerNumber", key.first)
                        addProperty("commEventType", key.second)
                        addProperty("eventCount", events.size)
                        addProperty("lastEventDts", events.last().get("callDts").asString)
                    })
                }
            })
        }
    }

    private fun mataAccount(exchange: HttpExchange) = mataFeatures.getOrPut(exchange.requestHeaders.getFirst("msisdn").orEmpty()) { linkedMapOf() }

    /** A free feature is put on the account as asked; no payment is taken here, so premium and trial are refused. */
    private fun putFeature(exchange: HttpExchange, code: String, type: String) {
        val offer = MATA_OFFERS[code]
        when {
            offer == null || type !in offer.first -> reply(exchange, 400, mataError("NOT_OFFERED", "$code is not offered as $type"))
            type != "FREE" -> reply(exchange, 403, mataError("PAYMENT_REQUIRED", "The account has no paid plan"))
            else -> {
                mataAccount(exchange)[code] = Gson().toJsonTree(mapOf("code" to code, "description" to code, "subscriptionType" to type,
                    "updatable" to true, "status" to "ACTIVE", "includedFeatures" to offer.second))
                reply(exchange, 204, null)
            }
        }
    }

    private fun mataError(reason: String, message: String) =
        Gson().toJsonTree(mapOf("errors" to listOf(mapOf("reasonCode" to reason, "systemMessage" to message))))

    private fun error(message: String) = JsonObject().apply { addProperty("message", message) }

    private fun reply(exchange: HttpExchange, code: Int, body: JsonElement?) {
        val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (code == 204 || bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty() && code != 204) exchange.responseBody.write(bytes)
        exchange.close()
    }

    companion object {
        /** The scam bucket, and the call types that the app reads for each disposition. */
        private const val SCAM_BUCKET = 15
        private val CALL_TYPES = mapOf(0 to "APPROVED", 1 to "BLOCKED", 3 to "VOICEMAIL")

        /** What the MATA service offers, by feature code: its subscription types and the app features it includes. */
        private val MATA_OFFERS = mapOf("CALLERID" to (listOf("FREE") to listOf("CALLERID")), "SCAMID" to (listOf("FREE") to listOf("SCAMID")),
            "SCAM_BLK" to (listOf("FREE") to listOf("SCAMBLOCK")), "CMGR_P" to (listOf("TRIAL", "PREMIUM") to listOf("CMGR")))

        /** Runs the server until the process is stopped and prints the URL to point the app at. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = NeotronServer().start()
            println("Neotron stand-in listening on ${server.url}")
        }
    }
}
