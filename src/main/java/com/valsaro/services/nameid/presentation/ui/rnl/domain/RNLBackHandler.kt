package com.valsaro.services.nameid.presentation.ui.rnl.domain

/**
 * Handles the back-arc press.
 */
interface RNLBackHandler {

    /**
     * Called when the back-arc is pressed.
     */
    fun onBack()
}
