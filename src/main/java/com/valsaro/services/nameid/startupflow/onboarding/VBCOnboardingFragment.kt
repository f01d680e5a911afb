/*
 * Runs the onboarding step where the user turns the VBC feature on or declines it, with the
 * READ_CONTACTS permission as a gate. The affirm button branches on permission state: when the
 * permission is held it confirms and opts in; when the system can still ask, it shows a rationale
 * dialog that leads to the runtime request; otherwise it offers the app settings screen. The
 * request result comes back through onRequestPermissionsResult, whose dialogs end in optIn or
 * optOut. Both of those register or unregister through the view model, mark the step shown, log
 * the outcome via finishOnboardingStep and advance with showNext. A preference flag set before
 * leaving for settings is read in onStart, which registers on return if the permission was granted
 * there.
 */
package com.valsaro.services.nameid.startupflow.onboarding

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.domain.usecase.permission.AskPermissionFragmentUseCase
import com.valsaro.services.nameid.repository.vbc.EngageAppWrapper
import com.valsaro.services.nameid.settings.vbc.VbcViewModel
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.Beacon216Object
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PermissionCheckerForFragment
import com.valsaro.services.nameid.utility.PermissionManager
import com.valsaro.services.nameid.utility.PreferenceUtils

class VBCOnboardingFragment : OnboardingFragment() {

    private val logTag = "VBCOnboFrag#"

    private lateinit var vbcViewModel: VbcViewModel
    private lateinit var onboardingModel: OnboardingModel
    /**
     * Built in onCreateView with request code 2, the code onRequestPermissionsResult matches, and
     * read there again for the status it reports.
     */
    private lateinit var contactPermissionChecker: PermissionCheckerForFragment

    private val analyticsWrapper: AnalyticsWrapper = AnalyticsWrapper.getGlobalInstance()

    /**
     * Outcome passed to finishOnboardingStep; only optIn sets it true and only optOut sets it
     * false, each just before that call.
     */
    private var vbcEnabled = false

    // 1 -> contact permission asked through the rationale dialog, 2 -> user offered the app settings.
    private var contactPermissionState = 0
    private var preferenceUtils: PreferenceUtils = PreferenceUtils.getInstance()

    // -1 until the user answers a permission dialog; 1 when they go on, 0 when they decline.
    private var permissionFlowStep = -1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflatedView = inflater.inflate(R.layout.fragment_vbc_onboarding, container, false)

        vbcViewModel = ViewModelProvider(this).get(VbcViewModel::class.java)
        vbcViewModel.logRegistrationStatus(requireContext())

        onboardingModel = OnboardingModelImpl(requireActivity())


        // Request code 2 must stay equal to the checks in onRequestPermissionsResult. If one
        // changes without the other, every result falls to the else branch and is counted as not
        // granted.
        contactPermissionChecker = PermissionCheckerForFragment(this,
            Manifest.permission.READ_CONTACTS, 2, true)

        val askContactPermissionUseCase =
            AskPermissionFragmentUseCase(contactPermissionChecker)

        val affirmButton = inflatedView.findViewById<Button>(R.id.onboarding_affirm_button)
        affirmButton.setOnClickListener {
            onAffirmClicked(this, askContactPermissionUseCase, it)
        }

        val optOutButton = inflatedView.findViewById<Button>(R.id.onboarding_opt_out_button)
        optOutButton.setOnClickListener { onOptOutClicked(this, it) }

