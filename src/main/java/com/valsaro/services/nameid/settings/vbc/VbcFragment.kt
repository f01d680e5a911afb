/*
 * Drives a settings screen whose single switch turns VBC registration on or off through an
 * activity-scoped VbcViewModel. Turning the switch on needs contact permission: without it the
 * switch is reset, and either a dialog launches the read/write contacts request or a dialog sends
 * the user to the app's system settings. Permission results, from the activity-result launcher or
 * from onRequestPermissionsResult, go through PermissionManager to onPermissionGranted, which
 * checks the switch again so applySwitchChange reruns with permission held. pendingAction and
 * pendingState record which dialog path was taken and how it ended, until reportToggleAnalytics
 * logs and resets them.
 */
package com.valsaro.services.nameid.settings.vbc

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentVbcBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.TabFragmentInterface
import com.valsaro.services.nameid.repository.vbc.EngageAppWrapper
import com.valsaro.services.nameid.ui.NameIDSwitch
import com.valsaro.services.nameid.ui.dialog_fragment.NameIDDialogBuilder
import com.valsaro.services.nameid.utility.AnalyticsWrapper
import com.valsaro.services.nameid.utility.Beacon216Object
import com.valsaro.services.nameid.utility.EventManager
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PermissionChecker
import com.valsaro.services.nameid.utility.PermissionManager
import com.valsaro.services.nameid.utility.PermissionManager.RequestCode.ContactPermissionRequest
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.VbcHelper
import com.valsaro.services.nameid.utility.WidgetUtils

/**
 * A settings fragment that allows users to toggle VBC.
 */
class VbcFragment : Fragment(), TabFragmentInterface {
    private val logTag = "VbcFragment#"
    private val INSTANCE = WidgetUtils.getInstance()
    private lateinit var vbcSwitch: NameIDSwitch
    private lateinit var viewModel: VbcViewModel
    private lateinit var permissionManager: PermissionManager

