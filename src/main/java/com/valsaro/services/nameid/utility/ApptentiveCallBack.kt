package com.valsaro.services.nameid.utility

/**
 * Callback interface for apptentive status
 */
interface ApptentiveCallBack {
    /**
     * Method to notify apptentive status
     * @param value string value
     */
    fun onApptentiveResult(value: String?)
}
