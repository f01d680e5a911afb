package com.valsaro.services.nameid.report

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentReportDialogBinding
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.WidgetUtils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic

/**
 * Fragment to show the report dialog.
 * @param widgetUtils utilities that handle spinners and error dialogs.
 * @param analytics is the analytics wrapper to use.
 * @param dispatcher dispatcher for coroutines.
 */
class ReportDialogFragment(
    private val widgetUtils: WidgetUtils = WidgetUtils.getGlobalInstance(),
    private val analytics: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main
) : DialogFragment(), ReportSubmitHandler, CloseButtonHandler {

    /**
     * Tag used for logging.
     */
    private val logTag = "ReportDialogFrag#"

    /**
     * Data binding for the fragment.
     */
    private lateinit var binding: FragmentReportDialogBinding

    /**
     * View-model for reporting.
     */
    private lateinit var viewModel: ReportViewModel

    /**
     * Spinner dialog.
     */
    private var spinnerDialog: DialogFragment? = null

    /**
     * Control number to report.
     */
    private var controlNum = -1

    /**
     * Bucket ID of the record.
     */
    private var bucketId = -1

    /**
     * Phone number.
     */
    private var number = ""

    /**
     * Name.
     */
    private var name = ""

    /**
     * Date of activity.
     */
    private var date = 0L

    companion object {

        /**
         * Creates a new instance with the given arguments.
         * @param controlNum is a control number to report.
         * @param bucketId is bucket of call ID.
         * @param number is a phone number.
         * @param name is custom name, if any.
         * @param date is date of activity.
         * @return a new instance of report-dialog-fragment class.
         */
        @JvmStatic
        fun newInstance(controlNum: Int, bucketId: Int, number: String, name: String?, date: Long) =
            ReportDialogFragment().apply {
                // Keys must match those read back in onCreate.
                arguments = Bundle().apply {
                    putInt("controlNum", controlNum)
                    putInt("bucketId", bucketId)
                    putString("number", number)
                    putString("name", name)
                    putLong("date", date)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Show trace debug logs of life-cycle events.
        LogUtil.debug(logTag, "created")

        // Get arguments.
        arguments?.apply {
            // If arguments exist but a key is missing, getInt and getLong give zero, not the -1
            // defaults; those defaults survive only when there are no arguments at all.
            controlNum = getInt("controlNum")
            bucketId = getInt("bucketId")
            // Missing strings become empty so submit never receives null.
            number = getString("number") ?: ""
            name = getString("name") ?: ""
            date = getLong("date")

            // Log for debugging.
            LogUtil.debug(
                logTag,
                "controlNum=$controlNum bucketId=$bucketId, number=$number, name=$name, date=${date}"
            )
        }

        // Set in onCreate, before the dialog is created, so the theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so a submit in flight and its results outlive a configuration
        // change.
        viewModel = ViewModelProvider(this).get(ReportViewModel::class.java)

        // Sew up data binding.
        binding =
            DataBindingUtil.inflate<FragmentReportDialogBinding>(
                inflater,
                R.layout.fragment_report_dialog,
                container,
                false
            )
                .apply {
                    // Fragment life-cycle aware for observing Live-Data objects.
                    setLifecycleOwner(viewLifecycleOwner)
                    // Set view-model.
                    setViewModel(viewModel)
                    // Set view handlers.
                    setSubmitHandler(this@ReportDialogFragment)
                    setCloseButtonHandler(this@ReportDialogFragment)
                }

        // Set observers.
        viewModel.getReportComplete().observe(viewLifecycleOwner) { complete ->
            onReportComplete(complete)
        }

        // Observers use the view life-cycle so they stop with the view and are not stacked when it
        // is recreated.
        viewModel.getError().observe(viewLifecycleOwner) { error ->
            showErrorDialog(error)
        }

        return binding.root
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        dialog.setTitle(R.string.report_title)
        super.setupDialog(dialog, style)
    }

    /**
     * Called when the close button is tapped.
     */
    override fun onClose() {
        LogUtil.info(logTag, "Report dialog closed.")
        MainApplication.logAnalyticsEvent(
            "complaint_filed",
            arrayOf("result"),
            arrayOf("cancelled")
        )
        analytics.trackAction("ReportActivity", "complaint_cancelled")

        // Dismiss the dialog.
        dismissAllowingStateLoss()
    }

    /**
     * Called when the submit button is tapped.
     */
    override fun handleSubmit() {
        // Show spinners to block the rest of the screen.
        spinnerDialog = WidgetUtils.showSpinnerDialog(childFragmentManager, R.string.general_empty_string, false)

        // Uses the values captured in onCreate; the spinner shown above is taken down only by
        // dismissWithSpinner.
        viewModel.submit(
            controlNum = controlNum,
            reportType = bucketId,
            e164Number = number,
            name = name,
            activityTime = date)
        // Google Analytics
        EventManager.logEvent(requireContext(), "Report_send_report")
    }

    /**
     * Handles report complete event -- show a confirmation dialog if we can.
     * @param complete is true if the report completed; false if not.
     */
    private fun onReportComplete(complete: Boolean) {
        // Check if confirmation dialog can be shown.
        val showConfirmation = viewModel.canShowConfirmation()

        // Log for debugging.
        LogUtil.info(logTag, "Report complete=$complete, canShowConfirmation=$showConfirmation")

        // Report analytics.
        if (complete) {
            // Success is logged only for a completed report; a failed one logs nothing here.
            MainApplication.logAnalyticsEvent(
                "complaint_filed",
                arrayOf("result"),
                arrayOf("success")
            )
            analytics.trackAction("ReportActivity", "complaint_filed")
        } // _ if report complete.

        // Show confirmation dialog if report complete and showConfirmation is true.
        if (complete && showConfirmation) {
            LogUtil.info(logTag, "Showing confirmation dialog.")
            val fragment = ReportConfirmDialogFragment()
            // The activity's manager keeps the confirmation alive after this dialog and its child
            // fragments are dismissed; the child manager is used only when no activity is
            // attached.
            val fm = activity?.supportFragmentManager ?: childFragmentManager
            // Show the confirmation dialog as a separate dialog to this one.
            fragment.show(fm, "REPORT_CONFIRMATION")

            // Dismiss this dialog.
            dismissWithSpinner()
        } // _ if report complete _ and show confirmation...
        else if (isAdded && isVisible) {
            // Reached when the report failed or confirmation is turned off; a dialog no longer
            // added or visible is already closing and is left alone.
            LogUtil.info(logTag, "NOT showing confirmation dialog.")
            dismissWithSpinner()
        } // _ else if we aren't already closing_

    } // _ onReportComplete()

    /**
     * Dismisses this dialog and, after a short delay, the spinner dialog.
     */
    private fun dismissWithSpinner() {
        // Runs on the injected dispatcher, main by default, because dismissing touches the
        // fragment manager.
        lifecycleScope.launch(dispatcher) {
            // Dismiss this dialog.
            dismissAllowingStateLoss()
            // Wait a little while.
            delay(250)
            // After a 250 ms pause the spinner, if any, is dismissed; one already removed or
            // hidden is skipped.
            spinnerDialog?.apply {
                if (isAdded && isVisible) {
                    dismissAllowingStateLoss()
                } // _ if spinner dialog is visible_
            } // _ if spinner-dialog isn't null_
        } // _ launch_
    } // _ dismissWithSpinner()

    /**
     * Show error dialog.
     * @param error is the error that occurred during the request.
     */
    private fun showErrorDialog(error: Throwable) {
        LogUtil.info(logTag, "Showing error dialog for report. ${error.message}")
        // Only a generic message is shown; the error detail goes to the log alone.
        widgetUtils.showGenericError(this)
    }
}
