/*
 * Stores callers in Realm keyed by E.164 number, inserting one only when no row has that number,
 * and looks callers up by id. Each call opens a Realm through getRealm and closes it before
 * returning.
 */
package com.valsaro.services.nameid.domain.database.rnl

import com.valsaro.services.nameid.model.Caller
import com.valsaro.services.nameid.model.CallerDetailsData
import com.valsaro.services.nameid.utility.LogUtil
import io.realm.Realm
import java.util.Date

class CallerDaoRealmImpl(
    // Lets tests supply their own Realm instance; when it returns null the default instance is used.
    private var testRealm: () -> Realm? = { null }
) : CallerDao {

    private val TAG = "CallerDaoRealmImpl#"

    // Delegates with a Caller, which is itself a CallerDetailsData.
    override fun addCallerByNumber(e164Number: String): Boolean {
        val caller = Caller().apply {
            this.e164Number = e164Number
            this.numberAsInput = e164Number
            this.name = ""
            this.date = Date()
        }
        return addCallerIfNeeded(caller)
    }

    // Returns true only when a row was inserted; an existing match or any thrown error gives
    // false.
    override fun addCallerIfNeeded(data: CallerDetailsData): Boolean {
        var status = false
        val e164Number = data.e164Number
        LogUtil.debug(TAG, "Adding caller (if needed) for $e164Number")

        var dbRealm: Realm? = null
        try {
            dbRealm = getRealm()
            val initialDbCaller = dbRealm.where(Caller::class.java)
                .equalTo("e164Number", data.e164Number)
                .findFirst()
            if (initialDbCaller != null) {
                LogUtil.debug(TAG, "Existing caller found for $e164Number. No need to add one.")
            } else {
                // Only the number, used for both number fields, and the contact come from data;
                // name starts empty and date is now.
                val newCaller = Caller().apply {
                    this.e164Number = data.e164Number
                    this.numberAsInput = data.e164Number
                    this.name = ""
                    this.date = Date()
                    this.contact = data.contact
                }
                dbRealm.executeTransaction { realm -> insertCaller(newCaller, realm) }
                status = true

                LogUtil.debug(TAG, "Added caller: $newCaller")
            }
        } catch (t: Throwable) {
            LogUtil.error(TAG, "Error while adding a Caller.", t)
        } finally {
            // Closes the Realm on every path, including after errors.
            dbRealm?.close()
        }

        return status
    }

    // use closes the Realm after the query; a missing id gives null.
    override fun getCallerById(id: String): Caller? = getRealm().use { realm ->
        val oldCaller = realm.where(Caller::class.java).equalTo("id", id).findFirst()
        oldCaller?.copy()
    }

    private fun insertCaller(newCaller: Caller, realm: Realm) {
        realm.copyToRealm(newCaller)
    }

    private fun getRealm(): Realm {
        // A non-null test Realm replaces the default instance and is closed the same way.
        return testRealm.invoke() ?: Realm.getDefaultInstance()
    }
}
