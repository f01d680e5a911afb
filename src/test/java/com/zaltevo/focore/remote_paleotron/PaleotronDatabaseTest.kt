/*
 * Robolectric tests on the shared Database.instance, covering its call-log, category-setting,
 * lookup and user-preference stores. Each test writes through an observable, waits on
 * blockingFirst, then reads back and checks what was kept. Every test uses the same singleton
 * instance.
 */
package com.zaltevo.focore.remote_paleotron

import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog
import com.zaltevo.focore.remote_neotron.model.lookup.LookupResponse
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.zaltevo.focore.remote_neotron.model.settings.CategorySettingList
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItem
import com.zaltevo.focore.remote_paleotron.database_impl.Database
import com.zaltevo.focore.remote_paleotron.database_impl.generator.CategorySettingGenerator.BucketId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaleotronDatabaseTest {
    private val database = Database.instance

    @Test
    fun callLogItemsAreRenumberedOnSaveAndDeletedByControlNumber() {
        val calls = database.callLogItemDatabase()
        // blockingFirst waits for the insert to finish before the read that follows.
        calls.insertCallLogItems(listOf("1001", "1002", "1003").map { CallLog.CallLogItem(name = "n$it", number = it, callerVerified = true) })
            .blockingFirst()
        // Control numbers are assigned 0, 1, 2 in insert order, whatever the phone numbers are.
        assertEquals(listOf(0, 1, 2), calls.getCallLogItems("").blockingFirst().map { it.controlNumber })

        // Deletes control number 1, which is the "1002" item.
        calls.deleteCallLogItems(listOf(1)).blockingFirst()
        val left = calls.getCallLogItems("").blockingFirst()
        assertEquals(listOf("1001", "1003"), left.map { it.number })
        // The items left keep their ids "0" and "2", so ids are not renumbered after a delete.
        assertEquals(listOf("0", "2"), left.map { it.id })
        assertTrue(left.all { it.callerVerified })
    }

    @Test
    fun categorySettingsAreUpdatedPerBucket() {
        val settings = database.categorySettingDatabase()
        val scam = CategorySetting(bucketId = BucketId.SCAM.value, blocked = false, disposition = 0)
        val survey = CategorySetting(bucketId = BucketId.SURVEY.value, blocked = true, disposition = 3)
        // The first update stores the SCAM and SURVEY rows. The second sends only bucket 15, and
        // the expected keys {15, 5} show that the SURVEY row is kept.
        assertTrue(settings.updateCategorySettings(1, "1555", CategorySettingList(listOf(scam, survey))).blockingFirst())
        settings.updateCategorySettings(1, "1555", CategorySettingList(listOf(CategorySetting(bucketId = 15, blocked = true, disposition = 3))))
            .blockingFirst()

        val stored = settings.getCategorySettings(1, "1555").blockingFirst().associateBy { it.bucketId }
        assertEquals(setOf(15, 5), stored.keys)
        // Bucket 15 now reads as blocked, although the SCAM setting was first stored with blocked
        // set to false.
        assertTrue(stored.getValue(15).blocked)
        assertEquals(3, stored.getValue(5).disposition)
        // Bucket values are stored integers, not ordinals.
        assertEquals(12, BucketId.SCAM.ordinal)
        // NONE carries the value -1, so bucket lookups go by value, not by enum position.
        assertEquals(-1, BucketId.NONE.value)
    }

    @Test
    fun lookupAnswersFromTheStoredResponsesOrNotFound() {
        val lookups = database.lookupItemDatabase()
        lookups.insertLookupResponses(listOf(
            LookupResponse(number = "1666", name = "Scam Likely", bucketId = 15, spamScore = 90, lineType = "voip"),
            LookupResponse(number = "1777", name = "Pharmacy", bucketId = 7)
        )).blockingFirst()

        val scam = lookups.getLookupResponse("1666").blockingFirst()
        assertEquals(listOf("Scam Likely", "voip"), listOf(scam.name, scam.lineType))
        assertEquals(listOf(15, 90), listOf(scam.bucketId, scam.spamScore))
        assertEquals("Pharmacy", lookups.getLookupResponse("1777").blockingFirst().name)
        // A number never inserted still gives a response, with the name "not found".
        assertEquals("not found", lookups.getLookupResponse("1888").blockingFirst().name)
    }

    @Test
    fun userPreferencesAreStoredByTransactionUpdatedAndDeleted() {
        val prefs = database.userPreferenceItemDatabase()
        val transactionId = prefs.createUserPreferenceTransaction(listOf(
            UserPreferenceItem("", "1444", "Block me", 1, "", 1),
            UserPreferenceItem("", "1445", "Allow me", 2, "", 0)
        )).blockingFirst()

        val status = prefs.getUserPreferenceStatus("1555", transactionId).blockingFirst()
        assertEquals(listOf("1444", "1445"), status.successfulItems.map { it.number })
        val blockId = status.successfulItems[0].id
        // The filter value 1 returns only the first item. The item created with 2 in its fourth
        // argument is left out.
        assertEquals(listOf(blockId), prefs.getUserPreferenceItems("1555", 1, null).blockingFirst().map { it.id })

        assertTrue(prefs.updateUserPreference("1555", blockId, 3).blockingFirst())
        // A null filter plus the id returns just that item, now holding disposition 3.
        assertEquals(3, prefs.getUserPreferenceItems("1555", null, blockId).blockingFirst().single().disposition)
        assertTrue(prefs.deleteUserPreference("1555", blockId).blockingFirst())
        // A second delete of the same id reports false, and so does the update after it.
        assertFalse(prefs.deleteUserPreference("1555", blockId).blockingFirst())
        assertFalse(prefs.updateUserPreference("1555", blockId, 0).blockingFirst())
    }
}
