/*
 * Holds the card, inner layout and message text of the contact snackbar layout and inflates that
 * layout without a parent.
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDImageButton;

public abstract class CustomSnackbarRnlContactBinding extends ViewDataBinding {

    @NonNull
    public final CardView cardView;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView messageText;

    /**
     * The deleted-call icon and close button are accepted but not kept. The layout's text view is
     * stored as messageText.
     */
    protected CustomSnackbarRnlContactBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView callDeletedIcon, CardView cardView, ConstraintLayout rootLayout, NameIDImageButton closeButton, TextView text) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardView = cardView;
        this.rootLayout = rootLayout;
        this.messageText = text;
    }

    @NonNull
    public static CustomSnackbarRnlContactBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default binding component set through DataBindingUtil, if any.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static CustomSnackbarRnlContactBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attach set to false returns a detached view tree. The caller must add
        // the root itself, and no parent layout params are applied to it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.custom_snackbar_rnl_contact, null, false, component);
    }
}
