/*
 * Receives the full CategorySetting list from ObsCategorySettings whenever settings change.
 */
package com.valsaro.services.nameid.model.observableRealm

import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting

interface CategorySettingListener {
    fun onCategorySettingsUpdate(settings: List<CategorySetting>?)
}
