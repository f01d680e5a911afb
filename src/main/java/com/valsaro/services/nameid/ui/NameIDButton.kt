package com.valsaro.services.nameid.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * The app's button, inflated from layouts for its labelled actions.
 */
class NameIDButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
