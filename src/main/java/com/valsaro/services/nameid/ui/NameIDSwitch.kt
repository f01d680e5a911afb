package com.valsaro.services.nameid.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * The app's on/off switch. It keeps its listener so that the app can set the switch to a stored
 * state without the listener taking it for the user's change.
 */
open class NameIDSwitch(context: Context, attrs: AttributeSet?) : SwitchMaterial(context, attrs) {
    private var listener: OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
        super.setOnCheckedChangeListener(listener)
    }

    /** Sets the checked state without calling the listener. */
    fun setCheckedSilent(checked: Boolean) {
        super.setOnCheckedChangeListener(null)
        isChecked = checked
        super.setOnCheckedChangeListener(listener)
    }
}
