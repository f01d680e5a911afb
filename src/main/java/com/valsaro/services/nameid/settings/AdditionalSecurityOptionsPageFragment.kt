package com.valsaro.services.nameid.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valsaro.services.databinding.FragmentAdditionalSecurityOptionsPageBinding
import com.valsaro.services.nameid.utility.UriProvider

/**
 * The additional security options page (proxy by digits, number change): its button leads to the
 * account's page, the store link to the store locator.
 */
class AdditionalSecurityOptionsPageFragment(private val uriProvider: UriProvider = UriProvider()) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentAdditionalSecurityOptionsPageBinding.inflate(inflater)
        binding.additionalSecurityOptionsPageButton.setOnClickListener { open(uriProvider.getMyAccountUrl()) }
        binding.additionalSecurityOptionalFindAStore.setOnClickListener { open(uriProvider.getStoreLocatorUrl()) }
        return binding.root
    }

    private fun open(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
