/*
 * Checks that BuildConfigWrapper reads the last version code through PreferenceUtils, that
 * PreferenceUtils' differently named getters and setters share one store, and that BuildUtils
 * reports this test build as Metro with build features on and none of the other build kinds.
 */
package com.valsaro.services.nameid.utility

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildSettingsTest {

    @Test
    fun keepsTheLastVersionCodeInTheAppSettings() {
        val wrapper = BuildConfigWrapper()
        // -1 comes back while PREF_LAST_APP_VERSION_CODE has never been written.
        assertEquals(-1, wrapper.getLastVersionCode())
        PreferenceUtils.putInt("PREF_LAST_APP_VERSION_CODE", wrapper.versionCode)
        // 3450 is this build's versionCode, written back above as the last one.
        assertEquals(3450, wrapper.getLastVersionCode())

        // One setting written under one of its names is read under the others.
        PreferenceUtils.setBoolean("PREF_SHOWN_ONBO_VBC", true)
        assertTrue(PreferenceUtils.getBooleanPreference("PREF_SHOWN_ONBO_VBC", false))
        assertTrue(PreferenceUtils.getGlobalinstance().getBoolean("PREF_SHOWN_ONBO_VBC", false))
        // Keys never written read back as an empty string and 0L.
        assertEquals("", PreferenceUtils.getString("PREF_SIT"))
        assertEquals(0L, PreferenceUtils.getLong("PREF_CALL_LOG_LAST_DISPLAYED_DATE"))
    }

    @Test
    fun tellsTheBuildFromItsTypeAndFlavor() {
        val build = BuildUtils()
        assertTrue(build.isMetro() && build.canUseBuildFeature())
        assertFalse(build.isMagentaBuild() || build.isDebugBuild() || build.isMockMataBuild() || build.isQaBuild())
    }
}
