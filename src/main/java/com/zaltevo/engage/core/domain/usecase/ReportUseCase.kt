package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.repo.source.ReportRepositoryImpl

/** The permission details reported with the token: the granted permissions by name. */
class ReportUseCase(private val permissions: ReportRepositoryImpl) {
    fun permissionDetails(context: Context): List<String> = permissions.grantedPermissions(context)
}
