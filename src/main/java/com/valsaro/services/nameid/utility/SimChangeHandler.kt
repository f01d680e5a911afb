package com.valsaro.services.nameid.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.Startup.IdentifyingNumbersActivity
import com.valsaro.services.nameid.api.RetrySitError
import com.valsaro.services.nameid.api.RetrySitErrorMata
import com.valsaro.services.nameid.repository.vbc.VbcRepositoryImpl
import com.valsaro.services.nameid.startupflow.AuthenticationFailActivity
import com.valsaro.services.nameid.startupflow.EULAPageActivity

/**
 * Class that will contain all the logic related to checking for SIM changes.
 */
class SimChangeHandler(private val buildUtils: BuildUtils = BuildUtils()) {
    @SuppressLint("CheckResult")
    private fun checkMsisdn(activity: Activity) {
        // With no cached MSISDN there is nothing to compare against, so IAM is never queried.
        val lastMsisdn = PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN", "")
        if (lastMsisdn.isEmpty()) {
            LogUtil.info(TAG, "No cached MSISDN. Do nothing.")
            return
        }
        // ask IAM for the currently loaded MSISDN
        val lifeCycle = (activity as AppCompatActivity).lifecycle
        // The cast requires an AppCompatActivity; any other Activity throws here before IAM is
        // asked.
        IamWrapper.fetchMsisdn(null, lifeCycle)
                .subscribe({ response -> onMsisdnFetched(lastMsisdn, activity, response) }, { e -> onMsisdnFetchError(e) })
    }

    /**
     * Function that checks whehter the MSISDN has changed or not.
     * If it has changed, restart the app to EULA page
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun checkForSimChange(activity: Activity) {
        LogUtil.error(TAG, "check for SIM change with activity=$activity")

        // The auth flow activities are not checked.
        if (activity is EULAPageActivity || activity is AuthenticationFailActivity) {
            LogUtil.warn(TAG, "Ignoring SIM change check during auth flow. Activity: ${activity::class.java.name}")
            return
        }

        // MainActivity skips the check once while PREF_ONE_TIME_SKIP_MSISDN_CHECK is set
        // (or not yet stored), and clears the flag so later checks run.
        val oneTimeSkipMsisdnCheck = PreferenceUtils.getBoolean("PREF_ONE_TIME_SKIP_MSISDN_CHECK", true)
        // The flag defaults to true, so the first MainActivity check after install is skipped too.
        if ((activity is MainActivity) && oneTimeSkipMsisdnCheck) {
            // one-time skipped MSISDN check
            PreferenceUtils.putBoolean("PREF_ONE_TIME_SKIP_MSISDN_CHECK", false)
            LogUtil.error(TAG, "One-time skip MSISDN check, during onboarding.")
            return
        }

        when {
            // Skip the check on mock MATA builds.
            buildUtils.isMockMataBuild() -> {
                LogUtil.warn(TAG, "Ignoring SIM change check with MockMata build.")
                return
            }
            // Skip MSISDN check if EULA has not yet been accepted.
            !PreferenceUtils.getBoolean("PREF_EULA_ACCEPTED", false) -> {
                LogUtil.warn(TAG, "Ignoring SIM change check prior to EULA acceptance.")
                return
            }
            else -> checkMsisdn(activity)
        }
    }

    companion object {
        private const val TAG = "SimChangeHandler#"

        /**
         * Function to call when the sit retry failed.
         */
        @JvmStatic
        fun onSitRetryFailed(e: Throwable) {
            // Any other error is ignored, so callers may pass every failure through here.
            if (!(e is RetrySitError.RetrySitException || e is RetrySitErrorMata.RetrySitForMataException)) {
                // not a sit retry failure. ignore
                return
            }

            // API levels 23 through 27 inclusive; outside that range nothing is stored and no
            // navigation happens.
            if (Build.VERSION.SDK_INT in 23..27) {
                // only Android 6 thru 8.1 are handled
            } else {
                LogUtil.error(TAG, "SIT retry failed, but the OS is not Android 6 thru 8.1")
                return
            }

            val currentActivity = MainApplication.getCurrentActivity()
            LogUtil.warn(TAG, "Sit retry failed! Current Activity =${currentActivity}")
            // Without a current activity, PREF_IAM_ERROR_ON_STARTUP is not set either.
            if (currentActivity == null) {
                // do nothing
                return
            }
            LogUtil.warn(TAG, "SIT retry failed. App will reset to Auth Fail.")
            // The flag is stored before navigating, and stays set even if the activity is not an
            // AppCompatActivity.
            PreferenceUtils.putBoolean("PREF_IAM_ERROR_ON_STARTUP", true)
            if (currentActivity is AppCompatActivity) {
                val chooseNumberIntent = Intent(currentActivity, IdentifyingNumbersActivity::class.java)
                // These flags replace the whole task, and finishAffinity closes what remains, so
                // IdentifyingNumbersActivity becomes the only screen.
                chooseNumberIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                currentActivity.startActivity(chooseNumberIntent)
                currentActivity.finishAffinity()
            }
        }

        /**
         * Function to call when MSISDN has changed.
         */
        @JvmStatic
        fun onMsisdnChanged(activity: Activity?) {
            LogUtil.warn(TAG, "MSISDN Changed. App will reset to EULA.")
            // The clear-data flag is stored even when activity is null or not an
            // AppCompatActivity; only then is the restart skipped.
            PreferenceUtils.putBoolean("PREF_MSISDN_CHANGE_CLEAR_DATA", true)
            if (activity is AppCompatActivity) {
                val chooseNumberIntent = Intent(activity, IdentifyingNumbersActivity::class.java)
                chooseNumberIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(chooseNumberIntent)
                activity.finishAffinity()
            }
        }

        private fun onMsisdnFetched(localMsisdn: String, activity: Activity, response: IamWrapper.IamResponse) {
            if (response != IamWrapper.IamResponse.SUCCESS) {
                LogUtil.info(TAG, "Failed to fetched current MSISDN.")
                return
            }
            // localMsisdn was read before the fetch, so a change shows only if this preference now
            // holds a different value.
            val acctMsisdn = PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN", "")
            LogUtil.debug(TAG, "MSISDN is now: $acctMsisdn")

            if (acctMsisdn != localMsisdn) {
                LogUtil.debug(TAG, "MSISDN changed. $acctMsisdn != $localMsisdn")

                // Unregisters the previous number before the restart, while the activity is still
                // alive.
                VbcRepositoryImpl().unregister(activity, localMsisdn)

                // restart to the EULA page
                onMsisdnChanged(activity)
            } else {
                LogUtil.info(TAG, "MSISDN did not change.")
            }
        }

        /**
         * A failed fetch is only logged; no reset happens and the next check tries again.
         */
        private fun onMsisdnFetchError(e: Throwable) {
            LogUtil.error(TAG, "Failed to fetch current MSISDN")
        }
    }
}
