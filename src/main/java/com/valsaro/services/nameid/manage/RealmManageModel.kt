/*
 * Implements Manage.Model by delegating to helpers that default to global instances: subscription
 * usability, analytics beacons for starting a PNB add, a Realm count of caller settings per
 * action, and clearing the repository cache.
 */
package com.valsaro.services.nameid.manage

import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.SubscriptionHelper
import io.realm.Realm

class RealmManageModel(
    private val subscriptionHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance(),
    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance(),
    private val neotronRepository: NeotronRepositoryImpl = NeotronRepositoryImpl.getGlobalInstance()
) : Manage.Model {
    override fun isActive(): Boolean {
        return subscriptionHelper.isCurrentStateUsable()
    }

    override fun trackPnbAdd(page: Manage.PNBTab) {
        // Stamps when the add flow began; the three zero writes below reset the other beacons for
        // this new flow.
        analyticsWrapper.setBeaconValue("BEACON_209_PNB_ADD_START", System.currentTimeMillis())
        analyticsWrapper.setBeaconValue("BEACON_209_PNB_ADD_DISPOSITION", page.disposition.value)
        analyticsWrapper.setBeaconValue("BEACON_209_PNB_ADD_AVAILABLE", 0)
        analyticsWrapper.setBeaconValue("BEACON_209_PNB_ADD_SELECTED", 0)
        analyticsWrapper.setBeaconValue("BEACON_209_PNB_ADD_CONTACTS", 0)
    }

    override fun countCallerSettings(action: Int): Int {
        // use closes this Realm instance after the block, so the size must be read inside it while
        // the results are still live.
        return Realm.getDefaultInstance().use { realm ->
            val callerSettings = realm.where(CallerSetting::class.java)
                .equalTo("action", action).findAll()
            // For example, three settings stored with this action give 3, and none give 0.
            callerSettings.size
        }
    }

    override fun clearNeotron() {
        neotronRepository.clearCache()
    }
}
