/*
 * Gives TestIdProvider the two additional-security settings view IDs, with R.id.unknown as the
 * default.
 */
package com.valsaro.services.nameid.ui

import androidx.annotation.IdRes
import com.valsaro.services.R

object AdditionalSecurityOptionsIdProvider : TestIdProvider() {
    @IdRes
    override val ids = arrayOf(
            R.id.settings_digits,
            R.id.settings_number_change
            )

    @IdRes
    override val defaultId = R.id.unknown
}
