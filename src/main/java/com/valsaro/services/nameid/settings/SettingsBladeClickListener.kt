/*
 * Callback interface that reports which settings blade was clicked, by its index.
 */
package com.valsaro.services.nameid.settings

interface SettingsBladeClickListener {
	fun onBladeClicked(index: Int)
}
