package com.valsaro.services.nameid.startupflow

import android.app.Activity
import android.content.Intent
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.Startup.IdentifyingNumbersActivity
import com.valsaro.services.nameid.startupflow.onboarding.OnboardingActivity
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils

/**
 * The start flow: the terms (EULA), the identification of the SIM's number with the carrier, the
 * onboarding pages, then the main screen. Decides from what is stored which of them comes next.
 */
class FlowController(private val activity: Activity) {

    private val tag = "FlowController#"

    fun nextScreen(): Class<out Activity> = when {
        !PreferenceUtils.getBoolean("PREF_EULA_ACCEPTED", false) -> EULAPageActivity::class.java
        needsIdentification() -> IdentifyingNumbersActivity::class.java
        !PreferenceUtils.getBoolean("pref_shown_onboarding_features", false) -> OnboardingActivity::class.java
        else -> MainActivity::class.java
    }

    /** Starts the next screen in place of the current one. */
    fun continueFlow() {
        val next = nextScreen()
        LogUtil.info(tag, "${activity.javaClass.simpleName} -> ${next.simpleName}")
        activity.startActivity(Intent(activity, next))
        activity.finish()
    }

    /**
     * The number, token or account status are missing, the number changed (its data is cleared
     * first), or the token could not be renewed.
     */
    private fun needsIdentification(): Boolean =
        PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN").isEmpty() ||
            PreferenceUtils.getString("PREF_SIT").isEmpty() ||
            PreferenceUtils.getBoolean("PREF_MSISDN_CHANGE_CLEAR_DATA", false) ||
            PreferenceUtils.getBoolean("PREF_IAM_ERROR_ON_STARTUP", false) ||
            MainApplication.getFeaturesRepository().getUserStatus2() == null
}
