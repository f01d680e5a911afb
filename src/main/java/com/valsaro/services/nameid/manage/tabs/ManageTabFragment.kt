/*
 * Shows one list, working through the activity-scoped ManageViewModel. onResume calls
 * onStateChanged, which first shows whatever preferences the view model holds. While the account
 * is active, it then fetches the settings from NeotronRepositoryImpl and puts them into the view
 * model, which every tab observes. show() filters that shared list down to this tab's action and
 * picks either the empty state or the rows. Adding a number goes through a phone-input dialog,
 * validation, normalization and UpdateUserPreferenceUseCase, and the ManageDialog observers report
 * back to this fragment as its listener.
 */
package com.valsaro.services.nameid.manage.tabs

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.nameid.domain.usecase.pnb.UpdateUserPreferenceUseCase
import com.valsaro.services.nameid.manage.Manage
import com.valsaro.services.nameid.manage.ManageViewModel
import com.valsaro.services.nameid.manage.RealmManageModel
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.model.UserPreference
import com.valsaro.services.nameid.repository.neotron.NeotronRepositoryImpl
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.ManageDialog
import com.valsaro.services.nameid.utility.PhoneNumberHelper
import com.valsaro.services.nameid.utility.SubscriptionHelper
import io.reactivex.disposables.Disposable

/**
 * One list of the Manage page (allow, block or voicemail): the numbers the user gave that action,
 * as the server holds them, and a button to add one. Without a usable account the list is off
 * and says so. Subclasses give the tab and its icon and texts.
 */
