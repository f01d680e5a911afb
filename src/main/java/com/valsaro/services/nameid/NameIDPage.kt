package com.valsaro.services.nameid

import com.valsaro.services.nameid.manage.Manage

/**
 * A page of the main screen: the first page of a tab, or a page opened inside a tab. The main
 * screen keeps the one on screen ([MainActivity.TabState.getCurrent]); the banner decides from it
 * what it offers.
 */
sealed interface NameIDPage {
    object Activity : NameIDPage
    object Manage : NameIDPage
    /** One of the manage tab's lists (allow, block, voicemail). */
    data class ManageTab(val tab: Manage.PNBTab) : NameIDPage
    object CallerDetailsPage : NameIDPage
    object ScamBlock : NameIDPage
    object Settings : NameIDPage

    /** The pages opened from the settings tab. */
    sealed interface SettingsPage : NameIDPage {
        object CategoryManager : SettingsPage
        object CallerIdPrefs : SettingsPage
        object Notifications : SettingsPage
        object Vbc : SettingsPage
        object AdditionalSecurityOptions : SettingsPage
        object MyAccount : SettingsPage
    }
}
