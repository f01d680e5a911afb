/*
 * Host contract to show, hide and retry an error dialog, exposing FragmentManager and Context.
 */
package com.valsaro.services.nameid

import android.content.Context
import androidx.fragment.app.FragmentManager

interface OobeErrorModalHost {

    fun onErrorRetry()

    fun showErrorDialog()

    fun hideErrorDialog()

    fun getSupportFragmentManager(): FragmentManager

    fun getContext(): Context
}
