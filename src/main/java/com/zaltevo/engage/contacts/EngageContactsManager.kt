/*
 * Wraps the platform contacts provider for the SDK. It maps raw contact ids to aggregate contact
 * ids, deletes an SDK contact's raw contacts or selected mobile numbers through batched
 * ContentResolver operations, and recognizes SDK push payloads by gunzipping them and checking
 * their first #-separated field. The object keeps no state, so each method works only from its
 * arguments and the provider's current rows. Deletions go through applyBatch under the contacts
 * authority. deleteRawContact reports its outcome as a Boolean, while deletePhoneNumbers only
 * prints batch failures. decompressGzip feeds isEngagePayload.
 */
package com.zaltevo.engage.contacts

import android.content.ContentProviderOperation
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.provider.ContactsContract
import android.content.OperationApplicationException
import com.zaltevo.engage.core.component.IContactComponent
import com.zaltevo.engage.core.util.log.L
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.zip.GZIPInputStream

object EngageContactsManager : IContactComponent {
    val phoneContentUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI

    /**
     * Sentinel returned by getContactId when the query yields no cursor or no matching row.
     */
    private const val CONTACT_NOT_FOUND = -1L

    /**
     * Returns the contact id of the raw contact with the given id, or -1 if none is found.
     */
    fun getContactId(context: Context, contactId: Long): Long {
        var id: Long
        // The contactId argument is matched against RAW_CONTACT_ID in the Data table. CONTACT_ID
        // is read from the first row only, which is enough because every data row of one raw
        // contact belongs to the same aggregate contact.
        val foundCursor: Cursor? = context.contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(ContactsContract.Data.CONTACT_ID),
                ContactsContract.Data.RAW_CONTACT_ID + " =?",
                arrayOf(contactId.toString()), null)

        // A null cursor and an empty result both give -1. For example, a raw contact that exists
        // but has no data rows still returns -1.
        id = if (foundCursor == null) {
            CONTACT_NOT_FOUND
        } else {
            if (foundCursor.moveToFirst()) {
                val idIndex: Int = foundCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID)
                foundCursor.getLong(idIndex)
            } else {
                CONTACT_NOT_FOUND
            }
        }
        // The cursor is closed only after the id has been read out of it, so closing here does not
        // affect the returned value.
        foundCursor?.close()

        if(id == CONTACT_NOT_FOUND)
            L.e("Created contact id is -1")
        return id
    }

    @Suppress("UNUSED")
    fun queryWithPath(context: Context, contactUri: Uri,
                      path: String?,
                      projection: Array<String?>?,
                      selection: String?,
                      selectionArgs: Array<String?>?): Cursor? {
        // The path is percent-encoded, so a value containing a slash is appended as one segment
        // rather than several.
        val uri = if (path != null) {
            Uri.withAppendedPath(contactUri, Uri.encode(path))
        } else {
            contactUri
        }

        return context.contentResolver.query(uri, projection, selection, selectionArgs, null)
    }

    @Throws(IOException::class)
    fun decompressGzip(payload: ByteArray): String {
        val byteStream = ByteArrayInputStream(payload)
        // use closes the reader, which closes the gzip and byte streams. The text is decoded as
        // UTF-8, Kotlin's default, and a payload that is not gzip throws IOException.
        return GZIPInputStream(byteStream).bufferedReader().use(BufferedReader::readText)
    }

    fun deletePhoneNumbers(context: Context, contactId: Long, numbers: List<String>) {
        val operations: ArrayList<ContentProviderOperation> = ArrayList()
        // Builds one delete per number, so an empty list sends an empty batch. For numbers
        // ["+1555"] and contact 42, only rows with contact id 42, phone mimetype, number exactly
        // "+1555" and mobile type are removed. The same number stored as home, or formatted
        // differently, stays.
        numbers.forEach {
            val selectionArgs = arrayOf(contactId.toString(),
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    it,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE.toString())
            val operation = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.CONTACT_ID + " = ?" +
                    " AND " + ContactsContract.Data.MIMETYPE + " = ?" +
                    " AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?" +
                    " AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " =? ", selectionArgs)
                    .build()
            operations.add(operation)
        }
        // Only remote and batch-application failures are caught and printed. Any other exception
        // reaches the caller, and nothing tells the caller whether rows were removed.
        try {
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: OperationApplicationException) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes a contact from RawContact that the contact list apps will use to display contact information.
     *
     *
     * **Note**: By deleting the raw contact, caller also deletes all associated data.
     *
     * @param context   Caller package context
     * @param contactId Delete all Email, Phone, Address, etc that associate with this id
     * @return True if successful in deleting one or more entry and false otherwise.
     */
    override fun deleteRawContact(context: Context, contactId: Long): Boolean {
        var operationSuccessful = false
        try {
            val operations = ArrayList<ContentProviderOperation>()
            // Delete raw contact based on ID
            // Note that by deleting the raw contact, we also deleted all associated data
            operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", arrayOf(contactId.toString()))
                    .build())
            // The single delete matches every raw contact of the aggregate contact, so its one
            // result can count several rows.
            val results = context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
            // results[0] belongs to the only operation, and its count is the number of rows
            // removed. For example, 2 for a contact merged from two raw contacts gives true, while
            // 0 gives false.
            if (results.isNotEmpty()) {
                val r = results[0]
                val rowsAffected = r.count!!
                L.v("$rowsAffected Engage contact removed")
                if (rowsAffected > 0) {
                    operationSuccessful = true
                }
            }
        } catch (e: Exception) {
            // Any failure, including a null count hitting the !! above, is logged here and yields
            // false.
            L.e("Error occurred while deleting contact")
        }

        return operationSuccessful
    }

    //region Helper
    fun isEngagePayload(payload: ByteArray): Boolean {
        // A payload that is not gzip, or whose text before the first # is not Engage, gives false.
        // For example, "Engage#x" gives true, and "Engage" alone also gives true because split
        // returns the whole string as part 0.
        return try {
            val engagePayload: String? = decompressGzip(payload)
            val parts: List<String>? = engagePayload?.split("#")
            parts!![0] == "Engage"
        } catch (e: Exception) {
            false
        }
    }
    //endregion
}
