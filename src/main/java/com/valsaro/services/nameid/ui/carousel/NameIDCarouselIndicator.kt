package com.valsaro.services.nameid.ui.carousel

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The row of page marks under a carousel of cards.
 */
class NameIDCarouselIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
