package com.valsaro.services.nameid.utility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valsaro.services.databinding.FragmentDebugBinding
import com.valsaro.services.nameid.MockDataConfig

/**
 * The debug screen: its checkboxes show and switch the mock flags of [MockDataConfig], which the
 * paleotron services read on each call; the free-text fields are editable on debug builds only.
 */
class DebugFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentDebugBinding.inflate(inflater)
        binding.setPaleotronConfig(MockDataConfig)
        binding.setDebugEnabled(BuildUtils().isDebugBuild())
        return binding.root
    }
}
