/*
 * Builds new CategorySetting objects from categories and holds the disposition values that
 * in-place updates write.
 */
@file:JvmName("CategoryDaoRealmImplKt")

package com.valsaro.services.nameid.domain.database.category

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.settings.catMan.Category
import com.valsaro.services.nameid.utility.OnOffState
import com.valsaro.services.nameid.utility.SubscriptionHelper

internal fun Category.toCategorySetting(helper: SubscriptionHelper): CategorySetting
{
    // For example, an ON category produces blocked = true with 3, and anything else produces false
    // with 0. The 1 and the pending flag stay the same either way.
    val isOn = state == OnOffState.On.ON

    return CategorySetting(
        bucketId,
        isOn,
        1,
        if (isOn) 3 else 0,
        helper.isCurrentPending
    )
}

/**
 * These are the values applyCategory writes: voicemail when a category is on, approved when it is
 * off.
 */
internal val voicemailDisposition = CallerSetting.Action.VOICEMAIL.value
internal val approvedDisposition = CallerSetting.Action.APPROVED.value
