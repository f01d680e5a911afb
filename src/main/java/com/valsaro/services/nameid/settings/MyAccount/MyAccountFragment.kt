/*
 * Shows the account's plan from the view model's account-state LiveData and wires three buttons to
 * starting a trial, adding premium and removing either. Each change reports back through onChange
 * with its result or through onRefused; both failure routes log and then show the generic error on
 * the UI thread. showState derives the plan label, the pending row and which buttons show from the
 * state's kind and flags, and rebuilds the feature-card pager with the primary account holder
 * flag. A tapped card is routed by its kind to a screen of MainActivity.
 */
package com.valsaro.services.nameid.settings.MyAccount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentMyAccountBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.domain.usecase.MataResult
import com.valsaro.services.nameid.model.account.AccountState
import com.valsaro.services.nameid.model.account.PendingStatus
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.WidgetUtils

/**
 * My account: the account's plan and state (from the account features), the premium feature
 * cards, and the buttons that start a trial, add premium or remove it; a refused change is told
 * in the app's error dialog.
 */
class MyAccountFragment : Fragment(), FeatureCardClickHandler {

    private val logTag = "MyAccountFragment#"
    private lateinit var binding: FragmentMyAccountBinding
    private lateinit var viewModel: MyAccountViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMyAccountBinding.inflate(inflater)
        viewModel = ViewModelProvider(this, MyAccountViewModelFactory(MainApplication.getFeaturesRepository()))
            .get(MyAccountViewModel::class.java)
        // showState runs on every emission, so buttons and cards are rebuilt whenever the account
        // changes.
        viewModel.getAccountState().observe(viewLifecycleOwner, ::showState)
        // start trial, activate, deactivate
        binding.firstButton.setOnClickListener { viewModel.addTrial(requireContext(), ::onChange, ::onRefused) }
        binding.secondButton.setOnClickListener { viewModel.addPremium(requireContext(), ::onChange, ::onRefused) }
        binding.thirdButton.setOnClickListener {
            // The choice is made from the state at tap time. The button shows only for a Premium
            // state that can remove premium or a Trial state that can remove the trial, so a Trial
            // goes to removeTrial and anything else to removePremium.
            if (viewModel.getAccountState().value is AccountState.Trial) viewModel.removeTrial(::onChange, ::onRefused)
            else viewModel.removePremium(::onChange, ::onRefused)
        }
        // A failed refresh is only logged; no dialog is shown for it.
        viewModel.refresh(requireContext(), ::log, ::onError)
        return binding.root
    }

    private fun log(result: Any) = LogUtil.debug(logTag, "Account change: $result")

    private fun onError() = LogUtil.warn(logTag, "Account change failed")

    private fun onChange(result: MataResult<Unit>) {
        log(result)
        // An unsuccessful result goes to the same route as a refusal, so the user sees one generic
        // error for both.
        if (!result.isSuccessful()) onRefused()
    }

    /** Tells the user that the change was refused; the view model calls back off the main thread. */
    private fun onRefused() {
        onError()
        // isAdded is checked inside the runnable because the fragment may have been detached
        // before it runs.
        activity?.runOnUiThread { if (isAdded) WidgetUtils.showGenericError(this) }
    }

    private fun showState(state: AccountState) {
        // Basic is always Nonpending; the Trial label fills in daysLeft, for example 5 for a trial
        // with five days left.
        val (status, pending) = when (state) {
            is AccountState.Basic -> getString(R.string.my_account_plan_basic) to PendingStatus.Nonpending
            is AccountState.Trial -> getString(R.string.my_account_plan_trial, state.daysLeft) to state.pendingStatus
            is AccountState.Premium -> getString(R.string.my_account_plan_premium) to state.pendingStatus
        }
        binding.fifthLabel.text = status
        // A null lastUpdated shows as an empty label.
        binding.fourthLabel.text = state.info.lastUpdated?.toString().orEmpty()
        // The pending row shows for any pending status other than Nonpending.
        binding.fourthLayout.visibility = if (pending == PendingStatus.Nonpending) View.GONE else View.VISIBLE
        // The trial offer shows only for a Basic account that can add a trial.
        binding.eighthLayout.visibility = visibleIf(state is AccountState.Basic && state.canAddTrial)
        binding.secondButton.visibility = visibleIf(
            (state is AccountState.Basic && state.canAddPremium) || (state is AccountState.Trial && state.canAddPremium))
        binding.thirdButton.visibility = visibleIf(
            (state is AccountState.Premium && state.canRemovePremium) || (state is AccountState.Trial && state.canRemoveTrial))
        val isPah = state.info.isPrimaryAccountHolder
        // A new adapter is made on each state, and only the card on screen is resumed.
        binding.viewPager.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 4
            // Positions 0 to 2 name their cards; 3 and any higher position give the RNL card.
            override fun getItem(position: Int) = when (position) {
                0 -> MyAccountFeatureCardFragment.CategoryManagerFeatureCardFragment.newInstance(isPah)
                1 -> MyAccountFeatureCardFragment.BlockListFeatureCardFragment.newInstance(isPah)
                2 -> MyAccountFeatureCardFragment.SendToVoicemailFeatureCardFragment.newInstance(isPah)
                else -> MyAccountFeatureCardFragment.RNLFeatureCardFragment.newInstance(isPah)
            }
        }
    }

    private fun visibleIf(visible: Boolean) = if (visible) View.VISIBLE else View.GONE

    /** A premium feature card opens the screen of its feature. */
    override fun onFeatureCardClicked(fragment: MyAccountFeatureCardFragment) {
        // Without a MainActivity the tap does nothing.
        val main = activity as? MainActivity ?: return
        // Block list and send-to-voicemail cards both fall to the manage tab.
        when (fragment) {
            is MyAccountFeatureCardFragment.CategoryManagerFeatureCardFragment -> main.openCategoryManager()
            is MyAccountFeatureCardFragment.RNLFeatureCardFragment -> main.selectActivityTab()
            else -> main.selectManageTab()
        }
    }
}
