/*
 * Declares an empty class whose companion object is also empty; neither holds any members.
 */
package com.valsaro.services.nameid.settings

class SettingsBladeIndex {
	companion object
}
