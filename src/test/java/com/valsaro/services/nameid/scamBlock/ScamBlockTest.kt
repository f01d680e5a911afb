package com.valsaro.services.nameid.scamBlock

import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.model.account.AccountInfo
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.account.CustomerType
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallType
import io.realm.Realm
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScamBlockTest {

    private fun call(bucketId: Int, type: CallType, daysAgo: Int) = ActivityItem().apply {
        this.bucketId = bucketId
        this.type = type.value
        date = Date(System.currentTimeMillis() - daysAgo * 86_400_000L)
    }

    @After
    fun clear() = Realm.getDefaultInstance().executeTransaction { it.deleteAll() }

    @Test
    fun showsTheStateOfTheAccountAndCountsTheScamCallsOfThirtyDays() {
        Realm.getDefaultInstance().executeTransaction {
            it.copyToRealm(listOf(call(15, CallType.BLOCKED, 1), call(15, CallType.INCOMING, 2),
                call(15, CallType.BLOCKED, 40), call(1, CallType.BLOCKED, 1)))
        }
        val model = RealmScamBlockModel()
        val viewModel = ScamBlockViewModel(MainApplication.getFeaturesRepository(), model)
        fun account(on: Boolean, updatable: Boolean = true) = model.updateAccountState(AccountState.Basic(
            AccountInfo(null, CustomerType.Postpaid, scamBlockOn = on, scamBlockUpdatable = updatable), false, false))

        account(on = true)
        assertEquals(ScamBlock.ViewState.ACTIVE, viewModel.getViewStateLiveData().value)
        assertEquals(ScamBlock.ViewEvent.ScamCallCountEvent(1), viewModel.getEventLiveData().value!!.consume())

        account(on = false)
        assertEquals(ScamBlock.ViewState.INACTIVE, viewModel.getViewStateLiveData().value)
        assertEquals(ScamBlock.ViewEvent.ScamCallCountEvent(2), viewModel.getEventLiveData().value!!.consume())

        account(on = true, updatable = false)
        assertEquals(ScamBlock.State.FAKE_ON, viewModel.getState())
    }
}
