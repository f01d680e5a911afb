package com.valsaro.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the JVM
 * host does not have. It holds the contacts that the tests and the start insert (display name and
 * phone number, inserted at ContactsContract.CommonDataKinds.Phone.CONTENT_URI) and answers phone
 * lookups (ContactsContract.PhoneLookup.CONTENT_FILTER_URI) as the system provider does. It is not
 * in the manifest: on a phone the system provider answers; the tests and the start register this
 * one with Robolectric.setupContentProvider.
 */
class ContactsProviderStandIn : ContentProvider() {

    private class Row(val id: Long, val name: String?, val number: String)

    private val rows = mutableListOf<Row>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val number = values?.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) ?: return null
        val row = Row(rows.size + 1L, values.getAsString(ContactsContract.Contacts.DISPLAY_NAME), number)
        rows.add(row)
        context!!.contentResolver.notifyChange(ContactsContract.Contacts.CONTENT_URI, null)
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, row.id.toString())
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        val lookup = ContactsContract.PhoneLookup.CONTENT_FILTER_URI
        if (uri.authority != lookup.authority || uri.pathSegments.firstOrNull() != lookup.lastPathSegment) return null
        val number = uri.lastPathSegment ?: return null
        val columns = projection ?: arrayOf(BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.NUMBER)
        val cursor = MatrixCursor(columns)
        rows.filter { PhoneNumberUtils.compare(it.number, number) }.forEach { row ->
            cursor.addRow(columns.map {
                when (it) {
                    BaseColumns._ID -> row.id
                    ContactsContract.PhoneLookup.DISPLAY_NAME -> row.name
                    ContactsContract.PhoneLookup.NUMBER -> row.number
                    else -> null
                }
            })
        }
        return cursor
    }

    override fun getType(uri: Uri): String? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
