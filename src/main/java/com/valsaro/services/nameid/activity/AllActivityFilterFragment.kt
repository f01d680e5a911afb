/*
 * Filter page that supplies CallType.ALL as the callType its ActivityFilterFragment base declares.
 */
package com.valsaro.services.nameid.activity

import com.valsaro.services.nameid.model.activity.CallType

class AllActivityFilterFragment : ActivityFilterFragment() {

    override val callType: CallType get() {
        return CallType.ALL
    }
}
