/*
 * Builds and sends analytics event 126 as one pipe-separated line whose columns follow a fixed key
 * list. Each builder registers itself in a shared map keyed by its UUID field, so forUuid can hand
 * the same instance to callers that add account state, request headers and response status in any
 * order. send joins the collected values, unregisters the builder and passes the line to the
 * sender. A key that was never set becomes an empty column.
 */
package com.valsaro.services.nameid.analytics

import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.TimeProvider
import okhttp3.Request
import okhttp3.Response
import java.util.HashMap

class Beacon126Builder private constructor(uuid: String) : BeaconBuilder() {

    companion object {
        /**
         * Live builders keyed by their UUID value; putField adds or moves entries, and send
         * removes them.
         */
        private val builders = HashMap<String, Beacon126Builder>()

        /**
         * Column order of the sent payload; send walks this list, so reordering it changes the
         * event layout.
         */
        private val payloadKeys = listOf(
            "Event Type ID",
            "UUID",
            "Timestamp",
            "Retry Count",
            "UTC",
            "Response Status",
            "Hashed MSISDN",
            "Last 4 digits of MSISDN",
            "Error Code",
            "Upgrade Eligible",
            "Status",
            "Subscription Type",
            "Scam ID",
            "Scam Block",
            "CNAM On",
            "CNAM Eligible",
            "VMTT Off",
            "Customer Type",
            "",
            "VMTT SOC Type",
            // Request Headers
            "X-Correlation-ID",
            "Error Reason Code"
        )

        /**
         * Returns the registered builder for this UUID, or creates one whose init registers it
         * under that UUID through putField.
         */
        fun forUuid(uuid: String): Beacon126Builder {
            synchronized(dispatcher) {
                return builders[uuid] ?: Beacon126Builder(uuid)
            }
        }
    }

    init {
        // Fixed fields set at creation: event id 126, the UUID (which also registers the builder),
        // an empty UTC column and the creation time.
        putField("Event Type ID", "126").putField("UUID", uuid).putField("UTC", "")
            .putField(
                "Timestamp", TimeProvider.getCurrentTime().toString()
            )
    }

    /**
     * Maps the account state onto the subscription columns, with each boolean written as "1" or
     * "0".
     */
    fun withAccountState(accountState: AccountState): Beacon126Builder {
        val isUpgradeEligible =
            if (accountState.info.isPrimaryAccountHolder) 1 else 0

        val status = when (accountState) {
            is AccountState.Basic -> "INACTIVE"
            else -> "ACTIVE"
        }

        val subscriptionType = when (accountState) {
            is AccountState.Premium -> "P"
            is AccountState.Trial -> "T"
            else -> "F"
        }

        val scamOn =
            if (accountState.info.scamIdOn) 1 else 0

        val scamBlockOn =
            if (accountState.info.scamBlockOn) 1 else 0

        val callerIdOn =
            if (accountState.info.callerIdOn) 1 else 0

        val callerIdUpdatable =
            if (accountState.info.callerIdUpdatable) 1 else 0

        // Inverted to fit the VMTT Off column, so vmttOn false gives 1.
        val vmttOn =
            if (!accountState.info.vmttOn) 1 else 0

        val customerType =
            accountState.info.customerType.type

        // Premium gives BNDL or BASE depending on isBundled, Trial gives FREE, and any other state
        // gives an empty string.
        val subType = when (accountState) {
            is AccountState.Premium -> {
                if (accountState.isBundled) "BNDL" else "BASE"
            }
            is AccountState.Trial -> "FREE"
            else -> ""
        }

        // Same mapping as subType, but empty whenever VMTT is off; for example, a bundled Premium
        // account with vmttOn false sends an empty VMTT SOC Type.
        val vmttSubType = if (accountState.info.vmttOn) {
            when (accountState) {
                is AccountState.Premium -> {
                    if (accountState.isBundled) "BNDL" else "BASE"
                }
                is AccountState.Trial -> "FREE"
                else -> ""
            }
        } else {
            ""
        }

        // subType is stored under the key listed between Customer Type and VMTT SOC Type, so it
        // lands in that column.
        return this.putField("Upgrade Eligible", isUpgradeEligible.toString())
            .putField("Status", status)
            .putField("Subscription Type", subscriptionType)
            .putField("Scam ID", scamOn.toString())
            .putField("Scam Block", scamBlockOn.toString())
            .putField("CNAM On", callerIdOn.toString())
            .putField("CNAM Eligible", callerIdUpdatable.toString())
            .putField("VMTT Off", vmttOn.toString())
            .putField("Customer Type", customerType.toString())
            .putField("", subType)
            .putField("VMTT SOC Type", vmttSubType)
    }

    /**
     * Setting UUID first drops the registry entry for the previous UUID, read before values is
     * overwritten, then registers this builder under the new one.
     */
    fun putField(name: String, value: String): Beacon126Builder {
        when (name) {
            "UUID" -> {
                synchronized(dispatcher) {
                    if (values[name] != null) {
                        builders.remove(values[name])
                    }
                }
                builders[value] = this
            }
        }
        values[name] = value
        return this
    }

    //requires msisdn header
    fun withRequestHeaders(request: Request): Beacon126Builder {
        val msisdnHeader = request.headers.get("msisdn")
        val hashedMdn = AnalyticsWrapper.hash(msisdnHeader) ?: ""

        var lastFourMdnDigits = ""
        // Keeps the last four characters, so 5551234567 gives 4567; a shorter header leaves the
        // column empty, and a missing header throws here.
        if (msisdnHeader!!.length >= 4)
            lastFourMdnDigits = msisdnHeader.substring(msisdnHeader.length - 4)

        val correlationId = request.headers.get("X-Correlation-ID") ?: ""

        return this.putField("Hashed MSISDN", hashedMdn)
            .putField("Last 4 digits of MSISDN", lastFourMdnDigits)
            .putField("X-Correlation-ID", correlationId)
    }

    fun withResponse(response: Response): Beacon126Builder {
        return this.putField("Response Status", response.code.toString())
    }

    /**
     * Missing keys become empty columns, so the line always has one column per payloadKeys entry,
     * starting 126|uuid|time.
     */
    fun send() {
        val payloadBuilder = StringBuilder()
        payloadKeys.forEach { k ->
            val v = values[k] ?: ""
            appendPayload(payloadBuilder, v)
        }

        // Unregistering here means a later forUuid with the same UUID starts a fresh builder.
        synchronized(dispatcher) {
            builders.remove(values["UUID"])
        }

        analyticsSender.sendEvent(126, payloadBuilder.toString(), true)
    }

}
