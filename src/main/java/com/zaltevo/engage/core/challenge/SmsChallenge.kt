/*
 * SMS-based registration challenge. It gives ChallengeBase the SMS challenge type, the analytics
 * event for each stage, and an initial payload of phone number, app id and binary set to false. It
 * returns false from canAutoCompleteChallenge.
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
import org.json.JSONObject

internal class SmsChallenge(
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
    override fun canAutoCompleteChallenge(): Boolean = false

    override fun getChallengeType() = ChallengeType.SMS

    /**
     * Stages 1 to 5 map to SMS events, with 3 and 4 going to the StageTwo Third and Second events.
     * Any other stage gives ErrorEvent(-1, -1).
     */
    override fun eventFor(stage: Int): Event = when (stage) {
        1 -> Event.StageOne.SmsStageOneSecond()
        2 -> Event.StageOne.SmsStageOneFirst()
        3 -> Event.StageTwo.SmsStageTwoThird()
        4 -> Event.StageTwo.SmsStageTwoSecond()
        5 -> Event.StageTwo.SmsStageTwoLast()
        else -> Event.ErrorEvent(-1, -1)
    }

    /**
     * Unlike the push payload, this one carries no push token or token type and does not read the
     * engage config.
     */
    override fun getInitPayload(appId: String): JSONObject =
            JSONObject()
                    .put("phoneNumber", phoneNumber)
                    .put("appId", appId)
                    .put("binary", false)
}
