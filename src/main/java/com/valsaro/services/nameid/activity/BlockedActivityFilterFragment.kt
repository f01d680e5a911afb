/*
 * Filter page that supplies CallType.BLOCKED as the callType its ActivityFilterFragment base
 * declares.
 */
package com.valsaro.services.nameid.activity

import com.valsaro.services.nameid.model.activity.CallType

class BlockedActivityFilterFragment : ActivityFilterFragment() {
    override val callType: CallType get() {
        return CallType.BLOCKED
    }
}
