/*
 * Mock feedback sender that answers from PaleotronConfig without any network call. If
 * feedbackError is set, it is emitted as an Observable error. Otherwise reportAlwaysFails picks a
 * 500 error Response, and without it a 204 success Response is returned. The report body, number
 * and version are never read.
 */
package com.zaltevo.focore.remote_paleotron.services_impl

import com.zaltevo.focore.remote_neotron.model.report.ReportRequest
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeedbackService
import com.zaltevo.focore.remote_paleotron.PaleotronConfig
import com.zaltevo.focore.remote_paleotron.utils.PaleotronUtils

import io.reactivex.Observable

import retrofit2.Response

internal class FoPaleotronFeedbackServiceImpl(
    private val config: PaleotronConfig
) : FoNeotronFeedbackService {

    override fun sendFeedback(
        version: Int,
        number: String?,
        reportRequest: ReportRequest,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> {
        val errorOverride = config.feedbackError
        if (errorOverride != null) {
            return Observable.error(errorOverride)
        }

        return if (!config.reportAlwaysFails) {
            Observable.just(PaleotronUtils.success(204, "Mock success post report."))
        } else {
            Observable.just(PaleotronUtils.error(500, "Mock error post report."))
        }
    }
}
