/*
 * Builds the settings tab with data binding, binding the view model and this fragment as the blade
 * click listener. The phone number label is read from preferences and formatted, each about button
 * is wired from a map of view ids to URL getters, and the version comes from the build config.
 * onBladeClicked first tells the view model of the index and then routes it through MainActivity
 * to a page, the category manager, My account or the debug launcher.
 */
package com.valsaro.services.nameid.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.databinding.FragmentSettingsBinding
import com.valsaro.services.nameid.MainActivity
import com.valsaro.services.nameid.NameIDPage
import com.valsaro.services.nameid.TabFragmentInterface
import com.valsaro.services.nameid.settings.Notifications.NotificationsFragment
import com.valsaro.services.nameid.settings.callerIdPrefs.CallerIdPrefsFragment
import com.valsaro.services.nameid.settings.vbc.VbcFragment
import com.valsaro.services.nameid.utility.BuildConfigWrapper
import com.valsaro.services.nameid.utility.DebugLaunchActivity
import com.valsaro.services.nameid.utility.PhoneNumberHelper
import com.valsaro.services.nameid.utility.PreferenceUtils
import com.valsaro.services.nameid.utility.UriProvider
import com.valsaro.services.nameid.utility.WidgetUtils

/**
 * The settings tab: the account's number and one blade per settings page (the item ids that
 * fragment_settings gives its rows), each opening its page in the main screen; the about links
 * and the app's version.
 */
class SettingsFragment : Fragment(), TabFragmentInterface, SettingsBladeClickListener {

    private lateinit var viewModel: SettingsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: FragmentSettingsBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false)
        // The default provider scopes SettingsViewModel to this fragment, so it lasts across
        // rebuilds of the view.
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        binding.setViewModel(viewModel)
        binding.setBladeClickListener(this)
        // Lets the layout's bindings observe LiveData for as long as the view lives.
        binding.lifecycleOwner = viewLifecycleOwner
        // Read once per view creation, so a changed number shows only after the view is built
        // again.
        binding.root.findViewById<TextView>(R.id.settings_phone_number_label).text =
            PhoneNumberHelper.formatNumber(PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN", ""))
        binding.root.findViewById<View>(R.id.settings_additional_security_options_link).setOnClickListener {
            // Opens the same page as a blade click with an index above 5.
            mainActivity()?.openSettingsPage(AdditionalSecurityOptionsPageFragment::class.java, NameIDPage.SettingsPage.AdditionalSecurityOptions)
        }
        // The about links, each resolved for the account's brand when clicked.
        val uris = UriProvider()
        // The rate link needs a context, so it is a lambda and not a method reference like the
        // others.
        mapOf<Int, () -> String>(
            R.id.about_app_features_button to uris::getScamShieldUrl,
            R.id.about_spam_sms_report_button to uris::getSmsSpamUrl,
            R.id.about_support_button to uris::getSupportUrl,
            R.id.about_rate_button to { uris.getPlayStoreUrl(requireContext()) },
            R.id.about_privacy_policy_button to uris::getPrivacyPolicyUrl,
            R.id.about_privacy_center_button to uris::getPrivacyCenterUrl,
            R.id.about_do_not_sell_button to uris::getDnsUrl,
            R.id.about_legal_button to uris::getTermsOfUseUrl
        ).forEach { (id, url) -> binding.root.findViewById<View>(id).setOnClickListener { WidgetUtils.openLink(url(), it, false) } }
        binding.root.findViewById<TextView>(R.id.about_apk_version_value).text = BuildConfigWrapper().versionName
        return binding.root
    }

    private fun mainActivity() = activity as? MainActivity

    override fun onBladeClicked(index: Int) {
        // The view model is told of the index before routing, even when there is no MainActivity
        // to route through.
        viewModel.onSettingsItemSelected(index)
        val main = mainActivity() ?: return
        // Indexes 0 to 5 each have a target; any other index opens the additional security options
        // page.
        when (index) {
            0 -> main.openMyAccount(true)
            1 -> main.openCategoryManager()
            2 -> main.openSettingsPage(CallerIdPrefsFragment::class.java, NameIDPage.SettingsPage.CallerIdPrefs)
            3 -> main.openSettingsPage(VbcFragment::class.java, NameIDPage.SettingsPage.Vbc)
            4 -> main.openSettingsPage(NotificationsFragment::class.java, NameIDPage.SettingsPage.Notifications)
            // The debug launcher is started as its own activity, not opened as a settings page.
            5 -> startActivity(Intent(main, DebugLaunchActivity::class.java))
            else -> main.openSettingsPage(AdditionalSecurityOptionsPageFragment::class.java, NameIDPage.SettingsPage.AdditionalSecurityOptions)
        }
    }

    override fun getTab(): MainActivity.Tabs = MainActivity.Tabs.SETTINGS

    /**
     * Intentionally empty: visibility changes need no action on this tab.
     */
    override fun setVisible(visible: Boolean) {}
}
