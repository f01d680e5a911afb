package com.valsaro.services.nameid.report

/**
 * Handles the close button for a screen.
 */
interface CloseButtonHandler {

    /**
     * Called when the close button is tapped.
     */
    fun onClose()
}
