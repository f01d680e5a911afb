/*
 * Checks how account state is derived and published. The first test starts from a Basic account
 * and refreshes through RefreshAccountStateUseCase with the app's features repository. It waits
 * until MainApplication.v holds a Premium state, then checks SubscriptionHelper's derived state
 * and its caller ID flag. The second test calls SubscriptionHelper.computeState directly on
 * hand-built AccountState values. That fixes the mapping from account type, remaining days,
 * bundling and pending status to subscription states, and which states count as usable.
 */
package com.valsaro.services.nameid.domain

import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.offerPremiumWithCallerId
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.domain.usecase.features.RefreshAccountStateUseCase
import com.valsaro.services.nameid.model.account.AccountInfo
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.account.CustomerType
import com.valsaro.services.nameid.model.account.MataUserStatus
import com.valsaro.services.nameid.model.account.PendingStatus
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.valsaro.services.nameid.utility.SubscriptionHelper.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountStateTest {

    @Before
    fun setUp() = clearStores()

    @Test
    fun accountFeaturesFetchedFromTheFeatureServiceBecomeTheObservedAccountState() {
        offerPremiumWithCallerId()
        // Before the refresh the observed state is Basic, and SubscriptionHelper reports its
        // current state as not usable.
        assertTrue(MainApplication.v.value is AccountState.Basic)
        assertFalse(SubscriptionHelper.getInstance().isCurrentStateUsable)

        var result: MataResult<MataUserStatus>? = null
        // The callback only stores the result; the wait needs both that result and the Premium
        // state before anything is checked.
        RefreshAccountStateUseCase(MainApplication.getFeaturesRepository()).refreshAsync { result = it }
        awaitMain { result != null && MainApplication.v.value is AccountState.Premium }

        assertTrue(result!!.isSuccessful())
        assertEquals(State.PREMIUM, SubscriptionHelper.getInstance().currentState)
        assertTrue(SubscriptionHelper.isCallerIdOn())
    }

    @Test
    fun subscriptionStatesFollowTypeStatusAndPending() {
        // One postpaid info with vmttOn set is shared by every case below.
        val info = AccountInfo(null, CustomerType.Postpaid, vmttOn = true)
        assertEquals(State.NONE, SubscriptionHelper.computeState(AccountState.Basic(info, true, true)))
        // A Trial with Pending status maps to PENDING_TRIAL, which counts as usable and becomes
        // TRIAL once it is no longer pending.
        assertEquals(State.PENDING_TRIAL, SubscriptionHelper.computeState(
            AccountState.Trial(info, 5, true, true, pendingStatus = PendingStatus.Pending)))
        // Premium with days left is still a free trial; a bundle with VMTT is the voicemail bundle.
        assertEquals(State.TRIAL, SubscriptionHelper.computeState(AccountState.Premium(info, 3, true)))
        assertEquals(State.VVM_BUNDLE, SubscriptionHelper.computeState(AccountState.Premium(info, 0, true, isBundled = true)))
        // PendingError on a Premium account gives ERROR_PREMIUM, which is not usable.
        val failed = SubscriptionHelper.computeState(AccountState.Premium(info, 0, true, pendingStatus = PendingStatus.PendingError))
        assertEquals(State.ERROR_PREMIUM, failed)
        assertFalse(SubscriptionHelper.isStateUsable(failed))
        assertTrue(SubscriptionHelper.isStateUsable(State.PENDING_TRIAL))
        assertEquals(State.TRIAL, SubscriptionHelper.toNonPendingState(State.PENDING_TRIAL))
        assertEquals(SubscriptionHelper.SubscriptionType.UNKNOWN, SubscriptionHelper.SubscriptionType.fromTypeLetter("p"))
    }
}
