/*
 * Filter page for the last tab that supplies CallType.VOICEMAIL as the callType its
 * ActivityFilterFragment base declares.
 */
package com.valsaro.services.nameid.activity

import com.valsaro.services.nameid.model.activity.CallType

class VoicemailActivityFilterFragment: ActivityFilterFragment() {
    override val callType: CallType get() {
        return CallType.VOICEMAIL
    }
}
