/*
 * Abstract binding for the fragment_vbc layout that keeps only the toggle switch as a public field
 * and builds instances through ViewDataBinding.inflateInternal().
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDSwitchNormal;

public abstract class FragmentVbcBinding extends ViewDataBinding {

    @NonNull
    public final NameIDSwitchNormal toggle;

    /**
     * Of the five views passed in, only vbcToggle is stored; the other four are not kept.
     */
    protected FragmentVbcBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                 Barrier barrier, TextView vbcDescription, View vbcHorizontalTopDivider,
                                 NameIDSwitchNormal vbcToggle, TextView vbcToggleLabel) {
        super(_bindingComponent, _root, _localFieldCount);

        toggle = vbcToggle;
    }

/**
 * Passes the default binding component, which the overload below hands to inflateInternal().
 */
@NonNull
    public static FragmentVbcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentVbcBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates fragment_vbc into root, attaching only when attachToRoot is true, and casts the
        // binding it returns to this type.
        return (FragmentVbcBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_vbc, root, attachToRoot, component);
    }
}
