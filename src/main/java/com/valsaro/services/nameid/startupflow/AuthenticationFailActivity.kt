package com.valsaro.services.nameid.startupflow

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.valsaro.services.R
import com.valsaro.services.nameid.Startup.IdentifyingNumbersActivity

/**
 * Shown when the carrier did not identify the SIM's number or the account could not be read. Try
 * again starts the identification anew.
 */
class AuthenticationFailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_fail)
        findViewById<View>(R.id.authentication_fail_retry_button).setOnClickListener {
            startActivity(Intent(this, IdentifyingNumbersActivity::class.java))
            finish()
        }
    }
}
