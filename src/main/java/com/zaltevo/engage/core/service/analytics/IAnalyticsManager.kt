package com.zaltevo.engage.core.service.analytics

import android.content.Context

/**
 * Collects telemetry: stashed events wait in memory until stored for the daily batch upload,
 * immediate and open events are sent at once.
 */
interface IAnalyticsManager {
    fun stashEvent(tid: String, ctid: String, event: Event)
    fun stashEvent(tid: String, ctid: String, event: Event, message: String?)
    fun stashEvent(event: TelemetryEvent)
    fun stashImmediateEvent(event: TelemetryEvent)
    fun storeStashedEvents()
    fun uploadImmediateEvents(context: Context)
    fun uploadOpenEvent(context: Context, events: List<TelemetryEvent>)
}
