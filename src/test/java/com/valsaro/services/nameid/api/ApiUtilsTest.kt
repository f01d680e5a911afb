/*
 * Checks how ApiUtils turns server data into Realm records. One call log item is converted under
 * different suppression flags and processed twice. The second pass must update the single stored
 * activity and caller rather than add copies. A deletion mark set between the passes must survive,
 * and the test then undoes it. A second test passes a preference batch outcome to checkStatus,
 * over settings saved locally first.
 */
package com.valsaro.services.nameid.api

import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.domain.database.caller_setting.CallerSettingDaoRealmImpl
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.ActivityRealm
import com.valsaro.services.nameid.model.activity.CallType
import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItem
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import io.realm.Realm
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiUtilsTest {

    @Before
    fun setUp() = clearStores()

    /**
     * The 7 in this item is what the deletion mark targets, and the 15 appears as the bucket once
     * the category is not suppressed; the number is given formatted.
     */
    private val call = CallLog.CallLogItem("Alice", "(206) 555-0101", null, 1, "2026-01-02T03:04:05Z", null, 7, 15, null, false, 0, null)

    private fun fetched(categorySuppressed: Boolean, nameSuppressed: Boolean) =
        ApiUtils.toActivitiesFromCaller(CallLog(listOf(call)), categorySuppressed, nameSuppressed, false)

    @Test
    fun callLogItemsAreStoredOncePerCallKeepingTheirDeletionMarkAndHidingWhatTheAccountLacks() {
        // With the category suppressed the bucket is -1 while the name is kept, and the formatted
        // number is stored in E.164 form.
        val first = fetched(categorySuppressed = true, nameSuppressed = false).single().activityItem
        assertEquals(listOf("12065550101", -1, "Alice", CallType.BLOCKED.value),
            listOf(first.e164Number, first.bucketId, first.callerName, first.type))

        ApiUtils.processActivities(fetched(true, false), false, false, -1, false)
        ActivityRealm.markActivityForDeletion(listOf(7), Date())
        // The second pass flips the flags, so bucket 15 comes through and the name is blanked to
        // an empty string on the same single row.
        ApiUtils.processActivities(fetched(false, true), false, false, -1, false)
        Realm.getDefaultInstance().use { realm ->
            val stored = realm.where(ActivityItem::class.java).findAll().single()
            assertEquals(listOf<Any?>(15, ""), listOf(stored.bucketId, stored.callerName))
            // The deleteAfter mark set between the passes is kept through the reprocessing.
            assertNotNull(stored.deleteAfter)
            assertEquals(1, realm.where(Caller::class.java).findAll().size)
        }
        assertEquals(listOf(7), ActivityRealm.getOutstandingActivityDeletes())
        // undoDeleteActivity returns true for a marked id and removes that id from the outstanding
        // deletes.
        assertTrue(ActivityRealm.undoDeleteActivity(7))
        assertEquals(emptyList<Int>(), ActivityRealm.getOutstandingActivityDeletes())
    }

    @Test
    fun aPreferenceBatchOutcomeGivesStoredSettingsTheServerIdsAndDropsRefusedOnes() {
        val dao = CallerSettingDaoRealmImpl()
        listOf("12065550101", "12065550102").forEach { number ->
            dao.save(CallerSetting().apply { e164Number = number; action = CallerSetting.Action.BLOCKED.value })
        }
        // The batch reports one success carrying pref-1 for the first number and one failure for
        // the second.
        ApiUtils.checkStatus(UserPreferenceStatus(listOf(UserPreferenceItem("pref-1", "12065550101", "", 1, "", 1)),
            listOf(UserPreferenceStatus.FailPreference("12065550102", "refused"))))
        assertEquals("pref-1", dao.getByNumber("12065550101")!!.preferenceId)
        // The refused number's local setting is deleted rather than kept unsynced.
        assertNull(dao.getByNumber("12065550102"))
    }
}
