package com.zaltevo.engage.core.challenge

/** One way of proving a number: started for a number, finished with the code that arrives. */
internal interface IChallenge {
    fun startChallenge(forNumber: String, registrationHandler: EngageRegistrationHandler)
    fun endWithCode(code: String)
    fun canAutoCompleteChallenge(): Boolean
}

/** Hands registrations to a challenge and learns when each one ends. */
internal interface ChallengeProvider {
    fun submitCode(code: String)
    fun enqueue(number: String, handler: EngageRegistrationHandler)
    fun onComplete()
    fun onError()
}
