/*
 * Handles a broadcast that switches the app between mock and live endpoints, but only on builds
 * where isMockMataBuild() is true. onReceive reads the enabled extra and stores the mock flag. It
 * then writes four endpoint URLs to preferences, taking broadcast values or mock defaults when
 * enabled and fixed live URLs otherwise. After that it rebuilds a UrlConfig from preferences and
 * pushes it to FoRemoteNeotron. Last, it either stores SIT and MSISDN from the broadcast and marks
 * them for use, or clears that mark. All state goes through PreferenceUtils keys, so the writes
 * must come before applyUrlConfig reads them back.
 */
package com.valsaro.services.nameid.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.UrlConfig

/**
 * Receiver to configure the app (mock vs mata) from the ADB
 */
class ConfigReceiver : BroadcastReceiver() {

    private val tag = "ConfigReceiver#"

    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtil.debug(tag, "received intent: $intent")
        val bu = BuildUtils()
        // Returns before any preference write, so builds without this mode keep their stored
        // configuration unchanged.
        if (!bu.isMockMataBuild()) {
            LogUtil.warn(tag, "Config only available on mock mata builds!")
            return
        }
        // A null intent or a missing extra both give false, which selects the live branch below.
        val enableIntent = intent?.getBooleanExtra("enabled", false) ?: false
        // This saves the mock flag. The URLs are pushed to FoRemoteNeotron after they are written
        // below.
        setMockBackend(enableIntent)
        if (enableIntent) {
            val activityUrl = intent?.getStringExtra("activityUrl")
            val neotronUrl = intent?.getStringExtra("neotronUrl")
            val tmoUrl = intent?.getStringExtra("tmoUrl")
            // Each missing extra falls back to its own mock default, so a broadcast may override
            // just one URL.
            setActivityUrl(activityUrl
                ?: "https://mock-gateway.example/beta/core/")
            setNeotronUrl(neotronUrl
                ?: "https://mock-gateway.example/beta/core/")
            setTmoUrl(tmoUrl
                ?: "https://mock-gateway.example/beta/mas/v1/")
            // MATA V2 has no extra of its own and follows the tmoUrl extra, so both keys always
            // hold the same value when mocking.
            setMataV2Url(tmoUrl ?: "https://mock-gateway.example/beta/mas/v1/")
        } else {
            // The live URLs overwrite any earlier mock values, so switching back does not leave
            // mock endpoints stored.
            setActivityUrl("https://gateway.example/core/")
            setNeotronUrl("https://gateway.example/core/")
            setTmoUrl("https://selfservice.example/")
            setMataV2Url("https://apis.example/mas/v1/")
        }
        // Has to run after the setters, because it reads the URLs back from preferences rather
        // than taking them as arguments.
        applyUrlConfig(enableIntent)

        val sit = intent?.getStringExtra("sit")
        val msisdn = intent?.getStringExtra("msisdn")

        // Both extras are required. For example, enabled=true with only sit given takes the else
        // branch, which clears the mock flag and leaves the stored SIT untouched.
        if (enableIntent && sit != null && msisdn != null) {
            setSit(sit)
            setTmoAccountMsisdn(msisdn)
            setUseMockSitMsisdn(true)
            LogUtil.debug(tag, "Using SIT/MSISDN from broadcast. sit=$sit, msisdn=$msisdn")
        } else {
            // These values are read only for the log line and default to an empty string when
            // unset.
            val currentSit = PreferenceUtils.getString("PREF_SIT", "")
            val currentMsisdn = PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN", "")
            LogUtil.warn(tag , "Don't use mock config. Using SIT=$currentSit; MSISDN=$currentMsisdn")
            setUseMockSitMsisdn(false)
        }
    }

    private fun setMockBackend(enabled: Boolean) {
        LogUtil.debug(tag, "Use mock backend? $enabled")
        PreferenceUtils.putBoolean("PREF_SHOULD_USE_MOCK_SERVER", enabled)
    }

    private fun setActivityUrl(url: String) {
        LogUtil.debug(tag, "Using this URL for activity: $url")
        PreferenceUtils.putString("PREF_ACTIVITY_URL", url)
    }

    private fun setNeotronUrl(url: String) {
        LogUtil.debug(tag, "Using this URL for neotron: $url")
        PreferenceUtils.putString("PREF_NEOTRON_URL", url)
    }

    private fun setTmoUrl(url: String) {
        LogUtil.debug(tag, "Using this URL for tmo: $url")
        PreferenceUtils.putString("PREF_TMO_URL", url)
    }

    private fun setMataV2Url(url: String) {
        LogUtil.debug(tag, "Using this URL for MATA V2: $url")
        PreferenceUtils.putString("PREF_MATA_V2_URL", url)
    }

    private fun setTmoAccountMsisdn(msisdn: String) {
        PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", msisdn)
    }

    private fun setSit(sit: String) {
        PreferenceUtils.putString("PREF_SIT", sit)
    }

    private fun setUseMockSitMsisdn(enabled: Boolean) {
        PreferenceUtils.putBoolean("PREF_USE_MOCK_SIT_MSISDN", enabled)
    }

    /**
     * Defaults apply only to keys with no stored value. PREF_METRO_URL is never written by this
     * class, so it always comes from an earlier stored value or from its default.
     */
    private fun applyUrlConfig(isMockEnabled: Boolean) {
        if (isMockEnabled) {
            FoRemoteNeotron.updateUrls(UrlConfig(
                PreferenceUtils.getString("PREF_ACTIVITY_URL", "https://mock-gateway.example/beta/core/"),
                PreferenceUtils.getString("PREF_NEOTRON_URL", "https://mock-gateway.example/beta/core/"),
                PreferenceUtils.getString("PREF_METRO_URL", "https://services.example/"),
                PreferenceUtils.getString("PREF_TMO_URL", "https://mock-gateway.example/beta/mas/v1/"),
                PreferenceUtils.getString("PREF_MATA_V2_URL", "https://mock-gateway.example/beta/mas/v1/")
            ))
        } else {
            FoRemoteNeotron.updateUrls(UrlConfig(
                PreferenceUtils.getString("PREF_ACTIVITY_URL", "https://gateway.example/core/"),
                PreferenceUtils.getString("PREF_NEOTRON_URL", "https://analytics.example/"),
                PreferenceUtils.getString("PREF_METRO_URL", "https://services.example/"),
                PreferenceUtils.getString("PREF_TMO_URL", "https://selfservice.example/"),
                PreferenceUtils.getString("PREF_MATA_V2_URL", "https://apis.example/mas/v1/")
            ))
        }
    }
}
