/*
 * Implements the manage tab's data model by handing number lookups to the shared ContactLookup
 * instance and the active check to SubscriptionHelper.
 */
package com.valsaro.services.nameid.manage.tabs

import com.valsaro.services.nameid.model.Contact
import com.valsaro.services.nameid.utility.ContactLookup
import com.valsaro.services.nameid.utility.SubscriptionHelper

class RealmManageTabModel : ManageTab.Model {

    override fun findContact(e164Number: String): Contact? =
        ContactLookup.getInstance().getContact(e164Number)

    override fun isActive(): Boolean =
        SubscriptionHelper.isCurrentUsble()
}
