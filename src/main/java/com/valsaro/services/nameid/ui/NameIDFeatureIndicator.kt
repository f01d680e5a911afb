package com.valsaro.services.nameid.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The label above a group of features of an account, such as its premium or basic features.
 */
class NameIDFeatureIndicator(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
