/*
 * Looks up a phone number's contact name through the contacts provider's phone lookup, and passes
 * contact changes on to registered listeners. A single ContentObserver watches the contacts URI,
 * including its descendants, while the listener set is not empty, and its callbacks arrive on the
 * main looper. getInstance hands out one shared instance, bound to the application context.
 */
package com.valsaro.services.nameid.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.ContactsContract
import androidx.core.content.ContextCompat
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.model.Contact

/**
 * Finds numbers in the device's contacts through the contacts provider, and tells its listeners
 * when the contacts change. Without the contacts permission no number is found.
 */
class ContactLookup private constructor(private val context: Context) {

    interface ContactUpdateListener {
        fun onContactsUpdated()
    }

    private val listeners = mutableSetOf<ContactUpdateListener>()

    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            // Iterates over a copy, so a listener may remove itself inside onContactsUpdated
            // without a ConcurrentModificationException.
            listeners.toList().forEach { it.onContactsUpdated() }
        }
    }

    /** The contact whose phone number matches [number], or null. */
    fun getContact(number: String): Contact? {
        if (number.isBlank() || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED) return null
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        // A null cursor yields null, and with several matches only the first row's name is used.
        // use closes the cursor either way.
        return context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) Contact(it.getString(0)) else null }
    }

    /** The provider is watched while anyone listens. */
    fun addListener(listener: ContactUpdateListener) {
        // add returns false for a listener already present, so the observer is registered only
        // when the set grows from zero to one.
        if (listeners.add(listener) && listeners.size == 1) {
            context.contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer)
        }
    }

    fun removeListener(listener: ContactUpdateListener) {
        // Removing a listener that was never added does nothing, and the observer is unregistered
        // only when the last listener leaves.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.contentResolver.unregisterContentObserver(observer)
        }
    }

    companion object {
        private var instance: ContactLookup? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): ContactLookup {
            val context = MainApplication.getAppContext()!!
            // When the application context differs, a fresh instance with no listeners replaces
            // the cached one.
            return instance?.takeIf { it.context === context } ?: ContactLookup(context).also { instance = it }
        }
    }
}
