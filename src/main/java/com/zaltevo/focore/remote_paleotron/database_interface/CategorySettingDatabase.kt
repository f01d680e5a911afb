/*
 * Storage contract for category settings keyed by version and number; updates take a whole
 * CategorySettingList and emit a Boolean success flag.
 */
package com.zaltevo.focore.remote_paleotron.database_interface

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.zaltevo.focore.remote_neotron.model.settings.CategorySettingList

import io.reactivex.Observable

interface CategorySettingDatabase {
    fun getCategorySettings(version: Int, number: String): Observable<List<CategorySetting>>
    fun updateCategorySettings(version: Int, number: String?, settings: CategorySettingList): Observable<Boolean>
}
