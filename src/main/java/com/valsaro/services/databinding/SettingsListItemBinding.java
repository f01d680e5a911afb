/*
 * Abstract binding for one settings row that exposes its root, badge container, badge count text,
 * title and subtitle views. It holds five bindable values that are set through the abstract
 * setters. The constructor receives eleven views in a fixed order and keeps only those five.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.settings.SettingsBladeClickListener;
import com.valsaro.services.nameid.settings.SettingsViewModel;

public abstract class SettingsListItemBinding extends ViewDataBinding {

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final RelativeLayout badgeContainer;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @Bindable
  protected SettingsViewModel viewModel;

  @Bindable
  protected String title;

  /**
   * The implementation uses this value both as the key into the view model's section-badge map and
   * as the value passed to the blade click listener.
   */
  @Bindable
  protected int itemId;

  @Bindable
  protected SettingsBladeClickListener bladeClickListener;

  @Bindable
  protected String subtitle;

  /**
   * The implementation fills these parameters by position from its mapped slots, so the order must
   * match it. The divider, arrow, inner layouts and notification images are received but not
   * stored.
   */
  protected SettingsListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ImageView settingsListImageRightArrow, LinearLayout settingsListLayoutMain,
      LinearLayout settingsListLinearLayout1, LinearLayout settingsListLinearLayout2,
      RelativeLayout settingsListLinearLayoutBadge, TextView settingsListNotificationCount,
      ImageView settingsListNotificationImageInner, ImageView settingsListNotificationImageOuter,
      TextView settingsListTextViewTitle, TextView settingsListTextViewSubtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = settingsListLayoutMain;
    this.badgeContainer = settingsListLinearLayoutBadge;
    this.badgeText = settingsListNotificationCount;
    this.titleText = settingsListTextViewTitle;
    this.subtitleText = settingsListTextViewSubtitle;
  }

  public abstract void setViewModel(@Nullable SettingsViewModel viewModel);

  public abstract void setTitle(@Nullable String title);

  public abstract void setItemId(int itemId);

  public abstract void setBladeClickListener(@Nullable SettingsBladeClickListener bladeClickListener);

  public abstract void setSubtitle(@Nullable String subtitle);
}
