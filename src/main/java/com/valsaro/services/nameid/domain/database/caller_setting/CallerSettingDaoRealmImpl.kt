/*
 * Reads and writes caller settings keyed by E.164 number in the default Realm. Each public method
 * opens its own instance and closes it with use. Each write runs one transaction that hands off to
 * a private helper taking the transaction's Realm. Saves prepare each setting with
 * addCallerForSetting before storing it. The reset step moves settings from state 1 to state 0.
 */
package com.valsaro.services.nameid.domain.database.caller_setting

import com.valsaro.services.nameid.model.CallerSetting
import io.realm.Realm

class CallerSettingDaoRealmImpl : CallerSettingDao
{
    override fun getByNumber(e164Number: String): CallerSetting?
    {
        // copy() is called before use closes the Realm, so the returned object comes from that
        // call rather than straight from the query.
        return Realm.getDefaultInstance().use { db ->
            db.where(CallerSetting::class.java)
                .equalTo("e164Number", e164Number)
                .findFirst()?.copy()
        }
    }

    override fun save(callerSetting: CallerSetting)
    {
        Realm.getDefaultInstance().use { db ->
            db.executeTransaction { saveInRealm(callerSetting, it) }
        }
    }

    override fun saveAll(callerSettings: List<CallerSetting>)
    {
        Realm.getDefaultInstance().use { db ->
            db.executeTransaction { saveAllInRealm(callerSettings, it) }
        }
    }

    override fun deleteByNumber(e164Number: String)
    {
        Realm.getDefaultInstance().use { db ->
            db.executeTransaction { deleteByNumberInRealm(e164Number, it) }
        }
    }

    override fun deleteByNumbers(e164Numbers: List<String>)
    {
        Realm.getDefaultInstance().use { db ->
            db.executeTransaction { deleteNumbersInRealm(e164Numbers, it) }
        }
    }

    override fun resetAllStates()
    {
        Realm.getDefaultInstance().use { db ->
            db.executeTransaction { resetActiveStates(it) }
        }
    }


    override fun clear()
    {
        Realm.getDefaultInstance().use { db ->
            db.executeTransaction { it.delete(CallerSetting::class.java) }
        }
    }

    private fun saveInRealm(callerSetting: CallerSetting, realmOp: Realm)
    {
        // addCallerForSetting runs inside the same transaction and before the setting is written.
        callerSetting.addCallerForSetting(callerSetting.e164Number, realmOp)
        realmOp.copyToRealmOrUpdate(callerSetting)
    }

    private fun saveAllInRealm(callerSettings: List<CallerSetting>, realmOp: Realm)
    {
        // Every setting is prepared first, then the whole list is written in one call, so a
        // failure rolls back the entire batch.
        callerSettings.forEach { setting ->
            setting.addCallerForSetting(setting.e164Number, realmOp)
        }

        realmOp.copyToRealmOrUpdate(callerSettings)
    }

    private fun deleteByNumberInRealm(e164Number: String, realmOp: Realm)
    {
        // findFirst means only the first matching setting is deleted; with no match nothing
        // happens.
        realmOp
            .where(CallerSetting::class.java)
            .equalTo("e164Number", e164Number)
            .findFirst()
            ?.deleteFromRealm()
    }

    private fun deleteNumbersInRealm(e164Numbers: List<String>, realmOp: Realm)
    {
        // All settings whose number appears in the list are removed in one query-and-delete pass.
        realmOp.where(CallerSetting::class.java)
            .`in`("e164Number", e164Numbers.toTypedArray())
            .findAll()
            .deleteAllFromRealm()
    }

    private fun resetActiveStates(db: Realm)
    {
        val settings = db.where(CallerSetting::class.java).findAll() ?: return
        for (setting in settings)
        {
            // Settings that are no longer valid are skipped, and any state other than 1 is left
            // unchanged.
            if (setting.isValid() && setting.state == 1)
            {
                setting.state = 0
            }
        }
    }
}