    /**
     * Registered as a field initializer, so it exists before the fragment is created, as the
     * result API requires; each result is handed to handlePermissionResult.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()) {
            result -> handlePermissionResult(result)
    }

    /**
     * Dispatches only when both contact permissions appear in the result map; for example
     * {READ_CONTACTS=true, WRITE_CONTACTS=false} becomes grant codes [GRANTED, DENIED], and
     * PermissionManager then picks onPermissionGranted or onPermissionDenied.
     */
    private fun handlePermissionResult(result: Map<String, Boolean>) {
        val hasReadPermission = result.containsKey(Manifest.permission.READ_CONTACTS)
        val hasWritePermission = result.containsKey(Manifest.permission.WRITE_CONTACTS)
        if (hasReadPermission && hasWritePermission) {
            val readStatus = result.get(Manifest.permission.READ_CONTACTS)
            val writeStatus = result.get(Manifest.permission.WRITE_CONTACTS)
            permissionManager.dispatchResult(
                ::onPermissionGranted,
                ::onPermissionDenied, PermissionManager.PermissionResult(
                    ContactPermissionRequest,
                    arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS),
                    intArrayOf(readStatus!!.toPermissionStatus(), writeStatus!!.toPermissionStatus())
                )
            )
        }
        // Runs whether or not the result was dispatched, including for a map without both keys.
        EngageAppWrapper.onPermissionChanged()
    }

    /**
     * Set only by onPermissionGranted, so the enabled dialog appears only when the switch was
     * turned on by a fresh grant, not by a plain tap.
     */
    private var contactPermissionGranted = false

    /**
     * Analytics context for the next toggle report: 1 means the permission dialog was shown and 2
     * means the go-to-settings dialog; 0 is the reset value.
     */
    private var pendingAction: Int = 0
    /**
     * 0 records a dismissal and 1 records a trip to settings; -1 is the reset value.
     */
    private var pendingState: Int = -1

    /**
     * Opens the system details page for this app's package, where the user can grant contact
     * permission manually.
     */
    private fun openAppSettings() {
        EventManager.logEvent(requireContext(), "Contact_permissions_denied_modal_click_Go_To_Settings")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", activity?.packageName, null)
        intent.data = uri
        startActivity(intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialized here, before onCreateView builds the PermissionManager instance that the
        // toggle and result paths use.
        PermissionManager.init(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentVbcBinding.inflate(inflater, container, false)

        updateActionBarTitle()
        vbcSwitch = binding.toggle
        // Scoped to the activity rather than this fragment, so the registered state is shared with
        // anything else in the activity that uses VbcViewModel.
        viewModel = ViewModelProvider(requireActivity()).get(VbcViewModel::class.java)
        viewModel.logRegistrationStatus(requireContext())
        viewModel.getRegisteredState().observe(
            viewLifecycleOwner,
            { isRegistered ->
                updateSwitchState(isRegistered)
            })

        // The emitted state is not read; onStateChanged only re-derives the switch from the
        // registered value.
        viewModel.permissionState.observe(
            viewLifecycleOwner,
            { isEnabled ->
                onStateChanged(isEnabled)
            })

        PermissionChecker(requireActivity(), Manifest.permission.READ_CONTACTS, 2, true)
        // Must be assigned before the toggle listener below can fire, because applySwitchChange
        // reads it.
        permissionManager = PermissionManager(requireActivity())

        val actionDescription = getString(R.string.vbc_action_description)
        val toggleLabel = getString(R.string.vbc_toggle_label)
        applyAccessibilityLabels(vbcSwitch, actionDescription, toggleLabel)
        vbcSwitch.setOnCheckedChangeListener(
            { buttonView, isChecked ->
                onToggleChanged(buttonView, isChecked)
            }
        )
        return binding.root
    }

    private fun announceDescription(@StringRes descriptionResId: Int) {
        MainActivity.announceForAccessibility(getString(descriptionResId), requireContext())
    }

    private fun updateActionBarTitle() {
        // Updates the title only when the host is MainActivity and the settings tab is the current
        // one.
        context?.let {  def ->
            if (def is MainActivity && def.isCurrentTab(getTabType())) {
                def.setToolbarTitle(R.string.setting_vbc_title)
            }
        }
    }

    private fun applyAccessibilityLabels(
        view: View, actionDescription: String,
        toggleLabel: String
    ) {
        INSTANCE.setAccessibilityAction(
            view, actionDescription, toggleLabel
        )
    }

    /**
     * Handles switch changes while the switch is shown.
     */
    private fun onToggleChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // Ignores changes made while the switch is not on screen.
        if (vbcSwitch.isShown) {
            // Update our state.
            if(isChecked) {
                EventManager.logEvent(requireContext(), "VBC_toggle_enabled")
            } else {
                EventManager.logEvent(requireContext(), "VBC_toggle_disabled")
            }
            applySwitchChange(isChecked)
        }
    }

    /**
     * Logs the switch's current checked state with the pending action and state, then resets them
     * to 0 and -1 so the next report starts clean.
     */
    private fun reportToggleAnalytics() {
        AnalyticsWrapper.getInstance().logVbcToggle(2, vbcSwitch.isChecked, pendingAction, pendingState, requireActivity())
        pendingAction = 0
        pendingState = -1
    }
    /**
     * With permission, turning on registers and reports at once; without it, the switch is forced
     * back off and a permission dialog decides what happens next, with the report sent later from
     * a dialog callback.
     */
    private fun applySwitchChange(isChecked: Boolean) {
        if (isChecked) {
            if (permissionManager.hasContactPermission()) {
                LogUtil.debug(logTag, "turning on vbc from settings blade.")
                viewModel.registerVbc(requireContext())
                // After a fresh grant, shows the enabled dialog once and clears the flag.
                if (contactPermissionGranted) {
                    showVbcEnabledModal()
                    contactPermissionGranted = false
                }
                reportToggleAnalytics()
            } else {
                vbcSwitch.setCheckedSilent(false)
                showAllowPermissionModal()
            }
        } else if(!isChecked) {
            LogUtil.debug(logTag, "turning off vbc from settings blade.")
            viewModel.unregisterVbc(requireContext())
            reportToggleAnalytics()
        }
    }

    private fun showVbcEnabledModal() {
        if (permissionManager.hasContactPermission()) {
            NameIDDialogBuilder.vbcEnabledDialog {
                handleEnabledVbc()
            }.show(childFragmentManager)
        }
    }


    /**
     * Registers again only when the registered value is exactly false; a null value skips it.
     */
    private fun handleEnabledVbc() {
        if (viewModel.getRegisteredState().value == false) {
            viewModel.registerVbc(requireContext())
        }
    }

    /**
     * Chooses between asking again and sending the user to settings, based on whether
     * PermissionManager says the contact permission may still be requested.
     */
    private fun showAllowPermissionModal() {
        if(permissionManager.shouldAskContactPermission()) {
            pendingAction = 1
            NameIDDialogBuilder.allowContactPermissionDialog( {
               LogUtil.debug(logTag, "turning on vbc from settings blade.")
                permissionLauncher.launch(arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS))
            }, {
                pendingState = 0
                reportToggleAnalytics()
            }).show(childFragmentManager)
        }
        else {
            pendingAction = 2
            NameIDDialogBuilder.goToSettingsDialog( requireContext(),
                {
                    // This path does not call reportToggleAnalytics, so pendingAction 2 and
                    // pendingState 1 stay set until the next report.
                    pendingState = 1
                    PreferenceUtils.putBoolean("PREF_VBC_SENT_USER_TO_SETTINGS", true)
                   AnalyticsWrapper.sendBeacon216(
                       Beacon216Object.PrimeBeacon216FromPermissionManager(PermissionManager(requireActivity())))
                   openAppSettings()},
                {
                    pendingState = 0
                    reportToggleAnalytics()
                    EventManager.logEvent(requireContext(), "Contact_permissions_denied_modal_click_Maybe_later")
                    AnalyticsWrapper.sendBeacon216(
                        Beacon216Object.FireBeacon216FromPermissionManager(PermissionManager(requireActivity()), false))
                }).show(childFragmentManager)
            LogUtil.debug(logTag, "Not allowed to ask for permission.")
        }
    }

    /**
     * Shows the dialog for a denied contact permission.
     */
    private fun onPermissionDenied(requestCode: PermissionManager.RequestCode) {
        if (requestCode is ContactPermissionRequest) {
            LogUtil.debug(logTag, "User denied contact permission.")
            NameIDDialogBuilder.contactPermissionDeniedDialog(
                requireContext()
            ) {
                reportToggleAnalytics()
            }.show(childFragmentManager)
        }
    }

    private fun onStateChanged(state: PermissionManager.PermissionState) {
        // A true registered value keeps the switch on; false or null both lead to
        // updateSwitchState(false).
        viewModel.getRegisteredState().value?.takeIf { it }?.let {
            updateSwitchState(it)
        } ?: run {
            updateSwitchState(false)
        }
    }

    private fun onPermissionGranted(requestCode: PermissionManager.RequestCode) {
        if (requestCode is ContactPermissionRequest) {
            LogUtil.debug(logTag, "User granted contact permission.")
            contactPermissionGranted = true
            // Fires the change listener, so applySwitchChange(true) runs again, now with
            // permission, and registers VBC.
            vbcSwitch.setChecked(true)
        }
    }

    /**
     * Sends permission results that arrive through this callback to the same granted and denied
     * handlers as the launcher path.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permissionManager.handlePermissionsResult(
            ::onPermissionGranted,
            ::onPermissionDenied, requestCode, permissions, grantResults
        )
    }

    /**
     * Maps true to PERMISSION_GRANTED and false to PERMISSION_DENIED, the int form
     * PermissionResult expects.
     */
    private fun Boolean.toPermissionStatus(): Int {
        return if (this == true) { PackageManager.PERMISSION_GRANTED }
        else { PackageManager.PERMISSION_DENIED }
    }

    override fun getTabType(): MainActivity.Tabs {
        return MainActivity.Tabs.SETTINGS
    }

    private fun updateSwitchState(isRegistered: Boolean) {
        // VbcHelper decides the displayed state from the registered flag and the context, and the
        // switch is set silently only when it differs.
        val isChecked = VbcHelper.isVbcEnabled(isRegistered, requireContext())
        if (vbcSwitch.isChecked != isChecked) {
            vbcSwitch.setCheckedSilent(isChecked)
        }
    }

    /**
     * Each time the tab becomes visible, refreshes the toolbar title and announces the screen
     * description for accessibility.
     */
    override fun setVisible(visible: Boolean) {
        if (visible) {
            updateActionBarTitle()
            announceDescription(R.string.con_desc_vbc)
        }
    }
}
