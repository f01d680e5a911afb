/*
 * Declares the view references and the bindable PermissionViewModel for the phone state permission
 * dialog layout, and inflates that layout detached from any parent. The generated subclass
 * implements setViewModel. getViewModel returns whatever was last stored in mViewModel.
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.startupflow.permissions.PermissionViewModel;
import com.valsaro.services.nameid.ui.NameIDButton;
import com.valsaro.services.nameid.ui.NameIDTextView;

public abstract class DialogPhoneStatePermissionAskBinding extends ViewDataBinding {

    /**
     * getViewModel returns this field as it is, so it reads null until a view model has been
     * stored.
     */
    @Bindable protected PermissionViewModel mViewModel;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final NameIDButton actionButton;

    @NonNull
    public final NameIDTextView messageView;

    /**
     * Of the nine views passed in, only the root, title, action button and message are kept. The
     * content and button layouts, icon, extra text and spacer are not stored.
     */
    protected DialogPhoneStatePermissionAskBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout rootLayout, LinearLayout contentLayout, TextView titleView, ImageView iconView, NameIDButton actionButton, NameIDTextView messageView, TextView extraText, LinearLayout buttonLayout, Space spacer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.titleView = titleView;
        this.actionButton = actionButton;
        this.messageView = messageView;
    }

    public abstract void setViewModel(@Nullable PermissionViewModel viewModel);

    @Nullable
    public PermissionViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static DialogPhoneStatePermissionAskBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default binding component set through DataBindingUtil, if any.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogPhoneStatePermissionAskBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attach set to false returns a detached tree. The caller must place
        // the root view, for example as dialog content.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_phone_state_permission_ask, null, false, component);
    }
}
