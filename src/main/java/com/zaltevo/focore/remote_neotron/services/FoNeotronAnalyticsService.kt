/*
 * Declares one call that posts an analytics body with caller-supplied headers; the Response<Void>
 * carries status and headers but no parsed body.
 */
package com.zaltevo.focore.remote_neotron.services

import com.zaltevo.focore.remote_neotron.model.analytics.AnalyticsBody

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.Response

interface FoNeotronAnalyticsService {

    fun sendAnalytics(
        body: AnalyticsBody,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>>
}
