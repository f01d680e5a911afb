/*
 * Reads the telemetry events stored as JSON, skips any that fail to parse, uploads the rest as one
 * UploadPayload, then clears the store.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.repo.EventRepository
import com.zaltevo.engage.core.repo.source.NumberRepositoryImpl
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.analytics.UploadPayload
import com.zaltevo.engage.core.service.analytics.catching
import com.zaltevo.engage.core.util.EngageSettings
import com.zaltevo.engage.core.util.EngageUtils
import com.zaltevo.engage.core.util.log.L

/**
 * Uploads the stored telemetry events in one batch, under the first registered number's api
 * key when there is one, and forgets them once the server took them.
 */
class BatchEventsUseCase(
    private val settings: EngageSettings,
    private val numbers: NumberRepositoryImpl,
    private val config: EngageConfigProvider,
    private val events: EventRepository,
) {
    fun run(context: Context) {
        val stored = numbers.storedEvents().mapNotNull { catching { TelemetryEvent.fromJson(it) } }
        if (stored.isEmpty()) return
        L.d("Uploading ${stored.size} stored events at ${settings.currentTimeEpochMillis}")
        val payload = UploadPayload(context, stored, config, EngageUtils)
        // Only the first registration's bearer is used; with no registrations the payload goes out
        // through reportEvent without a key.
        val apiKey = numbers.registrations().firstOrNull()?.bearer
        if (apiKey != null) events.reportEventWithData(context, payload, apiKey) else events.reportEvent(context, payload)
        // Reached only when the report call returns, so a throwing upload leaves the events stored
        // for a later run; entries that failed to parse are cleared as well.
        numbers.clearStoredEvents()
    }
}
