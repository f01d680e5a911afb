/*
 * Filter page for the Approved tab that supplies CallType.APPROVED as the callType its
 * ActivityFilterFragment base declares.
 */
package com.valsaro.services.nameid.activity

import com.valsaro.services.nameid.model.activity.CallType

class FavoriteActivityFilterFragment : ActivityFilterFragment() {
    override val callType: CallType get() {
        return CallType.APPROVED
    }
}
