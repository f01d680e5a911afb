/*
 * Receives the asynchronous outcome of a category setting update, either success or a mapped
 * error.
 */
package com.valsaro.services.nameid.domain.usecase.category

import com.valsaro.services.nameid.settings.catMan.Category

interface CategoryUpdateListener {
    fun onCategoryUpdated(category: Category)
    fun onError(throwable: Throwable)
}
