/*
 * Groups the manage tabs' contracts as nested interfaces: a model, an empty presenter, a view for
 * list, loading and empty states and messages, and a refresh listener.
 */
package com.valsaro.services.nameid.manage.tabs

import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.Contact
import com.valsaro.services.nameid.model.UserPreference

class ManageTab {

	interface Model {
		fun isActive(): Boolean
		/**
		 * Nullable, so callers must handle a dialpad string with no matching contact.
		 */
		fun findContact(dialpad: String): Contact?
	}

	interface Presenter { }

	interface View {
		fun getAction(): CallerSetting.Action

		fun setLoading(loading: Boolean)

		fun hideProgress()
		fun showAllowedPreferences(data: List<UserPreference>)
		fun showBlockedPreferences(data: List<UserPreference>)
		fun showEmptyState()

		fun showToast(message: String)
		fun showMessage(message: String)
	}

	interface ManageRefreshListener {

		fun onRefresh()

	}

}
