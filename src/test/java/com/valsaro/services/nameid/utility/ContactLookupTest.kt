/*
 * Checks ContactLookup against a contacts provider registered under ContactsContract.AUTHORITY and
 * filled through the content resolver, and checks the choices FavoritesContactsPolicy makes.
 * Before each test, one contact is stored with its number written with punctuation, while lookups
 * use 1 followed by ten digits. ContactLookup is reached through getInstance, so the listener test
 * removes the listener it adds.
 */
package com.valsaro.services.nameid.utility

import android.Manifest
import android.content.ContentValues
import android.os.Looper
import android.provider.ContactsContract
import com.valsaro.services.nameid.domain.policy.FavoritesContactsPolicy
import com.valsaro.stubs.ContactsProviderStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactLookupTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun contacts() {
        // Registering the provider under the contacts authority makes inserts to ContactsContract
        // URIs land in it.
        Robolectric.setupContentProvider(ContactsProviderStandIn::class.java, ContactsContract.AUTHORITY)
        addContact("Ada Lovelace", "(206) 342-1234")
    }

    private fun addContact(name: String, number: String) {
        app.contentResolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Contacts.DISPLAY_NAME, name)
            put(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
        })
    }

    @Test
    fun findsTheContactOfANumberAndOffersFavoritesOnlyWithoutOne() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val lookup = ContactLookup.getInstance()

        // The contact was stored as (206) 342-1234 and is found by 12063421234, so the match does
        // not depend on how the number was written.
        val known = lookup.getContact("12063421234")
        assertEquals("Ada Lovelace", known?.name)
        // A number with no contact gives null, not an empty contact.
        assertNull(lookup.getContact("12065550199"))

        // A matching contact means favorites are not offered, even with the permission granted.
        assertFalse(FavoritesContactsPolicy(known, hasPermission = true, canAskForPermission = true).canShowFavorites())
        // Without a contact, the permission alone is enough to show favorites, with no need to be
        // able to ask.
        assertTrue(FavoritesContactsPolicy(null, hasPermission = true, canAskForPermission = false).canShowFavorites())
        // Without the permission but able to ask, the policy asks for it.
        assertTrue(FavoritesContactsPolicy(null, hasPermission = false, canAskForPermission = true).shouldRequestPermission())
        // With neither the permission nor a way to ask, no favorites are shown.
        assertFalse(FavoritesContactsPolicy(null, hasPermission = false, canAskForPermission = false).canShowFavorites())
    }

    @Test
    fun findsNoContactWithoutThePermission() {
        // With READ_CONTACTS denied, even the number stored in setup is not found.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS)
        assertNull(ContactLookup.getInstance().getContact("12063421234"))
    }

    @Test
    fun tellsItsListenersWhenTheContactsChange() {
        var updates = 0
        val listener = object : ContactLookup.ContactUpdateListener {
            override fun onContactsUpdated() { updates++ }
        }
        val lookup = ContactLookup.getInstance()
        lookup.addListener(listener)
        addContact("Grace Hopper", "2065550123")
        // Idling the main looper delivers the change notification, so the one insert gives one
        // call.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, updates)

        lookup.removeListener(listener)
        addContact("Alan Turing", "2065550124")
        shadowOf(Looper.getMainLooper()).idle()
        // After removal the count stays at 1, because the second insert reaches no listener.
        assertEquals(1, updates)
    }
}
