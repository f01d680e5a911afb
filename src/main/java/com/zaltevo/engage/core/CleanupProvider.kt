/*
 * Answers the SDK's static queries by passing each to a use case or repository given at
 * construction, or to a constant, and keeps no state of its own.
 */
package com.zaltevo.engage.core

import android.content.Context
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.domain.usecase.DataCleanupUseCase
import com.zaltevo.engage.core.domain.usecase.IsPhoneVerifiedUseCase
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.util.EngageUtils

/** Answers EngageApp's static queries; it needs the database but no configuration. */
internal class CleanupProvider(
    private val dataCleanup: DataCleanupUseCase,
    private val isPhoneVerified: IsPhoneVerifiedUseCase,
    private val prefs: DeviceRepository,
    private val registrationRepo: RegistrationRepo,
) {
    /**
     * A message counts as an Engage one when its payload decodes; the decoded text itself is
     * thrown away.
     */
    fun isEngageMessage(messageData: Map<String, String>): Boolean = dataCleanup.payloadOf(messageData) != null

    fun isPhoneNumberRegistered(context: Context, number: String): Boolean =
        isPhoneVerified.invoke(IsPhoneVerifiedUseCase.Params(context, number))

    fun getSdkVersion(): String = EngageUtils.SDK_VERSION

    fun isEnabled(context: Context): Boolean = prefs.isEnabled(context)

    /**
     * context is not used; the numbers come from registrationRepo alone.
     */
    fun getRegisteredPhoneNumbers(context: Context): List<String> = registrationRepo.getRegisteredNumbers()
}
