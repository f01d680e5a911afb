/*
 * Gives TestIdProvider the six call-category view IDs, from nuisance to prison, with
 * R.id.activity_item_n as the default ID.
 */
package com.valsaro.services.nameid.ui

import androidx.annotation.IdRes
import com.valsaro.services.R

object CategoryIdProvider : TestIdProvider() {
    @IdRes
    override val ids = arrayOf(
            R.id.category_nuisance,
            R.id.category_telemarketing,
            R.id.category_survey,
            R.id.category_political,
            R.id.category_charity,
            R.id.category_prison
    )

    @IdRes
    override val defaultId = R.id.activity_item_n
}
