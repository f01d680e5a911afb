package com.valsaro.services.nameid.settings.callerIdPrefs

import com.valsaro.services.nameid.startupflow.onboarding.CallerIdModel
import com.valsaro.services.nameid.utility.AnalyticsWrapper

/**
 * Where caller ID was turned on from ("OOBE", "SETTINGS"), kept for the caller ID beacon (122)
 * that reports the change once the account feature service has answered.
 */
class RealmCallerIdPrefsModel(private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getInstance()) : CallerIdModel {

    override fun setSource(source: String) {
        analyticsWrapper.setBeaconValue("BEACON_122_LOCATION", source)
    }
}
