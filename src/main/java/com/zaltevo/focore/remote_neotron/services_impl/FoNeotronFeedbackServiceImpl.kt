/*
 * Submits a feedback report for an account by passing the ReportRequest, number and headers
 * straight to FoNeotronActivityLogApi.postReport.
 */
package com.zaltevo.focore.remote_neotron.services_impl

import com.zaltevo.focore.remote.FoRemote
import com.zaltevo.focore.remote_neotron.definitions.FoNeotronActivityLogApi
import com.zaltevo.focore.remote_neotron.model.report.ReportRequest
import com.zaltevo.focore.remote_neotron.services.FoNeotronFeedbackService
import io.reactivex.Observable
import retrofit2.Response

internal class FoNeotronFeedbackServiceImpl : FoNeotronFeedbackService {
    private val activityLogApi: FoNeotronActivityLogApi =
        FoRemote.getService(FoNeotronActivityLogApi::class.java)

    /**
     * The Observable emits a Response with no body, so callers read success from its HTTP status.
     * A null number is forwarded unchanged.
     */
    override fun sendFeedback(
        accountId: Int,
        number: String?,
        reportRequest: ReportRequest,
        headers: HashMap<String, Any>
    ): Observable<Response<Void>> = activityLogApi.postReport(accountId, number, reportRequest, headers)
}
