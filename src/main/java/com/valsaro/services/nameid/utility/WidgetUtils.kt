package com.valsaro.services.nameid.utility

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.valsaro.services.R
import com.valsaro.services.databinding.CustomSnackbarRnlContactBinding
import com.valsaro.services.databinding.QuickActionOverflowMenuBinding
import com.valsaro.services.databinding.RnlOverflowMenuBinding
import com.valsaro.services.nameid.domain.policy.FavoritesContactsPolicy
import com.valsaro.services.nameid.model.CallerSetting
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDProgressDialog

/**
 * The app's shared widgets: message dialogs, the spinner, the popup menus of a call row and of
 * the caller details, the contact snackbar, links and accessibility labels.
 */
object WidgetUtils {

    private const val logTag = "WidgetUtils#"

    @JvmStatic
    fun getInstance(): WidgetUtils = this

    @JvmStatic
    fun getGlobalInstance(): WidgetUtils = this

    /** A list row that tells where a popup menu opened for it is anchored. */
    open class GenericViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun getAnchorView(): View? = itemView
    }

    /** Shows the app's dialog: [message] is a string resource or a text. */
    private fun showDialog(fm: FragmentManager, @StringRes title: Int, message: Any?,
                           @StringRes positive: Int = R.string.general_ok, @StringRes negative: Int = 0,
                           onPositive: () -> Unit = {}) =
        NameIDDialogBuilder.build(title, message as? Int ?: 0, positive, onPositive, negative).also {
            it.text = message as? CharSequence
            it.show(fm)
        }

    // region dialogs

    /** Shows a spinner over the screen; the caller dismisses the returned dialog. */
    fun showSpinnerDialog(fm: FragmentManager, @StringRes message: Int, cancelable: Boolean): DialogFragment =
        NameIDProgressDialog.newInstance(message, cancelable).also { it.show(fm, "SPINNER") }

    fun showErrorDialog(@StringRes title: Int, @StringRes description: Int, context: Context, fm: FragmentManager) {
        showDialog(fm, title, description)
    }

    fun showGenericError(fragment: Fragment) {
        showErrorDialog(R.string.unknown_error_title, R.string.unknown_error_desc, fragment.requireContext(),
            fragment.childFragmentManager)
    }

    fun showCallCareDialog(@StringRes title: Int, @StringRes start: Int, @StringRes end: Int, @StringRes button: Int,
                           context: Context, fm: FragmentManager) {
        showDialog(fm, title, context.getString(start) + " " + context.getString(end), button)
    }

    /** Offers premium protection; Upgrade opens the account page. */
    fun showUpgradeDialog(activity: Activity, fm: FragmentManager, cancelable: Boolean) {
        NameIDDialogBuilder.createFeatureUnlockDialog(activity, null).also { it.isCancelable = cancelable }.show(fm)
    }

    /** Tells the user that the account is still being activated. */
    fun showMetroPendingDialog(fm: FragmentManager) {
        showDialog(fm, R.string.widget_pending_title, R.string.widget_pending_message)
    }

    /**
     * While the account is pending nothing may change it: the pending dialog is shown and true
     * is returned.
     */
    fun showBlockingDialogIfNeeded(context: Context, fm: FragmentManager): Boolean {
        if (!SubscriptionHelper.getGlobalInstance().isCurrentPending()) return false
        showMetroPendingDialog(fm)
        return true
    }

    /** A refresh of the call log waits, like every change, until the account is active. */
    fun isRefreshBlocked(context: Context, fm: FragmentManager): Boolean = showBlockingDialogIfNeeded(context, fm)

    fun showDeleteConfirmation(fm: FragmentManager, onDelete: () -> Unit) {
        showDialog(fm, R.string.widget_delete_title, null, R.string.action_delete, R.string.widget_cancel, onDelete)
    }

    /**
     * After a caller is allowed, offers to save it as a contact when it is none yet; Add opens the
     * contacts app's new-contact form with the name and number.
     */
    fun showAddContactDialog(name: String?, e164Number: String?, policy: FavoritesContactsPolicy, activity: Activity,
                             fm: FragmentManager) {
        if (!policy.canShowFavorites()) return
        showDialog(fm, R.string.widget_add_contact_title, name ?: e164Number.orEmpty(), R.string.widget_add, R.string.widget_cancel) {
            start(activity, Intent(ContactsContract.Intents.Insert.ACTION).setType(ContactsContract.RawContacts.CONTENT_TYPE)
                .putExtra(ContactsContract.Intents.Insert.NAME, name)
                .putExtra(ContactsContract.Intents.Insert.PHONE, e164Number?.let { "+$it" }))
        }
    }

    // endregion

    // region popups

    private fun popup(content: View, vararg actions: Pair<View, ((View) -> Unit)?>): PopupWindow {
        val window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        for ((button, action) in actions) {
            button.setOnClickListener { window.dismiss(); action?.invoke(it) }
        }
        return window
    }

    /**
     * The menu of a call row. Send to voicemail and look up are offered only for a valid, shown
     * number; the lock icons show while the account is not usable.
     */
    fun showActionMenu(context: Context?, blockedOrPrivateOrInvalid: Boolean, accountUsable: Boolean, action: Int,
                       anchor: View, onVoicemail: (View) -> Unit, onDetails: (View) -> Unit, onLookup: (View) -> Unit,
                       onDelete: (View) -> Unit): PopupWindow? {
        context ?: return null
        val binding = QuickActionOverflowMenuBinding.inflate(LayoutInflater.from(context))
        binding.setMenuVisible(accountUsable)
        binding.executePendingBindings()
        val numberShown = if (blockedOrPrivateOrInvalid) View.GONE else View.VISIBLE
        binding.voicemailButton.visibility = numberShown
        binding.lookupButton.visibility = numberShown
        binding.voicemailButton.isSelected = action == CallerSetting.Action.VOICEMAIL.value
        return popup(binding.root, binding.voicemailButton to onVoicemail, binding.detailButton to onDetails,
            binding.lookupButton to onLookup, binding.deleteButton to onDelete, binding.collapseButton to null)
            .apply { showAsDropDown(anchor, 0, 0, Gravity.END) }
    }

    /** The menu of the caller details: allow, block, voicemail, report; the current action is selected. */
    fun showOverflowMenu(context: Context?, anchor: View, action: Int, onAllow: (View) -> Unit, onBlock: (View) -> Unit,
                         onVoicemail: (View) -> Unit, onReport: (View) -> Unit): PopupWindow? {
        context ?: return null
        val binding = RnlOverflowMenuBinding.inflate(LayoutInflater.from(context))
        binding.allowButton.isSelected = action == CallerSetting.Action.APPROVED.value
        binding.blockButton.isSelected = action == CallerSetting.Action.BLOCKED.value
        binding.voicemailButton.isSelected = action == CallerSetting.Action.VOICEMAIL.value
        return popup(binding.root, binding.allowButton to onAllow, binding.blockButton to onBlock,
            binding.voicemailButton to onVoicemail, binding.reportButton to onReport, binding.collapseButton to null)
            .apply { showAsDropDown(anchor, 0, 0, Gravity.END) }
    }

    fun getContactSnackbarText(context: Context, title: String): String =
        context.getString(R.string.rnl_contact_saved) + ": " + title

    /** Shows at the bottom of [root] that the caller is a contact; a tap on it runs [onDismiss]. */
    fun showContactSnackbar(root: View, context: Context, title: String, onDismiss: () -> Unit): PopupWindow {
        val binding = CustomSnackbarRnlContactBinding.inflate(LayoutInflater.from(context))
        binding.messageText.text = getContactSnackbarText(context, title)
        val window = PopupWindow(binding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.rootLayout.setOnClickListener { onDismiss() }
        binding.root.findViewById<View>(R.id.close_button).setOnClickListener { onDismiss() }
        window.showAtLocation(root, Gravity.BOTTOM, 0, 0)
        return window
    }

    // endregion

    // region links and accessibility

    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtil.warn(logTag, "No app handles ${intent.action}")
        }
    }

    fun openUrl(activity: Activity, url: String) = start(activity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    fun openLink(url: String, view: View, newTask: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        start(view.context, intent)
    }

    /** Names what a click on [view] does for accessibility services, and labels the view when [label] is given. */
    fun setAccessibilityAction(view: View, actionDescription: String, label: String) {
        ViewCompat.replaceAccessibilityAction(view, AccessibilityActionCompat.ACTION_CLICK, actionDescription, null)
        if (label.isNotEmpty()) view.contentDescription = label
    }

    // endregion

    /** A call from a withheld or unknown number has no digits to show (for example "-2" or "anonymous"). */
    fun isBlockedNumber(number: String?): Boolean = number.isNullOrBlank() || number.startsWith("-") ||
            number.none { it.isDigit() }

    /** The discover banner is turned on by its setting. */
    fun isDiscoverBannerEnabled(): Boolean = PreferenceUtils.getBoolean("PREF_DISCOVER_BANNER_ENABLED", false)
}
