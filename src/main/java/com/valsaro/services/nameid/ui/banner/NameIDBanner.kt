/*
 * Pairs a View interface, whose calls control the banner's visibility, spinner, text, icon and
 * button state, with a Presenter interface that receives lifecycle events, text and page changes,
 * banner-state changes and subscription updates. This lets a presenter react to those inputs by
 * driving the view.
 */
package com.valsaro.services.nameid.ui.banner

import android.content.Context
import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.utility.SubscriptionHelper

class NameIDBanner {
    interface View {

        fun showDialog()

        fun resetView()

        fun hideBanner()

        fun setGone()

        fun showBanner()

        fun hideSpinner()

        fun showSpinner()

        fun clearBanner()

        fun setBannerText(text: String)

        fun setIconResource(iconRes: Int)

        fun setButtonEnabled(enabled: Boolean)
    }

    interface Presenter {

        fun onStart()

        fun onDestroy()

        fun onRefresh()

        fun onResume()

        fun onDetach()

        fun onPause()

        fun onTextChanged(text: String)

        fun onPageSelected(page: NameIDPage)

        fun onAttach(context: Context)

        fun onBannerStateChanged(present: Boolean, showMessage: Boolean)

        fun onSubscriptionChanged(subscriptionState: SubscriptionHelper.State, code: Int)
    }
}
