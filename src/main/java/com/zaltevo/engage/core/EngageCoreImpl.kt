/*
 * Carries out the SDK's instance operations after set-up: routing push data, registration,
 * unregistration, number change, the enabled flag and the cleanup interval. Unregistration and
 * number change run through ThreadPools.execTask and post their outcome through mainHandler, so
 * their handlers run on the main thread. Changes to the enabled flag, the session token or
 * permissions all end in refreshToken, which reruns the token refresh flow.
 */
package com.zaltevo.engage.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.zaltevo.engage.core.challenge.ChallengeProvider
import com.zaltevo.engage.core.challenge.EngageNumberChangeError
import com.zaltevo.engage.core.challenge.EngageNumberChangeHandler
import com.zaltevo.engage.core.challenge.EngageRegistrationHandler
import com.zaltevo.engage.core.challenge.EngageUnregistrationError
import com.zaltevo.engage.core.challenge.EngageUnregistrationHandler
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.di.DependencyModule
import com.zaltevo.engage.core.domain.model.ContactKind
import com.zaltevo.engage.core.domain.model.ContentRetry
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.domain.usecase.ChallengeUseCase
import com.zaltevo.engage.core.domain.usecase.DataCleanupUseCase
import com.zaltevo.engage.core.domain.usecase.PermissionCheckUseCase
import com.zaltevo.engage.core.domain.usecase.PhoneNumberSyncUseCase
import com.zaltevo.engage.core.domain.usecase.TokenRefreshUseCase
import com.zaltevo.engage.core.domain.usecase.TokenUseCase
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.repo.TaskRepository
import com.zaltevo.engage.core.util.PhoneNumberParser
import com.zaltevo.engage.core.util.ThreadPools
import com.zaltevo.engage.core.util.exception.EngageParameterException
import com.zaltevo.engage.core.util.log.L
import java.net.SocketTimeoutException

/**
 * What EngageApp's instance methods do once EngageInitProvider has set the SDK up. Network work
 * runs on the worker pool; handlers are called on the main thread.
 */
