/*
 * Asks for a permission from a fragment, but only when the checker says it is missing and
 * rationale is blocked, and turns any thrown error into a failed Result.
 */
package com.valsaro.services.nameid.domain.usecase.permission

import com.valsaro.services.nameid.domain.usecase.Result
import com.valsaro.services.nameid.utility.LogUtil
import com.valsaro.services.nameid.utility.PermissionCheckerForFragment

class AskPermissionFragmentUseCase(
    private val permissionChecker: PermissionCheckerForFragment
) {

    private val logTag = "AskPermissionUseCase#"

    /**
     * Requests only when not granted and isRationaleBlocked is true; otherwise returns success
     * without asking. Any throwable is caught and returned as Result(false).
     */
    fun requestPermissionIfNeeded(): Result<Unit> {
        val methodTag = "${logTag}invoke"

        return try {
            if (!permissionChecker.isGranted && permissionChecker.isRationaleBlocked) {
                LogUtil.info(methodTag, "Request permission ${permissionChecker.permission}")
permissionChecker.requestPermission()
            } else if (permissionChecker.readWrite && !permissionChecker.areContactsGranted && permissionChecker.isRationaleBlocked) {
                // This second case covers contacts. When readWrite is set and contacts are not
                // granted, the same requestPermission call is made, but still only if rationale is
                // blocked.
                LogUtil.info(methodTag, "Request contact permission CONTACTS_READ_WRITE")
permissionChecker.requestPermission()
            }
            // Success only means nothing threw. It says nothing about whether the user granted the
            // permission.
            Result(true, Unit)
        } catch (throwable: Throwable) {
            LogUtil.error(methodTag, "Error when getting permission ${permissionChecker.permission}", throwable)
            Result(false, Unit)
        }
    }
}
