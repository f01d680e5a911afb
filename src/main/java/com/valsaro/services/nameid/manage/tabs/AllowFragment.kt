/*
 * Configures the shared ManageTabFragment for the allow list by overriding its log tag,
 * illustration, header, subtitle, empty-state texts, add-button label and tab value; it adds no
 * behaviour of its own.
 */
package com.valsaro.services.nameid.manage.tabs

import com.valsaro.services.R
import com.valsaro.services.nameid.manage.Manage

class AllowFragment : ManageTabFragment() {

	override val logTag = "AllowFragment#"

	override val iconRes = R.drawable.ic_illustrations_love

	override val headerRes: Int = R.string.manage_approved_list_header

	override val subtitleRes: Int = R.string.manage_allow_list_no_items_subtitle

	override val emptyHeaderRes = R.string.manage_empty_list_header_inactive_allow

	override val emptyBodyRes = R.string.manage_empty_list_body_inactive_allow

	override val addButtonTextRes = R.string.manage_page_empty_add_button_cta_allow

	/**
	 * This Allow entry is what separates this tab from BlockFragment, beside the resources.
	 */
	override val tab: Manage.PNBTab = Manage.PNBTab.Allow

}
