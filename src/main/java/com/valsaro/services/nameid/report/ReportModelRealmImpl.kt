/*
 * Sends a user's report about a caller to the remote repository, and on success records it locally
 * and logs analytics before calling the caller's callback. submitReport builds the ReportItem list
 * and reads beacon values on the calling thread. The network call runs on the io scheduler, and
 * its result is handled on the main thread by doOnSuccess or doOnError. On success, flagActivity
 * marks the matching activity as reported and countReports bumps a per-number counter, each in its
 * own Realm transaction from openRealm. Realm failures are logged and swallowed, so onSuccess
 * still runs.
 */
package com.valsaro.services.nameid.report

import com.zaltevo.focore.remote_neotron.model.report.ReportItem
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallType
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PhoneNumberHelper
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.StringParsingUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ReportModelRealmImpl(
    private val neotron: NeotronRepositoryImpl = NeotronRepositoryImpl.getGlobalInstance(),
    private var testRealm: () -> Realm? = { null },
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance())
    : ReportModel
{
    private val logTag = "ReportModelImpl#"

    override fun setDontShowAgain(dontShowAgain: Boolean) {
        LogUtil.info(logTag, "Setting report confirmation 'don't show again' to $dontShowAgain")
        PreferenceUtils.putBoolean("PREF_REPORT_CONF_DONT_ASK_AGAIN", dontShowAgain)
    }

    // The preference defaults to false, so the confirmation shows until setDontShowAgain(true) has
    // been called.
    override fun shouldShowConfirmation(): Boolean =
        !PreferenceUtils.getBoolean("PREF_REPORT_CONF_DONT_ASK_AGAIN", false)

    override fun submitReport(controlNum: Int,
                              reportType: Int,
                              e164Number: String,
                              name: String,
                              formFactorResourceId: Int,
                              activityTime: Long,
                              onSuccess: () -> Unit,
                              onError: (Throwable) -> Unit) {
        val formattedPhone = PhoneNumberHelper.getEffectiveNumber(e164Number)
        val msisdn = PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN")
        // The parsed userPhone goes only to analytics, while the raw msisdn string is what the
        // report payload carries.
        val userPhone = StringParsingUtils.parseNumber(msisdn)

        // Device time: ISO date-time string with UTC tag
        val deviceTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date(activityTime))

        // Each ReportItem pairs a value with a field code string; ReportViewModel passes the
        // selected answer in the formFactorResourceId position, so it travels under code "72".
        val reportItems = arrayListOf(
                ReportItem(reportType.toString(), "2"),
                ReportItem(formattedPhone, "4"),
                ReportItem(name, "5"),
                ReportItem(msisdn, "6"),
                ReportItem(formFactorResourceId.toString(), "72"))
        // A zero activityTime is treated as unknown, and the "73" item is left out rather than
        // sending the epoch.
        if (activityTime != 0L) {
            reportItems.add(ReportItem(deviceTime, "73"))
        }

        // We need these for BEACON analytics, so look them up here, with defaults when missing.
        val callDisposition = analyticsWrapper.getBeaconValue("BEACON_208_CALL_DISPOSITION") ?: -1
        val fromDetails = analyticsWrapper.getBeaconValue("BEACON_208_FROM_DETAILS") ?: true
        val originalTab = analyticsWrapper.getBeaconValue("BEACON_208_ORIG_TAB") ?: CallType.ALL

        // Fire the neotron report request.
        neotron.sendReport(reportItems)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ doOnSuccess(controlNum, formattedPhone, name, reportType,
                    activityTime, callDisposition as Int, userPhone, formFactorResourceId,
                    fromDetails as Boolean, originalTab as CallType, onSuccess, it) },
                { doOnError(onError, it) })
    }

    private fun doOnSuccess(controlNumber: Int,
                            formattedPhone: String,
                            callerName: String,
                            reportType: Int,
                            activityTime: Long,
                            callDisposition: Int,
                            msisdn: String?,
                            formFactorResourceId: Int,
                            fromDetails: Boolean,
                            originalTab: CallType,
                            onSuccess: () -> Unit,
                            response: Response<*>)
    {
        LogUtil.debug(logTag, "Report complete. controlNum=$controlNumber")
        // A controlNumber of -1 means there is no activity to mark, so the Realm update is
        // skipped.
        if (controlNumber != -1) {
            flagActivity(controlNumber)
        }
        // The count includes this report; the final argument tells analytics whether the user
        // chose not to see the confirmation again.
        val reportsCount = countReports(formattedPhone)
        analyticsWrapper.logReportEvent(System.currentTimeMillis(),
                formattedPhone,
                callerName,
                reportType,
                activityTime,
                callDisposition,
                msisdn,
                formFactorResourceId,
                reportsCount,
                fromDetails,
                originalTab,
                response.code(),
                !shouldShowConfirmation())

        onSuccess()
    }

    private fun doOnError(onError: (Throwable) -> Unit, throwable: Throwable) {
        // The error path leaves Realm untouched; it logs complaint_filed with result=error and
        // then hands the throwable to the caller.
        MainApplication.sendAnalyticsEvent("complaint_filed", arrayOf("result"), arrayOf("error"))
        LogUtil.logError(logTag, "Report failed!.", throwable)
        onError(throwable)
    }

    /** Associate activity with reported flag set to 'true' */
    private fun flagActivity(controlNumber: Int) {
        try {
            // findFirst()!! throws when no ActivityItem has this controlNumber; the catch below
            // logs it, so the report still completes as a success.
            openRealm().use { realm ->
                realm.executeTransaction { realmTx ->
                    realmTx.where(ActivityItem::class.java)
                            .equalTo("controlNumber", controlNumber)
                            .findFirst()!!.isReported = true
                }
            }
        }
        catch (e: Throwable) {
            LogUtil.logError(logTag, "Failed to flag activity in Realm!", e)
        }
    }

    /** @return the updated number of reports for [phoneNumber] */
    private fun countReports(phoneNumber: String): Int {
        // Starts at 1 so that a first report, or a Realm failure, returns 1; example: a stored
        // count of 2 becomes 3 and 3 is returned.
        var reportedCount = 1
        try {
            openRealm().use { realm ->
                realm.executeTransaction { realmTx ->
                    val reportCounter = realmTx.where(ReportCounter::class.java)
                            .equalTo("callerNumber", phoneNumber)
                            .findFirst()
                    if (reportCounter == null) {
                        // A new counter starts at 1, which already matches reportedCount.
                        realmTx.copyToRealmOrUpdate(ReportCounter(phoneNumber, 1))
                    }
                    else {
                        reportCounter.ReportedCount = reportCounter.ReportedCount + 1
                        reportedCount = reportCounter.ReportedCount
                    }
                }
            }
        }
        catch (e: Throwable) {
            LogUtil.logError(logTag, "Failed to flag activity in Realm!", e)
        }
        return reportedCount
    }

    // Callers wrap this in use, so each Realm instance is closed after its single transaction.
    private fun openRealm(): Realm = testRealm() ?: Realm.getDefaultInstance()
}
