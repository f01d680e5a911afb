/*
 * Wraps the category settings list. settings stays null when the key is absent.
 */
package com.zaltevo.focore.remote_neotron.model.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategorySettingList(
    @Expose
    @SerializedName("categorySettings")
    var settings: List<CategorySetting>? = null
)
