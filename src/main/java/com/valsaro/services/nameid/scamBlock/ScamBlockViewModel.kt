/*
 * Drives the scam-block toggle screen by turning account state and model state changes into view
 * states and one-shot view events, both exposed as LiveData. At construction it starts collecting
 * account state into the model and registers itself as the model's state listener. From then on,
 * model callbacks go through updateViewForState, which picks a view state and, for settled states,
 * posts a scam call count covering the last 30 days. User toggles go through onScamBlockToggle,
 * which asks the model to turn on or off or asks the user to confirm. Failed updates start an
 * account refresh on the IO dispatcher and post an error event.
 */
package com.valsaro.services.nameid.scamBlock

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.features.ObserveAccountStateUseCase
import com.valsaro.services.nameid.domain.usecase.features.RefreshAccountStateUseCase
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.utility.DateUtils
import com.valsaro.services.nameid.utility.Event
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.WidgetUtils
import java.sql.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class ScamBlockViewModel constructor(
    featuresRepository: FeaturesRepository,
    private val model: ScamBlock.Model,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val observeAccountStateUseCase: ObserveAccountStateUseCase = ObserveAccountStateUseCase(featuresRepository),
    private val refreshAccountStateUseCase: RefreshAccountStateUseCase = RefreshAccountStateUseCase(featuresRepository)
) : ViewModel(), ScamBlock.Presenter, ScamBlock.StateListener {

    private val logTag = "ScamBlockViewModel#"

    private val accountStateLiveData = MutableLiveData<AccountState>()
    private val viewStateLiveData = MutableLiveData<ScamBlock.ViewState>()
    private val eventLiveData = MutableLiveData<Event<ScamBlock.ViewEvent>>()


    init {
        viewModelScope.launch {
            // Collection runs in viewModelScope, so it stops when the ViewModel is cleared; every
            // emitted account state is stored and handed to the model.
            observeAccountStateUseCase.accountStateIn(this).collect { accountState ->
                storeAccountState(accountState)
            }
        }
        // Once registered, state changes in the model call back onStateChanged and
        // handleUpdateFailure on this ViewModel.
        model.setStateListener(this)
    }

    private fun setViewState(state: ScamBlock.ViewState) {
        viewStateLiveData.value = state
    }

    private fun updateViewForState(state: ScamBlock.State) {
        // The cutoff is computed once so both branches count from the same instant. When on, the
        // count is of blocked scam calls; when off, it is of all scam calls. Pending states only
        // change the view state, and any other state leaves the view untouched.
        val thirtyDaysDate = this.thirtyDaysAgoDate
        when (state) {
            ScamBlock.State.ON, ScamBlock.State.FAKE_ON -> {
                setViewState(ScamBlock.ViewState.ACTIVE)
                val totalCount = model.countBlockedScamCalls(thirtyDaysDate)
                postViewEvent(ScamBlock.ViewEvent.ScamCallCountEvent(totalCount))
            }
            ScamBlock.State.OFF, ScamBlock.State.FAKE_OFF -> {
                setViewState(ScamBlock.ViewState.INACTIVE)
                val totalCount = model.countScamCalls(thirtyDaysDate)
                postViewEvent(ScamBlock.ViewEvent.ScamCallCountEvent(totalCount))
            }
            ScamBlock.State.PENDING_ON -> setViewState(ScamBlock.ViewState.PENDING_ACTIVE)
            ScamBlock.State.PENDING_OFF -> setViewState(ScamBlock.ViewState.PENDING_INACTIVE)
            else -> {}
        }
    }

    private val thirtyDaysAgoDate: Date
        /**
         * Generates a Date that is 30 days ago.
         * @return Date (30 days before now)
         */
        get() {
            // The 30L operand makes the product a Long, since 30 days in milliseconds (about 2.6
            // billion) exceeds the Int range.
            val millisIn30Days = DateUtils.MILLIS_PER_DAY * 30L
            // Measured from the current clock, so each read of this property yields a new cutoff.
            val beforeDate = Date(System.currentTimeMillis() - millisIn30Days)
            return beforeDate
        }

    /**
     * Resets both the flag and the code, so restoreOobeError reports a stored failure only once.
     */
    private fun clearOobeFailure() {
        PreferenceUtils.putBoolean("PREF_SCAM_BLOCK_OOBE_FAILED", false)
        PreferenceUtils.putString("PREF_SCAM_BLOCK_OOBE_FAILED_CODE", "")
    }

    private fun storeAccountState(accountState: AccountState) {
        // LiveData allows assigning value only on the main thread; the collection in init runs in
        // viewModelScope, which uses the main dispatcher.
        this.accountStateLiveData.value = accountState
        // Only a RealmScamBlockModel receives the account state; any other model type just logs a
        // warning.
        if (model is RealmScamBlockModel) {
            (model as RealmScamBlockModel).updateAccountState(accountState)
        } else {
            LogUtil.warn(logTag, "Scam Block Model does not match!")
        }
    }

    private fun postViewEvent(event: ScamBlock.ViewEvent) {
        // Every post wraps the event in a new Event and sets it synchronously, so it must be
        // called on the main thread.
        eventLiveData.value = Event<ScamBlock.ViewEvent>(event)
    }

    override fun onStateChanged(newState: ScamBlock.State) {
        LogUtil.debug(logTag, "Scam Block State changed to $newState")
        updateViewForState(newState)
    }

    /**
     * Pending changes are not rendered here; PENDING_ON and PENDING_OFF reach the view only
     * through onStateChanged.
     */
    override fun onPendingStateChanged(newState: ScamBlock.State) {
    }

    override fun handleUpdateFailure(desiredState: ScamBlock.State, errorCode: String) {
        // The refresh runs on ioDispatcher, and any throwable is logged instead of propagated. The
        // error event below is posted right away, without waiting for the refresh.
        viewModelScope.launch(ioDispatcher) {
            try {
                refreshAccountStateUseCase.refresh()
            } catch (throwable: Throwable) {
                LogUtil.error(logTag, "Error refreshing account state after scam block update failure: ", throwable)
            }
        }
        postViewEvent(
            ScamBlock.ViewEvent.AddRemoveErrorEvent(
                desiredState == ScamBlock.State.ON,
                errorCode
            )
        )
    }

    override fun onScamBlockToggle(view: ScamBlock.View, isStatusChecked: Boolean) {
        // Only Fragment views are handled, because the context and child fragment manager come
        // from the fragment. Other view types are ignored.
        when (view) {
            is Fragment -> {
                val context = view.requireContext()
                // If a blocking dialog was shown, the toggle is dropped and the model state is
                // left unchanged.
                if (WidgetUtils.showBlockingDialogIfNeeded(context, view.childFragmentManager)) {
                    return
                }
                when(model.getState()) {
                    ScamBlock.State.ON, ScamBlock.State.FAKE_ON -> {
                        // When on, a checked status turns blocking off directly, while an
                        // unchecked status only asks for confirmation. When off, the model is
                        // turned on whatever the status. Pending states are ignored.
                        if (isStatusChecked) {
                            model.turnOff(context, "SCAMBLOCK")
                        } else {
                            postViewEvent(ScamBlock.ViewEvent.ConfirmationDialogEvent)
                        }
                    }
                    ScamBlock.State.OFF, ScamBlock.State.FAKE_OFF -> {
                        model.turnOn(context, "SCAMBLOCK")
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    fun refreshRealmState() {
        // Acts only when the model is a RealmScamBlockModel; for other models it does nothing.
        if (model is RealmScamBlockModel) {
            (model as RealmScamBlockModel).refreshRealmState()
        }
    }

    fun restoreOobeError() {
        // A stored failure is replayed as an add error event (flag true) with the saved code,
        // which defaults to empty, and is then cleared.
        if (PreferenceUtils.getBoolean("PREF_SCAM_BLOCK_OOBE_FAILED", false)) {
            val errorCode =
                PreferenceUtils.getString("PREF_SCAM_BLOCK_OOBE_FAILED_CODE", "")
            postViewEvent(
                ScamBlock.ViewEvent.AddRemoveErrorEvent(
                    true,
                    errorCode
                )
            )
            clearOobeFailure()
        }
    }
    fun detachRealm() {
        // Acts only when the model is a RealmScamBlockModel; for other models it does nothing.
        if (model is RealmScamBlockModel) {
            (model as RealmScamBlockModel).detachRealm()
        }
    }

    override fun getState(): ScamBlock.State {
        return model.getState()
    }

    /**
     * Exposes the mutable LiveData as read-only so only this class sets view states.
     */
    fun getViewStateLiveData(): LiveData<ScamBlock.ViewState> {
        return viewStateLiveData
    }

    fun getEventLiveData(): LiveData<Event<ScamBlock.ViewEvent>> {
        return eventLiveData
    }

    /**
     * Updates the view for the current state when visible.
     *
     * @param isVisible true if the view is visible, else false.
     */
    override fun onVisibilityChanged(isVisible: Boolean) {
        // Hidden views get no updates. On becoming visible, the current state is rendered again,
        // and only the real ON state, not FAKE_ON, also triggers the pulse animation.
        if (!isVisible) return
        updateViewForState(model.getState())
        when (model.getState()) {
            ScamBlock.State.ON -> {
                postViewEvent(ScamBlock.ViewEvent.PulseAnimationEvent)
            }
            else -> {}
        }
    }

}
