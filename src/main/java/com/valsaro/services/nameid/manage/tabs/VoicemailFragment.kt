/*
 * Configures the voicemail tab of the manage screen only by overriding ManageTabFragment's log tag
 * and resource values. It has no behaviour of its own beyond the base class.
 */
package com.valsaro.services.nameid.manage.tabs

import com.valsaro.services.R
import com.valsaro.services.nameid.manage.Manage

class VoicemailFragment : ManageTabFragment() {

    override val logTag = "VoicemailFragment#"
    override val iconRes = R.drawable.ic_illustrations_screen
    override val headerRes = R.string.manage_voicemail_header
    /**
     * Ties this fragment to the Voicemail entry of Manage.PNBTab.
     */
    override val tab: Manage.PNBTab = Manage.PNBTab.Voicemail
    override val subtitleRes = R.string.manage_voicemail_list_no_items_subtitle
    override val emptyHeaderRes = R.string.manage_empty_list_header_inactive_vm
    override val emptyBodyRes = R.string.manage_empty_list_body_inactive_vm
    override val addButtonTextRes = R.string.manage_page_empty_add_button_cta_vm
}
