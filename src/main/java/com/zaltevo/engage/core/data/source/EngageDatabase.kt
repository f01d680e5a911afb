/*
 * Stores content metadata, content bodies, number-to-content mappings, analytics backups,
 * registration statuses and a content retry queue in one SQLite database, and answers the
 * ContentDataSource queries over them. The constructor opens the database once through the shared
 * DatabaseSupport, which also turns on foreign keys; ContentOpenHelper creates or upgrades the
 * schema to version 7 on that first open. Every public method calls ensureOpen before touching the
 * connection. CydMetadata rows keyed by cvid are the parents: CydContent and ANumberMappings point
 * at them with ON DELETE CASCADE, so deleting metadata also removes its content and number
 * mappings.
 */
package com.zaltevo.engage.core.data.source

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import com.zaltevo.engage.core.data.ContentDataSource
import com.zaltevo.engage.core.domain.model.ContactTid
import com.zaltevo.engage.core.domain.model.ContentMetadataRef
import com.zaltevo.engage.core.domain.model.ContentRetry
import com.zaltevo.engage.core.domain.model.EngageContent
import com.zaltevo.engage.core.domain.model.EngageContentMetadata
import com.zaltevo.engage.core.domain.model.PhoneNumberStatus
import com.zaltevo.engage.core.service.analytics.TelemetryEvent
import com.zaltevo.engage.core.util.exception.EngageInternalException
import com.zaltevo.engage.core.util.log.L
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONObject

/**
 * Each data method runs directly on the single SQLiteDatabase held in database, with no
 * transaction around multi-row work, so a failure partway through a loop leaves the rows already
 * written in place.
 */
class EngageDatabase(context: Context) : ContentDataSource {

    companion object {

        /**
         * Shared by all instances; it carries no state of its own, only the open-and-configure
         * steps.
         */
        private val support = DatabaseSupport()

        /**
         * Not assigned anywhere in this class; it is a slot that other code may fill with a data
         * source.
         */
        var instance: ContentDataSource? = null
    }

    /**
     * Set once in init from openDatabase; ensureOpen throws if it is still null, which lets the
     * later database!! calls assume a value.
     */
    var database: SQLiteDatabase? = null
    private val connectionLock: ReentrantLock = ReentrantLock()

    init {
        // Opening here triggers onCreate or onUpgrade on first use, so the schema is at version 7
        // before any method runs.
        database = support.openDatabase(ContentOpenHelper(context))
    }

    /**
     * cvid is the primary key of CydMetadata, so with CONFLICT_IGNORE a second insert of the same
     * cvid returns -1 and leaves the stored row as it was. For example, inserting cvid "a" twice
     * returns true and then false. The keep flag is stored as 1 or 0 to match the INTEGER column.
     */
    override fun insertMetadata(engageMetadata: EngageContentMetadata): Boolean {
        ensureOpen()

        val values = ContentValues()
        values.put("tid", engageMetadata.tid)
        values.put("ctid", engageMetadata.ctid)
        values.put("cvid", engageMetadata.cvid)
        values.put("spid", engageMetadata.spid)
        values.put("exp", engageMetadata.exp)
        values.put("keep", if (engageMetadata.keep) 1 else 0)
        values.put("nbf", engageMetadata.nbf)
        val rowId = database!!.insertWithOnConflict(
            "CydMetadata",
            null,
            values,
            SQLiteDatabase.CONFLICT_IGNORE
        )

        return rowId != -1L
    }

    /**
     * Reads from the metadata table only, so a cvid that has no row there gives an empty list.
     */
    override fun getMetadataByCvid(cvid: String): List<ContentMetadataRef> {
        return queryMetadata(
            "SELECT cvid, tid, ctid FROM CydMetadata WHERE cvid = ?",
            arrayOf(cvid)
        )
    }

    /**
     * exp is compared against System.currentTimeMillis(), so it is treated as a millisecond epoch
     * time. For example, with now at 1500, rows with exp 1000 or 1500 are returned and a row with
     * exp 2000 is not.
     */
    override fun getExpiredMetadata(): List<ContentMetadataRef> {
        return queryMetadata(
            "SELECT cvid, tid, ctid FROM CydMetadata WHERE exp <= ${System.currentTimeMillis()}",
            null
        )
    }

