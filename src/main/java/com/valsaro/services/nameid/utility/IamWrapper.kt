package com.valsaro.services.nameid.utility

import android.content.Context
import androidx.lifecycle.Lifecycle
import io.reactivex.Observable

/**
 * The carrier's sign-in (IAM), which gives the app its service token (SIT) and the SIM's number
 * (MSISDN). The IAM SDK is not part of this app, so this is a plain stand-in for it: it answers
 * from the SIT and MSISDN that the sign-in stored (PREF_SIT, PREF_TMO_ACCOUNT_MSISDN), and signs
 * no one in.
 */
object IamWrapper {

    enum class IamResponse { SUCCESS, FAILURE }

    private fun stored(key: String) = Observable.fromCallable {
        if (PreferenceUtils.getString(key).isNotEmpty()) IamResponse.SUCCESS else IamResponse.FAILURE
    }

    /** SUCCESS when a SIT is stored for the requests to carry. */
    @JvmStatic
    fun getIamToken(forceRefresh: Boolean, requestId: String, context: Context?): Observable<IamResponse> = stored("PREF_SIT")

    /** SUCCESS when the SIM's number is stored. */
    @JvmStatic
    fun fetchMsisdn(context: Context?, lifecycle: Lifecycle?): Observable<IamResponse> = stored("PREF_TMO_ACCOUNT_MSISDN")
}
