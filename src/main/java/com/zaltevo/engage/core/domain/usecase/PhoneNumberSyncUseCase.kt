package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.config.EngageConfigProvider
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.util.PhoneNumberParser

/**
 * Keeps the server's registrations in step with this device's: unregisters a number and moves
 * a registration to a new number. Both block on the network.
 */
class PhoneNumberSyncUseCase(
    private val repo: RegistrationRepo,
    private val config: EngageConfigProvider,
    private val prefs: DeviceRepository,
) {
    /** The registration of number, as given or in its international form. */
    fun statusOf(context: Context, number: String): PhoneNumberStatus? {
        val parsed = PhoneNumberParser.parse(number, context)
        return repo.getStatuses().firstOrNull { it.number == number || it.number == parsed }
    }

    fun unregister(context: Context, status: PhoneNumberStatus) {
        repo.unregister(context, status, config.getDeviceId(context))
        if (repo.getStatuses().isEmpty()) prefs.setApiKey(context, null)
    }

    fun changeNumber(context: Context, status: PhoneNumberStatus, newNumber: String) {
        val credentials = repo.changeNumber(context, status, newNumber, config.getDeviceId(context))
        prefs.setApiKey(context, credentials.apiKey)
    }
}
