/*
 * Stores per-category block settings as CategorySetting objects keyed by bucket id. Each public
 * method opens the Realm, runs one transaction and closes the instance. On any failure it logs and
 * rethrows as a RuntimeException carrying the same message. Updates go through upsertCategory,
 * which edits an existing setting in place or inserts one built by toCategorySetting. Both paths
 * copy the subscription helper's current pending flag. clearPendingStates resets that flag on all
 * settings.
 */
package com.valsaro.services.nameid.domain.database.category

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.nameid.settings.catMan.Category
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.SubscriptionHelper
import io.realm.Realm

class CategoryDaoRealmImpl(
    private var testRealm: () -> Realm? = { null },
    private val subHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance()
) : CategoryDao
{
    // The supplier is called again on every access, so each public method gets and closes its own
    // instance.
    private val realm: Realm get() = testRealm() ?: Realm.getDefaultInstance()

    fun updateCategory(category: Category)
    {
        try
        {
            realm.use { db ->
                db.executeTransaction { saveCategoryInRealm(this, db, category, it) }
            }
        }
        catch (e: Throwable)
        {
            logAndThrow("Realm error while updating category setting: $category", e)
        }
    }

    fun updateCategories(categories: Set<Category>)
    {
        try
        {
            realm.use { db ->
                db.executeTransaction { updateCategoriesInRealm(categories, this, it) }
            }
        }
        catch (e: Throwable)
        {
            logAndThrow("Realm error while updating category settings", e)
        }
    }

    fun clearPendingStates()
    {
        try
        {
            realm.use { db ->
                db.executeTransaction { clearPendingInRealm(it) }
            }
        }
        catch (e: Throwable)
        {
            logAndThrow("Realm error while clearing pending state of category settings", e)
        }
    }


    private fun updateCategoriesInRealm(
        categories: Set<Category>,
        dao: CategoryDaoRealmImpl,
        realm: Realm
    )
    {
        // The whole set is applied in one transaction, so an error on any category rolls back all
        // of them.
        for (category in categories) dao.upsertCategory(realm, category)
    }

    private fun saveCategoryInRealm(
        dao: CategoryDaoRealmImpl,
        db: Realm,
        category: Category,
        realm: Realm
    )
    {
        dao.upsertCategory(db, category)
    }

    private fun upsertCategory(realm: Realm, category: Category)
    {
        val setting = realm
            .where(CategorySetting::class.java)
            .equalTo("bucketId", category.bucketId)
            .findFirst()

        // A null result (no bucket match) or an invalidated object both lead to inserting a fresh
        // setting.
        if (setting?.isValid == true) applyCategory(setting, category)
        else saveCategory(realm, category)
    }

    private fun applyCategory(setting: CategorySetting, category: Category)
    {
        // A category that is on gets blocked = true and the voicemail disposition. Otherwise it
        // gets blocked = false and the approved disposition.
        setting.blocked = category.state.isOn()
        setting.disposition = if (category.state.isOn()) voicemailDisposition else approvedDisposition
        // pending reflects the subscription state at the moment of this write.
        setting.pending = subHelper.isCurrentPending()
    }

    private fun saveCategory(realm: Realm, category: Category)
    {
        // copyToRealmOrUpdate inserts the new setting, or overwrites one with the same primary
        // key.
        realm.copyToRealmOrUpdate(category.toCategorySetting(subHelper))
    }

    private fun clearPendingInRealm(realm: Realm)
    {
        // Every category setting is cleared, whatever its bucket.
        for (setting in realm.where(CategorySetting::class.java).findAll())
            setting.pending = false
    }

    // Returning Nothing lets callers end a catch block with this call, and the same message goes
    // to both the log and the exception.
    private fun logAndThrow(message: String, e: Throwable): Nothing
    {
        LogUtil.error("CategorySettingDao#", message, e)
        throw RuntimeException(message, e)
    }
}
