/*
 * Builds a ScamBlockViewModel for a ViewModelProvider from the given repository and model, leaving
 * the dispatcher and use cases at their defaults.
 */
package com.valsaro.services.nameid.scamBlock

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valsaro.services.nameid.domain.usecase.FeaturesRepository

class ScamBlockViewModelFactory (
    private val featuresRepository: FeaturesRepository,
    private val model: ScamBlock.Model
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Rejects any requested class that is not a supertype of ScamBlockViewModel, so the
        // unchecked cast below fits the requested type.
        if (!modelClass.isAssignableFrom(ScamBlockViewModel::class.java)) throw IllegalArgumentException("Type must be ScamBlockViewModel!")
        @Suppress("UNCHECKED_CAST")
        return ScamBlockViewModel(featuresRepository, model) as T
    }
}
