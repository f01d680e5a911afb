package com.valsaro.services.nameid.ui

import android.content.Context
import android.util.AttributeSet

/**
 * The switch of a settings row, such as a category or the VBC toggle.
 */
class NameIDSwitchNormal(context: Context, attrs: AttributeSet?) : NameIDSwitch(context, attrs)
