/*
 * Declares one call that submits a ReportRequest with a version, a nullable token and headers,
 * returning only the response status and headers.
 */
package com.zaltevo.focore.remote_neotron.services

import com.zaltevo.focore.remote_neotron.model.report.ReportRequest

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.Response

interface FoNeotronFeedbackService {
    fun sendFeedback(
        version: Int,
        token: String?,
        body: ReportRequest,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>>
}
