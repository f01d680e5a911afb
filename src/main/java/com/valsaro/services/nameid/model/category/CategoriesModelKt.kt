/*
 * Converts a backend category setting into a Category whose state depends on whether its
 * disposition equals the voicemail action value.
 */
@file:JvmName("CategoriesModelKt")

package com.valsaro.services.nameid.model.category

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.settings.catMan.Category
import com.valsaro.services.nameid.utility.OnOffState

internal fun CategorySetting.toCategory() =
    Category(
        bucketId,
        OnOffState.of(disposition == CallerSetting.Action.VOICEMAIL.value)
    )
