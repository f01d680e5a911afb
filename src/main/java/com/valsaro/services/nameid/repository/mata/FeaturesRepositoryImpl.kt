/*
 * Serves supported features and account user status from a remote service, with a local Realm
 * cache as the source that readers observe. The two flow methods can fetch from the service first
 * and save the result through featureDAO on the main thread. They then emit the cached row, and
 * emit it again on each Realm change until the collector stops. Put and delete calls go straight
 * to the service, turn the HTTP outcome into a MataResult, and may send an analytics beacon based
 * on a stored flag. Every request gets a newly built header map with its own correlation ID.
 */
package com.valsaro.services.nameid.repository.mata

import com.zaltevo.focore.remote_neotron.model.mata.FeatureRequestPayload
import com.zaltevo.focore.remote_neotron.model.mata.FeatureUpdateResponse
import com.zaltevo.focore.remote_neotron.model.mata.SupportedFeatureResponse
import com.zaltevo.focore.remote_neotron.model.mata.UserStatus
import com.zaltevo.focore.remote_neotron.services.FoNeotronMataService
import com.google.gson.Gson
import com.valsaro.services.nameid.analytics.Beacon126Builder
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.model.account.AccountFeaturesRealmObject
import com.valsaro.services.nameid.model.account.MataUserStatus
import com.valsaro.services.nameid.model.account.PendingStatus
import com.valsaro.services.nameid.model.account.SupportedFeaturesRealmObject
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.BuildConfigWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import io.realm.RealmChangeListener
import io.realm.RealmResults
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import java.util.Date
import java.util.UUID

/**
 * Every featureDAO write and every listener setup is moved to Dispatchers.Main, because Realm
 * objects and listeners are tied to the thread that opened them. Network calls run in the caller's
 * or collector's context.
 */
