package com.valsaro.services.nameid.ui

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

/**
 * The app's card, the frame of a list row or a feature card.
 */
class NameIDCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs)
