/*
 * Formats notification strings for a caller with a known number. It prefers a non-blank contact
 * name, then the caller-ID name, then the number itself.
 */
package com.valsaro.services.nameid.utility

import android.content.Context
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.Contact

class PnbNotificationFormatter(
    private val displayNumber: String,
    private val callerIdName: String?,
    private val action: CallerSetting.Action,
    private val contact: Contact?,
    private val context: Context
) : NotificationFormatter {

    /**
     * A blank contact name falls back to callerIdName, which may itself be null or blank.
     */
    private fun resolveName() = contact?.name?.takeIf { it.isNotBlank() } ?: callerIdName

    override fun getTitle(): String {
        val notificationText = getNotificationText(action, context)
        // With name Ann and number 555, the title is "555 - text" and the subtitle "Ann". With no
        // name, the title is just the text.
        return if (resolveName().isNullOrBlank())
            notificationText
        else
            "$displayNumber - $notificationText"
    }

    override fun getSubtitle(): String {
        return resolveName()?.takeIf { it.isNotBlank() } ?: displayNumber
    }

    override fun getFullText(): String {
        val notificationText = getNotificationText(action, context)
        val name = resolveName()
        return if (name.isNullOrBlank())
            "$displayNumber - $notificationText"
        else
            "$name - $notificationText"
    }
}
