/*
 * Abstract data binding for a recent-list row that exposes thirteen of the layout's views as
 * public final fields, plus one bindable expanded flag. The constructor is handed every view the
 * implementation maps, in a fixed parameter order, but stores only the fields declared here; the
 * other parameters are not kept. inflate passes the default binding component to
 * inflateWithComponent, which inflates the layout and casts the result. The abstract setExpanded
 * is how implementations record the flag and schedule a rebind.
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDCardView;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class RecentListItemBinding extends ViewDataBinding {

  @NonNull
  public final FrameLayout reportedFlagContainer;

  @NonNull
  public final LinearLayout expandedQuickActionTray;

  @NonNull
  public final View expandedQuickActionTraySeparator;

  @NonNull
  public final ImageView recentItemTypeImage;

  @NonNull
  public final ImageView quickActionAllowIcon;

  @NonNull
  public final TextView quickActionAllowTitle;

  @NonNull
  public final ImageView quickActionBlockIcon;

  @NonNull
  public final ImageView quickActionReportIcon;

  @NonNull
  public final TextView quickActionBlockTitle;

  @NonNull
  public final NameIDCardView nameIdCard;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView typeText;

  /**
   * Read by the implementation's executeBindings to drive the report icon's visibility. Only
   * setExpanded writes it, and it starts false.
   */
  @Bindable
  protected boolean expanded;

  /**
   * The implementation passes mapped views by position, so swapping two parameters of the same
   * type here would still compile but would bind the wrong view to a field.
   */
  protected RecentListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView activityListInitialsBackground, TextView activityListInitialsTextView,
      LinearLayout activityNameHorizLayout, FrameLayout activityReportedFlagContainer,
      LinearLayout expandedQuickActionTray, View expandedQuickActionTraySeparator,
      CircleImageView imageRecentListItemIcon, ImageView imageRecentListItemType,
      View pnbLoadedIndicator, LinearLayout quickActionAllowButton,
      ImageView quickActionAllowIcon, TextView quickActionAllowTitle,
      LinearLayout quickActionBlockButton, ImageView quickActionBlockIcon,
      ImageView quickActionReportIcon, TextView quickActionBlockTitle,
      LinearLayout quickActionOverflowButton, LinearLayout quickActionReportButton,
      ConstraintLayout recentItemConstraintLayout, ImageButton recentItemMoreButton,
      NameIDCardView recentListItem, View recentItemWhiteOverlay,
      TextView textViewRecentListItemName, TextView textViewRecentListItemTime,
      TextView textViewRecentListItemType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.reportedFlagContainer = activityReportedFlagContainer;
    this.expandedQuickActionTray = expandedQuickActionTray;
    this.expandedQuickActionTraySeparator = expandedQuickActionTraySeparator;
    this.recentItemTypeImage = imageRecentListItemType;
    this.quickActionAllowIcon = quickActionAllowIcon;
    this.quickActionAllowTitle = quickActionAllowTitle;
    this.quickActionBlockIcon = quickActionBlockIcon;
    this.quickActionReportIcon = quickActionReportIcon;
    this.quickActionBlockTitle = quickActionBlockTitle;
    // The card field receives the view passed as recentListItem, which the implementation takes
    // from slot 0 of the mapped array, the layout root.
    this.nameIdCard = recentListItem;
    this.nameText = textViewRecentListItemName;
    this.timeText = textViewRecentListItemTime;
    this.typeText = textViewRecentListItemType;
  }

  public abstract void setExpanded(boolean expanded);

  @NonNull
  public static RecentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecentListItemBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attach set to false leaves the returned root detached, so the caller must
    // add it to a hierarchy itself.
    return (RecentListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.recent_list_item, null, false, component);
  }
}
