/*
 * A ViewPager whose touch handling catches IllegalArgumentException from the base implementation,
 * and then reports the event as not handled by returning false.
 */
package com.valsaro.services.nameid.ui.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SafeViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return super.onTouchEvent(ev)
        } catch (exception: IllegalArgumentException) {
            // ignore
        }
        return false
    }

}
