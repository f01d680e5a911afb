/*
 * Mirrors the repository's registration state and the contact permission state into LiveData for
 * the UI, and passes register, unregister and status-logging requests straight to the repository.
 * At creation it starts two coroutines on the injected dispatcher that keep copying flow values
 * into the mutable LiveData until the ViewModel is cleared. The register, unregister and logging
 * calls run on the caller's thread and each needs a Context.
 */
package com.valsaro.services.nameid.settings.vbc

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valsaro.services.nameid.domain.usecase.VbcRepository
import com.valsaro.services.nameid.repository.vbc.VbcRepositoryImpl
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PermissionManager
import com.valsaro.services.nameid.utility.PermissionManager.PermissionState
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class VbcViewModel(
    private val vbcRepository: VbcRepository = VbcRepositoryImpl(),
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    private val tag = "VbcViewModel#"
    /**
     * Reads false until the repository flow first emits.
     */
    private val registered = MutableLiveData(false)
    /**
     * Reads None until the permission flow first emits.
     */
    private val permissionStateMutable = MutableLiveData<PermissionState>(PermissionState.None)

    val permissionState: LiveData<PermissionState> = permissionStateMutable

    init {
        // The two child launches collect concurrently; collecting both in one coroutine would
        // leave the second waiting until the first flow completed.
        viewModelScope.launch(dispatcher) {
            launch {
                vbcRepository.getRegistrationState().collect {
                    // postValue is used because this runs on the dispatcher (IO by default) rather
                    // than the main thread, and LiveData may deliver only the latest of quickly
                    // posted values.
                    registered.postValue(it)
                }
            }

            launch {
                PermissionManager.currentContactPermissionState.collect {
                    permissionStateMutable.postValue(it)
                }
            }
        }
    }

    fun logRegistrationStatus(context: Context) {
        // Queries the repository directly instead of reading the LiveData, and this local shadows
        // the field.
        val registered = vbcRepository.isRegistered(context)
        LogUtil.debug(tag, "Started. Registered? $registered")
    }

    fun registerVbc(context: Context) {
        LogUtil.debug(tag, "Registering VBC.")
        vbcRepository.register(context)
    }

    fun unregisterVbc(context: Context) {
        LogUtil.debug(tag, "Unregistering VBC.")
        vbcRepository.unregister(context)
    }

    fun getRegisteredState(): LiveData<Boolean> = registered

}
