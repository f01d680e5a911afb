package com.valsaro.services.nameid.model.category

import com.valsaro.services.nameid.settings.catMan.Category

/**
 * Told by CategoriesModel of the categories, keyed by bucket id.
 */
interface CategoriesListener {
    fun onCategoriesUpdate(categories: Map<Int, Category>)
}
