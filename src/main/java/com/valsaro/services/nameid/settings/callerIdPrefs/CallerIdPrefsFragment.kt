/*
 * Keeps one switch in step with the account's caller ID state while the view exists, and sends the
 * user's flips to the model. A flip on turns caller ID on from "SETTINGS"; a flip off turns it
 * off.
 */
package com.valsaro.services.nameid.settings.callerIdPrefs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.valsaro.services.R
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.ui.NameIDSwitch
import kotlinx.coroutines.launch

/**
 * The caller ID preferences page: a switch showing whether the account has caller ID on, which
 * turns it on or off on the account.
 */
class CallerIdPrefsFragment(private val model: RealmCallerIdPrefsModel = RealmCallerIdPrefsModel()) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_caller_id_prefs, container, false)
        val toggle = view.findViewById<NameIDSwitch>(R.id.caller_id_toggle)
        // The collection lives in the view's lifecycle scope, so it ends with the view.
        // setCheckedSilent applies each emitted state without firing the listener below, so a
        // state update is not sent back to the model as a user change.
        viewLifecycleOwner.lifecycleScope.launch {
            MainApplication.v.collect { state ->
                toggle.setCheckedSilent(state.info.callerIdOn)
                // A disabled switch takes no taps, so the model is not called while
                // callerIdUpdatable is false.
                toggle.isEnabled = state.info.callerIdUpdatable
            }
        }
        toggle.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) model.setSource("SETTINGS") else model.turnOff()
        }
        return view
    }
}
