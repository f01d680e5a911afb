/*
 * Formats notification strings for a hidden caller, with a fixed private-caller label standing in
 * for both name and number.
 */
package com.valsaro.services.nameid.utility

import android.content.Context
import com.valsaro.services.R
import com.valsaro.services.nameid.model.CallerSetting

class PrivateNotificationFormatter(
    private val action: CallerSetting.Action,
    bucketId: Int,
    private val context: Context
) : NotificationFormatter {

    override fun getTitle(): String {
        return getNotificationText(action, context)
    }

    override fun getSubtitle(): String {
        return context.resources.getString(R.string.private_caller_notification_title)
    }

    override fun getFullText(): String {
        val notificationText = getNotificationText(action, context)
        // Joins the same two pieces that the subtitle and the title show, label first and action
        // text second.
        return "${context.resources.getString(R.string.private_caller_notification_title)} - $notificationText"
    }

}
