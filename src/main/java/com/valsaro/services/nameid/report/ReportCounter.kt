package com.valsaro.services.nameid.report

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmField

/**
 * Database object for the number of reports.
 * Persists the number of reports per caller-number.
 */
open class ReportCounter : RealmObject {

    /**
     * Caller-number belonging to the report counter.
     */
    @PrimaryKey
    @RealmField
    private var callerNumber = ""

    /**
     * How many times have reports been filed.
     */
    @RealmField
    private var reportedCount = 0

    /**
     * Creates a new instance of report-counter with an empty caller-number and a count of one.
     */
    constructor() : this("", 1)

    /**
     * Creates a new instance of report-counter with the given data.
     * @param callerNumber is the caller-number belonging to the report counter.
     * @param reportedCount is how many times reports have been filed.
     */
    constructor(callerNumber: String, reportedCount: Int) {
        // Set fields.
        this.callerNumber = callerNumber
        // The no-argument constructor delegates here with a count of one, not the field default of
        // zero, so a fresh counter already counts one report.
        this.reportedCount = reportedCount
    }

    /**
     * Getter and setter for property CallerNumber.
     */
    var CallerNumber: String
        get() = callerNumber
        set(value) {
            callerNumber = value
        }

    /**
     * Getter and setter for property ReportedCount.
     */
    var ReportedCount: Int
        get() = reportedCount
        set(value) {
            reportedCount = value
        }

    companion object {

        /**
         * Name of field that stores caller-number.
         */
        const val FIELD_CALLER_NUMBER = "callerNumber"

        /**
         * Name of field that stores reported count.
         */
        const val FIELD_REPORTED_COUNT = "reportedCount"
    }
}
