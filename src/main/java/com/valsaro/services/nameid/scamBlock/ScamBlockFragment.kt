/*
 * Builds the scam block page from a ScamBlockViewModel made with the features repository and the
 * app's single scam block model. The switch and the state label follow the view-state LiveData,
 * while the count, the confirmation dialog and the error dialog arrive as events on a second
 * LiveData, each taken with consume. onStart and onStop open and release the model's Realm for the
 * counts, and onResume sets the title, reports the page as visible and asks for a stored OOBE
 * error.
 */
package com.valsaro.services.nameid.scamBlock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.ui.NameIDSwitch
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.utility.WidgetUtils

/**
 * The scam block page: the account's scam block state (on, off, or on its way) with its switch,
 * and the scam calls of the last 30 days, as [ScamBlockViewModel] gives them. Turning scam block
 * off is confirmed first; a change that fails is told in the app's error dialog.
 */
class ScamBlockFragment : Fragment(), ScamBlock.View {

    private lateinit var viewModel: ScamBlockViewModel
    private lateinit var toggle: NameIDSwitch

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_scam_block, container, false)
        // ScamBlock.getModel gives the same model everywhere, so this page sees state changes
        // started anywhere else in the app.
        viewModel = ViewModelProvider(this, ScamBlockViewModelFactory(MainApplication.getFeaturesRepository(), ScamBlock.getModel()))
            .get(ScamBlockViewModel::class.java)
        toggle = view.findViewById(R.id.scam_block_toggle)
        val state = view.findViewById<TextView>(R.id.scam_block_state)
        val count = view.findViewById<TextView>(R.id.scam_block_count)
        // The switch shows the state until the view model changes it (turning off waits for the confirmation).
        toggle.setOnCheckedChangeListener { _, isChecked ->
            viewModel.onScamBlockToggle(this, isChecked)
            // Before the first view state arrives the value is null, and showSwitch then shows the
            // switch off and disabled.
            showSwitch(viewModel.getViewStateLiveData().value)
        }
        viewModel.getViewStateLiveData().observe(viewLifecycleOwner) { viewState ->
            showSwitch(viewState)
            // The when covers all four ViewState values, so each one has a label.
            state.setText(when (viewState) {
                ScamBlock.ViewState.ACTIVE -> R.string.scam_block_on
                ScamBlock.ViewState.INACTIVE -> R.string.scam_block_off
                ScamBlock.ViewState.PENDING_ACTIVE -> R.string.scam_block_pending_on
                ScamBlock.ViewState.PENDING_INACTIVE -> R.string.scam_block_pending_off
            })
        }
        // Events other than the three handled below, PulseAnimationEvent among them, do nothing on
        // this page.
        viewModel.getEventLiveData().observe(viewLifecycleOwner) { event ->
            when (val content = event.consume()) {
                // While on, the count is of the blocked scam calls.
                is ScamBlock.ViewEvent.ScamCallCountEvent -> count.text = getString(
                    if (viewModel.getViewStateLiveData().value == ScamBlock.ViewState.ACTIVE) R.string.scam_block_count_blocked
                    else R.string.scam_block_count, content.count)
                is ScamBlock.ViewEvent.ConfirmationDialogEvent -> NameIDDialogBuilder.build(R.string.scam_block_off_confirm_title,
                    R.string.scam_block_off_confirm_message, R.string.scam_block_off_confirm,
                    { viewModel.onScamBlockToggle(this, true) }, R.string.widget_cancel).show(childFragmentManager)
                is ScamBlock.ViewEvent.AddRemoveErrorEvent -> WidgetUtils.showErrorDialog(
                    if (content.isAdd) R.string.oobe_scam_block_error_title else R.string.scam_block_off_error_title,
                    R.string.unknown_error_desc, requireContext(), childFragmentManager)
                else -> {}
            }
        }
        return view
    }

    private fun showSwitch(viewState: ScamBlock.ViewState?) {
        // The switch is drawn on for ACTIVE and PENDING_ACTIVE, and can be tapped only in the two
        // settled states, so no second change can start while one is pending.
        toggle.setCheckedSilent(viewState == ScamBlock.ViewState.ACTIVE || viewState == ScamBlock.ViewState.PENDING_ACTIVE)
        toggle.isEnabled = viewState == ScamBlock.ViewState.ACTIVE || viewState == ScamBlock.ViewState.INACTIVE
    }

    override fun onStart() {
        super.onStart()
        // Paired with detachRealm in onStop, so the model holds its Realm only while the page is
        // started.
        viewModel.refreshRealmState()
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarTitle(R.string.scam_block_title)
        viewModel.onVisibilityChanged(true)
        // Asked on every resume, not only the first.
        viewModel.restoreOobeError()
    }

    override fun onStop() {
        super.onStop()
        viewModel.detachRealm()
    }
}