class FeaturesRepositoryImpl(
    private val mataService: FoNeotronMataService,
    private val featureDAO: FeatureDAO,
    private val preferenceUtils: PreferenceUtils,
    private val buildConfigWrapper: BuildConfigWrapper
) : FeaturesRepository {

    /**
     * A new insertion-ordered map is built per request. Example: buildHeaders(pin = "1234") gives
     * Authorization, X-Correlation-ID, X-Client-ID, X-Client-Version, X-App-ID, msisdn and pin,
     * with no Analytics entry, because analyticsId is null.
     */
    private fun buildHeaders(analyticsId: String? = null, pin: String? = null): HashMap<String, Any> {
        preferenceUtils.getString("PREF_SIT", "")
        // Falls back to an empty string, so the msisdn header is always present even when no
        // number is stored.
        val msisdn = preferenceUtils.getString(
            "PREF_TMO_ACCOUNT_MSISDN",
            ""
        )

        val headers = linkedMapOf<String, Any>()
        analyticsId?.let { headers["Analytics"] = it }
        headers["Authorization"] = "BEARER_TOKEN"
        // A new random UUID on each call, so two requests never share a correlation ID.
        headers["X-Correlation-ID"] = UUID.randomUUID().toString()
        headers["X-Client-ID"] = "YOUR_CLIENT_ID"
        headers["X-Client-Version"] = buildConfigWrapper.versionName
        headers["X-App-ID"] = getAppId()
        headers["msisdn"] = msisdn

        pin?.let { headers["pin"] = it }
        return headers
    }

    private fun getAppId(): String {
        return "YOUR_APP_ID"
    }

    override suspend fun setPreferredState(enabled: Boolean) = withContext(Dispatchers.Main) {
        featureDAO.setFeaturesRefreshing(enabled)
    }

    override fun getLastUpdated(): Date? {
        LogUtil.debug(LOG_NAME, "Getting last updated from local cache.")
        return featureDAO.getLastUpdated()
    }

    /**
     * With forceRefresh, the service response is saved before the cache is observed, so the first
     * value emitted already holds the fetched data. A null response fails the flow at the !!.
     * Without forceRefresh, nothing is emitted until a cached row exists.
     */
    override fun getSupportedFeatures(forceRefresh: Boolean): Flow<SupportedFeatureResponse> =
        channelFlow {
            LogUtil.debug(LOG_NAME, "Getting supported features. Force refresh? $forceRefresh")
            if (forceRefresh) {
                val supportedFeaturesResponse =
                    mataService.getSupportedFeatures(buildHeaders())
                withContext(Dispatchers.Main) {
                    featureDAO.saveSupportedFeatures(supportedFeaturesResponse!!)
                }
            }

            // These are declared outside the main-thread block so that awaitClose can detach the
            // same listener from the same results.
            var realmResults: RealmResults<SupportedFeaturesRealmObject>? = null
            var realmListener: RealmChangeListener<RealmResults<SupportedFeaturesRealmObject>>? =
                null

            // This is the listener callback. Results that are invalid or empty, for example after
            // the table is cleared, are skipped. A failed send, such as to a closed channel, is
            // only logged.
            fun sendCachedSupportedFeatures(features: RealmResults<SupportedFeaturesRealmObject>) {
                if (features.isValid && !features.isEmpty()) {
                    val realmRecord =
                        features.realm.copyFromRealm(features.first()!!)
                    try {
                        trySendBlocking(realmRecord.toSupportedFeaturesResponse()).getOrThrow()
                    } catch (e: Exception) {
                        LogUtil.error(
                            LOG_NAME,
                            "Exception with sendBlocking call.",
                            Throwable(e.message, e.cause)
                        )
                    }
                }
            }

            // The cached row is sent right away instead of waiting for the listener's first
            // callback, so a collector gets a value even if the cache never changes.
            withContext(Dispatchers.Main) {
                realmResults = featureDAO.getSupportedFeatures()
                realmListener = RealmChangeListener { sendCachedSupportedFeatures(it) }
                realmResults!!.addChangeListener(realmListener)
                if (!realmResults!!.isEmpty()) {
                    val realmRecord =
                        realmResults!!.realm.copyFromRealm(realmResults!!.first()!!)
                    try {
                        trySendBlocking(realmRecord.toSupportedFeaturesResponse()).getOrThrow()
                    } catch (e: Exception) {
                        LogUtil.error(
                            LOG_NAME,
                            "Exception with sendBlocking call.",
                            Throwable(e.message, e.cause)
                        )
                        // If the first send fails, the listener is removed and no later changes
                        // are pushed, but the flow stays open until awaitClose.
                        realmResults!!.removeChangeListener(realmListener!!)
                    }
                }
            }
            // Detach the Realm listener on the main thread once the flow is closed
            awaitClose {
                // The awaitClose block is not suspending, so the listener removal is posted to
                // Main through GlobalScope, outside the flow's cancelled scope.
                GlobalScope.launch(Dispatchers.Main) {
                    realmResults!!.removeChangeListener(realmListener!!)
                    channel.close()
                }
            }
        }

    /**
     * Follows the same fetch, save and observe steps as getSupportedFeatures, but for account
     * features. On a forced fetch, uuid is sent as the Analytics header.
     */
    override fun getUserStatusFlow(
        uuid: String,
        forceRefresh: Boolean,
        pendingStatus: PendingStatus?
    ): Flow<MataUserStatus> = channelFlow {
        LogUtil.debug(LOG_NAME, "Getting features. Force refresh? $forceRefresh")
        if (forceRefresh) {
            val response = mataService.getFeatures(buildHeaders(analyticsId = uuid))!!

            withContext(Dispatchers.Main) {
                //Update Realm Database
                featureDAO.saveUserStatus(response.userStatus)
            }

            // Only the first error is recorded: its message and reason code, each defaulting to an
            // empty string. "NONE" is recorded when errors is null or empty.
            val mataErrors = response.errors
            val beacon126Builder = Beacon126Builder.forUuid(uuid)

            if (!mataErrors.isNullOrEmpty()) {
                beacon126Builder
                    .putField("Error Code", mataErrors[0].systemMessage.orEmpty())
                    .putField("Error Reason Code", mataErrors[0].reasonCode.orEmpty())
            } else {
                beacon126Builder
                    .putField("Error Code", "NONE")
            }
        }

        var realmObject: RealmResults<AccountFeaturesRealmObject>? = null
        var realmListener: RealmChangeListener<RealmResults<AccountFeaturesRealmObject>>? = null

        // Listener callback with the same guards and logging as sendCachedSupportedFeatures, but
        // it maps to MataUserStatus.
        fun sendCachedUserStatus(data: RealmResults<AccountFeaturesRealmObject>) {
            if (data.isValid && !data.isEmpty()) {
                val realmRecord = data.realm.copyFromRealm(data.first()!!)
                try {
                    trySendBlocking(realmRecord.toMataUserStatus()).getOrThrow()
                } catch (e: Exception) {
                    LogUtil.error(
                        LOG_NAME,
                        "Exception with sendBlocking call.",
                        Throwable(e.message, e.cause)
                    )
                }
            }
        }

        withContext(Dispatchers.Main) {
            realmObject = featureDAO.getAccountFeatures()
            realmListener = RealmChangeListener { sendCachedUserStatus(it) }
            realmObject!!.addChangeListener(realmListener!!)
            if (!realmObject!!.isEmpty()) {
                val realmRecord = realmObject!!.realm.copyFromRealm(realmObject!!.first()!!)
                try {
                    trySendBlocking(realmRecord.toMataUserStatus()).getOrThrow()
                } catch (e: Exception) {
                    LogUtil.error(
                        LOG_NAME,
                        "Exception with sendBlocking call.",
                        Throwable(e.message, e.cause)
                    )
                    // A failed first send stops further updates, as in getSupportedFeatures.
                    realmObject!!.removeChangeListener(realmListener!!)
                }
            }
        }
        // Detach the Realm listener on the main thread once the flow is closed
        awaitClose {
            GlobalScope.launch(Dispatchers.Main) {
                realmObject!!.removeChangeListener(realmListener!!)
                channel.close()
            }
        }
    }

    /**
     * A pin header is added only when pin is non-null. A successful HTTP status returns Success.
     * Otherwise the error body is parsed and the first error's systemMessage becomes the Error
     * text, or an empty string when that message is null.
     */
    override suspend fun putFeature(
        featureCode: String,
        subscriptionType: String,
        pin: String?
    ): MataResult<Unit> {
        val putResponse = mataService.updateFeature(
            FeatureRequestPayload().apply {
                this.featureCode = featureCode
                this.subscriptionType = subscriptionType
            },
            buildHeaders(pin = pin)
        )

        // The flag defaults to false. The cast needs the stored value to be a Boolean.
        val shouldSendBeacon = AnalyticsWrapper.getInstance()
            .getValue("beacon110shouldSend", false) as Boolean

        if (putResponse!!.isSuccessful) {
            if(shouldSendBeacon)
                // Status 1 marks success, with no reason code or message. The true argument here
                // contrasts with the false passed by deleteFeature.
                AnalyticsWrapper.getInstance().sendBeacon(subscriptionType,true, 1, null, null)

            return MataResult.Success(Unit)
        }

        // A throwable from parsing or from reading errors[0], such as a missing body or an empty
        // errors list, is caught and becomes Error with an empty message.
        try {
            val updateResponse = Gson().fromJson(
                putResponse.errorBody()?.charStream(),
                FeatureUpdateResponse::class.java
            )
            if(shouldSendBeacon)
                AnalyticsWrapper.getInstance()
                .sendBeacon(subscriptionType,true,
                    0,
                    updateResponse.errors[0]?.reasonCode,
                    updateResponse.errors[0]?.systemMessage)

            return MataResult.Error(updateResponse.errors[0]?.systemMessage ?: "")

        } catch (tr: Throwable) {
            return MataResult.Error("")
        }
    }

    /**
     * Mirrors putFeature, but the beacon is labelled with the stored beacon110currentSoc value, or
     * "NA" when none is stored, instead of a subscription type.
     */
    override suspend fun deleteFeature(featureCode: String, pin: String?): MataResult<Unit> {
        val deleteResponse =
            mataService.deleteFeature(featureCode, buildHeaders(pin = pin))
        val currentSoc = AnalyticsWrapper.getInstance().getValue("beacon110currentSoc", "NA")

        val shouldSendBeacon = AnalyticsWrapper.getInstance()
            .getValue("beacon110shouldSend", false) as Boolean
        if (deleteResponse!!.isSuccessful) {
            if(shouldSendBeacon)
                AnalyticsWrapper.getInstance().sendBeacon(currentSoc.toString(),false, 1, null, null)

            return MataResult.Success(Unit)
        }

        try {
            val updateResponse = Gson().fromJson(
                deleteResponse.errorBody()?.charStream(),
                FeatureUpdateResponse::class.java
            )
            if(shouldSendBeacon)
                AnalyticsWrapper.getInstance()
                .sendBeacon(currentSoc.toString(),false,
                    0,
                    updateResponse.errors[0]?.reasonCode,
                    updateResponse.errors[0]?.systemMessage)

            var error = updateResponse.errors[0]?.systemMessage ?: ""

            // This one error text counts as success. Example: systemMessage "NO_SOC_CODE_FAILURE"
            // returns Success(Unit). Any other message, including an empty one, returns Error with
            // that text.
            if (error == "NO_SOC_CODE_FAILURE") {
                return MataResult.Success(Unit)
            } else {
                return MataResult.Error(error)
            }

        } catch (tr: Throwable) {
            return MataResult.Error("")

        }

    }

    /**
     * The three states map to two flags. PendingError sets both, so pendingError is never true
     * while pending is false through this method.
     */
    override suspend fun setPendingStatus(status: PendingStatus) =
        withContext(Dispatchers.Main) {
            when (status) {
                PendingStatus.Nonpending -> featureDAO.setFeatureFlags(pending = false, pendingError = false)
                PendingStatus.Pending -> featureDAO.setFeatureFlags(pending = true, pendingError = false)
                PendingStatus.PendingError -> featureDAO.setFeatureFlags(pending = true, pendingError = true)
            }
        }

    /**
     * Reads on the caller's thread and returns null when the cache is empty. Unlike the flows, it
     * maps the managed object directly, without copying it out of Realm first.
     */
    override fun getCachedFeatures(): SupportedFeatureResponse? {
        LogUtil.debug(LOG_NAME, "Getting cached supported features.")
        val results = featureDAO.getSupportedFeatures()
        return if (!results.isEmpty()) results.first()?.toSupportedFeaturesResponse() else null
    }

    /**
     * The DAO returns a single account row, or null, which becomes a null result here.
     */
    override fun getCachedUserStatus(): MataUserStatus? {
        LogUtil.debug(LOG_NAME, "Getting features from local cache.")
        return featureDAO.getAccountFeature()?.toMataUserStatus()
    }

    /**
     * Fetches one feature by key and does not touch the cache. It throws at the !! if the service
     * returns null.
     */
    suspend fun getFeature(methodKey: String): UserStatus {
        return mataService.getFeature(methodKey, buildHeaders())!!.userStatus
    }

    companion object {
        private const val LOG_NAME = "FeaturesRepositoryImpl#"
    }
}
