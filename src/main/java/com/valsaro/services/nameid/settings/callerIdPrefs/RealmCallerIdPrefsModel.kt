package com.valsaro.services.nameid.settings.callerIdPrefs

import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.domain.usecase.features.CallerIdUseCase
import com.valsaro.services.nameid.startupflow.onboarding.CallerIdModel
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.OnOffState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Caller ID as the account holds it (its MATA feature, cached in Realm by the features
 * repository): turned on from a source (onboarding or settings) or off, through [CallerIdUseCase].
 */
class RealmCallerIdPrefsModel(
    private val featuresRepository: FeaturesRepository = MainApplication.getFeaturesRepository()
) : CallerIdModel {

    /** Turns caller ID on, enabled from [source] ("OOBE" or "SETTINGS"). */
    override fun setSource(source: String) = update(true, source)

    fun turnOff() = update(false, "SETTINGS")

    private fun update(on: Boolean, source: String, done: (MataResult<Unit>) -> Unit = {}) {
        AnalyticsWrapper.setBeaconValue("BEACON_122_LOCATION", source)
        GlobalScope.launch(Dispatchers.IO) {
            val result = CallerIdUseCase(featuresRepository)
                .updateCallerId(OnOffState.of(on), CallerIdUseCase.CallerIdLocation.valueOf(source))
            LogUtil.debug("RealmCallerIdPrefsModel#", "Caller ID ${if (on) "on" else "off"}: $result")
            done(result)
        }
    }
}
