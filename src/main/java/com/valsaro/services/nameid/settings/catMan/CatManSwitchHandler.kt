/*
 * Callback for category taps by id, which CatManFragment binds as switchHandler.
 */
package com.valsaro.services.nameid.settings.catMan

interface CatManSwitchHandler {
    fun onCategoryClicked(categoryId: Int)
}
