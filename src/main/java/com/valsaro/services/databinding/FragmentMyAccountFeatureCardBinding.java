/*
 * Abstract binding for the feature card layout that exposes its icon and two text views; a
 * concrete subclass fills them through the protected constructor, and the static methods create an
 * instance by inflating the layout.
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;

public abstract class FragmentMyAccountFeatureCardBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  protected FragmentMyAccountFeatureCardBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView icon, TextView subtitle, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public static FragmentMyAccountFeatureCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default component, which is null unless one was set through
    // DataBindingUtil.
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMyAccountFeatureCardBinding inflateWithComponent(
      @NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself;
    // the cast holds only because this layout is a data-binding layout that produces this type.
    return (FragmentMyAccountFeatureCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_my_account_feature_card, null, false, bindingComponent);
  }
}
