/*
 * Exercises the Neotron repository and the models built on it against a local NeotronServer, with
 * each test starting from cleared stores and a sign-in at msisdn. A test feeds the server call
 * records or settings and triggers a refresh or update. It then waits on the main thread with
 * awaitMain until a listener or observer reports back, and compares the local models, the Realm
 * store and the server's own lists. Several checks empty the local stores and read back from the
 * server, so they cover both the write path and the restore path.
 */
package com.valsaro.services.nameid.repository

import com.valsaro.services.nameid.awaitFirst
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.domain.usecase.category.CategoryUpdateListener
import com.valsaro.services.nameid.domain.usecase.category.UpdateCategorySettingUseCase
import com.valsaro.services.nameid.domain.usecase.pnb.UpdateUserPreferenceUseCase
import com.valsaro.services.nameid.model.CallerDetailsData
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallActivity
import com.valsaro.services.nameid.model.activity.CallActivityModel
import com.valsaro.services.nameid.model.activity.RecentActivityDisplayable
import com.valsaro.services.nameid.model.activity.RecentActivityListener
import com.valsaro.services.nameid.model.activity.RecentActivityModel
import com.valsaro.services.nameid.model.category.CategoriesModel
import com.valsaro.services.nameid.model.lookup.LookupListener
import com.valsaro.services.nameid.model.lookup.LookupModel
import com.valsaro.services.nameid.report.ReportModelRealmImpl
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.settings.catMan.Category
import com.valsaro.services.nameid.signInAt
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.OnOffState
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.valsaro.stubs.NeotronServer
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceStatus
import io.reactivex.observers.TestObserver
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class NeotronRepositoryTest {
    private val server = NeotronServer().start()
    private val msisdn = "12065550100"
    /**
     * The global instance, which is also handed to the use case in the block-list test.
     */
    private val neotron = NeotronRepositoryImpl.getGlobalInstance()

    @Before
    fun setUp() {
        clearStores()
        signInAt(server, msisdn)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun recentActivityIsBuiltFromTheCallLogWithLookups() {
        // The first number is called twice, so the three calls carry two distinct names and two of
        // them match the first number.
        listOf("12065550101" to "Alice", "12065550102" to "Bob", "12065550101" to "Alice").forEach { (number, name) ->
            server.recordCall(msisdn, number, name)
        }
        val model = CallActivityModel()
        var shown = listOf<CallActivity>()
        // Subscribed before the refresh so it receives the refreshed list; it keeps only the
        // latest list it was given.
        model.subscribe(object : CallActivityModel.CallActivityListener {
            override fun onActivityUpdate(callActivity: List<CallActivity>) { shown = callActivity }
        })
        var refreshed = false
        model.refreshActivity(object : CallActivityModel.ActivityRefreshListener { override fun onComplete() { refreshed = true } },
            RuntimeEnvironment.getApplication())
        // Waits for both conditions, since the completion callback alone doesn't show that the
        // listener saw all three calls.
        awaitMain { refreshed && shown.size == 3 }
        assertEquals(setOf("Alice", "Bob"), shown.map { it.callerName }.toSet())

        var recent = listOf<RecentActivityDisplayable>()
        // Asserted right after subscribe without waiting, so the list filtered to this number must
        // arrive during subscribe, from what the refresh stored.
        RecentActivityModel().apply { e164Number = "12065550101" }.subscribe(object : RecentActivityListener {
            override fun onActivityUpdate(items: List<RecentActivityDisplayable>) { recent = items }
        })
        assertEquals(2, recent.size)

        var details: CallerDetailsData? = null
        val lookup = LookupModel("12065550102")
        // The caller details reach the test only through this listener; the subscription returned
        // by getCaller below is ignored.
        lookup.subscribe(object : LookupListener { override fun onLookupUpdate(data: CallerDetailsData) { details = data } })
        NeotronRepositoryImpl.getCaller("12065550102", false, false)!!.subscribe()
        // Waits for an update that carries a caller name, not just any update.
        awaitMain { details?.hasCallerName() == true }
        assertEquals("Bob", details!!.displayName)
    }

    @Test
    fun aNumberMovesBetweenTheBlockAllowAndVoicemailListsAndOff() {
        val useCase = UpdateUserPreferenceUseCase(neotron, SubscriptionHelper.getGlobalInstance(), AnalyticsWrapper.getGlobalInstance())
        val number = "12065550199"
        // Applies one action and waits until either observer has a value or an error, then
        // requires both to be free of errors.
        fun set(action: CallerSetting.Action) {
            val added = TestObserver<UserPreferenceStatus>()
            val changed = TestObserver<Response<Void>>()
            useCase.updateUserPreference(CallerSetting().apply { e164Number = number; this.action = action.value }, added, changed)
            awaitMain { added.valueCount() + changed.valueCount() + added.errorCount() + changed.errorCount() > 0 }
            added.assertNoErrors()
            changed.assertNoErrors()
        }
        // Reads the server's feature state as a pair of block-list count to allow-list count.
        fun serverLists() = NeotronRepositoryImpl.getFeatureStateSync()!!.let { it.blockListCount to it.allowListCount }

        set(CallerSetting.Action.BLOCKED)
        assertEquals(1 to 0, serverLists())
        set(CallerSetting.Action.APPROVED)
        // Approving moves the number: the block count goes back to 0 and the allow count becomes
        // 1.
        assertEquals(0 to 1, serverLists())
        set(CallerSetting.Action.VOICEMAIL)
        // Voicemail is checked on the locally stored setting, not on the server counts.
        assertEquals(CallerSetting.Action.VOICEMAIL.value, neotron.getCallerSetting(number)!!.action)
        set(CallerSetting.Action.NONE)
        // NONE takes the number off both lists and deletes its local setting, so the lookup below
        // returns null.
        assertEquals(0 to 0, serverLists())
        assertNull(neotron.getCallerSetting(number))
    }

    @Test
    fun categorySettingsAreSavedAndReadBack() {
        var updated: Category? = null
        UpdateCategorySettingUseCase().updateCategorySetting(Category(4, OnOffState.of(true)), object : CategoryUpdateListener {
            override fun onCategoryUpdated(category: Category) { updated = category }
            // Rethrows, so a failure is not dropped by the listener.
            override fun onError(throwable: Throwable) = throw throwable
        })
        awaitMain { updated != null }

        // Emptying the local store proves that the settings read below come from the server.
        clearStores()
        assertEquals(emptyMap<Int, Category>(), CategoriesModel().get())
        NeotronRepositoryImpl.getCategorySettings().awaitFirst()
        assertEquals(mapOf(4 to Category(4, OnOffState.of(true))), CategoriesModel().get())
    }

    @Test
    fun aReportFiledMarksTheCallAndTheNumberIsLookedUpAsScam() {
        server.recordCall(msisdn, "12065550123", "")
        var stored = false
        CallActivityModel().refreshActivity(object : CallActivityModel.ActivityRefreshListener { override fun onComplete() { stored = true } },
            RuntimeEnvironment.getApplication())
        awaitMain { stored }
        // use closes the Realm instance, so the item is copied inside it and only the copy is read
        // afterwards.
        val call = Realm.getDefaultInstance().use { it.where(ActivityItem::class.java).findFirst()!!.copy() }

        var filed = false
        // Passes the stored call's control number and time; that call is then expected to be
        // marked reported.
        ReportModelRealmImpl().submitReport(call.controlNumber, 15, "12065550123", "Fake Bank", 1, call.date.time,
            { filed = true }, { throw it })
        awaitMain { filed }
        assertEquals("Fake Bank", server.reports.single().getAsJsonArray("reportItems")
            .map { it.asJsonObject }.single { it.get("fieldId").asString == "5" }.get("value").asString)
        assertTrue(Realm.getDefaultInstance().use { it.where(ActivityItem::class.java).findFirst()!!.isReported })
        // A fresh lookup of the reported number must flag it as a scammer.
        assertTrue(NeotronRepositoryImpl.getCaller("12065550123", false, false)!!.awaitFirst().isScammer)
    }
}
