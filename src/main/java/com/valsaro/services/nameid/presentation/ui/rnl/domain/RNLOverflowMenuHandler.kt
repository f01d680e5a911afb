package com.valsaro.services.nameid.presentation.ui.rnl.domain

/**
 * Handles the press on the toolbar overflow menu.
 */
interface RNLOverflowMenuHandler {

    /**
     * Called when the overflow menu is pressed.
     */
    fun onOverflowMenu()
}
