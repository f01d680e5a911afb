package com.zaltevo.engage.core.domain.usecase

import com.zaltevo.engage.core.challenge.ChallengeProvider
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler

/** Registers numbers through the active challenge and passes it the codes that arrive. */
class ChallengeUseCase internal constructor(private val provider: ChallengeProvider) {
    fun register(number: String, handler: EngageRegistrationHandler) = provider.enqueue(number, handler)

    fun submitCode(code: String) = provider.submitCode(code)
}
