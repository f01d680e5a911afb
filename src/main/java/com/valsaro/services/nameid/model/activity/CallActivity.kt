/*
 * An immutable call-activity record that is handed to listeners and can be turned back into a
 * mutable ActivityItem by copying every field.
 */
package com.valsaro.services.nameid.model.activity

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.nameid.model.Contact
import java.util.Date

/**
 * The strings here are non-null because the model's mapping turns a missing number, caller type or
 * caller name into an empty string.
 */
data class CallActivity(
        val id: String,
        val controlNumber: Int,
        val date: Date,
        val callType: CallType,
        val e164Number: String,
        val bucketId: CategorySetting.BucketId,
        val callerType: String,
        val callerName: String,
        val contact: Contact? = null,
        val reported: Boolean,
        val deleteAfter: Date? = null,
        val callerVerified: Boolean = false
) {

    /**
     * Enum fields are written back as their int values. Empty strings stay empty, so a round trip
     * does not restore the original nulls.
     */
    fun toActivityItem(): ActivityItem = ActivityItem().also {
        it.id = id
        it.controlNumber = controlNumber
        it.date = date
        it.type = callType.value
        it.e164Number = e164Number
        it.bucketId = bucketId.value
        it.callerType = callerType
        it.callerName = callerName
        it.contact = contact
        it.isReported = reported
        it.deleteAfter = deleteAfter
        it.isCallerVerified = callerVerified
    }

}
