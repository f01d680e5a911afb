/*
 * Abstract binding for the quick_action_overflow_menu layout. It exposes nine of the menu's views
 * as public fields, holds a bindable menuVisible flag, and leaves setMenuVisible() to the
 * subclass, whose bindings use the flag to drive the two icons.
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;

public abstract class QuickActionOverflowMenuBinding extends ViewDataBinding {

    @NonNull
    public final ImageView firstIcon;
    @NonNull
    public final ImageView secondIcon;
    @NonNull
    public final View collapseButton;
    @NonNull
    public final TextView deleteButton;
    @NonNull
    public final TextView detailButton;
    @NonNull
    public final LinearLayout lookupButton;
    @NonNull
    public final TextView lookupButtonText;
    @NonNull
    public final LinearLayout voicemailButton;
    @NonNull
    public final TextView voicemailButtonText;

    /**
     * Parameters map to fields by position under shorter names: overflowAddToContactsIcon becomes
     * firstIcon and overflowArrowIcon becomes secondIcon, while the rest drop their overflow
     * prefix.
     */
    protected QuickActionOverflowMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView overflowAddToContactsIcon, ImageView overflowArrowIcon, View overflowCollapseButton,
            TextView overflowDeleteButton, TextView overflowDetailButton, LinearLayout overflowLookupButton,
            TextView overflowLookupButtonText, LinearLayout overflowVoicemailButton, TextView overflowVoicemailButtonText) {
        super(_bindingComponent, _root, _localFieldCount);

        firstIcon = overflowAddToContactsIcon;
        secondIcon = overflowArrowIcon;
        collapseButton = overflowCollapseButton;
        deleteButton = overflowDeleteButton;
        detailButton = overflowDetailButton;
        lookupButton = overflowLookupButton;
        lookupButtonText = overflowLookupButtonText;
        voicemailButton = overflowVoicemailButton;
        voicemailButtonText = overflowVoicemailButtonText;
    }

/**
 * Written by setMenuVisible() in the subclass and read again each time its bindings run.
 */
@Bindable
    protected boolean menuVisible;

@NonNull
    public static QuickActionOverflowMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and attachToRoot false, so the caller must add the returned root
        // view to a parent itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static QuickActionOverflowMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (QuickActionOverflowMenuBinding) ViewDataBinding.inflateInternal(inflater, R.layout.quick_action_overflow_menu, null, false, component);
    }

    /**
     * Implementations store the value, mark it dirty and request a rebind.
     */
    public abstract void setMenuVisible(boolean menuVisible);
}
