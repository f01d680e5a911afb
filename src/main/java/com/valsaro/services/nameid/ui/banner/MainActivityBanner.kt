/*
 * Contract for a banner driven by the main activity, grouping its visibility, page, message and
 * subscription-state updates behind one interface.
 */
package com.valsaro.services.nameid.ui.banner

import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.utility.SubscriptionHelper

interface MainActivityBanner {
    fun showPage(page: NameIDPage)
    fun setViewGone()
    fun setViewVisible()
    fun showMessage(resource: String)
    fun updateSubscription(state: SubscriptionHelper.State, id: Int)
    fun setBannerState(show: Boolean, postAction: Boolean)
}
