/*
 * Wraps the events, the context, EngageAppParams and the preferences into one UploadPayload and
 * hands it to the event repository in a single reportEvent call.
 */
package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.repo.EventRepository
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.service.analytics.UploadPayload

/** Sends events at once on this thread; a failed upload throws. */
class UploadImmediateTelemetryEventsUseCase(
    private val events: EventRepository,
    private val prefs: DeviceRepository,
) {
    class Params(val context: Context, val events: List<TelemetryEvent>)

    operator fun invoke(params: Params) {
        /**
         * An empty list returns before any payload is built, so nothing is sent.
         */
        if (params.events.isEmpty()) return
        events.reportEvent(params.context, UploadPayload(params.context, params.events, EngageAppParams, prefs))
    }
}
