/*
 * Reads and writes registrations locally through db, and reaches the server through network only
 * to unregister or change a number. In both cases the server call comes first, so if it throws,
 * the local row is left unchanged.
 */
package com.zaltevo.engage.core.repo.source

import android.content.Context
import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.domain.model.ApiCredentials
import com.zaltevo.engage.core.domain.model.ChangeNumberData
import com.zaltevo.engage.core.domain.model.EngageException
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.repo.DeviceRepository
import com.zaltevo.engage.core.repo.ReportRepository

/** Registrations kept in the RegistrationStatus table, changed with the server through network. */
class RegistrationRepositoryImpl(
    private val db: ContentDataSource,
    private val network: ReportRepository,
    private val prefs: DeviceRepository,
) : RegistrationRepo {

    override fun getStatuses(): List<PhoneNumberStatus> = db.getRegistrationStatuses()

    override fun saveRegistration(context: Context, status: PhoneNumberStatus) = db.saveRegistrationStatus(status)

    /** A number that registers turns the SDK on. */
    override fun markRegistered(context: Context) = prefs.setEnabled(context, true)

    override fun unregister(context: Context, status: PhoneNumberStatus, deviceId: String) {
        network.sendReport(context, status, deviceId)
        db.deleteRegistrationStatus(status.number)
    }

    override fun changeNumber(
        context: Context,
        status: PhoneNumberStatus,
        newNumber: String,
        deviceId: String,
    ): ApiCredentials {
        // A null reply throws ApiException with code -1 before anything local changes.
        val credentials = network.fetchReport(
            context,
            ChangeNumberData(status.number, newNumber, status.info, deviceId, status.bearer),
        ) ?: throw EngageException.ApiException("No credentials for the new number", -1)
        // The old row is deleted before the new one is saved. The new row keeps the old info and
        // takes the new apiKey as its bearer.
        db.deleteRegistrationStatus(status.number)
        db.saveRegistrationStatus(PhoneNumberStatus(newNumber, credentials.apiKey, status.info))
        // The credentials' apiId is stored as the install id, which EngageUtils keeps under
        // platformIdentifier.
        prefs.setInstallId(context, credentials.apiId)
        return credentials
    }
}
