/*
 * Gates caller settings on subscription state, but lets approved settings through even when the
 * subscription is not usable.
 */
package com.valsaro.services.nameid.model.activity

import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.SubscriptionHelper

class CallerSettingModel (
        private val neotron: NeotronRepositoryImpl = NeotronRepositoryImpl.getGlobalInstance(),
        private val subHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance()) {

    /**
     * Returns null both when no setting exists and when one is withheld. For example, a
     * non-approved setting with an unusable subscription yields null, while an approved one is
     * always returned.
     */
    fun getCallerSetting(e164Number: String): CallerSetting? {
        val callerSetting = neotron.getCallerSetting(e164Number)
        val isApproved = callerSetting != null && callerSetting.action == CallerSetting.Action.APPROVED.value
        return if (subHelper.isCurrentStateUsable() || isApproved) { //check if subscription status to determine caller setting return
            callerSetting
        } else {
            null
        }
    }
}
