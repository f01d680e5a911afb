/*
 * A pager that ignores swipes, touches and arrow keys, so only code can change its page, and fades
 * pages in through a transformer installed at construction.
 */
package com.valsaro.services.nameid.ui.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class CrossFadeViewPager(
    context: Context,
    attrs: AttributeSet?
) : ViewPager(context, attrs) {

    // Block arrow-key and touch paging; pages change only from code
    override fun arrowScroll(direction: Int): Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean = false

    private class CrossFadeTransformer : ViewPager.PageTransformer {
        private val duration = 200L

        /**
         * Position is ignored: on every call, made as the pager scrolls, the page is reset to
         * transparent and animated back to opaque over 200 ms.
         */
        override fun transformPage(page: View, position: Float) {
            page.apply {
                alpha = 0f
                visibility = View.VISIBLE
                animate()
                    .alpha(1f)
                    .setDuration(duration)
            }
        }
    }

    init {
        setPageTransformer(true, CrossFadeTransformer())
    }
}
