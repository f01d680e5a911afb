package com.valsaro.services.nameid.Startup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.R
import com.valsaro.services.nameid.MainApplication
import com.valsaro.services.nameid.startupflow.AuthViewModel
import com.valsaro.services.nameid.startupflow.AuthenticationFailActivity
import com.valsaro.services.nameid.startupflow.FlowController
import com.valsaro.services.nameid.startupflow.permissions.AuthViewModelFactory
import com.valsaro.services.nameid.utility.IamWrapper
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PreferenceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Identifies the SIM's number (MSISDN) and gets the service token (SIT) from the carrier's
 * sign-in, through the SIM (EAP-AKA) when the app has carrier privileges and over the cellular
 * network otherwise, then reads the account's status; the start flow goes on from there.
 * SimChangeHandler starts it when the number changed: the app's data is cleared first and the
 * flow starts again at the terms.
 */
class IdentifyingNumbersActivity : AppCompatActivity() {

    private val tag = "IdentifyingNumbersAct#"
    private val disposables = CompositeDisposable()
    private lateinit var authViewModel: AuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PreferenceUtils.getBoolean("PREF_MSISDN_CHANGE_CLEAR_DATA", false)) {
            clearData()
            FlowController(this).continueFlow()
            return
        }
        setContentView(R.layout.activity_identifying_numbers)
        authViewModel = ViewModelProvider(this, AuthViewModelFactory(MainApplication.getFeaturesRepository()))
            .get(AuthViewModel::class.java)
        identify()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /** What was kept for the old number goes: settings and the local database. */
    private fun clearData() {
        LogUtil.warn(tag, "The number changed: clearing the app's data.")
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.deleteAll() } }
        getSharedPreferences(packageName + "_preferences", MODE_PRIVATE).edit().clear().commit()
    }

    private fun identify() {
        disposables.add(IamWrapper.getIamToken(true, UUID.randomUUID().toString(), this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                if (response != IamWrapper.IamResponse.SUCCESS) {
                    LogUtil.warn(tag, "Number not identified.")
                    fail()
                    return@subscribe
                }
                LogUtil.info(tag, "Number identified.")
                PreferenceUtils.putBoolean("PREF_IAM_ERROR_ON_STARTUP", false)
                checkAccount()
            })
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun checkAccount() {
        disposables.add(authViewModel.getUserStatus(UUID.randomUUID().toString(), Dispatchers.IO).subscribe(
            { FlowController(this).continueFlow() },
            { e ->
                LogUtil.warn(tag, "Account not read: ${e.message}")
                // Without the account's status the flow is not through: the token goes, so that the
                // next start identifies the number again.
                PreferenceUtils.putString("PREF_SIT", "")
                fail()
            }))
    }

    private fun fail() {
        startActivity(Intent(this, AuthenticationFailActivity::class.java))
        finish()
    }
}
