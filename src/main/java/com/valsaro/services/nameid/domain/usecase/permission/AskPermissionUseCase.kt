package com.valsaro.services.nameid.domain.usecase.permission

import com.valsaro.services.nameid.domain.usecase.Result
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PermissionChecker

class AskPermissionUseCase(
    private val permissionChecker: PermissionChecker
) {

    private val logTag = "AskPermissionUseCase#"

    /**
     * Requests only when not granted and the user may still be asked (shouldPromptPermission). It returns success whether
     * or not it asked; a throwable from the checker becomes Result(false).
     */
    fun requestPermissionIfNeeded(): Result<Unit> {
        val methodTag = "${logTag}invoke"

        return try {
            if (!permissionChecker.isPermissionGranted() && permissionChecker.shouldPromptPermission()) {
                LogUtil.info(methodTag, "Request permission ${permissionChecker.permission}")
                permissionChecker.requestPermission()
            }

            Result(true, Unit)
        } catch (throwable: Throwable) {
            LogUtil.error(methodTag, "Error when getting permission ${permissionChecker.permission}", throwable)
            Result(false, Unit)
        }
    }
}
