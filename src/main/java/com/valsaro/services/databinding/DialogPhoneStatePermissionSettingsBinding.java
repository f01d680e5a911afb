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

/**
 * Binding for the phone-state permission settings dialog. Only four of its views are exposed as
 * fields.
 */
public abstract class DialogPhoneStatePermissionSettingsBinding extends ViewDataBinding {
  @NonNull
  public final NameIDButton actionButton;

  @NonNull
  public final NameIDTextView bodyText;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView titleText;

  @Bindable
  protected PermissionViewModel viewModel;

  /**
   * The subclass passes the views in exactly this order. Views that are not kept as fields are
   * accepted and then dropped.
   */
  protected DialogPhoneStatePermissionSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, LinearLayout linearLayout3,
      LinearLayout linearLayout4, TextView permissionDesc, ImageView phoneStatePermissionAppLogo,
      NameIDButton actionButton, NameIDTextView bodyText, TextView phoneStatePermissionTitle,
      Space spacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.titleText = permissionDesc;
    this.actionButton = actionButton;
    this.bodyText = bodyText;
  }

  /**
   * The implementation stores the model. Clicks look it up when they happen.
   */
  public abstract void setViewModel(@Nullable PermissionViewModel viewModel);

  @Nullable
  public PermissionViewModel getViewModel() {
    return viewModel;
  }

  /**
   * Inflates this layout and binds it using the default binding component.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @return The binding for the inflated layout.
   */
  @NonNull
  public static DialogPhoneStatePermissionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflateWithComponent with the default binding component.
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates this layout and binds it using the given binding component.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @return The binding for the inflated layout.
   */
  @Deprecated
  @NonNull
  public static DialogPhoneStatePermissionSettingsBinding inflateWithComponent(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // The layout is inflated with no parent and is not attached. The root's layout parameters
    // therefore take effect only once a caller adds the view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_phone_state_permission_settings, null, false, component);
  }
}
