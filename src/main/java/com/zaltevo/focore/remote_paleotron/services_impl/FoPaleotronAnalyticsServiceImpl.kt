/*
 * Mock analytics sender that never contacts a network and answers only from PaleotronConfig. A
 * configured eventError is emitted first as an Observable error; otherwise analyticsAlwaysFails
 * chooses between a 500 error Response and a 204 success Response.
 */
package com.zaltevo.focore.remote_paleotron.services_impl

import com.zaltevo.focore.remote_neotron.model.analytics.AnalyticsBody
import com.zaltevo.focore.remote_neotron.services.FoNeotronAnalyticsService
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import com.zaltevo.focore.remote_paleotron.utils.PaleotronUtils

import io.reactivex.Observable

import retrofit2.Response

internal class FoPaleotronAnalyticsServiceImpl(
    private val config: PaleotronConfig
) : FoNeotronAnalyticsService {

    override fun sendAnalytics(
        body: AnalyticsBody,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> {
        // eventError is also read by the call log service's getEventSummary, so setting it fails
        // both endpoints.
        val errorOverride = config.eventError
        if (errorOverride != null) {
            return Observable.error(errorOverride)
        }

        // Both branches emit a Response value, so subscribers see failure through the status code
        // rather than onError.
        return if (config.analyticsAlwaysFails) {
            Observable.just(PaleotronUtils.error(500, "Config set to always fail"))
        } else {
            Observable.just(PaleotronUtils.success(204, "Mocked analytics service, no data actually sent."))
        }
    }
}
