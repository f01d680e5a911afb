package com.valsaro.services.nameid.scamBlock

import android.content.Context
import java.util.Date

/**
 * The scam block feature: its model (the account's scam block state, kept and changed on the
 * server), the presenter that the screen talks to, and what the screen is told.
 */
interface ScamBlock {

    /** The feature's state; PENDING_* while a change is on its way, FAKE_* when the account can't change it. */
    enum class State { ON, OFF, FAKE_ON, FAKE_OFF, PENDING_ON, PENDING_OFF }

    enum class ViewState { ACTIVE, INACTIVE, PENDING_ACTIVE, PENDING_INACTIVE }

    sealed class ViewEvent {
        /** The scam calls of the last 30 days: blocked ones while on, all of them while off. */
        data class ScamCallCountEvent(val count: Long) : ViewEvent()
        data class AddRemoveErrorEvent(val isAdd: Boolean, val errorCode: String) : ViewEvent()
        object ConfirmationDialogEvent : ViewEvent()
        object PulseAnimationEvent : ViewEvent()
    }

    /** The screen showing the feature. */
    interface View

    interface Presenter {
        fun onScamBlockToggle(view: View, isStatusChecked: Boolean)
        fun getState(): State
        fun onVisibilityChanged(isVisible: Boolean)
    }

    interface StateListener {
        fun onStateChanged(newState: State)
        fun onPendingStateChanged(newState: State)
        fun handleUpdateFailure(desiredState: State, errorCode: String)
    }

    interface Model {
        fun setStateListener(listener: StateListener?)
        fun getState(): State
        fun turnOn(context: Context, source: String)
        fun turnOff(context: Context, source: String)
        fun countScamCalls(since: Date): Long
        fun countBlockedScamCalls(since: Date): Long
    }

    companion object {
        private var model: Model? = null

        /** The app's one scam block model. */
        @Synchronized
        fun getModel(): Model = model ?: RealmScamBlockModel().also { model = it }
    }
}
