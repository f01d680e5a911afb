/*
 * Builds modal alert dialogs from string resources and callbacks held in fields. Each factory in
 * the companion or Templates goes through build, which fills a new fragment's fields.
 * onCreateDialog turns those fields into an AlertDialog when the fragment is shown. The positive
 * button is always present and defaults to OK; the negative button appears only for a nonzero
 * label. The fields are never saved, so a fragment recreated from saved state closes itself
 * instead of showing an empty dialog.
 */
package com.valsaro.services.nameid.ui.dialog_fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valsaro.services.R
import com.valsaro.services.nameid.OobeErrorModalHost
import com.valsaro.services.nameid.utility.UriProvider
import com.valsaro.services.nameid.utility.WidgetUtils

/**
 * The app's modal dialog: a title, a message and up to two buttons, each running its action and
 * closing the dialog. The companion builds the dialogs of each flow.
 */
class NameIDDialogBuilder : DialogFragment() {
    @StringRes private var title = 0
    /**
     * 0 means no message resource. onCreateDialog then passes a null message unless text is set.
     */
    @StringRes private var message = 0
    /** A message given as text, in place of [message]. */
    internal var text: CharSequence? = null
    @StringRes private var positive = R.string.general_ok
    /**
     * A negative label of 0 leaves the dialog with the positive button alone.
     */
    @StringRes private var negative = 0
    /**
     * Both actions default to doing nothing, so a button given no action only closes the dialog.
     */
    private var onPositive: () -> Unit = {}
    private var onNegative: () -> Unit = {}

    /** A dialog restored after its activity is recreated has lost its texts and actions, so it closes. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is non-null only when the fragment is recreated. showsDialog = false
        // keeps it from building a dialog out of the reset fields, and dismissAllowingStateLoss
        // removes it even if the state is already saved.
        if (savedInstanceState != null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    /**
     * text wins over message, and with neither there is no message. For example, text "x" with
     * message 0 shows "x"; text null with message 0 shows only the title and buttons.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(title)
            .setMessage(text ?: message.takeIf { it != 0 }?.let(::getString))
            .setPositiveButton(positive) { _, _ -> onPositive() }
            .apply { if (negative != 0) setNegativeButton(negative) { _, _ -> onNegative() } }
            .create()

    fun show(fm: FragmentManager) {
        // Committing the show after the state is saved would throw, so in that case the dialog is
        // dropped without a word. Every dialog uses the same tag, NAMEID_DIALOG.
        if (!fm.isDestroyed && !fm.isStateSaved) show(fm, "NAMEID_DIALOG")
    }

    companion object {
        /**
         * Fields are set directly rather than through a Bundle. That is why a recreated instance
         * has none of them and closes itself in onCreate.
         */
        internal fun build(@StringRes title: Int, @StringRes message: Int, @StringRes positive: Int, onPositive: () -> Unit,
                          @StringRes negative: Int = 0, onNegative: () -> Unit = {}) = NameIDDialogBuilder().also {
            it.title = title; it.message = message; it.positive = positive; it.onPositive = onPositive
            it.negative = negative; it.onNegative = onNegative
        }

        /** Tells that a feature needs premium protection; Upgrade opens the account page. */
        fun createFeatureUnlockDialog(activity: Activity, onDismiss: (() -> Unit)?) =
            build(R.string.categories_protection_title, R.string.category_prem_prot_desc_inactive,
                R.string.category_prem_prot_upgrade, { WidgetUtils.openUrl(activity, UriProvider().getMyAccountUrl()) },
                R.string.widget_cancel, onDismiss ?: {})

        fun vbcEnabledDialog(onOk: () -> Unit) =
            build(R.string.vbc_enabled_title, R.string.vbc_enabled_message, R.string.general_ok, onOk)

