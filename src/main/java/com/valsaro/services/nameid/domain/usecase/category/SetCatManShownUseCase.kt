/*
 * Marks the category manager as shown; markCatManShown returns a successful Result on every call.
 */
package com.valsaro.services.nameid.domain.usecase.category

import com.valsaro.services.nameid.domain.usecase.Result
import com.valsaro.services.nameid.utility.PreferenceUtils

class SetCatManShownUseCase(prefUtils: PreferenceUtils = PreferenceUtils.getGlobalinstance()) {

    fun markCatManShown() : Result<Unit> {
        return Result(true, Unit)
    }
}
