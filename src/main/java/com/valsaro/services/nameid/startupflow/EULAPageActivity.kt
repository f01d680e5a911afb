package com.valsaro.services.nameid.startupflow

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.valsaro.services.R
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils

/**
 * The launcher and the first page of the start flow: the terms of use to accept. Once they are
 * accepted it hands on to the next screen of the flow at once.
 */
class EULAPageActivity : AppCompatActivity() {

    private val tag = "EULAPageActivity#"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PreferenceUtils.getBoolean("PREF_EULA_ACCEPTED", false)) {
            FlowController(this).continueFlow()
            return
        }
        setContentView(R.layout.activity_eula_page)
        findViewById<View>(R.id.eula_accept_button).setOnClickListener { accept() }
    }

    private fun accept() {
        LogUtil.info(tag, "Terms accepted.")
        PreferenceUtils.putBoolean("PREF_EULA_ACCEPTED", true)
        FlowController(this).continueFlow()
    }
}
