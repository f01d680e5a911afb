/*
 * Keeps the scam block state as the account reports it, plus a pending state while a change is on
 * its way, and tells one listener of each. update sets the pending state and tells the listener,
 * then runs ScamBlockUseCase on the IO dispatcher and comes back on Main to clear the pending
 * state and either adopt the wanted state or fall back and report the failure. The counts query
 * ActivityItem records in the SCAM bucket by date, through the Realm that refreshRealmState opens
 * and detachRealm closes.
 */
package com.valsaro.services.nameid.scamBlock

import android.content.Context
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.domain.usecase.features.ScamBlockUseCase
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.activity.ActivityItem
import com.valsaro.services.nameid.model.activity.CallType
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.OnOffState
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import io.realm.Realm
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Scam block as the account holds it (the SCAMBLOCK feature), changed through [ScamBlockUseCase];
 * the scam calls are counted in the activity items kept in Realm.
 */
class RealmScamBlockModel : ScamBlock.Model {

    private val logTag = "RealmScamBlockModel#"
    private var listener: ScamBlock.StateListener? = null
    /**
     * OFF until the first updateAccountState call.
     */
    private var accountState: ScamBlock.State = ScamBlock.State.OFF
    /**
     * Non-null only between the start of update and the end of its Main block; getState prefers it
     * over the account's state.
     */
    private var pendingState: ScamBlock.State? = null
    private var realm: Realm? = null

    override fun setStateListener(listener: ScamBlock.StateListener?) {
        this.listener = listener
    }

    /**
     * For example, while a turnOn is pending this returns PENDING_ON, whatever the account says.
     */
    override fun getState(): ScamBlock.State = pendingState ?: accountState

    /** The account's state; a feature the account can't change is shown as FAKE_ON or FAKE_OFF. */
    fun updateAccountState(state: AccountState) {
        val info = state.info
        accountState = when {
            info.scamBlockUpdatable -> if (info.scamBlockOn) ScamBlock.State.ON else ScamBlock.State.OFF
            else -> if (info.scamBlockOn) ScamBlock.State.FAKE_ON else ScamBlock.State.FAKE_OFF
        }
        // While a change is pending the new account state is stored but not told, so the listener
        // keeps seeing the pending state until update finishes.
        if (pendingState == null) listener?.onStateChanged(accountState)
    }

    override fun turnOn(context: Context, source: String) = update(context, true, source)

    override fun turnOff(context: Context, source: String) = update(context, false, source)

    private fun update(context: Context, on: Boolean, source: String) {
        val desired = if (on) ScamBlock.State.ON else ScamBlock.State.OFF
        pendingState = if (on) ScamBlock.State.PENDING_ON else ScamBlock.State.PENDING_OFF
        // The pending-state callback comes first, then the ordinary one, both with the same
        // PENDING value.
        listener?.onPendingStateChanged(pendingState!!)
        listener?.onStateChanged(pendingState!!)
        // For example, turnOn from the source "OOBE" logs "Scam_Block_on_OOBE".
        EventManager.logEvent(context, "Scam_Block_${if (on) "on" else "off"}_$source")
        GlobalScope.launch(Dispatchers.IO) {
            // Any exception becomes a MataResult.Error, so a thrown failure and a refused change
            // take the same path below; a null message becomes "".
            val result = try {
                ScamBlockUseCase(MainApplication.getFeaturesRepository()).updateScamBlock(OnOffState.of(on))
            } catch (t: Throwable) {
                LogUtil.error(logTag, "Scam block update failed", t)
                MataResult.Error<Unit>(t.message ?: "")
            }
            withContext(Dispatchers.Main) {
                // Cleared before any listener call, so getState from inside a callback already
                // returns the account's state.
                pendingState = null
                if (result is MataResult.Error) {
                    // A failure during OOBE is recorded in preferences together with its message.
                    if (source == "OOBE") {
                        PreferenceUtils.putBoolean("PREF_SCAM_BLOCK_OOBE_FAILED", true)
                        PreferenceUtils.putString("PREF_SCAM_BLOCK_OOBE_FAILED_CODE", result.systemMessage)
                    }
                    // On failure accountState is unchanged, so the listener first hears the old
                    // state, then the failure with the state that was asked for.
                    listener?.onStateChanged(accountState)
                    listener?.handleUpdateFailure(desired, result.systemMessage)
                } else {
                    // On success the wanted state is taken as the account's state without waiting
                    // for a new account update.
                    accountState = desired
                    listener?.onStateChanged(accountState)
                }
            }
        }
    }

    /**
     * Uses the Realm held since refreshRealmState; when none is held, a default instance is taken
     * for the query.
     */
    private fun scamCalls(since: Date) = (realm ?: Realm.getDefaultInstance()).where(ActivityItem::class.java)
        .equalTo("bucketId", CategorySetting.BucketId.SCAM.value)
        .greaterThan("date", since)

    override fun countScamCalls(since: Date): Long = scamCalls(since).count()

    override fun countBlockedScamCalls(since: Date): Long =
        scamCalls(since).equalTo("type", CallType.BLOCKED.value).count()

    /** Opens the Realm that the counts read, and tells the listener the current state. */
    fun refreshRealmState() {
        // Opens the Realm only once; repeated calls keep the same instance until detachRealm.
        if (realm == null) realm = Realm.getDefaultInstance()
        listener?.onStateChanged(getState())
    }

    fun detachRealm() {
        // After this the counts fall back to a default instance taken per query.
        realm?.close()
        realm = null
    }
}
