/*
 * Tests the caller details page, RnlLandingFragment, against a NeotronServer signed in with a
 * fixed number. Each test records its own call. openDetails then waits for exactly one Activity
 * row, lets the test amend the stored Caller in a Realm transaction, and opens the details through
 * the row's overflow menu. The tests cover the shown name, number and line type, and the
 * voicemail, help and report actions. They also cover naming from a saved contact, and a view
 * model that follows only its last loaded caller and leaves no contacts observer once destroyed.
 * The last test checks that a contacts change before any load is ignored.
 */
package com.valsaro.services.nameid.presentation.ui.rnl

import android.content.ContentValues
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentRnlLandingBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.awaitMain
import com.valsaro.services.nameid.clearStores
import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.report.ReportDialogFragment
import com.valsaro.services.nameid.signInAt
import com.valsaro.services.nameid.startFlowDone
import com.valsaro.services.nameid.utility.PhoneNumberHelper
import com.valsaro.stubs.ContactsProviderStandIn
import com.valsaro.stubs.NeotronServer
import com.zaltevo.focore.remote_neotron.FoRemoteNeotron
import io.realm.Realm
import java.lang.ref.WeakReference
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CallerDetailsTest {
    private val server = NeotronServer().start()
    private val msisdn = "12065550100"
    /**
     * Kept so that a test can reach the activity and drive its lifecycle after openDetails
     * returns.
     */
    private lateinit var screen: ActivityController<MainActivity>

    @Before
    fun setUp() {
        clearStores()
        signInAt(server, msisdn)
    }

    @After
    fun tearDown() {
        server.stop()
        clearStores()
    }

    /**
     * Menus here are popup windows, so the item is found in the application's latest popup, and
     * the looper is idled so its action runs.
     */
    private fun clickInPopup(id: Int) {
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens from the activity tab the details of the one call logged, whose stored caller [known] amends. */
    private fun openDetails(known: (Caller) -> Unit = {}): RnlLandingFragment {
        startFlowDone()
        screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        // The list comes from whichever child fragment is resumed, the filter page currently shown
        // in the ACTIVITY tab.
        val list = main.supportFragmentManager.findFragmentByTag("ACTIVITY")!!.childFragmentManager.fragments
            .first { it.isResumed }.requireView().findViewById<RecyclerView>(R.id.recycler_view_activity)
        // The layout runs inside the wait so rows appear as data arrives; the wait ends only at
        // exactly one row, so each test records exactly one call.
        awaitMain { list.layout(0, 0, 1000, 3000); list.childCount == 1 }
        // With one call logged, the first stored Caller is that call's caller; it is edited inside
        // a transaction, and findFirst returning null fails the test here.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { known(it.where(Caller::class.java).findFirst()!!) } }

        // The row's menu opens the caller's details.
        list.getChildAt(0).findViewById<View>(R.id.recent_item_more_button).performClick()
        clickInPopup(R.id.overflow_detail_button)
        assertEquals(NameIDPage.CallerDetailsPage, main.getTabState().getCurrent())
        // The details fragment is found by the tag page_1 and cast; any other fragment under that
        // tag would fail the cast.
        return main.supportFragmentManager.findFragmentByTag("page_1") as RnlLandingFragment
    }

    @Test
    fun aCallsDetailsShowTheCallerAndItsMenuSendsItToVoicemail() {
        server.recordCall(msisdn, "12065550101", "Alice")
        // The lookup service knows the line as a mobile one.
        val details = openDetails { it.lineType = "mobile" }
        val binding = DataBindingUtil.getBinding<FragmentRnlLandingBinding>(details.requireView())!!
        // Pending bindings are run so the text views hold the caller's values before they are
        // read.
        binding.executePendingBindings()
        assertEquals("Alice", binding.callerNameText.text.toString())
        assertEquals(PhoneNumberHelper.formatNumber("12065550101"), binding.callerNumberText.text.toString())
        // The line type text is the second child of its layout, and the stored lineType mobile is
        // shown capitalized.
        val phoneType = details.requireView().findViewById<ViewGroup>(R.id.rnl_phone_type_layout).getChildAt(1) as TextView
        assertEquals("Mobile", phoneType.text.toString())

        binding.overflowMenuButton.performClick()
        clickInPopup(R.id.overflow_voicemail_button)
        // The voicemail item posts the number with disposition 3, which is read back from the
        // server until it appears.
        awaitMain {
            FoRemoteNeotron.featuresAndUserPrefsService().getUserPreferences(1, msisdn, null, null, HashMap())
                .blockingFirst().preferenceItems.map { it.number to it.disposition } == listOf("12065550101" to 3)
        }

        binding.helpButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        binding.reportButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The report dialog is added to the details fragment's own child manager, not the
        // activity's, under REPORT_CALLER.
        assertTrue(details.childFragmentManager.findFragmentByTag("REPORT_CALLER") is ReportDialogFragment)
    }

    @Test
    fun aContactsDetailsAreTitledWithTheContactsName() {
        // A contacts provider is registered for the contacts authority and read permission is
        // granted, so the app's contact lookup can find the inserted entry.
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        RuntimeEnvironment.getApplication().contentResolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            ContentValues().apply {
                put(ContactsContract.Contacts.DISPLAY_NAME, "Bob")
                put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+12065550102")
            })
        // The call is recorded with an empty name, so the shown name can only come from the
        // contact.
        server.recordCall(msisdn, "12065550102", "")
        val details = openDetails()
        val binding = DataBindingUtil.getBinding<FragmentRnlLandingBinding>(details.requireView())!!
        binding.executePendingBindings()
        assertEquals("Bob", binding.callerNameText.text.toString())
        // The latest popup announces the saved contact by its name.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals("Contact saved: Bob", popup.findViewById<TextView>(R.id.text).text.toString())
    }

    @Test
    fun detailsFollowOnlyTheirLastCallerAndNoContactsOnceClosed() {
        server.recordCall(msisdn, "12065550101", "Alice")
        val details = openDetails()
        // With the details fragment as owner, ViewModelProvider returns the same view model
        // instance that the page uses.
        val model = ViewModelProvider(details)[RnlLandingViewModel::class.java]
        val other = Caller().apply { e164Number = "12065550103" }
        // A second caller is stored so that its details can be opened over the first caller's.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealm(other) } }
        screen.get().openCallerDetails(false, other.id)
        // The model loads again after the second page opens, so its last caller is the new one.
        model.loadCaller(screen.get(), true)
        val shown = mutableListOf<String?>()
        // Each change to the number field records which caller the model holds, so any switch back
        // to the first caller shows up in shown.
        model.getNumberField().addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                shown += model.getCallerDetails()?.e164Number
            }
        })
        // A later lookup result for the first caller is not shown in its place.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction {
            // Renaming the first caller in Realm is a later result for a caller the model no
            // longer follows.
            it.where(Caller::class.java).equalTo("e164Number", "12065550101").findFirst()!!.name = "Alice B"
        } }
        shadowOf(Looper.getMainLooper()).idle()
        // The recorded list is the assertion message, so a failure shows what the model held.
        assertFalse(shown.toString(), "12065550101" in shown)

        screen.pause().stop().destroy()
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // Once the activity is destroyed, no content observer remains on the contacts URI.
        assertTrue(shadowOf(resolver).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty())
    }

    @Test
    fun aContactsChangeBeforeAnyCallerIsLoadedIsIgnored() {
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        // The view model is built directly with a weak reference to the application and has no
        // caller loaded.
        val details = RnlLandingViewModel(WeakReference(RuntimeEnvironment.getApplication()))
        RuntimeEnvironment.getApplication().contentResolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            ContentValues().apply {
                put(ContactsContract.Contacts.DISPLAY_NAME, "Bob")
                put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+12065550102")
            })
        shadowOf(Looper.getMainLooper()).idle()
        // The insert is a contacts change, yet with no caller loaded the model reports no contact.
        assertFalse(details.getHasContact().get())
    }
}
