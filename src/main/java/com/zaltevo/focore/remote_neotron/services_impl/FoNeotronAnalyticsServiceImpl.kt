/*
 * Sends analytics bodies to the server by passing each call straight to a FoNeotronApi instance
 * obtained from FoRemote. The Retrofit response stream is returned unchanged.
 */
package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronApi
import com.zaltevo.focore.remote_neotron.model.analytics.AnalyticsBody
import com.zaltevo.focore.remote_neotron.services.FoNeotronAnalyticsService
import io.reactivex.Observable
import retrofit2.Response

class FoNeotronAnalyticsServiceImpl : FoNeotronAnalyticsService {

    /**
     * Resolved once at construction, so creating this service already calls
     * FoRemote.getService.
     */
    private val analyticsApi: FoNeotronApi = FoRemote.getService(FoNeotronApi::class.java)

    /**
     * The Observable emits the raw Retrofit Response with no body, so callers read success from
     * its HTTP status. The headers map is forwarded exactly as given.
     */
    override fun sendAnalytics(body: AnalyticsBody, headers: HashMap<String, Any>): Observable<Response<Void>> {
        return analyticsApi.reportAnalytics(body, headers)
    }

}
