/*
 * Exercises the Activity tab's call filters against a NeotronServer that each test signs into with
 * a fixed number. Calls recorded on the server show in the All list once loaded, and
 * pull-to-refresh fetches calls recorded later. A row's quick actions post block or allow
 * preferences, which the test reads back from the server. Calls that arrive after that appear
 * under the Blocked and Allowed filters. Helpers find a filter page among the ACTIVITY fragment's
 * child fragments and lay out a RecyclerView so its rows can be read. clearStores runs both before
 * and after each test so stored data does not carry over between tests.
 */
package com.valsaro.services.nameid.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.valsaro.services.R
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.signInAt
import com.valsaro.services.nameid.startFlowDone
import com.valsaro.stubs.NeotronServer
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityScreenTest {
    /**
     * The server starts when the test instance is created and is stopped in tearDown, so each test
     * gets its own.
     */
    private val server = NeotronServer().start()
    private val msisdn = "12065550100"

    @Before
    fun setUp() {
        clearStores()
        // Sign-in comes after clearStores so that the clearing does not wipe what the sign-in
        // stores.
        signInAt(server, msisdn)
    }

    @After
    fun tearDown() {
        server.stop()
        clearStores()
    }

    /**
     * Throws NoSuchElementException if no child fragment of the ACTIVITY fragment is of the
     * requested filter type.
     */
    private fun page(main: MainActivity, type: Class<out ActivityFilterFragment>): View =
        main.supportFragmentManager.findFragmentByTag("ACTIVITY")!!.childFragmentManager.fragments.first { type.isInstance(it) }.requireView()

    private fun names(list: RecyclerView): List<String> {
        // A RecyclerView creates no child rows until it is measured and laid out; the 1000 by 3000
        // bounds leave room for the few rows these tests expect.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text_view_recent_list_item_name).text.toString() }
    }

    /** Opens the quick actions of [name]'s row and presses [button]; gives the row's index. */
    private fun quickAction(list: RecyclerView, name: String, button: Int): Int {
        // indexOf gives -1 for a missing name; getChildAt(-1) returns null, so the click below
        // then fails the test.
        val row = names(list).indexOf(name)
        list.getChildAt(row).findViewById<View>(R.id.recent_item_constraint_layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The result is unused; the call is made only for its measure and layout, so the opened
        // row's buttons exist before one is clicked.
        names(list)
        list.getChildAt(row).findViewById<View>(button).performClick()
        return row
    }

    /**
     * Reads the account's preferences straight from the server as number and disposition pairs,
     * the form the assertions compare.
     */
    private fun preferences() = FoRemoteNeotron.featuresAndUserPrefsService().getUserPreferences(1, msisdn, null, null, HashMap())
        .blockingFirst().preferenceItems.map { it.number to it.disposition }

    @Test
    fun callsShowInTheirFilterRefreshOnAPullAndRowsBlockAndAllowTheirCallers() {
        server.recordCall(msisdn, "12065550101", "Alice")
        startFlowDone()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val all = page(main, AllActivityFilterFragment::class.java)
        val list = all.findViewById<RecyclerView>(R.id.recycler_view_activity)
        awaitMain { names(list) == listOf("Alice") }

        // A call that came since is fetched by pulling the list down.
        server.recordCall(msisdn, "12065550102", "Bob")
        val pull = all.findViewById<SwipeRefreshLayout>(R.id.activity_pull_to_refresh)
        // The refresh listener is read from SwipeRefreshLayout's private mListener field, so a
        // pull is triggered without simulating touch.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull)
            as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        // Row order is not checked, only the set; the spinner must also have stopped, which shows
        // that the refresh completed.
        awaitMain { names(list).toSet() == setOf("Alice", "Bob") && !pull.isRefreshing }

        // The row opens its quick actions; Block puts the caller on the server's block list.
        val alice = quickAction(list, "Alice", R.id.quick_action_block_button)
        // Blocking posts the first caller's number with disposition 1, the value these tests
        // expect for a blocked number.
        awaitMain { preferences() == listOf("12065550101" to 1) }
        // Bob's row allows him; the calls that come since show under Blocked and Allowed.
        quickAction(list, "Bob", R.id.quick_action_allow_button)
        // Only the count is checked here: allowing adds a second preference next to the block.
        awaitMain { preferences().size == 2 }
        // Both numbers call again after their preferences changed, and the refresh fetches those
        // calls so the Blocked and Allowed filters have entries.
        server.recordCall(msisdn, "12065550101", "Alice")
        server.recordCall(msisdn, "12065550102", "Bob")
        refresh.onRefresh()
        val blocked = page(main, BlockedActivityFilterFragment::class.java).findViewById<RecyclerView>(R.id.recycler_view_activity)
        val allowed = page(main, FavoriteActivityFilterFragment::class.java).findViewById<RecyclerView>(R.id.recycler_view_activity)
        awaitMain { names(blocked) == listOf("Alice") && names(allowed) == listOf("Bob") }

        // The row's menu looks the number up on the server and opens the caller's details.
        list.getChildAt(alice).findViewById<View>(R.id.recent_item_more_button).performClick()
        // The overflow menu is a popup window, so its lookup button is found through the
        // application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.overflow_lookup_button).performClick()
        // idleFor advances the looper clock by one second, so work that the lookup delays still
        // runs before the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(NameIDPage.CallerDetailsPage, main.getTabState().getCurrent())

        // No call went to voicemail: that filter shows its empty state.
        val voicemail = page(main, VoicemailActivityFilterFragment::class.java)
        assertEquals(View.VISIBLE, voicemail.findViewById<View>(R.id.activity_pull_to_refresh_empty).visibility)
    }

    @Test
    fun onReturningTheFilterLastChosenIsTheHighlightedTab() {
        startFlowDone()
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The tab layout is captured before the pause so that the same view is checked after the
        // resume.
        val tabs = screen.get().supportFragmentManager.findFragmentByTag("ACTIVITY")!!.requireView()
            .findViewById<TabLayout>(R.id.incoming_calls_activity_tab_layout)
        // The Blocked filter was the one last chosen.
        MainApplication.getGlobalInstance().setActivityTabIndex(2)
        // The pause and resume make the screen apply the stored index again: tab 2 must then be
        // selected and tab 0 not.
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tabs.getTabAt(2)!!.view.isSelected)
        assertFalse(tabs.getTabAt(0)!!.view.isSelected)
    }
}
