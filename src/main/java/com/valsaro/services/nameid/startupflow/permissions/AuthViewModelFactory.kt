package com.valsaro.services.nameid.startupflow.permissions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository
import com.valsaro.services.nameid.startupflow.AuthViewModel

/**
 * A factory for AuthViewModel.
 */
class AuthViewModelFactory(private val featureRepository: FeaturesRepository) :
    ViewModelProvider.Factory {
    /**
     * Creates a new instance of the given [Class].
     *
     * @param modelClass a `Class` whose instance is requested
     * @return a newly created ViewModel
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts AuthViewModel or any supertype of it, such as ViewModel itself.
        // Any other requested class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            // This unchecked cast holds because the check above limits T to AuthViewModel or one
            // of its supertypes.
            return AuthViewModel(featureRepository) as T
        } else throw IllegalArgumentException("Type must be AuthViewModel!")
    }
}
