/*
 * PIN variant of ChallengeBase. It sends a fuller init payload with push token, token type, device
 * identifier and carrier info, and reports PIN as its type. It always claims it can auto-complete,
 * and it maps steps to its own events while the base class runs the flow.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.domain.repo.TokenRepo
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.ChallengeRepository
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.util.log.L
import org.json.JSONObject

internal class PinChallenge(
    context: Context,
    iEngageConfig: EngageConfigProvider,
    iChallengeNetwork: ChallengeRepository,
    iPreferences: DeviceRepository,
    isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase,
    tokenRefreshUseCase: TokenRefreshUseCase,
    iRegistrationRepo: RegistrationRepo,
    analyticsManager: IAnalyticsManager,
    iTokenRepoImpl: TokenRepo,
) : ChallengeBase(
    appContext = context.applicationContext,
    iEngageConfig = iEngageConfig,
    iChallengeNetwork = iChallengeNetwork,
    iPreferences = iPreferences,
    isPhoneVerifiedUseCase = isPhoneVerifiedUseCase,
    tokenRefreshUseCase = tokenRefreshUseCase,
    iRegistrationRepo = iRegistrationRepo,
    analyticsManager = analyticsManager,
    iTokenRepoImpl = iTokenRepoImpl,
) {
    override fun getInitPayload(appId: String): JSONObject {
        // A missing config is only logged, and the payload is still built. org.json's put removes
        // a key given null, so tokenType, and any other null value, drops out of the JSON.
        val engageConfig = iEngageConfig.getEngageConfig()
        if (engageConfig == null) {
            L.e("Cannot build challenge payload correctly. Engage has not been configured yet")
        }

        val pushToken = iTokenRepoImpl.getPushToken(appContext)
        // phoneNumber is the normalized number set by startChallenge, and appId comes from the
        // config that the base class checked before this call.
        return JSONObject()
            .put("phoneNumber", phoneNumber)
            .put("appId", appId)
            .put("pushToken", pushToken)
            .put("tokenType", engageConfig?.tokenType)
            .put("deviceIdentifier", iEngageConfig.getDeviceId(appContext.applicationContext))
            .put("carrierInfo", iEngageConfig.getExtraMetadata("carrierInfo"))
    }

    override fun getChallengeType(): ChallengeType = ChallengeType.PIN

    /**
     * Unconditionally true, unlike the class-loading check in the binary-SMS variant.
     */
    override fun canAutoCompleteChallenge(): Boolean {
        return true
    }

    override fun eventFor(step: Int): Event {
        // Uses the same step numbers the base class passes to addEvent. Any other value gives
        // ErrorEvent(-1, -1).
        return when (step) {
            1 -> Event.StageOneEvent.Skipped()
            2 -> Event.StageOneEvent.Failed()
            3 -> Event.StageTwoEvent.Finished()
            4 -> Event.StageTwoEvent.Pending()
            5 -> Event.StageTwoEvent.Done()
            else -> Event.ErrorEvent(-1, -1)
        }
    }
}
