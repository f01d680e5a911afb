/*
 * Defines the three strings a caller notification shows, and maps a caller action to its localized
 * status text.
 */
package com.valsaro.services.nameid.utility

import android.content.Context
import com.valsaro.services.R
import com.valsaro.services.nameid.model.CallerSetting

interface NotificationFormatter {
    fun getTitle(): String
    fun getSubtitle(): String
    fun getFullText(): String
}


/**
 * BLOCKED and VOICEMAIL get their own strings, and every other action falls back to the
 * identified-caller string.
 */
internal fun getNotificationText(action: CallerSetting.Action, context: Context): String {
    val notificationRes = when (action) {
        CallerSetting.Action.BLOCKED -> R.string.notification_caller_blocked
        CallerSetting.Action.VOICEMAIL -> R.string.notification_caller_voicemail
        else -> R.string.notification_caller_identified
    }
    return context.getString(notificationRes)
}
