package com.valsaro.services.nameid.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's text view, inflated from layouts wherever the app shows text.
 */
class NameIDTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
