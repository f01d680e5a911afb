/*
 * Formats notification strings for a likely-scam caller. The title pairs the number with the
 * action text, and the subtitle is the scam category label.
 */
package com.valsaro.services.nameid.utility

import android.content.Context
import com.valsaro.services.R
import com.valsaro.services.nameid.model.CallerSetting

class ScamNotificationFormatter(
    private val displayNumber: String,
    private val action: CallerSetting.Action,
    private val context: Context,
    bucketId: Int
) : NotificationFormatter {

    override fun getTitle(): String {
        val notificationText = getNotificationText(action, context)
        return "$displayNumber - $notificationText"
    }

    override fun getSubtitle(): String = context.getString(R.string.category_name_scam_likely)

    override fun getFullText(): String {
        // Built from the other two, giving "label - 555 - text", so changing either one changes
        // this.
        return "${getSubtitle()} - ${getTitle()}"
    }
}
