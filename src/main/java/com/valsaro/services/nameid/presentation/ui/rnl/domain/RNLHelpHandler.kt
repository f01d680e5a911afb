package com.valsaro.services.nameid.presentation.ui.rnl.domain

/**
 * Handles the help-icon press.
 */
interface RNLHelpHandler {

    /**
     * Called when the help-icon is pressed.
     */
    fun onHelp()
}
