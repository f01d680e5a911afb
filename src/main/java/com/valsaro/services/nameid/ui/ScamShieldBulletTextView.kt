/*
 * Shows its text as a bulleted list: the init block runs after the superclass constructor has read
 * any layout text, splits that text on newlines, wraps each piece in a bullet span and writes the
 * pieces back joined by a shrunken double-newline spacer.
 */
package com.valsaro.services.nameid.ui

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class ScamShieldBulletTextView(val c: Context, val attrs: AttributeSet, val defStyle: Int) : AppCompatTextView(c, attrs, defStyle) {
    val stringDelimiter = '\n'

    constructor(c: Context, attrs: AttributeSet) : this(c, attrs, android.R.attr.textViewStyle)

    init {
        formatExistingText()
    }

    private fun formatExistingText() {
        applyBullets(text.toString())
    }

    private fun applyBullets(text: String) {
        val newString = SpannableStringBuilder()
        val array = text.split(stringDelimiter)

        array.forEachIndexed { index, item ->
            val string = SpannableString(item)
            string.setSpan(BulletSpan(15), 0, string.length, 0)
            newString.append(string)
            // The spacer goes only between items, so "a\nb" becomes two bullets with one spacer
            // and no trailing gap.
            if (index != array.size - 1)
                newString.append(getBulletDelimiter())
        }
        this.text = newString
    }

    fun getBulletDelimiter(): SpannableString {
        val string = SpannableString("\n\n")
        // Half-size newlines make the gap between items shorter than a full blank line.
        string.setSpan(RelativeSizeSpan(0.5f), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return string
    }

    companion object
}
