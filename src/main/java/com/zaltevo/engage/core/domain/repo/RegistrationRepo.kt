package com.zaltevo.engage.core.domain.repo

import android.content.Context
import com.zaltevo.engage.core.domain.model.ApiCredentials
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus

/** The numbers registered on this device, and their unregistration and change with the server. */
interface RegistrationRepo {
    fun getStatuses(): List<PhoneNumberStatus>
    fun getRegisteredNumbers(): List<String> = getStatuses().map { it.number }
    fun saveRegistration(context: Context, status: PhoneNumberStatus)
    fun markRegistered(context: Context)

    /** Tells the server to stop answering for status's number, then forgets it. */
    fun unregister(context: Context, status: PhoneNumberStatus, deviceId: String)

    /** Moves status's registration to newNumber and returns the credentials issued for it. */
    fun changeNumber(context: Context, status: PhoneNumberStatus, newNumber: String, deviceId: String): ApiCredentials
}
