/*
 * Callback a parent fragment implements to receive feature card clicks.
 */
package com.valsaro.services.nameid.settings.MyAccount

interface FeatureCardClickHandler {
    fun onFeatureCardClicked(fragment: MyAccountFeatureCardFragment)
}
