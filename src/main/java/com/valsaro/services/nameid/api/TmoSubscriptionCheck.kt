package com.valsaro.services.nameid.api

import android.content.Context
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.SubscriptionHelper

/**
 * Keeps the carrier subscription state that an upgrade or an account refresh found, and checks it
 * against the state of the account features (MATA) that the app observes.
 */
class TmoSubscriptionCheck {

    /** Stores [state]; with [checkMata] true only when the account features agree with it. */
    fun updateSubscription(context: Context, state: SubscriptionHelper.State, forceRefresh: Boolean,
                           caller: Boolean, checkMata: Boolean): Boolean {
        PreferenceUtils.putString("PREF_SUBSCRIPTION_STATE", state.name)
        val mataState = SubscriptionHelper.toNonPendingState(SubscriptionHelper.getInstance().currentState)
        val agrees = !checkMata || mataState == state
        if (!agrees) LogUtil.warn(TAG, "Subscription is $state, account features say $mataState")
        EventManager.logEvent(context, "subscription_state", mapOf("state" to state.name, "agrees" to agrees.toString(),
            "forceRefresh" to forceRefresh.toString(), "caller" to caller.toString()))
        return agrees
    }

    companion object {
        private const val TAG = "TmoSubscriptionCheck#"
    }
}
