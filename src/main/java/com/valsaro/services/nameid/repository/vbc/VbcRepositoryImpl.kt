package com.valsaro.services.nameid.repository.vbc

import android.content.Context
import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.google.firebase.messaging.FirebaseMessaging
import com.valsaro.services.nameid.domain.usecase.VbcRepository
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.VbcHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Keeps two states in VbcStatePersistence: desired, written by register and unregister, and
 * actual, written by isRegistered and the Engage handlers. stateFlow follows only the desired
 * state.
 */
class VbcRepositoryImpl(
    private val prefUtils: PreferenceUtils = PreferenceUtils.getGlobalinstance(),
    private val vbcStatePersistence: VbcStatePersistence = VbcStatePersistence(),
    private val engageAppWrapper: EngageAppWrapper = EngageAppWrapper,
    private val regHandler: EngageRegistrationHandler = EngageRegistrationHandlerImpl(),
    private val unregHandler: EngageUnregistrationHandler =
        EngageUnregistrationHandlerImpl(),
    private val numChangeHandler: EngageNumberChangeHandler = EngageNumberChangeHandlerImpl()
) : VbcRepository {
    private val logTag = "VbcRepositoryImpl#"
    private val stateFlow = MutableStateFlow(false)

    /**
     * Seeds the flow from storage so the first collectors see the persisted desired state, not the
     * false placeholder.
     */
    init {
        refreshState()
    }

    /**
     * Convenience method to get the user's msisdn from preferences;
     * In Engage, this value is called the "phone number"
     */
    private fun getAccountMsisdn(): String =
        prefUtils.getString("PREF_TMO_ACCOUNT_MSISDN", "")

    private fun refreshState() {
        // 1: registered
        stateFlow.value = vbcStatePersistence.getDesiredState() == 1
    }

    /**
     * Every desired-state write goes through here so the flow stays in step with storage.
     */
    private fun setDesiredState(state: Int) {
        vbcStatePersistence.setDesiredState(state)
        refreshState()
    }

    /**
     * An explicit msisdn overrides the account one. Example: "123" becomes "+123". An empty
     * account msisdn stays "" and is still passed to Engage.
     */
    override fun unregister(context: Context, msisdn: String?) {
        // If the user supplied an msisdn, try to use it.
        // Otherwise, attempt to get it from user prefs
        var effectiveMsisdn = msisdn ?: getAccountMsisdn()

        // Verify that user msisdn starts with a '+'
        if (effectiveMsisdn.isNotEmpty() && effectiveMsisdn[0] != '+') {
            effectiveMsisdn = "+$effectiveMsisdn"
        }

        LogUtil.debug(logTag, "Unregistering with MSISDN: $effectiveMsisdn")
        // Desired state and the cleared error flag are written before the Engage call. Only the
        // handler callbacks change the actual state.
        setDesiredState(0)
        vbcStatePersistence.setRegistrationError(false)
        engageAppWrapper.unregisterNumber(effectiveMsisdn, unregHandler)
        VbcHelper.onUnregisterRequested()
    }

    override fun isRegistered(context: Context): Boolean {
        var isRegistered = false
        val registeredNumbers = engageAppWrapper.getRegisteredNumbers(context)
        LogUtil.debug(logTag, "Are any phone numbers registered? ${registeredNumbers.isNotEmpty()}")

        // Uses the same '+' normalization as unregister, so it matches the form of the numbers
        // Engage reports.
        var effectiveMsisdn = getAccountMsisdn()
        // Verify that user msisdn starts with a '+'
        if (effectiveMsisdn.isNotEmpty() && effectiveMsisdn[0] != '+') {
            effectiveMsisdn = "+$effectiveMsisdn"
        }

        // Every number other than the account msisdn is unregistered. The actual state is then
        // overwritten from Engage's list, which also corrects a stale stored value.
        for (number in registeredNumbers) {
            LogUtil.debug(logTag, "Engage has registered number: $number")

            if (effectiveMsisdn == number) {
                isRegistered = true
            } else {
                // Unregister every other number engage still has registered
                engageAppWrapper.unregisterNumber(number, unregHandler)
            }
        }

        // Save state locally
        vbcStatePersistence.setActualState(
            if (isRegistered) 1 else 0
        )

        return isRegistered
    }

    override fun register(context: Context) {
        // Make sure user's current number is not already registered
        if (isRegistered(context)) {
            LogUtil.info(logTag, "Engage is already registered. do nothing.")
            setDesiredState(1)
            return
        }

        // Engage takes the number in E.164 form with its '+', as unregister and isRegistered give it.
        val effectiveMsisdn = getAccountMsisdn().let { if (it.isNotEmpty() && it[0] != '+') "+$it" else it }

        LogUtil.debug(logTag, "Registering with MSISDN: $effectiveMsisdn")

        // The desired state is set before the token request. If the token never arrives, nothing
        // is registered and the actual state stays 0, which leaves a mismatch for reconcileState.
        setDesiredState(1)
        vbcStatePersistence.setRegistrationError(false)

        // The push token is forwarded before registerNumber, and registration happens only inside
        // the success listener.
        FirebaseMessaging.getInstance().getToken()
            .addOnSuccessListener { token ->
            engageAppWrapper.refreshCustomToken(token)
            engageAppWrapper.registerNumber(effectiveMsisdn, regHandler)
        }
        // Runs right after the request is issued, not when registration completes.
        VbcHelper.onRegisterRequested()
    }

    /**
     * Get the vbc registration state flow
     */
    override fun getRegistrationState(): StateFlow<Boolean> {
        // Reset/refresh the value; This way, we
        // don't just return some stale, outdated
        // value, right?
        refreshState()

        // StateFlow emits only when the re-read value differs from the current one.
        return stateFlow
    }

    /**
     * Reconcile, or attempt to sync, the desired and actual vbc
     * registration states based on what we have persisted in
     * local data storage.
     *
     * Inconsistencies that arise between the two states occur
     * when attempting to both register and unregister calls
     * lead to errors.
     *
     * @param context - Android environment context
     */
    fun reconcileState(context: Context) {
        val desiredState = vbcStatePersistence.getDesiredState()
        val actualState = vbcStatePersistence.getActualState()

        LogUtil.debug(logTag, "VBC State desired: $desiredState actual: $actualState")

        // Matching states do nothing, including the default 0/0 on a fresh install.
        if (desiredState != actualState) {
            LogUtil.info(logTag, "VBC state mismatch. Attempting to resolve.")

            resolveStateMismatch(desiredState, actualState, context)
        }
    }

    /**
     * Convenience method to attempt and compensate for a mismatch
     * between the desired and actual registration states.
     *
     * @param desiredState - the desired VBC state as persisted in local storage
     * @param actualState - the actual VBC state as persisted in local storage
     * @param context - Android environment context
     */
    private fun resolveStateMismatch(desiredState: Int, actualState: Int, context: Context) {
        // The else branch is reached only by stored values other than 0 and 1, since the caller
        // guarantees a mismatch.
        when {
            // Register if we're supposed to be registered
            // but are actually not registered.
            // (We want to be registered, but we're not registered)
            desiredState == 1 &&
                    actualState == 0 -> {
                // If Engage already holds the number, register returns early after isRegistered
                // writes actual state 1, and the mismatch clears without a new request.
                register(context)
            }

            // Unregister if we're supposed to be unregistered
            // but are actually not unregistered.
            // (We don't want to be registered, but we are registered)
            desiredState == 0 &&
                    actualState == 1 -> {
                unregister(context)
            }

            else -> LogUtil.warn(logTag, "Logically speaking, this line should never be executed!")
        }
    }
}
