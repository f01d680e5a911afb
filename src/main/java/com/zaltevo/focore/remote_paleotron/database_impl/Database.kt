/*
 * Gives each local service its database interface through the single instance. Every getter
 * returns the same mapper object on each call rather than building one, so the instance itself
 * holds no state.
 */
package com.zaltevo.focore.remote_paleotron.database_impl

import com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper.CallLogItemRealmMapper
import com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper.CategorySettingRealmMapper
import com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper.LookupItemRealmMapper
import com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper.UserPreferenceItemRealmMapper
import com.zaltevo.focore.remote_paleotron.database_interface.CallLogItemDatabase
import com.zaltevo.focore.remote_paleotron.database_interface.CategorySettingDatabase
import com.zaltevo.focore.remote_paleotron.database_interface.LookupItemDatabase
import com.zaltevo.focore.remote_paleotron.database_interface.UserPreferenceItemDatabase

/**
 * Hands the local services their databases, each kept in the paleotron Realm.
 */
class Database private constructor() {
    fun callLogItemDatabase(): CallLogItemDatabase = CallLogItemRealmMapper
    fun categorySettingDatabase(): CategorySettingDatabase = CategorySettingRealmMapper
    fun lookupItemDatabase(): LookupItemDatabase = LookupItemRealmMapper
    fun userPreferenceItemDatabase(): UserPreferenceItemDatabase = UserPreferenceItemRealmMapper

    companion object {
        val instance = Database()
    }
}
