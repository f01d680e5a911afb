/*
 * Lets layouts bind a Boolean to bindVisibility; false sets GONE, so the hidden view takes no
 * layout space.
 */
package com.valsaro.services.nameid.ui

import android.view.View
import androidx.databinding.BindingAdapter
import com.valsaro.services.nameid.utility.LogUtil

@BindingAdapter("bindVisibility")
fun bindVisibility(view: View, visible: Boolean) {
    LogUtil.debug("ActivityBindingAdapter", "Setting view visibility to $visible")
    view.visibility = if (visible) View.VISIBLE else View.GONE
}
