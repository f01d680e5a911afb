/*
 * Checks the text each notification formatter builds from a number, the action taken and, where
 * given, a name or contact. The full text joins the caller part and the action part with " - ",
 * with the number placed between the two for scam calls. The labels come from the string resources
 * of the Robolectric application.
 */
package com.valsaro.services.nameid.utility

import com.valsaro.services.nameid.model.CallerSetting.Action
import com.valsaro.services.nameid.model.Contact
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting.BucketId
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationFormatterTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun eachKindOfCallNamesTheCallerAndWhatWasDone() {
        val category = CategoryNotificationFormatter("(555) 010-0100", Action.BLOCKED, context, BucketId.SURVEY.value, null)
        assertEquals("Survey call - Call blocked", category.getFullText())
        assertEquals("Ann", CategoryNotificationFormatter("n", Action.NONE, context, BucketId.SURVEY.value, Contact("Ann")).getSubtitle())
        // A contact with an empty name falls back to the category label as the subtitle.
        assertEquals("Survey call", CategoryNotificationFormatter("n", Action.NONE, context, BucketId.SURVEY.value, Contact("")).getSubtitle())

        // A name made only of a space counts as none, so the title becomes the action and the
        // number becomes the subtitle.
        val unnamed = PnbNotificationFormatter("(555) 010-0100", " ", Action.VOICEMAIL, null, context)
        assertEquals("Call sent to voicemail", unnamed.getTitle())
        assertEquals("(555) 010-0100", unnamed.getSubtitle())
        assertEquals("Bob - Caller identified", PnbNotificationFormatter("n", "Bob", Action.NONE, null, context).getFullText())
        // An empty contact name does not replace the given name Bob.
        assertEquals("Bob - Caller identified", PnbNotificationFormatter("n", "Bob", Action.NONE, Contact(""), context).getFullText())

        assertEquals("Private caller - Call blocked", PrivateNotificationFormatter(Action.BLOCKED, 0, context).getFullText())
        // The number n sits between the scam label and the action.
        assertEquals("Scam likely - n - Call blocked", ScamNotificationFormatter("n", Action.BLOCKED, context, 15).getFullText())
    }
}
