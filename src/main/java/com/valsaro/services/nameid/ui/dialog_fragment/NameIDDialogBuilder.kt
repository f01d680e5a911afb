package com.valsaro.services.nameid.ui.dialog_fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.valsaro.services.R

/**
 * The app's modal dialog: a title, a message and up to two buttons, each running its action and
 * closing the dialog. The companion builds the dialogs of each flow.
 */
class NameIDDialogBuilder : DialogFragment() {
    @StringRes private var title = 0
    @StringRes private var message = 0
    @StringRes private var positive = R.string.general_ok
    @StringRes private var negative = 0
    private var onPositive: () -> Unit = {}
    private var onNegative: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(positive) { _, _ -> onPositive() }
            .apply { if (negative != 0) setNegativeButton(negative) { _, _ -> onNegative() } }
            .create()

    fun show(fm: FragmentManager) {
        if (!fm.isDestroyed && !fm.isStateSaved) show(fm, "NAMEID_DIALOG")
    }

    companion object {
        private fun build(@StringRes title: Int, @StringRes message: Int, @StringRes positive: Int, onPositive: () -> Unit,
                          @StringRes negative: Int = 0, onNegative: () -> Unit = {}) = NameIDDialogBuilder().also {
            it.title = title; it.message = message; it.positive = positive; it.onPositive = onPositive
            it.negative = negative; it.onNegative = onNegative
        }

        fun vbcEnabledDialog(onOk: () -> Unit) =
            build(R.string.vbc_enabled_title, R.string.vbc_enabled_message, R.string.general_ok, onOk)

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
    }
}
