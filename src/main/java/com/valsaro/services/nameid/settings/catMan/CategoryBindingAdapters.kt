/*
 * Data-binding adapters that turn a category row's bucket id, expanded flag and account state into
 * content descriptions, accessibility actions, row height and the upgrade and description texts.
 * Bucket ids become names through CategorySetting.BucketId.fromValue. The two account adapters
 * read the LiveData's current value once per binding pass and treat a null value as an inactive
 * account, while a pending or usable state counts as active.
 */
package com.valsaro.services.nameid.settings.catMan

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.lifecycle.LiveData
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting
import com.valsaro.services.R
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.utility.SubscriptionHelper
import com.valsaro.services.nameid.utility.UriProvider
import com.valsaro.services.nameid.utility.WidgetUtils

@BindingAdapter(value = ["android:accessibilityAction"], requireAll = false)
fun bindAccessibilityAction(view: View, actionDesc: String)
{
    WidgetUtils.getInstance().setAccessibilityAction(view, actionDesc, "")
}

/**
 * With requireAll = true, this adapter runs only when the layout sets both attributes.
 */
@BindingAdapter(value = ["isExpanded", "bucketId"], requireAll = true)
fun bindMoreInfoDescription(view: View, isExpanded: Boolean, bucketId: Int)
{
    val categoryName = CategorySetting.BucketId.fromValue(bucketId).searchableName

    view.contentDescription = view.context.getString(R.string.con_desc_cat_more_info, categoryName)

    // The action label names what the next tap does, so an expanded row offers collapse and a
    // collapsed row offers expand.
    val desc = if (isExpanded)
    {
        view.context.getString(R.string.con_desc_collapse)
    }
    else
    {
        view.context.getString(R.string.con_desc_expand)
    }
    WidgetUtils.getInstance().setAccessibilityAction(view, desc, "")
}

@BindingAdapter("android:layout_height")
fun bindExpandedHeight(view: View, isExpanded: Boolean)
{
    val layoutParams = view.layoutParams
    // A height of 0 hides a collapsed row but keeps it in the layout, and WRAP_CONTENT lets an
    // expanded row grow to fit its content.
    layoutParams.height =
        if (isExpanded) ViewGroup.LayoutParams.WRAP_CONTENT else 0
    view.layoutParams = layoutParams
}

@BindingAdapter(value = ["accountStateList"], requireAll = false)
fun bindUpgradeText(view: TextView, accountStateLiveData: LiveData<AccountState>)
{
    val accountState = accountStateLiveData.value
    if (accountState == null)
    {
        view.setText(R.string.general_learn_more)
    }
    else
    {
        val state = SubscriptionHelper.computeState(accountState)
        // For example, a pending account that is not yet usable still shows the learn-more text,
        // not the upgrade prompt.
        val isCurrentPendingLogic =
            (SubscriptionHelper.isPending(accountState) || SubscriptionHelper.isStateUsable(state))
        view.setText(
            if (isCurrentPendingLogic) R.string.general_learn_more else R.string.category_prem_prot_upgrade
        )

        // Only a usable state hands the view to WidgetUtils.openLink with the app URL from
        // UriProvider.
        if (SubscriptionHelper.isStateUsable(state))
        {
            WidgetUtils.openLink(UriProvider().getScamShieldAppUrl(), view, false)
        }
    }
}

@BindingAdapter(value = ["accountStateList"], requireAll = false)
fun bindDescriptionText(view: TextView, accountStateLiveData: LiveData<AccountState>)
{
    val accountState = accountStateLiveData.value
    if (accountState == null)
    {
        view.setText(R.string.category_prem_prot_desc_inactive)
    }
    else
    {
        val state = SubscriptionHelper.computeState(accountState)
        // This is the same pending-or-usable test as in bindUpgradeText, so both texts switch on
        // the same condition.
        val isCurrentPendingLogic = (SubscriptionHelper.isPending(accountState) || SubscriptionHelper.isStateUsable(state))
        view.setText(
            if (isCurrentPendingLogic)
            {
                R.string.category_prem_prot_desc
            }
            else
            {
                R.string.category_prem_prot_desc_inactive
            }
        )
    }
}

@BindingAdapter("bindBucketDescription")
fun bindBucketDescription(view: View, bucketId: Int)
{
    val categoryName = CategorySetting.BucketId.fromValue(bucketId).searchableName
    view.contentDescription = categoryName
}
