/*
 * Bridges category settings between the domain CategorySetting model and the Realm-backed
 * CategorySettingRealm store for CategorySettingDatabase. Reads are deferred with
 * Observable.fromCallable and mapped to domain objects in the stream. Writes convert and save at
 * call time and then wrap the result. Paired converters copy the five setting fields in each
 * direction.
 */
package com.zaltevo.focore.remote_paleotron.database_impl.impl.mapper

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.zaltevo.focore.remote_neotron.model.settings.CategorySettingList
import com.zaltevo.focore.remote_paleotron.database_impl.impl.realm.CategorySettingRealm
import com.zaltevo.focore.remote_paleotron.database_impl.model.CategorySettingRealmObject
import com.zaltevo.focore.remote_paleotron.database_interface.CategorySettingDatabase
import io.reactivex.Observable

internal object CategorySettingRealmMapper : CategorySettingDatabase {
    /**
     * The store read is deferred until subscription, and the conversion happens in a later map
     * step. A failure in either stage reaches the subscriber as onError.
     */
    override fun getCategorySettings(bucketId: Int, number: String): Observable<List<CategorySetting>> =
        Observable.fromCallable { CategorySettingRealm.getSettings(bucketId, number) }
                .map { realmList -> toCategorySettings(realmList) }

    override fun updateCategorySettings(
        bucketId: Int,
        number: String?,
        settingList: CategorySettingList
    ): Observable<Boolean> {
        // The !! throws a NullPointerException when settings is null. This happens before any
        // Observable exists, so the caller gets the exception directly instead of an onError.
        val realmObjects = toCategorySettingRealmObjects(settingList.settings!!)
        // Unlike the read, the save runs immediately on the caller's thread when this method is
        // called, not on subscription. Here number may be null, while the read requires a non-null
        // number.
        val result = CategorySettingRealm.saveSettings(bucketId, number, realmObjects)
        // Emits the already computed save outcome. Subscribing again does not save again.
        return Observable.just(result)
    }

    /**
     * Copies bucketId, blocked, eventType, disposition and pending. toCategorySetting must use the
     * same set of fields.
     */
    internal fun toCategorySettingRealmObject(
        categorySetting: CategorySetting
    ): CategorySettingRealmObject =
        CategorySettingRealmObject(
            bucketId = categorySetting.bucketId,
            blocked = categorySetting.blocked,
            eventType = categorySetting.eventType,
            disposition = categorySetting.disposition,
            pending = categorySetting.pending,
        )

    internal fun toCategorySetting(
        realmObject: CategorySettingRealmObject
    ): CategorySetting =
        CategorySetting(
            bucketId = realmObject.bucketId,
            blocked = realmObject.blocked,
            eventType = realmObject.eventType,
            disposition = realmObject.disposition,
            pending = realmObject.pending,
        )

    /**
     * The output keeps the input order and size, so an empty store result gives an empty list.
     */
    internal fun toCategorySettings(realmList: List<CategorySettingRealmObject>): List<CategorySetting> =
        realmList.map { toCategorySetting(it) }

    internal fun toCategorySettingRealmObjects(categorySettings: List<CategorySetting>): List<CategorySettingRealmObject> =
        categorySettings.map { toCategorySettingRealmObject(it) }
}
