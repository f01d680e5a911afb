/*
 * Declares one callback, handleSubmit, taking no arguments and returning nothing.
 */
package com.valsaro.services.nameid.report

interface ReportSubmitHandler {
    fun handleSubmit()
}
