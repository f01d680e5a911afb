/*
 * Inflates the dummy layout as this fragment's view and logs the call; the class is declared open,
 * so subclasses inherit this view unless they override it.
 */
package com.valsaro.services.nameid.utility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valsaro.services.R

/**
 * Placeholder fragment that only inflates the dummy layout.
 */
open class DummyFragment : Fragment() {

    private val logTag = "DummyFragment#"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogUtil.debug(logTag, "onCreateView started")

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_dummy, container, false)

        return rootView
    }
}
