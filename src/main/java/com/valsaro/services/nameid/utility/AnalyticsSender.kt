package com.valsaro.services.nameid.utility

import com.valsaro.services.nameid.MockDataConfig
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.model.analytics.AnalyticsBody
import com.zaltevo.focore.remote_paleotron.FoRemotePaleotron
import io.reactivex.schedulers.Schedulers

/**
 * Sends the app's beacons (numbered analytics events with a pipe-separated payload) to the
 * analytics service. Beacons not sent at once wait for the next one that is, and go with it.
 */
object AnalyticsSender {

    private const val TAG = "AnalyticsSender#"
    private val waiting = mutableListOf<Map<String, String>>()

    @JvmStatic
    fun getSender(): AnalyticsSender = this

    fun sendEvent(eventId: Int, payload: String, immediately: Boolean) {
        val events = synchronized(waiting) {
            waiting.add(mapOf("eventId" to eventId.toString(), "payload" to payload,
                "timestamp" to TimeProvider.getCurrentTime().toString()))
            if (!immediately) return
            waiting.toList().also { waiting.clear() }
        }
        val remote = if (MockDataConfig.shouldMockAnalyticsEvent) FoRemotePaleotron.instance else FoRemoteNeotron
        remote.analyticsService()
            .sendAnalytics(AnalyticsBody(events), hashMapOf("Authorization" to "SIT=" + PreferenceUtils.getString("PREF_SIT") + ",serviceNames=cnam"))
            .subscribeOn(Schedulers.io())
            .subscribe({ LogUtil.debug(TAG, "Sent ${events.size} beacon(s): ${it.code()}") },
                { LogUtil.error(TAG, "Beacons not sent", it) })
    }
}
