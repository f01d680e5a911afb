/*
 * Push-based registration challenge. It gives ChallengeBase its challenge type, the analytics
 * event for each numbered stage, and the initial JSON payload. That payload carries the phone
 * number, app id, device push token and configured token type. It reports that the challenge can
 * complete automatically, which the SMS variant does not.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageAppParams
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

internal class PushChallenge(
        context: Context,
        iEngageConfig: EngageConfigProvider,
        iChallengeNetwork: ChallengeRepository,
        iPreferences: DeviceRepository,
        isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase,
        tokenRefreshUseCase: TokenRefreshUseCase,
        iRegistrationRepo: RegistrationRepo,
        analyticsManager: IAnalyticsManager,
        iTokenRepoImpl: TokenRepo
) : ChallengeBase(
        context.applicationContext,
        iEngageConfig,
        iChallengeNetwork,
        iPreferences,
        isPhoneVerifiedUseCase,
        tokenRefreshUseCase,
        iRegistrationRepo,
        analyticsManager,
        iTokenRepoImpl
) {

    override fun getChallengeType() = ChallengeType.PUSH

    /**
     * Stages 1 to 5 map to push events, and any other stage gives ErrorEvent(-1, -1). Stage 1 maps
     * to StageOneSecond and stage 2 to StageOneFirst, so the stage order does not follow the event
     * names.
     */
    override fun eventFor(stage: Int): Event = when (stage) {
        1 -> Event.StageOne.PushStageOneSecond()
        2 -> Event.StageOne.PushStageOneFirst()
        3 -> Event.StageTwo.PushStageTwoSecond()
        4 -> Event.StageTwo.PushStageTwoFirst()
        5 -> Event.StageTwo.PushStageTwoLast()
        else -> Event.ErrorEvent(-1, -1)
    }

    override fun getInitPayload(appId: String): JSONObject {
        val engageConfig = EngageAppParams.getEngageConfig()
        // A missing config is only logged and the payload is still built. tokenType is then put as
        // null, which JSONObject.put treats as removing the key, so the payload has no tokenType.
        if (engageConfig == null) {
            L.e("Cannot build challenge payload correctly. Engage has not been configured yet")
        }

        val pushToken = iTokenRepoImpl.getPushToken(appContext)

        return JSONObject()
                .put("phoneNumber", phoneNumber)
                .put("appId", appId)
                .put("pushToken", pushToken)
                .put("tokenType", engageConfig?.tokenType)
    }

    override fun canAutoCompleteChallenge(): Boolean = true
}
