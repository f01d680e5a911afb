package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDTextView;

/**
 * Binding for the additional security options page. Every view passed in is exposed as a field.
 */
public abstract class FragmentAdditionalSecurityOptionsPageBinding extends ViewDataBinding {
  @NonNull
  public final NameIDTextView additionalSecurityOptionalFindAStore;

  @NonNull
  public final TextView additionalSecurityOptionsPageBody;

  @NonNull
  public final Button additionalSecurityOptionsPageButton;

  @NonNull
  public final TextView additionalSecurityOptionalPageLegal;

  @NonNull
  public final TextView additionalSecurityOptionsPageTitle;

  @NonNull
  public final View topDivider;

  /**
   * The subclass passes the views in this order. Each argument is stored in the field with the
   * same name.
   */
  protected FragmentAdditionalSecurityOptionsPageBinding(Object _bindingComponent, View _root,
      int _localFieldCount, NameIDTextView additionalSecurityOptionalFindAStore,
      TextView additionalSecurityOptionalPageLegal, TextView additionalSecurityOptionsPageBody,
      Button additionalSecurityOptionsPageButton, TextView additionalSecurityOptionsPageTitle,
      View topDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.additionalSecurityOptionalFindAStore = additionalSecurityOptionalFindAStore;
    this.additionalSecurityOptionalPageLegal = additionalSecurityOptionalPageLegal;
    this.additionalSecurityOptionsPageBody = additionalSecurityOptionsPageBody;
    this.additionalSecurityOptionsPageButton = additionalSecurityOptionsPageButton;
    this.additionalSecurityOptionsPageTitle = additionalSecurityOptionsPageTitle;
    this.topDivider = topDivider;
  }

  /**
   * Inflates this layout and binds it using the default binding component.
   *
   * @param inflater The LayoutInflater used to inflate the View.
   * @return The binding for the inflated layout.
   */
  @NonNull
  public static FragmentAdditionalSecurityOptionsPageBinding inflate(
      @NonNull LayoutInflater inflater) {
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
  public static FragmentAdditionalSecurityOptionsPageBinding inflateWithComponent(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // The layout is inflated with no parent and is not attached. The root's layout parameters take
    // effect only once a caller adds the view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_additional_security_options_page, null, false, component);
  }
}
