/*
 * Shows a full-screen dialog about the READ_PHONE_STATE permission, choosing one of two layouts in
 * onCreateView: an ask layout while the checker says the prompt can still be shown, otherwise a
 * layout pointing to app settings. Both layouts bind a PermissionViewModel for their actions and
 * show an HTML description. onStart closes the dialog once the permission is granted.
 */
package com.valsaro.services.nameid.startupflow.permissions

import android.Manifest
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.core.text.HtmlCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import com.valsaro.services.R
import com.valsaro.services.databinding.DialogPhoneStatePermissionAskBinding
import com.valsaro.services.databinding.DialogPhoneStatePermissionSettingsBinding
import com.valsaro.services.nameid.domain.usecase.permission.AskPermissionUseCase
import com.valsaro.services.nameid.utility.PermissionChecker

/**
 * A dialog that displays either the ask to enable phone state permission or settings to enable it.
 */
class PhoneStatePermissionDialog : DialogFragment() {
    /**
     * Both fields are set in onCreateView, which runs before onStart reads phoneStateChecker.
     */
    private lateinit var viewModel: PermissionViewModel
    private lateinit var phoneStateChecker: PermissionChecker
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, for the app theme to apply.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        phoneStateChecker = PermissionChecker(requireActivity(), Manifest.permission.READ_PHONE_STATE, 3)
        viewModel = PermissionViewModel(requireActivity(), AskPermissionUseCase(phoneStateChecker))

        val binding: ViewDataBinding =
                if (!phoneStateChecker.shouldPromptPermission()) {
                    DialogPhoneStatePermissionSettingsBinding.inflate(inflater).also {
                        it.viewModel = viewModel
                        // The color's alpha byte is cut off: an opaque color 0xFF8E24AA gives
                        // "ff8e24aa", substring(2) leaves "8e24aa", and the HTML receives
                        // "#8e24aa".
                        it.titleText.text = HtmlCompat.fromHtml(resources.getString(
                                R.string.permission_settings_desc,
                                "#" + Integer.toHexString(resources.getColor(R.color.magenta_or_royal_purple)).substring(2)
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }.apply { bodyText.movementMethod = LinkMovementMethod.getInstance() }
                }
                else {
                    // Same color handling as above, and the link movement method lets links in the
                    // message respond to taps.
                    DialogPhoneStatePermissionAskBinding.inflate(inflater).also {
                        it.viewModel = viewModel
                        it.titleView.text = HtmlCompat.fromHtml(resources.getString(
                                R.string.permission_ask_desc,
                                "#" + Integer.toHexString(resources.getColor(R.color.magenta_or_royal_purple)).substring(2)
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY)
                    }.apply { messageView.movementMethod = LinkMovementMethod.getInstance() }
                }

        return binding.root
    }

    override fun onStart(){
        super.onStart()
        // Sized here, once the dialog exists, so the window fills the screen.
        dialog?.window?.setLayout(MATCH_PARENT,MATCH_PARENT)
        // onStart runs again on return from settings, so a grant made there closes the dialog.
        if(phoneStateChecker.isPermissionGranted()) {
            dismiss()
        }
    }
}
