package com.zaltevo.engage.core.domain.usecase

import android.content.Context
import com.zaltevo.engage.core.domain.repo.RegistrationRepo
import com.zaltevo.engage.core.util.PhoneNumberParser

/** Whether a number, as given or in its international form, is registered on this device. */
class IsPhoneVerifiedUseCase(private val repo: RegistrationRepo) : UseCase<IsPhoneVerifiedUseCase.Params, Boolean>() {

    class Params(val context: Context, val number: String)

    override fun perform(params: Params): Boolean {
        val numbers = repo.getRegisteredNumbers()
        return params.number in numbers || PhoneNumberParser.parse(params.number, params.context) in numbers
    }
}