        return inflatedView
    }


    override fun onRequestPermissionsResult(requestCode:Int, permissions:Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is forwarded to permissionManager as well; this is also where the lazy
        // manager is first created if nothing has used it yet.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Starts true, but every branch except a code-2 grant sets it false. For example, a code-2
        // result with empty grantResults, as from a cancelled request, shows no dialog and is
        // tracked as not granted.
        var permissionGranted=true
        when {
            requestCode==2 && ((grantResults.isNotEmpty()) && (grantResults[0]==PackageManager.PERMISSION_GRANTED)) -> {
                showContactGrantedDialog()
            }
            requestCode==2 && ((grantResults.isNotEmpty()) && (grantResults[0]==PackageManager.PERMISSION_DENIED)) -> {
                showContactDeniedDialog()
                permissionGranted = false
            }
            else->permissionGranted = false
        }

        // These three calls run for every request code, including results that matched neither
        // dialog branch.
        EngageAppWrapper.onPermissionChanged()
        AnalyticsWrapper.trackPermissionResult(requestCode, permissionGranted)
        AnalyticsWrapper.trackPermissionStatus(requestCode, contactPermissionChecker.status)
    }

    private fun openAppSettings() {
        EventManager.logEvent(requireContext(), "Contact_permissions_denied_modal_click_Go_To_Settings")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A "package" URI with this app's name opens this app's own details page; both lines use
        // safe calls on activity, so nothing is started while detached.
        val uri = Uri.fromParts("package", activity?.packageName, null)
        intent.data = uri
        activity?.startActivity(intent)
    }

    private fun showContactDeniedDialog() {
        MainApplication.logAnalyticsEvent("permissions", arrayOf("category", "status"), arrayOf("contacts", "denied"))
        PreferenceUtils.saveBoolean("PREF_USER_HAS_DENIED_CONTACTS", true)
        // The denied dialog's callback opts out, so the step ends unregistered after the user
        // acknowledges it.
        NameIDDialogBuilder.contactPermissionDeniedDialog(requireContext()) { optOut() }.show(childFragmentManager)
    }

    private fun showContactGrantedDialog() {
        MainApplication.logAnalyticsEvent("permissions", arrayOf("category", "status"), arrayOf("contacts", "granted"))
        // Registration waits until the user confirms the granted dialog, whose callback calls
        // optIn.
        NameIDDialogBuilder.vbcEnabledDialog { optIn() }.show(childFragmentManager)
    }

    /**
     * Created on first use and needs an attached activity, since it calls requireActivity.
     */
    private val permissionManager by lazy { PermissionManager(requireActivity()) }






    /**
     * Logs the three state fields with the fixed first argument 1, then resets
     * contactPermissionState and permissionFlowStep to their starting values so a later pass
     * begins from them.
     */
    private fun finishOnboardingStep() {
        AnalyticsWrapper.getGlobalInstance().logVbcToggle(
            1,
            vbcEnabled,
            contactPermissionState,
            permissionFlowStep,
            requireActivity()
        )

        contactPermissionState = 0
        permissionFlowStep = -1
    }

    private fun onAffirmClicked(fragment: VBCOnboardingFragment, askContactPermissionUseCase: AskPermissionFragmentUseCase, view: View) {
        EventManager.logEvent(fragment.requireContext(), "OOBE_Verified_Business_Calls_click_turn_on")
        if (fragment.permissionManager.hasContactPermission()) {
            NameIDDialogBuilder.vbcEnabledDialog { fragment.optIn() }.show(fragment.childFragmentManager)
        } else if (fragment.permissionManager.shouldAskContactPermission()) {
            fragment.contactPermissionState = 1
            val dialog = NameIDDialogBuilder.allowContactPermissionDialog(
                { fragment.permissionFlowStep = 1
                    askContactPermissionUseCase.requestPermissionIfNeeded() },
                {
                    NameIDDialogBuilder.vbcOptOutDialog { fragment.onboardingModel.setVbcShown(true);fragment.optOut() }.show(fragment.childFragmentManager)
                    // Set right after the opt-out dialog is shown, before the user confirms, so
                    // the value is already 0 when optOut logs it.
                    fragment.permissionFlowStep = 0
                })
            dialog.show(fragment.childFragmentManager)
        } else {
            fragment.contactPermissionState = 2
            val dialog = NameIDDialogBuilder.goToSettingsDialog(fragment.requireContext(), {
                fragment.analyticsWrapper.trackUserAction("OOBE", "VBC Turn On")
                fragment.permissionFlowStep = 1
                // No optIn or optOut runs on this path; the step is marked shown here and any
                // registration happens in onStart after the user returns.
                fragment.onboardingModel.setVbcShown(true)
                // Read and cleared in onStart; sent together with the Prime beacon, whose Fire
                // counterpart onStart sends with true.
                fragment.preferenceUtils.putBoolean("PREF_VBC_SENT_USER_TO_SETTINGS", true)
                AnalyticsWrapper.sendBeacon216(Beacon216Object.PrimeBeacon216FromPermissionManager(fragment.permissionManager))
                fragment.openAppSettings()
            },
            {
                // On the settings path, confirming this opt-out dialog unregisters and moves to
                // the next step.
                NameIDDialogBuilder.vbcOptOutDialog { fragment.onboardingModel.setVbcShown(true);fragment.optOut() }.show(fragment.childFragmentManager)
                fragment.permissionFlowStep = 0
                EventManager.logEvent(fragment.requireContext(), "Contact_permissions_denied_modal_click_Maybe_later")
                fragment.analyticsWrapper.trackUserAction("OOBE", "VBC Later")
                // On the declined path the Fire beacon is sent with false instead of waiting for
                // onStart.
                AnalyticsWrapper.sendBeacon216(Beacon216Object.FireBeacon216FromPermissionManager(fragment.permissionManager, false))
            })
            dialog.show(fragment.childFragmentManager)
        }
    }

    private fun onOptOutClicked(fragment: VBCOnboardingFragment, view: View) {
        EventManager.logEvent(fragment.requireContext(), "OOBE_Verified_Business_Calls_click_maybe_later")
        // Called before the dialog as well as in its callback, so the step counts as shown even if
        // the user dismisses the dialog without confirming.
        fragment.onboardingModel.setVbcShown(true)
        val dialog = NameIDDialogBuilder.vbcOptOutDialog {
            fragment.onboardingModel.setVbcShown(true)
            fragment.optOut()
        }
        dialog.show(fragment.childFragmentManager)
    }

    private fun optOut() {
        LogUtil.info(logTag,"User opted out of VBC in onboarding.")

        // Unregistering happens before the step is logged and the flow advances;
        // finishOnboardingStep reads vbcEnabled, which is set just above.
        vbcViewModel.unregisterVbc(requireActivity())
        onboardingModel.setVbcShown(true)
        vbcEnabled = false
        finishOnboardingStep()
        showNext()
    }

    private fun optIn() {
        LogUtil.info(logTag,"User turned on VBC in onboarding.")
        vbcViewModel.registerVbc(requireActivity())
        onboardingModel.setVbcShown(true)
        vbcEnabled = true
        finishOnboardingStep()
        showNext()
    }

    override fun onStart() {
        super.onStart()
        if (preferenceUtils.getBoolean("PREF_VBC_SENT_USER_TO_SETTINGS", false)) {
            // Cleared before anything else, so the check runs once per trip to settings and later
            // onStart calls do nothing.
            preferenceUtils.putBoolean("PREF_VBC_SENT_USER_TO_SETTINGS", false)
            AnalyticsWrapper.sendBeacon216(Beacon216Object.FireBeacon216FromPermissionManager(permissionManager, true))
            // Registers directly without optIn, so vbcEnabled, the toggle log and showNext are not
            // touched here; the separate preference records that registration came from the
            // settings path.
            if (permissionManager.hasContactPermission()) {
                vbcViewModel.registerVbc(requireContext())
                preferenceUtils.putBoolean("PREF_VBC_USER_REG_AFTER_SETTINGS", true)
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): VBCOnboardingFragment {
            return VBCOnboardingFragment()
        }
    }

}
