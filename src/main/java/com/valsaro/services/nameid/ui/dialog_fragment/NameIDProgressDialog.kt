/*
 * Shows a dialog with a spinner and an optional text message. newInstance puts the message's
 * string resource id into the arguments bundle and sets whether the dialog can be cancelled.
 * onCreateView reads that id back and builds the layout in code, with no XML.
 */
package com.valsaro.services.nameid.ui.dialog_fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment

/**
 * A spinner with an optional message, shown over the screen while a request runs.
 */
class NameIDProgressDialog : DialogFragment() {

    companion object {
        /**
         * The message id goes in the fragment arguments rather than a field, so it is still there
         * when the system re-creates the fragment.
         */
        fun newInstance(@StringRes message: Int, cancelable: Boolean) = NameIDProgressDialog().apply {
            arguments = Bundle().apply { putInt("message", message) }
            isCancelable = cancelable
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER_VERTICAL
            // setPadding takes raw pixels, so the padding does not scale with screen density.
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            val message = requireArguments().getInt("message")
            // A message id of 0 means no message, and getInt also returns 0 when the key is
            // missing, so in both cases only the spinner is shown.
            if (message != 0) addView(TextView(context).apply { setText(message) })
        }
}
