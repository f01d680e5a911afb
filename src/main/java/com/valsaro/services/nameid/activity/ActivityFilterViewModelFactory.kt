/*
 * Supplies the ViewModelProvider with ActivityFilterViewModel instances for one call type.
 */
package com.valsaro.services.nameid.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.nameid.model.activity.CallType
import kotlinx.coroutines.InternalCoroutinesApi

class ActivityFilterViewModelFactory(private val callType: CallType, activityFilterFragment: ActivityFilterFragment)
    : ViewModelProvider.NewInstanceFactory() {
        @InternalCoroutinesApi
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored: every request yields an ActivityFilterViewModel for callType,
            // cast unchecked to T.
            return ActivityFilterViewModel(callType = callType) as T
        }
}
