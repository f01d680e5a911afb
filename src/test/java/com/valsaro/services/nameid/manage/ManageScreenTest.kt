/*
 * Drives the Manage tab's Block page against a NeotronServer. blockPage completes start-up, builds
 * MainActivity, selects Manage and returns the BlockFragment's view. rows reads the manage list's
 * TextViews in order. The first test seeds the server with a blocked number and checks that it is
 * listed, formatted. It then adds a number through the add dialog and confirms that both numbers
 * reach the server. The second test skips sign-in and resets the account state flow to its
 * default. It then checks that the list shows its inactive header and that the add button is
 * hidden.
 */
package com.valsaro.services.nameid.manage

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valsaro.services.R
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.startFlowDone
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.manage.tabs.BlockFragment
import com.valsaro.services.nameid.signInAt
import com.valsaro.services.nameid.domain.usecase.features.ObserveAccountStateUseCase
import com.valsaro.services.nameid.utility.PhoneNumberHelper
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.valsaro.stubs.NeotronServer
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import com.zaltevo.focore.remote_neotron.UrlConfig
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest
import com.zaltevo.focore.remote_neotron.model.user_preference.UserPreferenceItemPostRequest.PostedUserPreferenceItem
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ManageScreenTest {
    /**
     * One server per test instance, stopped in tearDown, with clearStores run on both sides of
     * each test.
     */
    private val server = NeotronServer().start()
    private val msisdn = "12065550100"

    @Before
    fun setUp() = clearStores()

    @After
    fun tearDown() {
        server.stop()
        clearStores()
    }

    private fun blockPage(): View {
        startFlowDone()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectManageTab()
        // Idling lets the tab selection's fragment work run, so BlockFragment exists in the MANAGE
        // fragment's child manager.
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.findFragmentByTag("MANAGE")!!.childFragmentManager.fragments
            .first { it is BlockFragment }.requireView()
    }

    /**
     * Each child of manage_list is cast to TextView; any other view type would fail the cast.
     */
    private fun rows(page: View) = page.findViewById<LinearLayout>(R.id.manage_list).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    private fun serverPreferences() = FoRemoteNeotron.featuresAndUserPrefsService()
        .getUserPreferences(1, msisdn, null, null, HashMap()).blockingFirst().preferenceItems.map { it.number to it.disposition }

    @Test
    fun theBlockListShowsTheServersNumbersAndTakesANewOne() {
        signInAt(server, msisdn)
        // The number is posted straight to the server, blocking until done, before the page opens,
        // so the page's first load must show it.
        FoRemoteNeotron.featuresAndUserPrefsService().postUserPreferences(1, msisdn,
            UserPreferenceItemPostRequest(listOf(PostedUserPreferenceItem("12065550111", 1, 1))), HashMap()).blockingFirst()

        val page = blockPage()
        // The row shows the number in PhoneNumberHelper's display format, not in its stored form.
        awaitMain { rows(page) == listOf(PhoneNumberHelper.formatNumber("12065550111")) }

        page.findViewById<View>(R.id.manage_add_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The EditText is found by searching the dialog's view tree; the ten-digit entry is stored
        // on the server with a leading 1, as the set check below shows.
        findEditText(dialog.window!!.decorView)!!.setText("2065550122")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { rows(page).size == 2 }
        // Both numbers carry disposition 1, and the set comparison ignores the order the server
        // returns them in.
        assertEquals(setOf("12065550111" to 1, "12065550122" to 1), serverPreferences().toSet())
    }

    @Test
    fun withoutAUsableAccountTheListIsOff() {
        // The account state that the app built at its start from an earlier test's stored account
        // outlives that store's clearing: this account has none.
        SubscriptionHelper.setAccountStateFlow(MutableStateFlow(ObserveAccountStateUseCase.createDefaultState()))
        // There is no signInAt here, so only the service URLs are pointed at this test's server.
        FoRemoteNeotron.updateUrls(UrlConfig(server.url, server.url, server.url + "metro/", server.url, server.url))
        val page = blockPage()
        // The empty list is known once the account's number has been asked for its list.
        awaitMain { page.findViewById<TextView>(R.id.manage_header).text.toString() ==
            page.context.getString(R.string.manage_empty_list_header_inactive_block) }
        // The add button is hidden while the account is not usable.
        assertEquals(View.GONE, page.findViewById<View>(R.id.manage_add_button).visibility)
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }
}
