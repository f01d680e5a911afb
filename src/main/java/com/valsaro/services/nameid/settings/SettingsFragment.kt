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
import com.valsaro.services.nameid.utility.DebugLaunchActivity
import com.valsaro.services.nameid.utility.PhoneNumberHelper
import com.valsaro.services.nameid.utility.PreferenceUtils

/**
 * The settings tab: the account's number and one blade per settings page (the item ids that
 * fragment_settings gives its rows), each opening its page in the main screen.
 */
class SettingsFragment : Fragment(), TabFragmentInterface, SettingsBladeClickListener {

    private lateinit var viewModel: SettingsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: FragmentSettingsBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false)
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        binding.setViewModel(viewModel)
        binding.setBladeClickListener(this)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.root.findViewById<TextView>(R.id.settings_phone_number_label).text =
            PhoneNumberHelper.formatNumber(PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN", ""))
        binding.root.findViewById<View>(R.id.settings_additional_security_options_link).setOnClickListener {
            mainActivity()?.openSettingsPage(AdditionalSecurityOptionsPageFragment::class.java, NameIDPage.SettingsPage.AdditionalSecurityOptions)
        }
        return binding.root
    }

    private fun mainActivity() = activity as? MainActivity

    override fun onBladeClicked(index: Int) {
        viewModel.onSettingsItemSelected(index)
        val main = mainActivity() ?: return
        when (index) {
            0 -> main.openMyAccount(true)
            1 -> main.openCategoryManager()
            2 -> main.openSettingsPage(CallerIdPrefsFragment::class.java, NameIDPage.SettingsPage.CallerIdPrefs)
            3 -> main.openSettingsPage(VbcFragment::class.java, NameIDPage.SettingsPage.Vbc)
            4 -> main.openSettingsPage(NotificationsFragment::class.java, NameIDPage.SettingsPage.Notifications)
            5 -> startActivity(Intent(main, DebugLaunchActivity::class.java))
            else -> main.openSettingsPage(AdditionalSecurityOptionsPageFragment::class.java, NameIDPage.SettingsPage.AdditionalSecurityOptions)
        }
    }

    override fun getTab(): MainActivity.Tabs = MainActivity.Tabs.SETTINGS

    override fun setVisible(visible: Boolean) {}
}
