/*
 * Runs a two-phase phone verification. First, startChallenge validates the number and, on the
 * worker pool, sends an init payload to get a challenge key. Then endWithCode sends the received
 * code with that key and, on success, stores the API key and the registration. Subclasses supply
 * the payload, the challenge type and the step-to-event mapping. The two phases can run on
 * different worker threads, so the code and the key are exchanged under a lock on this object; a
 * code that arrives before init finishes is replayed once the key is known. Analytics steps queue
 * in pendingEvents and are uploaded just before each handler callback is posted.
 */
package com.zaltevo.engage.core.challenge

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zaltevo.engage.core.ChallengeType
import com.zaltevo.engage.core.ComponentRegistry
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.domain.repo.TokenRepo
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.repo.ChallengeRepository
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.service.analytics.Event
import com.zaltevo.engage.core.service.analytics.IAnalyticsManager
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.PhoneNumberParser
import com.zaltevo.engage.core.util.ThreadPools
import com.zaltevo.engage.core.util.log.L
import org.json.JSONObject
import java.net.SocketTimeoutException
import java.util.UUID

internal abstract class ChallengeBase(
    val appContext: Context,
    val iEngageConfig: EngageConfigProvider,
    private val iChallengeNetwork: ChallengeRepository,
    private val iPreferences: DeviceRepository,
    private val isPhoneVerifiedUseCase: IsPhoneVerifiedUseCase,
    private val tokenRefreshUseCase: TokenRefreshUseCase,
    private val iRegistrationRepo: RegistrationRepo,
    private val analyticsManager: IAnalyticsManager,
    val iTokenRepoImpl: TokenRepo,
) : IChallenge {
    /**
     * Holds the normalized number from PhoneNumberParser. It is null until startChallenge parses
     * one, and subclasses read it when they build the init payload.
     */
    var phoneNumber: String? = null
    /**
     * Set only in onChallengeInitiated. completeChallenge sends a code only once this is non-null.
     */
    private var challengeKey: String? = null
    private var registrationHandler: EngageRegistrationHandler? = null
    /**
     * Holds the latest code handed to completeChallenge, kept so that onChallengeInitiated can
     * replay it if the code arrived before the key.
     */
    private var code: String? = null
    /**
     * True while an init is queued or in flight. completeChallenge reads it outside the lock to
     * tell an early code from a code with no challenge started. Volatile, so a write from one
     * worker thread is visible to another.
     */
    @Volatile
    private var initiating = false

    abstract fun getChallengeType(): ChallengeType

    /**
     * Maps a challenge step to its analytics event:
     * 1 start succeeded, 2 start failed, 3 completion succeeded,
     * 4 completion failed, 5 completion started.
     */
    abstract fun eventFor(step: Int): Event

    /**
     * Body of the init request. It is called on the worker thread after phoneNumber has been set.
     */
    abstract fun getInitPayload(appId: String): JSONObject

    /**
     * Pending analytics events. Held here until they are flushed.
     */
    private val pendingEvents = mutableListOf<Pair<Event, String?>>()

    /**
     * Every call first clears the number, key, code and handler, so the callbacks of this attempt
     * go only to the handler passed here. The validation failures return synchronously, but their
     * callbacks are still posted to the main looper.
     */
    override fun startChallenge(forNumber: String, registrationHandler: EngageRegistrationHandler) {
        // reset any old states
        phoneNumber = null
        challengeKey = null
        this.registrationHandler = null
        code = null
        initiating = false

        // re-flush events if any were left over
        // from a previous interaction where the registration never finished
        if (pendingEvents.isNotEmpty()) {
            // Uploads steps that an earlier attempt queued without reaching a notify call, so they
            // are not mixed into this attempt's batch.
            flushEvents()
        }

        this.registrationHandler = registrationHandler

        if (forNumber.isEmpty()) {
            // Note: Pass the forNumber directly into the onError callback, not
            // the class member, because they may be different. onError should
            // pass back what the caller previously provided and classMember could be null.
            L.e("Cannot start challenge. Phone number is empty")
            addEvent(2, "empty phone number")
            notifyFailure(forNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }

        // A number that is already verified ends here with step 1 and onRegistrationSuccess,
        // without any network call.
        if (isPhoneVerifiedUseCase.invoke(IsPhoneVerifiedUseCase.Params(appContext, forNumber))) {
            L.i("Won't start challenge. Number is already verified")
            addEvent(1, "already verified")
            notifyAlreadyVerified(forNumber)
            return
        }

        phoneNumber = PhoneNumberParser.parse(forNumber, appContext)

        if (phoneNumber == null) {
            L.e("Cannot start challenge. Phone number is not valid")
            addEvent(2, "invalid phone number")
            // send back the forNumber here too. We don't save the user's inputted
            // phone number and instead a preformatted one.
            notifyFailure(forNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }

        // Start the challenge init
        // worker pool
        initiating = true
        // initiating is set before the task is queued. A code passed to endWithCode while this
        // task still waits in the pool is then treated as early, not as unstarted.
        ThreadPools.worker.execute {
            L.d("Initiating challenge.")
            try {
                // A missing config or appId fails with INTERNAL_ERROR before any request is sent.
                val appId = iEngageConfig.getEngageConfig()?.appId
                if (appId == null) {
                    L.e("Configuration not found. Aborting challenge")
                    addEvent(2, "configuration not found")
                    notifyFailure(forNumber, EngageRegistrationError.INTERNAL_ERROR)
                    return@execute
                }

                val data = getInitPayload(appId = appId).toString()
                initiating = true // This is used for the case when the code arrives while the challenge is still being initiated.
                val response = iChallengeNetwork.fetchChallenge(appContext, getChallengeType(), data)
                initiating = false // Make sure we always reset the state here.
                if (response == null) {
                    addEvent(2, "null response from init path")
                    notifyFailure(forNumber, EngageRegistrationError.INTERNAL_ERROR)
                } else {
                    // onChallengeInitiated may run the completion request on this same thread
                    // before it posts onInitializationSuccess.
                    onChallengeInitiated(response, forNumber)
                }
            } catch (s: SocketTimeoutException) {
                L.e("Failed to initiate challenge. Reason: $s")
                addEvent(2, "timeout")
                // send back the forNumber here too.
                notifyFailure(forNumber, EngageRegistrationError.TIMEOUT)
            } catch (e: EngageException) {
                L.e("Failed to initiate challenge. Reason: ${e.message}")
                // Server errors go through toRegistrationError. For example, code 429 with message
                // RateLimited logs step 2 as "429 - RateLimited" and reports RATE_LIMITED.
                addEvent(2, "${e.code} - ${e.message}")
                // send back the forNumber here too.
                notifyFailure(forNumber, toRegistrationError(e.message, e.code))
            } catch (t: Throwable) {
                // Any other throwable, including a runtime exception from the payload builder or
                // the repository, becomes UNKNOWN.
                L.e("Failed to initiate challenge.", t)
                addEvent(2, t.message ?: "unknown error")
                notifyFailure(forNumber, EngageRegistrationError.UNKNOWN)
            } finally {
                // it doesn't matter if this is set twice along with above.
                initiating = false
            }
        }
    }

    /**
     * All checks run on the caller's thread, and only the network step goes to the worker pool.
     * Failures here report the stored phoneNumber, which is null if startChallenge never parsed
     * one.
     */
    override fun endWithCode(code: String) {
        if (code.isEmpty()) {
            L.e("Cannot finish challenge. Code is null or empty")
            addEvent(4, "empty code")
            notifyFailure(phoneNumber, EngageRegistrationError.INVALID_CODE)
            return
        }

        if (phoneNumber.isNullOrEmpty()) {
            L.e("Cannot complete challenge. Phone number is not set. Did you start the challenge?")
            addEvent(4, "empty or null phone number")
            notifyFailure(phoneNumber, EngageRegistrationError.INVALID_NUMBER)
            return
        }

        val currentPhoneNumber = phoneNumber!!
        if (isPhoneVerifiedUseCase.invoke(IsPhoneVerifiedUseCase.Params(appContext, currentPhoneNumber))) {
            L.i("Number is already verified")
            addEvent(3, "already verified")
            notifyAlreadyVerified(phoneNumber!!)
            return
        }

        ThreadPools.worker.execute {
            completeChallenge(code)
        }
    }

    /**
     * Reached from endWithCode's worker task and from onChallengeInitiated. It always records the
     * code, and it sends the code only when a challenge key already exists.
     */
    private fun completeChallenge(code: String) {
        L.d("Completing challenge.")
        addEvent(5)

        // Storing the code and reading the key in one locked block pairs with the locked block in
        // onChallengeInitiated. Whichever runs second sees the other's value: a code that lands
        // first is picked up by init, and a key that lands first lets this call proceed.
        val keyMissing = synchronized(this) {
            this.code = code
            challengeKey == null
        }

        if (keyMissing) {
            // The code stays stored in both branches, and a later startChallenge clears it.
            if (initiating) {
                // early completion attempt. Just log and skip.
                L.i("Challenge hasn't finished initiation but has received the code. Waiting for challenge init")
            } else {
                L.w("Challenge hasn't started initiation. Unexpected error case.")
                addEvent(4, "the challenge has not been started but somehow we got challenge complete request")
            }
            return
        }

        try {
            val response = iChallengeNetwork.fetchChallengeWithToken(appContext, getChallengeType(), code, challengeKey)
            if (response == null) {
                addEvent(4, "verify response is null")
                notifyFailure(phoneNumber, EngageRegistrationError.INTERNAL_ERROR)
                return
            }
            // we're verified. Save the verification.
            onChallengeVerified(appContext, response)
        } catch (e: SocketTimeoutException) {
            L.e("Failed to complete challenge.", e)
            addEvent(4, "timeout")
            notifyFailure(phoneNumber, EngageRegistrationError.TIMEOUT)
        } catch (e: EngageException) {
            L.e("Failed to complete challenge.", e)
            addEvent(4, "${e.code} - ${e.message}")
            notifyFailure(phoneNumber, toRegistrationError(e.message, e.code))
        } catch (t: Throwable) {
            L.e("Failed to complete challenge.", t)
            addEvent(4, t.message ?: "unknown message")
            notifyFailure(phoneNumber, EngageRegistrationError.UNKNOWN)
        }
    }

    private fun onChallengeInitiated(response: InitResponse, forNumber: String) {
        L.d("Challenge initiated.")
        // no error, so save the challenge key we're using.
        val newChallengeKey = response.challengeKey
        addEvent(1)

        // Suppose endWithCode ran mid-init. Then code is already set, pendingCode is non-null, and
        // completeChallenge runs here synchronously before notifySuccess. Its callbacks are
        // therefore posted ahead of onInitializationSuccess.
        val pendingCode = synchronized(this) {
            challengeKey = newChallengeKey
            code
        }

        // but wait, did the client finish before we completed?
        pendingCode?.let { completeChallenge(it) }

        // let the doors fly open since we have not errored out
        notifySuccess(forNumber)
    }

    /**
     * Runs in this order: API key, refresh token if present, registration record, success
     * callback, marking as registered, forced token refresh, and finally a registration telemetry
     * event. A throw at any step lands in completeChallenge's catch and reports failure, but the
     * earlier writes remain.
     */
    private fun onChallengeVerified(context: Context, response: VerifyResponse) {
        L.d("Challenge completed.")
        val serverToken = response.apiKey
        val refresh = response.refreshToken
        iPreferences.setApiKey(context, serverToken)
        addEvent(3)

        if (refresh != null) {
            iPreferences.setCarrier(context, refresh)
        }

        iRegistrationRepo.saveRegistration(
            context,
            PhoneNumberStatus(
                number = phoneNumber!!,
                bearer = serverToken,
                info = iEngageConfig.getExtraMetadata("carrierInfo") as String?
            )
        )
        notifyAlreadyVerified(phoneNumber!!)
        iRegistrationRepo.markRegistered(context)
        // the user has just registered, lets grab a new token right away.
        tokenRefreshUseCase.refresh(TokenRefreshUseCase.Params(context, forceRefresh = true), null)

        val event = TelemetryEvent(
            iEngageConfig.getEngageConfig()?.beaconID,
            null,
            Event.Registration.SuccessEvent()
        )
        analyticsManager.stashEvent(event)
        analyticsManager.storeStashedEvents()
    }

    /**
     * Each notifier flushes the queued steps first and then posts the handler callback to the main
     * looper. With no handler set, only the flush and any provider call happen.
     */
    private fun notifySuccess(forNumber: String) {
        flushEvents()
        registrationHandler?.apply {
            Handler(Looper.getMainLooper()).post {
                onInitializationSuccess(forNumber)
            }
        }
    }

    private fun notifyFailure(forNumber: String?, error: EngageRegistrationError) {
        flushEvents()
        // The challenge provider is called on the current thread, which may be a worker thread
        // rather than the main looper.
        ComponentRegistry.challengeProvider?.onError()
        registrationHandler?.apply {
            Handler(Looper.getMainLooper()).post {
                onRegistrationFailure(forNumber, error)
            }
        }
    }

    private fun notifyAlreadyVerified(forNumber: String) {
        flushEvents()
        ComponentRegistry.challengeProvider?.onComplete()

        registrationHandler?.apply {
            Handler(Looper.getMainLooper()).post {
                onRegistrationSuccess(forNumber)
            }
        }
    }

    /**
     * Queues a step for the next flush. The subclass's eventFor turns the step number into its
     * event.
     */
    private fun addEvent(step: Int, error: String? = null) {
        synchronized(pendingEvents) {
            pendingEvents.add(eventFor(step) to error)
        }
    }

    /**
     * Without a configured beacon ID, each flush gets a fresh random UUID. An empty queue still
     * calls uploadOpenEvent with an empty list. The list is cleared only after the upload returns,
     * so an exception there leaves the events queued.
     */
    private fun flushEvents() {
        val beaconId = iEngageConfig.getEngageConfig()?.beaconID
            ?: UUID.randomUUID().toString()

        synchronized(pendingEvents) {
            val events = pendingEvents.map { pair ->
                TelemetryEvent(
                    beaconId,
                    ctid = null,
                    event = pair.first,
                    message = pair.second,
                )
            }

            analyticsManager.uploadOpenEvent(appContext, events)
            pendingEvents.clear()
        }
    }

    // Maps the server's error message or status code to a registration error.
    private fun toRegistrationError(message: String?, code: Int): EngageRegistrationError {
        // Message matches are checked before the code. Message InvalidCode with code 500 gives
        // INVALID_CODE, while a null message with code 500 gives INTERNAL_ERROR. RateLimited
        // matches with or without surrounding quotes.
        return when {
            message == "\"RateLimited\"" -> EngageRegistrationError.RATE_LIMITED
            message == "RateLimited" -> EngageRegistrationError.RATE_LIMITED
            message == "InvalidPhoneNumber" -> EngageRegistrationError.INVALID_NUMBER
            message == "InvalidCode" -> EngageRegistrationError.INVALID_CODE
            code == 500 -> EngageRegistrationError.INTERNAL_ERROR
            else -> EngageRegistrationError.UNKNOWN
        }
    }
}