    /**
     * Finds metadata that no number mapping points at. The correlated NOT EXISTS keeps a metadata
     * row only if no ANumberMappings row has metadataId equal to its cvid.
     */
    override fun getMetadataWithoutMappings(): List<ContentMetadataRef> {
        val query = "SELECT metadata.cvid, metadata.tid AS tid, metadata.ctid AS ctid " +
            "FROM CydMetadata metadata " +
            "WHERE NOT EXISTS (" +
            "SELECT 1 FROM ANumberMappings mappings WHERE mappings.metadataId = metadata.cvid)"
        return queryMetadata(query, null)
    }

    /**
     * Maps each row to a ContentMetadataRef from column 0 as cvid and column 1 as tid, so any
     * query passed in must select cvid first and tid second; extra columns, such as ctid, are not
     * read. An empty result gives an empty list.
     */
    fun queryMetadata(query: String, args: Array<String>?): List<ContentMetadataRef> {
        ensureOpen()

        val ids = ArrayList<ContentMetadataRef>()
        val metadataQuery = database!!.rawQuery(query, args)

        while (metadataQuery.moveToNext()) {
            val cvid = metadataQuery.getString(0)
            val tid = metadataQuery.getString(1)
            ids.add(ContentMetadataRef(cvid, tid))
        }

        metadataQuery.close()
        return ids
    }

    /**
     * Deletes one cvid at a time, reusing a one-element argument array. An empty list deletes
     * nothing, and an id with no matching row is passed over without error. With foreign keys on,
     * each delete cascades to the content and mapping rows of that cvid.
     */
    override fun deleteMetadataByIds(ids: List<String>) {
        ensureOpen()

        val placeholder = arrayOf("")
        for (id in ids) {
            placeholder[0] = id
            database!!.delete("CydMetadata", "cvid = ?", placeholder)
        }
    }

    /**
     * Collects every metadataId of the contact's content rows before deleting, so the cursor is
     * fully read and closed only after deleteMetadataByIds has run. The finally block closes it
     * even if a query or delete throws.
     */
    override fun deleteMetadataByContactId(contactId: Long) {
        var result: Cursor? = null

        L.d("DB - deleteMetadataByContactId")

        ensureOpen()

        try {
            // contactId is passed as a string argument; SQLite's type affinity still compares it
            // against the INTEGER column.
            result = database!!.rawQuery(
                "SELECT metadataId FROM CydContent WHERE contactId = ?",
                arrayOf(contactId.toString())
            )

            L.d("deleteMetadataByContactId #count = ${result.count}")
            // Every returned metadataId is deleted. If there are no rows, nothing is
            // deleted.
            val ids = ArrayList<String>()
            while (result.moveToNext()) {
                ids.add(result.getString(0))
            }
            deleteMetadataByIds(ids)
            // cascade delete removes the content and mapping rows of the deleted metadata
        } finally {
            result?.close()
        }
    }

    /**
     * Runs one join query per cvid. A cvid with no CydContent row adds nothing, and a cvid with
     * two content rows adds two ContactTid pairs with the same tid.
     */
    override fun getContactTargets(ids: List<String>): List<ContactTid> {
        ensureOpen()

        val targets = ArrayList<ContactTid>()

        for (cvid in ids) {
            val cursor = database!!.rawQuery(
                "SELECT m.tid, c.contactId FROM CydMetadata m JOIN CydContent c ON " +
                    "(m.cvid = c.metadataId) WHERE m.cvid = ?",
                arrayOf(cvid)
            )

            while (cursor.moveToNext()) {
                val tid = cursor.getString(0)
                val contactId = cursor.getLong(1)
                targets.add(ContactTid(contactId, tid))
            }
            cursor.close()
        }
        return targets
    }

