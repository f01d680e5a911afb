package com.valsaro.services.nameid.utility

import android.app.Application
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import androidx.lifecycle.Lifecycle
import com.valsaro.security.main.Security
import com.valsaro.services.R
import com.valsaro.services.nameid.MainApplication
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.CompletableFuture

/**
 * The carrier's sign-in (IAM), which gives the app its service token (SIT) and the SIM's number
 * (MSISDN) through the security library: by EAP-AKA through the SIM when the app has carrier
 * privileges, else by IP over the cellular network. What it gets is stored (PREF_SIT,
 * PREF_TMO_ACCOUNT_MSISDN, PREF_AUTH_SUBSCRIPTION_ID) for the requests and the SIM check to read.
 */
object IamWrapper {

    enum class IamResponse { SUCCESS, FAILURE }

    private const val TAG = "IamWrapper#"

    /**
     * Asks the security library [throughSim] (with the default subscription, when there is one)
     * or [byIp]; [store] keeps an accepted answer and says whether it was one.
     */
    private fun <T> ask(context: Context?, throughSim: (Security, Int?) -> CompletableFuture<T>,
                        byIp: (Security) -> CompletableFuture<T>, store: (T, Int?) -> Boolean): Observable<IamResponse> =
        Observable.create { emitter ->
            val appContext = (context ?: MainApplication.getAppContext())!!.applicationContext
            val sim = PermissionChecker.checkCarrierPrivileges(appContext)
            val subscriptionId = SubscriptionManager.getDefaultSubscriptionId()
                .takeIf { sim && it != SubscriptionManager.INVALID_SUBSCRIPTION_ID }
            val answer = try {
                val security = Security.createInstance(appContext as Application, "nameid", appContext.getString(R.string.app_name),
                    Build.MODEL, Build.VERSION.RELEASE, BuildConfigWrapper().versionName)
                if (sim) throughSim(security, subscriptionId) else byIp(security)
            } catch (e: Exception) {
                CompletableFuture<T>().apply { completeExceptionally(e) }
            }
            answer.whenComplete { result, error ->
                val stored = result != null && store(result, subscriptionId)
                if (!stored) LogUtil.warn(TAG, "Refused: ${error ?: result}")
                emitter.onNext(if (stored) IamResponse.SUCCESS else IamResponse.FAILURE)
                emitter.onComplete()
            }
        }

    /** Gets a new SIT (and the number it is for), unless one is stored and [forceRefresh] is false. */
    @JvmStatic
    fun getIamToken(forceRefresh: Boolean, requestId: String, context: Context?): Observable<IamResponse> =
        if (!forceRefresh && PreferenceUtils.getString("PREF_SIT").isNotEmpty()) Observable.just(IamResponse.SUCCESS)
        else ask(context, { security, id -> security.requestSitToken(false, id) }, { it.requestSitTokenOnly(false) }) { token, id ->
            val accepted = token.responseCode == 1000 && token.msisdn.isNotEmpty() && token.serviceInstanceToken.isNotEmpty()
            if (accepted) {
                LogUtil.info(TAG, "New SIT for request $requestId.")
                PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", token.msisdn)
                PreferenceUtils.putString("PREF_SIT", token.serviceInstanceToken)
                id?.let { PreferenceUtils.putInt("PREF_AUTH_SUBSCRIPTION_ID", it) }
            }
            accepted
        }

    /** Reads the SIM's number anew and stores it; answers on the main thread. */
    @JvmStatic
    fun fetchMsisdn(context: Context?, lifecycle: Lifecycle?): Observable<IamResponse> =
        ask(context, { security, id -> security.requestMsisdn(false, id) }, { it.requestMsisdnOnly(false) }) { item, _ ->
            (item.responseCode == 1000 && item.msisdn.isNotEmpty())
                .also { if (it) PreferenceUtils.putString("PREF_TMO_ACCOUNT_MSISDN", item.msisdn) }
        }.observeOn(AndroidSchedulers.mainThread())
}
