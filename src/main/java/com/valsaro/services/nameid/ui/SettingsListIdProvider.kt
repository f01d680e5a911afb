/*
 * Maps settings list positions to view ids: positions 0 to 5 give the six settings ids in order,
 * and position 6 or higher gives R.id.unknown.
 */
package com.valsaro.services.nameid.ui

import androidx.annotation.IdRes
import com.valsaro.services.R

object SettingsListIdProvider : TestIdProvider() {
    @IdRes override val ids: Array<Int> = arrayOf(
        R.id.settings_my_acct,
        R.id.settings_cat_man,
        R.id.settings_caller_id,
        R.id.settings_notif,
        R.id.settings_digits,
        R.id.settings_number_change
    )
    @IdRes override val defaultId = R.id.unknown
}
