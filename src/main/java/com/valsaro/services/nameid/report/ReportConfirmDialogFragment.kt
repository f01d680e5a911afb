/*
 * Shows a confirmation dialog that stores the "don't show again" choice through the model when
 * closed. The inflated binding routes the close-button tap to onClose, which reads the check-box
 * cached in onCreateView, so the view must exist before a close can be handled.
 */
package com.valsaro.services.nameid.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment

import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentReportConfirmDialogBinding
import com.valsaro.services.nameid.utility.LogUtil

/**
 * Shows the report confirmation dialog with a 'don't show again' check-box.
 */
class ReportConfirmDialogFragment(private val model: ReportModel = ReportModelRealmImpl()) :
    DialogFragment(), CloseButtonHandler {

    private val logTag = "ReportConfDialogFrag#"
    private lateinit var binding: FragmentReportConfirmDialogBinding
    /**
     * Set only in onCreateView; reading it earlier throws because it is lateinit.
     */
    private lateinit var dontShowAgain: CheckBox

    override fun onClose() {
        val doNotShow = dontShowAgain.isChecked
        LogUtil.info(logTag, "Closing report confirmation. User selected 'don't show again'=$doNotShow")
        // Both checked and unchecked states are written, so unticking clears an earlier choice.
        model.setDontShowAgain(doNotShow)
        // Unlike dismiss, this does not throw if the host's state has already been saved.
        dismissAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set before the dialog is created, which is why it happens in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog attaches the returned root view itself.
        binding = DataBindingUtil
            .inflate<FragmentReportConfirmDialogBinding>(
                inflater,
                R.layout.fragment_report_confirm_dialog,
                container,
                false
            )
            .apply {
                // Fragment life-cycle aware for observing Live-Data objects.
                setLifecycleOwner(viewLifecycleOwner)
                // Set view handlers.
                setCloseButtonHandler(this@ReportConfirmDialogFragment)
            }

        dontShowAgain = binding.dontShowAgainCheckBox

        return binding.root
    }
}