abstract class ManageTabFragment(
    private val tabModel: ManageTab.Model = RealmManageTabModel(),
    private val manageModel: Manage.Model = RealmManageModel()
) : Fragment(), ManageTab.View, ManageDialog.OnManagedStateChangedListener {

    /**
     * Each subclass supplies these; the values ending in Res are Android resource ids for the icon
     * and the texts of the list and empty states.
     */
    abstract val logTag: String
    abstract val iconRes: Int
    abstract val headerRes: Int
    abstract val subtitleRes: Int
    abstract val emptyHeaderRes: Int
    abstract val emptyBodyRes: Int
    abstract val addButtonTextRes: Int
    /**
     * Decides which action this tab lists (through its disposition) and which list a newly added
     * number goes to.
     */
    abstract val tab: Manage.PNBTab

    /**
     * These are assigned in onCreateView; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: ManageViewModel
    private lateinit var header: TextView
    private lateinit var subtitle: TextView
    private lateinit var progress: ProgressBar
    private lateinit var list: LinearLayout
    private lateinit var addButton: Button
    /**
     * Holds the load in flight, if any. It is replaced on each onStateChanged and disposed with
     * the view, so a late result cannot reach views that are gone.
     */
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_manage_tab, container, false)
        view.findViewById<ImageView>(R.id.manage_icon).setImageResource(iconRes)
        header = view.findViewById(R.id.manage_header)
        subtitle = view.findViewById(R.id.manage_subtitle)
        progress = view.findViewById(R.id.manage_progress)
        list = view.findViewById(R.id.manage_list)
        addButton = view.findViewById(R.id.manage_add_button)
        addButton.setText(addButtonTextRes)
        addButton.setOnClickListener { showAddDialog() }

        // The tabs share the activity's view model: one load of the preferences fills all three.
        viewModel = ViewModelProvider(requireActivity()).get(ManageViewModel::class.java)
        // Observing with viewLifecycleOwner removes the observers when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        viewModel.preferences.observe(viewLifecycleOwner) { show(it) }
        // Only the redraw matters here, because show() reads tabModel.isActive(); the account
        // state value itself is ignored. orEmpty turns a not-yet-loaded null into an empty list,
        // which shows the empty state.
        viewModel.accountState.observe(viewLifecycleOwner) { show(viewModel.preferences.value.orEmpty()) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The list is reloaded every time the page resumes.
        onStateChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        request?.dispose()
    }

    /** Loads the user's preferences from the server. */
    override fun onStateChanged() {
        // Shows the cached value first, so the page is not blank while the request runs.
        show(viewModel.preferences.value.orEmpty())
        // With an inactive account no request is made; show() above has already picked the empty
        // state.
        if (!tabModel.isActive()) return
        setLoading(true)
        // Disposes the previous load so that only the latest one can write to the view model.
        request?.dispose()
        request = NeotronRepositoryImpl.getSettingsForCallers(false).subscribe({ settings ->
            hideProgress()
            // Only the setting part of each result is kept.
            viewModel.setPreferences(settings.map { it.setting })
        }, { error ->
            LogUtil.error(logTag, "Loading the preferences failed", error)
            hideProgress()
            // On failure the error is logged and a generic message is shown; the rows already
            // drawn stay as they were.
            showMessage(getString(R.string.unknown_error_desc))
        })
    }

    private fun show(preferences: List<UserPreference>) {
        // The shared list holds all three lists, and each tab keeps only the entries whose action
        // equals its own. For example, the block tab drops allowed and voicemail numbers.
        val data = preferences.filter { it.action == getAction().value }
        when {
            // An inactive account shows the empty state even when there is data.
            !tabModel.isActive() || data.isEmpty() -> showEmptyState()
            tab == Manage.PNBTab.Allow -> showAllowedPreferences(data)
            else -> showBlockedPreferences(data)
        }
    }

    private fun showAddDialog() {
        val input = EditText(requireContext()).apply {
            // Brings up the phone keypad for the input.
            inputType = InputType.TYPE_CLASS_PHONE
            setHint(R.string.manage_add_hint)
        }
        AlertDialog.Builder(requireContext()).setTitle(addButtonTextRes).setView(input)
            .setPositiveButton(R.string.widget_add) { _, _ -> addNumber(input.text.toString()) }
            .setNegativeButton(R.string.widget_cancel, null)
            .show()
    }

    private fun addNumber(number: String) {
        // An invalid number stops here, before any tracking or update.
        if (!PhoneNumberHelper.isValidNumber(number)) {
            showToast(getString(R.string.manage_invalid_number))
            return
        }
        // Tracking happens only for valid numbers and before the update is sent, whatever the
        // update's outcome.
        manageModel.trackPnbAdd(tab)
        val setting = CallerSetting().apply {
            // The number is stored in normalized form, so the lookup below uses the same key.
            e164Number = PhoneNumberHelper.normalizeNumber(number)
            action = tab.disposition.value
            preferenceId = ""
        }
        // This is the number's previous action, or NONE (-1) when it is on no list; it is handed
        // to the second observer together with the new action.
        val old = NeotronRepositoryImpl.getGlobalInstance().getCallerSetting(setting.e164Number)?.action
            ?: CallerSetting.Action.NONE.value
        UpdateUserPreferenceUseCase(NeotronRepositoryImpl.getGlobalInstance(), SubscriptionHelper.getGlobalInstance(),
            AnalyticsWrapper.getGlobalInstance()).updateUserPreference(setting,
            ManageDialog.ResponseAddObserver(setting.e164Number, setting.action, null, 2, -1, requireContext(), this),
            ManageDialog.ResponseObserver(setting.e164Number, old, setting.action, null, 2, -1, requireContext(), this))
    }

    // region ManageTab.View

    override fun getAction(): CallerSetting.Action = CallerSetting.Action.fromValue(tab.disposition.value)

    override fun setLoading(loading: Boolean) {
        // GONE, unlike INVISIBLE, takes no layout space.
        progress.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun hideProgress() = setLoading(false)

    override fun showAllowedPreferences(data: List<UserPreference>) = showList(data)

    override fun showBlockedPreferences(data: List<UserPreference>) = showList(data)

    private fun showList(data: List<UserPreference>) {
        // The header and subtitle are reset because the empty state may have changed them.
        header.setText(headerRes)
        subtitle.visibility = View.GONE
        addButton.visibility = View.VISIBLE
        // The old rows are cleared first, so repeated renders do not duplicate them.
        list.removeAllViews()
        for (preference in data) {
            val number = preference.e164Number
            list.addView(TextView(requireContext()).apply {
                // Shows the contact's name when one is found, otherwise the formatted number.
                text = tabModel.findContact(number)?.name ?: PhoneNumberHelper.formatNumber(number)
                // setPadding takes pixels, not dp.
                setPadding(0, 24, 0, 24)
            })
        }
    }

    /** An active account with no numbers asks for one; an inactive one says the list is off. */
    override fun showEmptyState() {
        val active = tabModel.isActive()
        // An active account shows the list texts (for example, the block header with its prompt);
        // an inactive one shows the empty texts and hides the add button.
        header.setText(if (active) headerRes else emptyHeaderRes)
        subtitle.setText(if (active) subtitleRes else emptyBodyRes)
        subtitle.visibility = View.VISIBLE
        addButton.visibility = if (active) View.VISIBLE else View.GONE
        list.removeAllViews()
    }

    override fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Messages are shown as toasts too.
     */
    override fun showMessage(message: String) = showToast(message)

    // endregion
}
