package com.valsaro.services.nameid.settings.catMan

import com.valsaro.services.nameid.utility.OnOffState

/**
 * Domain object representing the state of a call category.
 */
data class Category(val bucketId: Int, val state: OnOffState)
