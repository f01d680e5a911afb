/*
 * Declares one Retrofit endpoint on the analytics base URL that posts an AnalyticsBody with
 * caller-supplied headers. It returns Response<Void>, so the caller reads the HTTP status rather
 * than a body.
 */
package com.zaltevo.focore.remote_neotron.definitions

import com.zaltevo.focore.remote_neotron.model.analytics.AnalyticsBody

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface FoNeotronApi {

    @POST("Vendor.Shield.Analytics/v2/report")
    fun reportAnalytics(
        @Body body: AnalyticsBody,
        @HeaderMap options: HashMap<String, Any>
    ): Observable<Response<Void>>
}
