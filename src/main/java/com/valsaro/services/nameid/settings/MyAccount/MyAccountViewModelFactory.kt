/*
 * Builds MyAccountViewModel for ViewModelProvider, passing the single FeaturesRepository it holds
 * so all default use cases share it.
 */
package com.valsaro.services.nameid.settings.MyAccount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.valsaro.services.nameid.domain.usecase.FeaturesRepository

class MyAccountViewModelFactory(private val featureRepository: FeaturesRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes, so a request for ViewModel::class.java still
        // returns a MyAccountViewModel; other classes throw.
        return if (modelClass.isAssignableFrom(MyAccountViewModel::class.java)) {
            MyAccountViewModel(featureRepository) as T
        } else {
            throw IllegalArgumentException("Type must be MyAccountViewModel!")
        }
    }
}
