/*
 * Drives the report dialog inside a Robolectric MainActivity and checks what a locally started
 * NeotronServer receives. Each test starts from cleared stores and a sign-in at the server.
 * tearDown stops the server, clears the stores again and restores the default time zone captured
 * at construction, because the test moves it to Chicago. The test finds the dialog's reason check
 * boxes by walking its view tree and checks that submit is enabled only while a reason is chosen.
 * It then submits, reads the report items off the server and saves the confirmation's
 * do-not-show-again choice.
 */
package com.valsaro.services.nameid.report

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.databinding.DataBindingUtil
import com.valsaro.services.databinding.FragmentReportConfirmDialogBinding
import com.valsaro.services.databinding.FragmentReportDialogBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.signInAt
import com.valsaro.services.nameid.startFlowDone
import com.valsaro.stubs.NeotronServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ReportScreenTest {
    private val server = NeotronServer().start()
    /**
     * Saved before the test changes the default zone, so tearDown can put it back for later tests
     * in the same JVM.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        clearStores()
        signInAt(server, "12065550100")
    }

    @After
    fun tearDown() {
        server.stop()
        clearStores()
        TimeZone.setDefault(zone)
    }

    /**
     * Walks depth-first in child order, so indexes follow layout order. A CheckBox is returned
     * without looking inside it, and any other non-group view adds nothing.
     */
    private fun options(view: View): List<CheckBox> = when (view) {
        is CheckBox -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { options(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Runs everything queued on the paused main looper, such as the transaction that show()
     * commits.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aReasonMustBeChosenBeforeTheReportGoesToTheServerAndIsConfirmed() {
        startFlowDone()
        // The activity time goes to the server in UTC whatever the phone's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ReportDialogFragment.newInstance(-1, 15, "12065550123", "Fake Bank", 1_700_000_000_000L).show(main.supportFragmentManager, "REPORT")
        idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("REPORT") as ReportDialogFragment
        val binding = DataBindingUtil.getBinding<FragmentReportDialogBinding>(dialog.requireView())!!
        // Flushes pending bindings so the button's enabled state is current before it is read; the
        // same flush follows each click below.
        binding.executePendingBindings()
        val reasons = options(dialog.requireView())
        assertEquals(5, reasons.size)
        assertFalse(binding.submitButton.isEnabled)

        // Choosing a reason again takes it back.
        reasons[0].performClick()
        binding.executePendingBindings()
        assertTrue(binding.submitButton.isEnabled)
        reasons[0].performClick()
        binding.executePendingBindings()
        assertFalse(binding.submitButton.isEnabled)

        reasons[0].performClick()
        binding.executePendingBindings()
        binding.submitButton.performClick()
        awaitMain { main.supportFragmentManager.findFragmentByTag("REPORT_CONFIRMATION") != null }
        // single() fails unless exactly one report arrived. associate keeps the last value for a
        // repeated fieldId.
        val fields = server.reports.single().getAsJsonArray("reportItems").associate {
            it.asJsonObject.get("fieldId").asString to it.asJsonObject.get("value").asString
        }
        // Field 2 carries the 15 and field 5 the name given to newInstance. Field 73 is
        // 1_700_000_000_000 ms written as a UTC instant with a Z suffix, although the default zone
        // is Chicago.
        assertEquals(listOf("15", "Fake Bank", "2", "2023-11-14T22:13:20Z"), listOf(fields["2"], fields["5"], fields["72"], fields["73"]))

        // The confirmation is not shown again once the user said so.
        val confirmation = main.supportFragmentManager.findFragmentByTag("REPORT_CONFIRMATION")!!
        val confirm = DataBindingUtil.getBinding<FragmentReportConfirmDialogBinding>(confirmation.requireView())!!
        confirm.dontShowAgainCheckBox.isChecked = true
        confirm.executePendingBindings()
        confirm.confirmButton.performClick()
        idle()
        // A new model instance reads the stored choice, so the choice must have been persisted
        // rather than held by the dialog.
        assertFalse(ReportModelRealmImpl().shouldShowConfirmation())
    }
}