internal class EngageCoreImpl(
    private val context: Context,
    private val challengeProvider: ChallengeProvider,
    private val prefs: DeviceRepository,
    private val config: EngageConfigProvider,
    private val permissionCheck: PermissionCheckUseCase,
    private val phoneNumberSync: PhoneNumberSyncUseCase,
    private val challengeUseCase: ChallengeUseCase,
    private val tasks: TaskRepository,
) {
    /**
     * Bound to the main looper, so a post from a worker thread delivers the handler callback on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** A challenge message passes its code on; a content push is fetched while the SDK is enabled. */
    fun handlePushMessage(pushMessageData: Map<String, String>) {
        val messages = DataCleanupUseCase()
        // Both steps give null on bad input, either data with no valid Engage payload or text that
        // is not JSON, and the message is then dropped.
        val message = messages.payloadOf(pushMessageData)?.let { messages.messageOf(it) }
        if (message == null) {
            L.w("Push message is not an Engage message")
            return
        }
        // Challenge codes are passed on even while the SDK is disabled, because this check comes
        // before the enabled check.
        if (message.optString("type") == "challenge") {
            challengeProvider.submitCode(message.optString("code"))
            return
        }
        if (!prefs.isEnabled(context)) {
            L.i("Engage is disabled; content push ignored")
            return
        }
        // fromJson runs on the calling thread and throws JSONException when a required field such
        // as jwt or exp is missing; nothing here catches it.
        val record = ContentRetry.fromJson(message)
        // The fetch is handed to the worker pool, so this method returns before the content is
        // handled.
        ThreadPools.execTask {
            DependencyModule.provideTokenUseCase().run(TokenUseCase.Params(context, record, true))
        }
    }

    fun register(number: String, registrationHandler: EngageRegistrationHandler) =
        challengeUseCase.register(number, registrationHandler)

    /** The permissions are part of the token record, so it is sent again when they changed. */
    fun onPermissionChanged() {
        // The permission result is only logged; refreshToken runs either way.
        L.d("Permissions changed; contacts usable: " +
            permissionCheck.execute(PermissionCheckUseCase.Params(context, ContactKind.CONTACT)))
        refreshToken()
    }

    fun unregister(number: String, handler: EngageUnregistrationHandler) = ThreadPools.execTask {
        val status = phoneNumberSync.statusOf(context, number)
        // A number with no stored status fails at once as NOT_REGISTERED, and unregister is never
        // called for it.
        val error = if (status == null) {
            EngageUnregistrationError.NOT_REGISTERED
        } else {
            try {
                phoneNumberSync.unregister(context, status)
                null
            } catch (e: SocketTimeoutException) {
                EngageUnregistrationError.TIMEOUT
            } catch (e: EngageException) {
                // Only an EngageException with code 500 maps to INTERNAL_ERROR; any other code,
                // such as -1 from UnknownCommandException, becomes UNKNOWN.
                if (e.code == 500) EngageUnregistrationError.INTERNAL_ERROR else EngageUnregistrationError.UNKNOWN
            } catch (t: Throwable) {
                L.e("Unregistration failed", t)
                EngageUnregistrationError.UNKNOWN
            }
        }
        // Posted instead of called directly, so the handler runs on the main thread after the
        // worker finishes.
        mainHandler.post {
            if (error == null) handler.onUnregistrationSuccess(number) else handler.onUnregistrationFailure(number, error)
        }
    }

    fun setEnabled(isEnabled: Boolean) {
        // Stored before refreshToken runs, so anything the refresh reads from prefs sees the new
        // value.
        prefs.setEnabled(context, isEnabled)
        refreshToken()
    }

    fun onCustomTokenRefreshed(token: String) {
        prefs.setSessionToken(context, token)
        refreshToken()
    }

    /**
     * Throws EngageParameterException instead of returning a default while the configuration has
     * not been read.
     */
    fun getCleanWorkerInterval(): Int =
        config.engageConfig?.cleanupInterval ?: throw EngageParameterException("Engage is not configured")

    /** Applies the interval at once, replacing the scheduled clean task. */
    fun setCleanWorkerInterval(timeInMinutes: Int): Int =
        config.setCleanupWorkerTimeInterval(timeInMinutes).also { tasks.scheduleCleanTask(context, true) }

    fun changeNumber(fromOldNumber: String, toNewNumber: String, handler: EngageNumberChangeHandler) = ThreadPools.execTask {
        val status = phoneNumberSync.statusOf(context, fromOldNumber)
        val newNumber = PhoneNumberParser.parse(toNewNumber, context)
        // The first failing check decides the error, so an old number with no status reports
        // NOT_REGISTERED even when the new number is also unparseable.
        val error = when {
            status == null -> EngageNumberChangeError.NOT_REGISTERED
            newNumber == null -> EngageNumberChangeError.INVALID_NUMBER
            else -> try {
                phoneNumberSync.changeNumber(context, status, newNumber)
                null
            } catch (e: SocketTimeoutException) {
                EngageNumberChangeError.TIMEOUT
            } catch (e: EngageException) {
                // Same mapping as in unregister: only code 500 gives INTERNAL_ERROR.
                if (e.code == 500) EngageNumberChangeError.INTERNAL_ERROR else EngageNumberChangeError.UNKNOWN
            } catch (t: Throwable) {
                L.e("Number change failed", t)
                EngageNumberChangeError.UNKNOWN
            }
        }
        mainHandler.post {
            if (error == null) handler.onNumberChangeSuccess() else handler.onNumberChangeFailure(error)
        }
    }

    /**
     * Runs the token refresh flow on the thread that called the public method.
     */
    private fun refreshToken() =
        DependencyModule.provideEngageFlowUseCase().run(TokenRefreshUseCase.Params(context))
}
