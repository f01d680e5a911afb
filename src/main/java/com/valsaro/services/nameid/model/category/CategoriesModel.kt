/*
 * Exposes the stored category settings as a map from bucket id to Category, or an empty map
 * whenever the subscription state is not usable. The observable settings store calls back into
 * this model, which rebuilds the map and pushes it to every registered listener. New listeners get
 * the current map on subscribe.
 */
package com.valsaro.services.nameid.model.category

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.nameid.model.observableRealm.CategorySettingListener
import com.valsaro.services.nameid.model.observableRealm.ObsCategorySettings
import com.valsaro.services.nameid.settings.catMan.Category
import com.valsaro.services.nameid.utility.SubscriptionHelper

class CategoriesModel(
    private val subscriptionHelper: SubscriptionHelper = SubscriptionHelper.getGlobalInstance(),
    private val obsCategories: ObsCategorySettings = ObsCategorySettings(),
) : CategorySettingListener {

    val listeners: MutableSet<CategoriesListener> = mutableSetOf()

    init {
        obsCategories.setListener(this)
    }

    /**
     * The subscription state is checked on every call, so the same settings can give a full map
     * now and an empty one later.
     */
    private fun filterCategorySettings(settings: List<CategorySetting>): Map<Int, Category> =
        if (!subscriptionHelper.isCurrentStateUsable()) mapOf()
        else settings
            .mapFrom()

    private fun List<CategorySetting>.mapFrom(): Map<Int, Category> = mutableMapOf<Int, Category>().apply {
        // A later setting with the same bucketId overwrites an earlier one.
        this@mapFrom.forEach { this[it.bucketId] = it.toCategory() }
    }

    private fun updateAll(categories: Map<Int, Category>) =
        listeners.forEach { it.onCategoriesUpdate(categories) }

    fun get(): Map<Int, Category> {
        return filterCategorySettings(obsCategories.get())
    }

    override fun onCategorySettingsUpdate(settings: List<CategorySetting>?) {
        // Null updates are dropped rather than sent as an empty map.
        if (settings == null) return
        updateAll(filterCategorySettings(settings))
    }

    fun subscribe(listener: CategoriesListener) {
        listeners.add(listener)
        listener.onCategoriesUpdate(get())
    }

    fun unsubscribe(listener: CategoriesListener) {
        listeners.remove(listener)
    }
}