    /**
     * firedAt is the primary key, so with CONFLICT_IGNORE a second event with the same timestamp
     * is dropped silently. For example, two events both fired at 1000 store only the first. The
     * body is kept as the event's encoded JSON text.
     */
    override fun insertAnalyticsEvents(events: List<TelemetryEvent>) {
        ensureOpen()

        for (e in events) {
            val values = ContentValues()
            values.put("firedAt", e.timestamp)
            values.put("eventBody", e.encode().toString())

            database!!.insertWithOnConflict(
                "AnalyticsBackup",
                null,
                values,
                SQLiteDatabase.CONFLICT_IGNORE
            )
        }
    }

    /**
     * Removes every backed-up event; the caller decides when the backup has been read or sent.
     */
    override fun clearAnalyticsBackup() {
        ensureOpen()
        database!!.delete("AnalyticsBackup", null, null)
    }

    /**
     * Returns the stored JSON strings in the order the table yields them, which is not sorted by
     * firedAt. An empty table gives an empty list.
     */
    override fun getAnalyticsBackup(): MutableList<String> {
        ensureOpen()
        val backups = ArrayList<String>()

        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery("SELECT eventBody FROM AnalyticsBackup", null)

            while (cursor.moveToNext()) {
                val engageBackup = cursor.getString(0)
                backups.add(engageBackup)
            }
        } finally {
            cursor?.close()
        }
        return backups
    }

    /**
     * Columns are looked up by name, so the mapping does not depend on column order. Any error is
     * logged and the statuses read so far are returned, so a failure can look like a shorter list.
     */
    override fun getRegistrationStatuses(): MutableList<PhoneNumberStatus> {
        ensureOpen()
        val statuses = ArrayList<PhoneNumberStatus>()

        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery("SELECT * FROM RegistrationStatus", null)

            while (cursor.moveToNext()) {
                statuses.add(
                    PhoneNumberStatus(
                        number = cursor.getString(cursor.getColumnIndex("number")),
                        bearer = cursor.getString(cursor.getColumnIndex("bearer")),
                        info = cursor.getString(cursor.getColumnIndex("info"))
                    )
                )
            }
        } catch (e: Throwable) {
            L.e(e.message ?: "error when getting list of registration statuses")
        } finally {
            cursor?.close()
        }

        return statuses
    }

    /**
     * number is the primary key, so the insert is ignored when the number already exists, and the
     * update then overwrites bearer and info for that number. For example, saving number "1" with
     * bearer "x" and then with bearer "y" leaves a single row with bearer "y".
     */
    override fun saveRegistrationStatus(status: PhoneNumberStatus) {
        ensureOpen()
        val values = ContentValues()
        values.put("number", status.number)
        values.put("bearer", status.bearer)
        values.put("info", status.info)

        val rowId = database!!.insertWithOnConflict(
            "RegistrationStatus",
            null,
            values,
            SQLiteDatabase.CONFLICT_IGNORE
        )

        if (rowId == -1L) {
            // The row already exists, so update it instead (upsert).
            database!!.update(
                "RegistrationStatus",
                values,
                "number = ?",
                arrayOf(status.number)
            )
        }
    }

    override fun deleteRegistrationStatus(number: String) {
        ensureOpen()
        database!!.delete("RegistrationStatus", "number = ?", arrayOf(number))
    }

    /**
     * Stores the variables JSON as text, which nextRetryRecord parses back. An insert that returns
     * a negative row id is turned into an EngageInternalException rather than a false return.
     */
    override fun insertRetryRecord(message: ContentRetry.ContentRetryRecord) {
        ensureOpen()

        val contentValues = ContentValues()
        contentValues.put("type", message.type)
        contentValues.put("jwt", message.jwt)
        contentValues.put("getUrl", message.getUrl)
        contentValues.put("doneUrl", message.doneUrl)
        contentValues.put("callingNumber", message.callingNumber)
        contentValues.put("id", message.id)
        contentValues.put("cid", message.cid)
        contentValues.put("cvid", message.cvid)
        contentValues.put("spid", message.spid)
        contentValues.put("keep", message.keep)
        contentValues.put("nbf", message.nbf)
        contentValues.put("exp", message.exp)
        contentValues.put("variables", message.variables.toString())
        contentValues.put("version", message.version)

        val record = database!!.insertWithOnConflict(
            "ContentRetryQueue", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE
        )

        L.v("Retry Record ID: $record")
        if (record < 0L) {
            throw EngageInternalException("Inserting an event record failed.")
        }
    }

    /**
     * Deletes every queued record; nextRetryRecord never deletes, so this is the only way in this
     * class to drain the queue.
     */
    override fun clearRetryQueue() {
        ensureOpen()
        database!!.delete("ContentRetryQueue", null, null)
    }

    /**
     * Returns the queued row with the lowest ROWID, or null when the queue is empty. Reading does
     * not remove the row, so repeated calls return the same record until the queue is cleared.
     */
    override fun nextRetryRecord(): ContentRetry.ContentRetryRecord? {
        var cursor: Cursor? = null
        var retryRecord: ContentRetry.ContentRetryRecord? = null

        ensureOpen()

        try {
            cursor = database!!.rawQuery(
                "SELECT * FROM ContentRetryQueue ORDER BY ROWID ASC LIMIT 1",
                null
            )

            if (cursor!!.count > 1) {
                throw EngageInternalException("Selected more than one content record.")
            }

            if (cursor.moveToNext()) {
                // The indexes 0 to 13 follow the column order of the ContentRetryQueue CREATE
                // TABLE, which SELECT * returns. A new column in the table would have to keep this
                // order to stay aligned.
                val rType = cursor.getString(0)
                val rJwt = cursor.getString(1)
                val rGetUrl = cursor.getString(2)
                val rDoneUrl = cursor.getString(3)
                val rCallingNumber = cursor.getString(4)
                val rId = cursor.getString(5)
                val rCid = cursor.getString(6)
                val rCvid = cursor.getString(7)
                val rSpid = cursor.getString(8)
                // keep is true for any positive stored value, not only 1.
                val rKeep = cursor.getInt(9) > 0
                val rNbf = cursor.getLong(10)
                val rExp = cursor.getLong(11)
                val rVariables = cursor.getString(12)
                val rVersion = cursor.getInt(13)

                // Variables that are not a valid JSON object make the whole read fail with an
                // exception instead of returning a partial record.
                val variables = try {
                    JSONObject(rVariables)
                } catch (e: Throwable) {
                    throw EngageInternalException("Unable to parse variables as json.")
                }

                retryRecord = ContentRetry.ContentRetryRecord(
                    rType,
                    rJwt,
                    rGetUrl,
                    rDoneUrl,
                    rCallingNumber,
                    rId,
                    rCid,
                    rCvid,
                    rSpid,
                    rKeep,
                    rNbf,
                    rExp,
                    variables,
                    rVersion
                )
            }
        } finally {
            cursor?.close()
        }

        return retryRecord
    }

    /**
     * Each number first loses any existing mapping, so a number points at no more than one program
     * after the call. For example, if "555" maps to cvid A and is then inserted for cvid B, the A
     * row is deleted and a B row added. With foreign keys on, an unknown programId makes the
     * insert fail, which raises an exception and leaves the numbers processed earlier in place.
     */
    override fun insertANumberMappings(programId: String, aNumbers: List<String>) {
        ensureOpen()

        for (aNumber in aNumbers) {
            val isDeleted = database!!.delete("ANumberMappings", "aNumber = ?", arrayOf(aNumber))
            L.v("Is aNumber $aNumber deleted: $isDeleted", true)

            val values = ContentValues()
            // A null id lets the INTEGER PRIMARY KEY take a new rowid.
            values.putNull("id")
            values.put("metadataId", programId)
            values.put("aNumber", aNumber)

            val aNumberId = database!!.insert("ANumberMappings", null, values)
            if (aNumberId < 0) {
                throw EngageInternalException("Inserting a number mapping record failed.")
            }
        }
    }

    /**
     * Lists every number mapped to the given cvid. Errors are logged and whatever was read before
     * them is returned.
     */
    override fun getANumbers(cvid: String): List<String> {
        ensureOpen()
        val aNumbers = ArrayList<String>()

        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(
                "SELECT aNumber FROM ANumberMappings WHERE metadataId = ?",
                arrayOf(cvid)
            )

            while (cursor.moveToNext()) {
                val aNumber = cursor.getString(0)
                aNumbers.add(aNumber)
            }
        } catch (e: Throwable) {
            L.e("database error", e)
        } finally {
            cursor?.close()
        }
        return aNumbers
    }

    /**
     * The pattern is "%" followed by the suffix, so "123" matches "+44123" and "123". Any % or _
     * inside postFix also act as LIKE wildcards, LIKE ignores ASCII case, and an empty suffix
     * matches every mapping.
     */
    override fun findANumbersBySuffix(postFix: String): List<String> {
        ensureOpen()
        val aNumbers = ArrayList<String>()

        var cursor: Cursor? = null
        try {
            cursor = database!!.rawQuery(
                "SELECT aNumber FROM ANumberMappings WHERE aNumber LIKE ?",
                arrayOf("%$postFix")
            )

            while (cursor.moveToNext()) {
                val aNumber = cursor.getString(0)
                aNumbers.add(aNumber)
            }
        } catch (e: Throwable) {
            L.e("database error", e)
        } finally {
            cursor?.close()
        }
        return aNumbers
    }

    /**
     * Joins the mapping, metadata and content rows for one number and builds a single
     * EngageContent, or returns null when the number has no mapping with both metadata and
     * content. The result's aNumbers list is left empty.
     */
    override fun getContentByANumber(aNumber: String): EngageContent? {
        ensureOpen()

        var cursor: Cursor? = null
        var engageContent: EngageContent? = null
        try {
            cursor = database!!.rawQuery(
                "SELECT metadata.tid, metadata.ctid, metadata.cvid, metadata.spid, " +
                    "metadata.exp, metadata.keep, metadata.nbf, content.variables, " +
                    "content.content, content.contactId " +
                    "FROM CydMetadata metadata, CydContent content, ANumberMappings mappings " +
                    "WHERE  mappings.aNumber = ? " +
                    "AND mappings.metadataId = metadata.cvid " +
                    "AND mappings.metadataId = content.metadataId",
                arrayOf(aNumber)
            )

            // Several rows can come back when one cvid has more than one content row. They are
            // accepted only when every row has the same (cvid, spid) pair; rows for different
            // pairs are logged and rejected with an exception.
            if (cursor.count > 1) {
                val results = ArrayList<Pair<String, String>>()
                while (cursor.moveToNext()) {
                    val cvid = cursor.getString(2)
                    val spid = cursor.getString(3)
                    results.add(Pair(cvid, spid))
                }

                // Rewinds after the scan so the cursor can be read again below.
                cursor.moveToFirst()
                val uniques = results.distinct()
                if (uniques.size == 1) {
                    L.v("Multiple contents found the aNumber but they are all the same")
                } else {
                    L.e("One number maps to different contents")
                    dumpCursor(cursor)
                    throw EngageInternalException("One number maps to different contents")
                }
            }

            if (cursor.moveToNext()) {
                val tid = cursor.getString(0)
                val ctid = cursor.getString(1)
                val cvid = cursor.getString(2)
                val spid = cursor.getString(3)
                val exp = cursor.getLong(4)
                // keep is true only when the stored value is exactly 1, unlike nextRetryRecord,
                // which accepts any positive value.
                val keep = cursor.getShort(5).toInt() == 1
                val nbf = cursor.getLong(6)
                val variables = cursor.getString(7)
                val content = cursor.getString(8)
                val contactId = cursor.getLong(9)

                // Both stored texts must parse as JSON objects; either failure ends the lookup
                // with an exception.
                val contentVariables = try {
                    JSONObject(variables)
                } catch (e: Throwable) {
                    throw EngageInternalException("Unable to parse variables as json.")
                }

                val contentJSON = try {
                    JSONObject(content)
                } catch (e: Throwable) {
                    throw EngageInternalException("Unable to parse content as json.")
                }

                engageContent = EngageContent(
                    EngageContentMetadata(
                        tid,
                        ctid,
                        cvid,
                        spid,
                        exp,
                        keep,
                        nbf
                    ),
                    contentJSON,
                    contentVariables,
                    listOf(),
                    contactId
                )
            }
        } finally {
            cursor?.close()
        }

        return engageContent
    }

    /**
     * Writes only the number mappings for the content's cvid; the metadata row must already exist
     * for the foreign key to accept them.
     */
    override fun saveContent(engageContent: EngageContent) {
        insertANumberMappings(engageContent.metadata.cvid, engageContent.aNumbers.toList())
    }

    /**
     * With foreign keys on, the insert fails unless a CydMetadata row with this cvid exists, so
     * insertMetadata has to come first. Failure is raised as an exception.
     */
    override fun insertContentRecord(engageContent: EngageContent, contactId: Long) {
        ensureOpen()

        val values = ContentValues()
        values.putNull("id")
        values.put("metadataId", engageContent.metadata.cvid)
        values.put("variables", engageContent.variables.toString())
        values.put("content", engageContent.content.toString())
        values.put("contactId", contactId)

        val contentId = database!!.insert("CydContent", null, values)

        if (contentId < 0) {
            throw EngageInternalException("Inserting a content record failed.")
        }
    }

    /**
     * Guard used by the data methods so that a missing connection gives an EngageInternalException
     * instead of a NullPointerException from database!!.
     */
    fun ensureOpen() {
        if (database == null) {
            throw EngageInternalException("Database is not open.")
        }
    }

    /**
     * Logs every row from the cursor's current position using the column layout of the
     * getContentByANumber query, then rewinds to the first row.
     */
    fun dumpCursor(cursor: Cursor) {
        L.d("++++++++++++++++++++++++++\n", true)
        L.d("Cursor length is ${cursor.count}", true)
        while (cursor.moveToNext()) {
            L.d("tid: ${cursor.getString(0)}", true)
            L.d("ctid: ${cursor.getString(1)}", true)
            L.d("cvid: ${cursor.getString(2)}", true)
            L.d("spid: ${cursor.getString(3)}", true)
            L.d("exp: ${cursor.getLong(4)}", true)
            L.d("keep: ${cursor.getShort(5).toInt() == 1}", true)
            L.d("nbf: ${cursor.getLong(6)}", true)
            L.d("variables: ${cursor.getString(7)}", true)
            L.d("content: ${cursor.getString(8)}", true)
            L.d("contactId: ${cursor.getLong(9)}", true)
            L.d("------------------------\n", true)
        }
        cursor.moveToFirst()
    }

    /**
     * Database file "cyd_content" at schema version 7. onCreate builds the version 7 schema
     * directly, so onUpgrade runs only for files created by older versions.
     */
    class ContentOpenHelper(private val context: Context) :
        SQLiteOpenHelper(context, "cyd_content", null, 7) {
        /**
         * CydContent and ANumberMappings reference CydMetadata(cvid) with ON DELETE CASCADE, which
         * deleteMetadataByIds relies on. The tables have no foreign keys among the analytics,
         * registration and retry tables.
         */
        override fun onCreate(database: SQLiteDatabase) {
            database.execSQL(
                "CREATE TABLE CydMetadata(tid TEXT NOT NULL, ctid TEXT, " +
                    "cvid TEXT PRIMARY KEY, spid TEXT NOT NULL, exp INTEGER NOT NULL, " +
                    "keep INTEGER NOT NULL, nbf INTEGER NOT NULL DEFAULT 0)"
            )
            database.execSQL("CREATE INDEX CydMetadata_cvid ON CydMetadata(cvid)")

            database.execSQL(
                "CREATE TABLE ANumberMappings(id INTEGER PRIMARY KEY, " +
                    "metadataId TEXT " +
                    "REFERENCES CydMetadata(cvid) ON DELETE CASCADE, aNumber TEXT NOT NULL)"
            )
            database.execSQL("CREATE INDEX ANumberMappings_aNumber ON ANumberMappings(aNumber)")

            database.execSQL(
                "CREATE TABLE CydContent(id INTEGER PRIMARY KEY, metadataId TEXT " +
                    "REFERENCES CydMetadata(cvid) ON DELETE CASCADE, " +
                    "variables TEXT NOT NULL, content TEXT NOT NULL, " +
                    "contactId INTEGER NOT NULL DEFAULT 0)"
            )

            database.execSQL(
                "CREATE TABLE AnalyticsBackup(firedAt INTEGER PRIMARY KEY, " +
                    "eventBody TEXT NOT NULL)"
            )

            database.execSQL(
                "CREATE TABLE RegistrationStatus(number TEXT PRIMARY KEY, " +
                    "bearer TEXT, info TEXT)"
            )

            database.execSQL(
                "CREATE TABLE ContentRetryQueue(type TEXT, jwt TEXT, getUrl TEXT, doneUrl TEXT, " +
                    "callingNumber TEXT, id TEXT, cid TEXT, cvid TEXT, spid TEXT, " +
                    "keep INTEGER, nbf INTEGER, exp INTEGER, variables TEXT, version INTEGER)"
            )
        }

        /**
         * The steps are cumulative and run in ascending order, each guarded by oldVersion being
         * below its number. For example, an upgrade from version 5 runs only the version 6 and 7
         * steps, while one from version 1 runs all six.
         */
        override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            println("old version: $oldVersion")
            println("new version: $newVersion")

            if (oldVersion < 2) {
                database.execSQL(
                    "ALTER TABLE CydMetadata ADD nbf INTEGER NOT NULL DEFAULT 0"
                )
            }

            if (oldVersion < 3) {
                database.execSQL(
                    "ALTER TABLE CydContent ADD contactId INTEGER NOT NULL DEFAULT 0"
                )
            }

            // SQLite's ALTER TABLE cannot change an existing column's reference, so each table is
            // rebuilt by copy, drop and rename. The mapping and content tables are rebuilt first
            // because their copy joins on the old CydMetadata.id, which is dropped only
            // afterwards.
            if (oldVersion < 4) {
                // add cvid to ANumberMappings
                database.execSQL(
                    "CREATE TABLE ANumberMappingsTemp" +
                        "(id INTEGER PRIMARY KEY, " +
                        "metadataId TEXT REFERENCES CydMetadata(cvid) ON DELETE CASCADE, " +
                        "aNumber TEXT NOT NULL)"
                )
                // The inner join keeps only mappings whose metadataId matches an old metadata id,
                // swapping it for that row's cvid; mappings with no match are not copied.
                database.execSQL(
                    "INSERT INTO ANumberMappingsTemp (id, metadataId, aNumber) SELECT " +
                        "mapping.id, meta.cvid, mapping.aNumber FROM ANumberMappings mapping " +
                        "INNER JOIN CydMetadata meta WHERE mapping.metadataId = meta.id"
                )
                database.execSQL("DROP TABLE ANumberMappings")
                database.execSQL(
                    "ALTER TABLE ANumberMappingsTemp RENAME TO ANumberMappings"
                )
                // Dropping the old table also dropped its index, so it is recreated on the renamed
                // table.
                database.execSQL(
                    "CREATE INDEX ANumberMappings_aNumber ON ANumberMappings(aNumber)"
                )

                // add cvid to CydContent
                database.execSQL(
                    "CREATE TABLE CydContentTemp(id INTEGER PRIMARY KEY, " +
                        "metadataId TEXT " +
                        "REFERENCES CydMetadata(cvid) ON DELETE CASCADE, " +
                        "variables TEXT NOT NULL, content TEXT NOT NULL, " +
                        "contactId INTEGER NOT NULL DEFAULT 0)"
                )
                database.execSQL(
                    "INSERT INTO CydContentTemp (id, metadataId, variables, content, contactId) " +
                        "SELECT con.id, meta.cvid, variables, content, contactId " +
                        "FROM CydContent con INNER JOIN CydMetadata meta WHERE " +
                        "con.metadataId = meta.id"
                )
                database.execSQL("DROP TABLE CydContent")
                database.execSQL("ALTER TABLE CydContentTemp RENAME TO CydContent")

                // drop id column from CydMetadata
                database.execSQL(
                    "CREATE TABLE CydMetadataTemp(tid TEXT NOT NULL, ctid TEXT, " +
                        "cvid TEXT PRIMARY KEY, spid TEXT NOT NULL, exp INTEGER NOT NULL, " +
                        "keep INTEGER NOT NULL, nbf INTEGER NOT NULL DEFAULT 0)"
                )
                // Copies every column except the old id into a table keyed by cvid.
                database.execSQL(
                    "INSERT INTO CydMetadataTemp (tid, ctid, cvid, spid, exp, keep, nbf) " +
                        "SELECT tid, ctid, cvid, spid, exp, keep, nbf FROM CydMetadata"
                )
                database.execSQL("DROP TABLE CydMetadata")
                database.execSQL(
                    "ALTER TABLE CydMetadataTemp RENAME TO CydMetadata"
                )
                database.execSQL("CREATE INDEX CydMetadata_cvid ON CydMetadata(cvid)")
            }

            if (oldVersion < 5) {
                database.execSQL(
                    "CREATE TABLE AnalyticsBackup(firedAt INTEGER PRIMARY KEY, " +
                        "eventBody TEXT NOT NULL)"
                )
            }

            // Creates the registration table and seeds it from the API key stored in the
            // "cyd_storage" preferences, so a device registered before this version keeps its
            // bearer. With no stored key, or an empty one, the table stays empty.
            if (oldVersion < 6) {
                database.execSQL(
                    "CREATE TABLE RegistrationStatus(number TEXT PRIMARY KEY, " +
                        "bearer TEXT, info TEXT)"
                )

                val apiKey = context.applicationContext
                    .getSharedPreferences(
                        "cyd_storage",
                        Context.MODE_PRIVATE
                    ).getString("cyd_storage_apiKey", "") ?: ""

                if (apiKey.isEmpty()) {
                    L.d("Upgraded but no registration found in previous version")
                } else {
                    L.d("Registering current device as an unknown number")

                    val values = ContentValues()
                    // No phone number is known at upgrade time, so the fixed key
                    // "UNKNOWN_REGISTERED_NUMBER" stands for this device's registration.
                    values.put("number", "UNKNOWN_REGISTERED_NUMBER")
                    values.put("bearer", apiKey)
                    values.put("info", "")
                    val rowId = database.insertWithOnConflict(
                        "RegistrationStatus",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_IGNORE
                    )

                    if (rowId == -1L) {
                        // The row already exists, so update it instead (upsert).
                        database.update(
                            "RegistrationStatus",
                            values,
                            "number = ?",
                            arrayOf("UNKNOWN_REGISTERED_NUMBER")
                        )
                    }
                }
            }

            if (oldVersion < 7) {
                database.execSQL(
                    "CREATE TABLE ContentRetryQueue(type TEXT, jwt TEXT, getUrl TEXT, " +
                        "doneUrl TEXT, callingNumber TEXT, id TEXT, cid TEXT, " +
                        "cvid TEXT, spid TEXT, keep INTEGER, nbf INTEGER, " +
                        "exp INTEGER, variables TEXT, version INTEGER)"
                )
            }
        }
    }

    /**
     * Opens the writable database and turns on foreign-key enforcement for that connection, which
     * SQLite leaves off by default.
     */
    private class DatabaseSupport {
        fun openDatabase(helper: SQLiteOpenHelper): SQLiteDatabase? {
            // Getting the writable database creates or upgrades the file through the helper before
            // returning.
            val database: SQLiteDatabase = helper.writableDatabase
            if (database != null) {
                enableForeignKeys(database)
            }
            return database
        }

        private fun enableForeignKeys(database: SQLiteDatabase) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                database.execSQL("PRAGMA foreign_keys=${if (true) "ON" else "OFF"};")
            } else {
                database.setForeignKeyConstraintsEnabled(true)
            }
        }
    }
}
