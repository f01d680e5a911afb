/*
 * Checks the account state held in MainApplication.v after the app talks to the MATA service of a
 * local NeotronServer. Before each test, every focore URL is pointed at the server and the account
 * number and a second preference string are stored. The account state is then refreshed until it
 * carries a lastUpdated time. The tests act through a settings model or a view model and wait for
 * MainApplication.v to change.
 */
package com.valsaro.services.nameid.repository.mata

import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.domain.usecase.features.RefreshAccountStateUseCase
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.settings.MyAccount.MyAccountViewModel
import com.valsaro.services.nameid.settings.callerIdPrefs.RealmCallerIdPrefsModel
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.stubs.NeotronServer
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.UrlConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The account's features on the MATA service (the server stand-in, an unpaid account), as the app observes them. */
@RunWith(RobolectricTestRunner::class)
class AccountFeaturesTest {
    private val server = NeotronServer().start()
    private val features = MainApplication.getFeaturesRepository()

    @Before
    fun signIn() {
        clearStores()
        // All five URLs point at the server, the third with metro/ appended.
        FoRemoteNeotron.updateUrls(UrlConfig(server.url, server.url, server.url + "metro/", server.url, server.url))
        PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", "12065550100")
        PreferenceUtils.putString("PREF_SIT", "sit-1")
        var refreshed = false
        RefreshAccountStateUseCase(features).refreshAsync { refreshed = true }
        // Waits for both the callback and lastUpdated, so each test starts from a state the server
        // has filled.
        awaitMain { refreshed && MainApplication.v.value.info.lastUpdated != null }
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun callerIdTurnedOnShowsInTheAccountState() {
        RealmCallerIdPrefsModel(features).setSource("SETTINGS")
        awaitMain { MainApplication.v.value.info.callerIdOn }
        // Turning caller ID on leaves the account Basic.
        assertTrue(MainApplication.v.value is AccountState.Basic)
    }

    @Test
    fun aPremiumUpgradeIsRefusedAndTheAccountStaysBasic() {
        var result: MataResult<Unit>? = null
        // The failure callback throws, so the outcome has to arrive through the result callback,
        // here as an Error with the refusal message.
        MyAccountViewModel(features).addPremium(RuntimeEnvironment.getApplication(), { result = it }, { throw AssertionError() })
        awaitMain { result != null }
        assertEquals(MataResult.Error<Unit>("The account has no paid plan"), result)
        assertTrue(MainApplication.v.value is AccountState.Basic)
    }
}
