/*
 * Covers scam block in two ways. First, the view model's state and scam-call count, fed from Realm
 * call items and from account states pushed into RealmScamBlockModel. Second, the full path from a
 * deep link through MainActivity to the scam block page, whose toggle changes the feature on the
 * MATA service. StartHost runs around each test, and clear deletes all Realm data before stopping
 * it. The second test reads the account's feature list from the service through
 * scamBlockOnTheAccount after each toggle step.
 */
package com.valsaro.services.nameid.scamBlock

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.valsaro.services.R
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.StartHost
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.domain.usecase.features.RefreshAccountStateUseCase
import com.valsaro.services.nameid.model.account.AccountInfo
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.account.CustomerType
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallType
import com.valsaro.services.nameid.startFlowDone
import com.valsaro.services.nameid.ui.NameIDSwitch
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.model.mata.FeatureRequestPayload
import io.realm.Realm
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScamBlockTest {
    private val host = StartHost()

    @Before
    fun standIns() = host.start()

    /**
     * Builds an unmanaged ActivityItem dated daysAgo days before now. The Long literal keeps the
     * product out of Int range: 40 days is 3_456_000_000 ms, above Int.MAX_VALUE.
     */
    private fun call(bucketId: Int, type: CallType, daysAgo: Int) = ActivityItem().apply {
        this.bucketId = bucketId
        this.type = type.value
        date = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
    }

    @After
    fun clear() {
        // Deletes all Realm data, which the tests write directly.
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        host.stop()
    }

    /** The MATA service, through focore's client, for the account of [startFlowDone] (its number, 15550001111). */
    private val account = hashMapOf<String, Any>("msisdn" to "15550001111")

    /**
     * Blocks on the suspend call and is true when any feature in the returned user status has code
     * SCAM_BLK; the !! fails on a null response.
     */
    private fun scamBlockOnTheAccount() =
        runBlocking { FoRemoteNeotron.mataService().getFeatures(account) }!!.userStatus.features.any { it.code == "SCAM_BLK" }

    @Test
    fun showsTheStateOfTheAccountAndCountsTheScamCallsOfThirtyDays() {
        Realm.getDefaultInstance().executeTransaction {
            // With scam block on, the expected count of 1 matches only the bucket-15 blocked call
            // of one day ago. With it off, the expected 2 matches both bucket-15 calls within
            // thirty days. The 40-day-old call and the bucket-1 call count in neither case.
            it.copyToRealm(listOf(call(15, CallType.BLOCKED, 1), call(15, CallType.INCOMING, 2),
                call(15, CallType.BLOCKED, 40), call(1, CallType.BLOCKED, 1)))
        }
        val model = RealmScamBlockModel()
        val viewModel = ScamBlockViewModel(MainApplication.getFeaturesRepository(), model)
        // Pushes a Basic account state into the model. The view model follows the model, and its
        // live data is read right after without waiting.
        fun account(on: Boolean, updatable: Boolean = true) = model.updateAccountState(AccountState.Basic(
            AccountInfo(null, CustomerType.Postpaid, scamBlockOn = on, scamBlockUpdatable = updatable), false, false))

        account(on = true)
        assertEquals(ScamBlock.ViewState.ACTIVE, viewModel.getViewStateLiveData().value)
        assertEquals(ScamBlock.ViewEvent.ScamCallCountEvent(1), viewModel.getEventLiveData().value!!.consume())

        account(on = false)
        assertEquals(ScamBlock.ViewState.INACTIVE, viewModel.getViewStateLiveData().value)
        assertEquals(ScamBlock.ViewEvent.ScamCallCountEvent(2), viewModel.getEventLiveData().value!!.consume())

        account(on = true, updatable = false)
        // On but not updatable yields FAKE_ON rather than ACTIVE.
        assertEquals(ScamBlock.State.FAKE_ON, viewModel.getState())
    }

    @Test
    fun theDeepLinkOpensThePageWhichTurnsScamBlockOffWhenConfirmedAndOnAgainOnTheAccount() {
        startFlowDone()
        // Turns the feature on at the service and refreshes the account state, so the page opens
        // with scam block on.
        runBlocking { FoRemoteNeotron.mataService().updateFeature(FeatureRequestPayload().apply {
            featureCode = "SCAM_BLK"; subscriptionType = "FREE" }, account) }
        var refreshed = false
        RefreshAccountStateUseCase(MainApplication.getFeaturesRepository()).refreshAsync { refreshed = true }
        awaitMain { refreshed }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("scamshieldmetro://com.metro.scamshield/view/scamblock"))
        val main = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        // Runs the work queued by the deep link, which opens the scam block page.
        host.idle()
        assertEquals(NameIDPage.ScamBlock, main.getTabState().getCurrent())
        assertEquals(main.getString(R.string.scam_block_title), main.supportActionBar!!.title)
        val page = main.supportFragmentManager.fragments.filterIsInstance<ScamBlockFragment>().single()
        val toggle = page.requireView().findViewById<NameIDSwitch>(R.id.scam_block_toggle)
        val state = page.requireView().findViewById<TextView>(R.id.scam_block_state)
        // The toggle and the state label follow the account state asynchronously, so both are
        // awaited.
        awaitMain { toggle.isChecked && state.text == main.getString(R.string.scam_block_on) }

        // Turning off asks for confirmation first: the toggle and the service both still show it
        // on.
        toggle.performClick()
        host.idle()
        val confirmation = (page.childFragmentManager.findFragmentByTag("NAMEID_DIALOG") as DialogFragment).dialog!!
        assertTrue(toggle.isChecked && scamBlockOnTheAccount())
        // button1 is the positive button. After it, the service, the toggle and the label all
        // change to off.
        confirmation.findViewById<Button>(android.R.id.button1).performClick()
        awaitMain { !scamBlockOnTheAccount() && !toggle.isChecked && state.text == main.getString(R.string.scam_block_off) }

        // Turning back on needs no confirmation and reaches the service directly.
        toggle.performClick()
        awaitMain { scamBlockOnTheAccount() && toggle.isChecked && state.text == main.getString(R.string.scam_block_on) }
    }
}
