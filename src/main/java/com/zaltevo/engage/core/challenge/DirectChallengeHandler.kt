package com.zaltevo.engage.core.challenge

import androidx.annotation.VisibleForTesting

/**
 * Every enqueue starts a challenge immediately, with no ordering between numbers.
 */
internal class DirectChallengeHandler @VisibleForTesting constructor(
        private val challenge: IChallenge
) : ChallengeProvider {

    companion object {
        @JvmStatic internal var instance: DirectChallengeHandler? = null

        /** The one instance, made for challenge on the first call. */
        @JvmStatic
        fun getInstance(challenge: IChallenge): DirectChallengeHandler = instance ?: DirectChallengeHandler(challenge).also { instance = it }
    }

    override fun submitCode(code: String) {
        challenge.endWithCode(code)
    }

    override fun enqueue(number: String, handler: EngageRegistrationHandler) {
        challenge.startChallenge(number, handler)
    }
    /**
     * Nothing is queued, so completion and error have nothing to advance.
     */
    override fun onComplete() {
        // For non-queued challenges no action is required
    }

    override fun onError() {
        // For non-queued challenges no action is required
    }
}
