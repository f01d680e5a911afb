package com.valsaro.services.nameid.report

/**
 * Model to handle reporting.
 */
interface ReportModel {

    /**
     * Reports the record.
     * @param controlNum is the records control number to report.
     * @param bucketId is the bucket or call ID.
     * @param number is the phone number of the record.
     * @param name is the name of the record.
     * @param answer is numeric answer to submit with the report.
     * @param date is the date and time of activity.
     * @param onSuccess is called when the call for reporting is successful.
     * @param onError is called when the call for reporting fails; it gets an error with details on why.
     */
    fun submitReport(
        controlNum: Int,
        bucketId: Int,
        number: String,
        name: String,
        answer: Int,
        date: Long,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    )

    /**
     * Checks if a confirmation dialog can be shown.
     * @return true if a report confirmation dialog can be shown -- false it cannot.
     */
    fun shouldShowConfirmation(): Boolean

    /**
     * Sets whether the confirmation dialog should not be shown.
     * @param dontShow is true if dialog should not be shown; false if it is.
     */
    fun setDontShowAgain(dontShow: Boolean)
}