        /**
         * Allow runs onAllow and Maybe later runs onDismiss.
         */
        fun allowContactPermissionDialog(onAllow: () -> Unit, onDismiss: () -> Unit) =
            build(R.string.vbc_contact_permission_title, R.string.vbc_contact_permission_message, R.string.vbc_allow, onAllow,
                R.string.vbc_maybe_later, onDismiss)

        fun goToSettingsDialog(context: Context, onGoToSettings: () -> Unit, onMaybeLater: () -> Unit) =
            build(R.string.vbc_contact_permission_title, R.string.vbc_contact_permission_settings_message,
                R.string.vbc_go_to_settings, onGoToSettings, R.string.vbc_maybe_later, onMaybeLater)

        fun contactPermissionDeniedDialog(context: Context, onOk: () -> Unit) =
            build(R.string.vbc_contact_permission_title, R.string.vbc_contact_permission_denied_message, R.string.general_ok, onOk)

        fun buildLostPermissionDialog(onGotIt: () -> Unit, onCancel: () -> Unit) =
            build(R.string.vbc_lost_permission_title, R.string.vbc_contact_permission_message, R.string.vbc_got_it, onGotIt,
                R.string.vbc_maybe_later, onCancel)

        fun buildLostPermissionDeniedDialog(context: Context, onGoToSettings: () -> Unit, onCancel: () -> Unit) =
            build(R.string.vbc_lost_permission_title, R.string.vbc_contact_permission_settings_message,
                R.string.vbc_go_to_settings, onGoToSettings, R.string.vbc_maybe_later, onCancel)

        /**
         * Cancel is given no action, so only the confirm button runs onConfirm.
         */
        fun vbcOptOutDialog(onConfirm: () -> Unit) =
            build(R.string.vbc_opt_out_title, R.string.vbc_opt_out_message, R.string.vbc_opt_out_confirm, onConfirm, R.string.widget_cancel)

        /** A feature that onboarding could not turn on: Settings, or OK for the next such error. */
        private fun oobeError(@StringRes title: Int, host: OobeErrorModalHost) =
            build(title, R.string.oobe_error_message, R.string.oobe_error_settings, host::onErrorRetry, R.string.general_ok, host::hideErrorDialog)

        /**
         * Both onboarding error dialogs come from oobeError: Settings calls host.onErrorRetry and
         * OK calls host.hideErrorDialog. Only the title differs.
         */
        fun createScamBlockOobeErrorDialog(host: OobeErrorModalHost) = oobeError(R.string.oobe_scam_block_error_title, host)

        fun createCallerIdOobeErrorDialog(host: OobeErrorModalHost) = oobeError(R.string.oobe_caller_id_error_title, host)
    }

    /** Dialogs of set forms: an explanation, and those that close the onboarding pages' choices (each goes on with [onDone]). */
    object Templates {
        /** A dialog that explains something, with OK. */
        fun createInfoDialog(@StringRes title: Int, @StringRes message: Int, context: Context) =
            build(title, message, R.string.general_ok, {})

        /**
         * onDone runs only from the OK button. Cancelling the dialog another way, such as with
         * Back, does not call it.
         */
        fun callerIdOptOut(context: Context, onDone: () -> Unit) =
            build(R.string.onboarding_caller_id_off_title, R.string.onboarding_caller_id_off_message, R.string.general_ok, onDone)

        fun callerIdTurnOn(onDone: () -> Unit) =
            build(R.string.onboarding_caller_id_on_title, R.string.onboarding_caller_id_on_message, R.string.general_ok, onDone)

        fun scamBlockOptOutDialog(context: Context, onDone: () -> Unit) =
            build(R.string.onboarding_scam_block_off_title, R.string.onboarding_scam_block_off_message, R.string.general_ok, onDone)

        fun scamBlockTurnedOnDialog(onDone: () -> Unit) =
            build(R.string.onboarding_scam_block_on_title, R.string.onboarding_scam_block_on_message, R.string.general_ok, onDone)
    }
}
