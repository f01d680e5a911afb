/*
 * Builds the notification title, subtitle and full text for a categorized caller. It uses the
 * display number, the action's notification text, and either the contact name or a category
 * string.
 */
package com.valsaro.services.nameid.utility

import android.content.Context
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.Contact

/**
 * A formatted notification for a caller category, using the contact name when available
 */
class CategoryNotificationFormatter(
    private val displayNumber: String,
    private val action: CallerSetting.Action,
    private val context: Context,
    private val bucketId: Int,
    private val contact: Contact?
) : NotificationFormatter {

    override fun getTitle() =
        "$displayNumber - ${getNotificationText(action, context)}"

    /**
     * A null, empty or blank contact name falls back to the string resource for bucketId;
     * getFullText reuses this result, so both texts show the same name.
     */
    override fun getSubtitle() = contact?.name?.takeIf { it.isNotBlank() } ?: context.getString(Caller.bucketIdToStringRes(bucketId))

    override fun getFullText() =
        "${getSubtitle()} - ${getNotificationText(action, context)}"
}
