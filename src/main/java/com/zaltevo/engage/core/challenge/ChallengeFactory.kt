/*
 * Picks and builds the challenge for a ChallengeType, giving every candidate the same set of
 * dependencies, and records the result in iChallenge. SMS and EMAIL share one branch. In that
 * branch a binary SMS challenge is tried first and kept only when it can auto-complete; otherwise
 * a plain SMS challenge is built.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.config.EngageAppParams
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.domain.repo.TokenRepo
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.ChallengeRepository
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.network.source.ChallengeSource
import com.zaltevo.engage.core.util.EngageUtils

/**
 * Builds the challenge of the configured type and keeps it as iChallenge. An SMS challenge is a
 * binary one where this build can receive binary SMS.
 */
internal object ChallengeFactory {

    /**
     * Replaced on every create call; it stays null until the first one.
     */
    var iChallenge: IChallenge? = null

    fun create(context: Context, type: ChallengeType): IChallenge {
        // Feeds one shared argument list to any challenge constructor with this signature, so the
        // branches differ only in the constructor reference.
        fun <T : ChallengeBase> make(
            challenge: (
                Context, EngageConfigProvider, ChallengeRepository, DeviceRepository, IsPhoneVerifiedUseCase,
                TokenRefreshUseCase, RegistrationRepo, IAnalyticsManager, TokenRepo,
            ) -> T,
        ): T = challenge(
            context,
            EngageAppParams,
            ChallengeSource(),
            EngageUtils,
            IsPhoneVerifiedUseCase(DependencyModule.provideDomainTokenRepo()),
            DependencyModule.provideEngageFlowUseCase(),
            DependencyModule.provideDomainTokenRepo(),
            DependencyModule.provideAnalyticsManager(),
            DependencyModule.provideDeviceRepo(),
        )

        val challenge: IChallenge = when (type) {
            ChallengeType.PUSH -> make(::PushChallenge)
            ChallengeType.RAW_PIN -> make(::PinChallenge)
            ChallengeType.SMS, ChallengeType.EMAIL ->
                make(::BinarySmsChallenge).takeIf { it.canAutoCompleteChallenge() } ?: make(::SmsChallenge)
        }
        iChallenge = challenge
        return challenge
    }
}
