/*
 * Creates RnlLandingViewModel for a ViewModelProvider, wrapping the given context in a weak
 * reference; the requested class is ignored, so every request receives this type.
 */
package com.valsaro.services.nameid.presentation.ui.rnl

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.ref.WeakReference

class RnlLandingViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return RnlLandingViewModel(WeakReference(context)) as T
    }
}
