/*
 * Single callback whose onComplete receives a CallLog that may be null.
 */
package com.valsaro.services.nameid.domain.usecase

import com.zaltevo.focore.remote_neotron.model.activity_log.CallLog

interface RecentActivityCallBack {
    fun onComplete(callLog: CallLog?)
}
