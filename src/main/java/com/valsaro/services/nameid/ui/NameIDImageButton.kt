package com.valsaro.services.nameid.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * The app's icon button, such as a close, back or overflow button.
 */
class NameIDImageButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs)
