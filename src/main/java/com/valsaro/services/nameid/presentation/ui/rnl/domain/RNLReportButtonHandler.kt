package com.valsaro.services.nameid.presentation.ui.rnl.domain

/**
 * Handles the report button click.
 */
interface RNLReportButtonHandler {

    /**
     * Called when the report button is clicked/tapped.
     */
    fun onReportButton()
}
