/*
 * Configures the shared ManageTabFragment for the block list by overriding the same members as
 * AllowFragment, with block-specific resources and tab value.
 */
package com.valsaro.services.nameid.manage.tabs

import com.valsaro.services.R
import com.valsaro.services.nameid.manage.Manage

class BlockFragment : ManageTabFragment() {

	override val logTag = "BlockFragment#"

	override val iconRes = R.drawable.ic_illustrations_block

	override val headerRes: Int = R.string.manage_blocked_list_header

	override val subtitleRes: Int = R.string.manage_block_list_no_items_subtitle

	override val emptyHeaderRes = R.string.manage_empty_list_header_inactive_block
	
	override val emptyBodyRes = R.string.manage_empty_list_body_inactive_block

	override val addButtonTextRes = R.string.manage_page_empty_add_button_cta_block

	/**
	 * This Block entry is what separates this tab from AllowFragment.
	 */
	override val tab: Manage.PNBTab = Manage.PNBTab.Block
}
