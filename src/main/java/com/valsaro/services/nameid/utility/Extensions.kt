package com.valsaro.services.nameid.utility

import android.app.Activity
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Move accessibility focus to this view.
 */
fun View.accessibilityFocus(): View {
    performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)

    // Returns the view so calls can be chained.
    return this
}

/**
 * Extension function to translate an integer literal into a Boolean value.
 * @return [Boolean] True if equal to Activity.RESULT_OK (-1) or 0
 */
@ExperimentalStdlibApi
fun Int.isNoneOrSuccess(): Boolean {
    // Activity.RESULT_OK is -1, so both 0 and -1 return true.
    return this == 0 || this == Activity.RESULT_OK
}

/**
 * Extension function to translate an integer literal to a Boolean value.
 */
fun Int.isZero(): Boolean {
    return this == 0
}

/**
 * Extension function to translate an integer literal to a Boolean value.
 * @return [Boolean] True if equal to 0
 */
@ExperimentalStdlibApi
fun Int.isSuccess(): Boolean {
    // Only 0 counts as success, matching toResultCode, which maps true to 0. So
    // toResultCode().isSuccess() returns the original Boolean.
    return this == 0
}

/**
 * Extension function to translate a "boolean" value to a "result code" which can be
 * evaluated at a later time: 0 for true, -1 for false.
 */
@ExperimentalStdlibApi
fun Boolean.toResultCode(): Int =
    if (this) 0 else -1
