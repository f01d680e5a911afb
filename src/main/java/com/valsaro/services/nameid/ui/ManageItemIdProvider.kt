/*
 * Gives TestIdProvider twenty manage-item view IDs numbered 1 to 20 in order, with
 * R.id.activity_item_n as the default, the same default CategoryIdProvider uses.
 */
package com.valsaro.services.nameid.ui

import androidx.annotation.IdRes
import com.valsaro.services.R

object ManageItemIdProvider : TestIdProvider() {
    /**
     * Array position follows the item number: index 0 holds manage_item_1 and index 19 holds
     * manage_item_20.
     */
    @IdRes
    override val ids = arrayOf(
            R.id.manage_item_1,
            R.id.manage_item_2,
            R.id.manage_item_3,
            R.id.manage_item_4,
            R.id.manage_item_5,
            R.id.manage_item_6,
            R.id.manage_item_7,
            R.id.manage_item_8,
            R.id.manage_item_9,
            R.id.manage_item_10,
            R.id.manage_item_11,
            R.id.manage_item_12,
            R.id.manage_item_13,
            R.id.manage_item_14,
            R.id.manage_item_15,
            R.id.manage_item_16,
            R.id.manage_item_17,
            R.id.manage_item_18,
            R.id.manage_item_19,
            R.id.manage_item_20
    )

    @IdRes
    override val defaultId = R.id.activity_item_n
}
