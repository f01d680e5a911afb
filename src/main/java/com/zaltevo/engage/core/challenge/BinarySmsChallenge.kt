/*
 * Binary-SMS variant of ChallengeBase. It supplies the init payload, the BINARY_SMS type and its
 * own step-to-event mapping, and leaves the whole flow to the base class. The binary flag sent in
 * the payload is true only when the receiver class named in canAutoCompleteChallenge can be loaded
 * at runtime.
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

internal class BinarySmsChallenge(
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
        // phoneNumber is the parsed number that the base class sets before it calls this on the
        // worker thread.
        return JSONObject()
            .put("phoneNumber", phoneNumber)
            .put("appId", appId)
            .put("binary", canAutoCompleteChallenge())
    }

    override fun getChallengeType(): ChallengeType = ChallengeType.BINARY_SMS

    override fun canAutoCompleteChallenge(): Boolean {
        // Class.forName either finds the class or throws, and any Exception yields false. So the
        // flag is false whenever that class is absent from the build.
        return try {
            val clazz = "com.zaltevo.engage.tmobile.BinarySMSBroadcastReceiver"
            Class.forName(clazz)
            true
        } catch (e: Exception) {
            false
        }
    }
    override fun eventFor(step: Int): Event {
        // Step numbers come from ChallengeBase.addEvent. Any value outside 1 to 5 gives
        // ErrorEvent(-1, -1).
        return when (step) {
            1 -> Event.StageOneEvent.Started()
            2 -> Event.StageOneEvent.Retried()
            3 -> Event.StageTwoEvent.Completed()
            4 -> Event.StageTwoEvent.Failed()
            5 -> Event.StageTwoEvent.Verified()
            else -> Event.ErrorEvent(-1, -1)
        }
    }
}
