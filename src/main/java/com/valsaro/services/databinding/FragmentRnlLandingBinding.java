/*
 * Holds typed references to the landing screen's caller detail views and buttons, plus five
 * @Bindable variables: one RnlLandingViewModel and four click handlers.
 * FragmentRnlLandingBindingImpl implements the abstract setters, which store the value and
 * schedule a rebind, while the getters here return the stored fields unchanged. The constructor
 * receives views already located in the layout, passes the component, root and observable slot
 * count to ViewDataBinding, and keeps eleven of the views as final fields.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.services.nameid.presentation.ui.rnl.RnlLandingViewModel;
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLBackHandler;
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLHelpHandler;
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLOverflowMenuHandler;
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLReportButtonHandler;
import com.valsaro.services.nameid.ui.NameIDButton;
import com.valsaro.services.nameid.ui.NameIDCardView;
import com.valsaro.services.nameid.ui.NameIDImageButton;

/**
 * Subclasses must implement the five setters; code holding only this type can still read each
 * variable back through the getters.
 */
public abstract class FragmentRnlLandingBinding extends ViewDataBinding {
  @NonNull
  public final NameIDButton reportButton;

  @NonNull
  public final NameIDImageButton overflowMenuButton;

  @NonNull
  public final ImageView callerIcon;

  @NonNull
  public final TextView callerNameText;

  @NonNull
  public final TextView callerNumberText;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView helpButton;

  @NonNull
  public final TextView carrierText;

  @NonNull
  public final TextView phoneTypeText;

  @NonNull
  public final NameIDImageButton backButton;

  @NonNull
  public final TextView callerTypeText;

  @Bindable
  protected RnlLandingViewModel mViewModel;

  /**
   * The four handler fields are read by the click dispatch at click time, so replacing one changes
   * what the next click calls without any view being rebound.
   */
  @Bindable
  protected RNLOverflowMenuHandler mOverflowMenuHandler;

  @Bindable
  protected RNLReportButtonHandler mReportButtonHandler;

  @Bindable
  protected RNLHelpHandler mHelpHandler;

  @Bindable
  protected RNLBackHandler mBackHandler;

  /**
   * Keeps only the eleven views that FragmentRnlLandingBindingImpl writes to or attaches click
   * listeners to; callers must supply every view in exactly this parameter order, since
   * neighbouring parameters often share a type and a swap would still compile.
   */
  protected FragmentRnlLandingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NameIDButton reportButton, NameIDCardView nameIdCardView, TextView rnlActivityTitle,
      NameIDImageButton overflowMenuButton, RecyclerView callActivityList, ImageView callerIcon,
      NameIDCardView callerDetailsCard, LinearLayout callerDetailsLayout, TextView callerNameText,
      LinearLayout callerNameLayout, TextView callerNumberText, LinearLayout callerNumberLayout,
      TextView locationText, LinearLayout carrierLayout, View emptySpacer,
      LinearLayout headerLayout, TextView helpButton, TextView carrierText, LinearLayout location,
      TextView phoneTypeText, NameIDImageButton backButton, TextView callerTypeText,
      LinearLayout phoneTypeLayout, TextView textView11, TextView textView7, TextView textView9) {
    // The base class uses _localFieldCount to size its table of observable registrations;
    // FragmentRnlLandingBindingImpl passes 7.
    super(_bindingComponent, _root, _localFieldCount);
    this.reportButton = reportButton;
    this.overflowMenuButton = overflowMenuButton;
    this.callerIcon = callerIcon;
    this.callerNameText = callerNameText;
    this.callerNumberText = callerNumberText;
    this.locationText = locationText;
    this.helpButton = helpButton;
    this.carrierText = carrierText;
    this.phoneTypeText = phoneTypeText;
    this.backButton = backButton;
    this.callerTypeText = callerTypeText;
  }

  /**
   * All five setters accept null; in FragmentRnlLandingBindingImpl a null view model makes each
   * text fall back to its default and hides the caller icon.
   */
  public abstract void setViewModel(@Nullable RnlLandingViewModel viewModel);

  public abstract void setOverflowMenuHandler(
      @Nullable RNLOverflowMenuHandler overflowMenuHandler);

  public abstract void setReportButtonHandler(
      @Nullable RNLReportButtonHandler reportButtonHandler);

  public abstract void setHelpHandler(@Nullable RNLHelpHandler helpHandler);

  public abstract void setBackHandler(@Nullable RNLBackHandler backHandler);

  /**
   * Returns the last value stored by setViewModel, either directly or through setVariable, or null
   * before any call.
   */
  @Nullable
  public RnlLandingViewModel getViewModel() {
    return mViewModel;
  }

  @Nullable
  public RNLOverflowMenuHandler getOverflowMenuHandler() {
    return mOverflowMenuHandler;
  }

  @Nullable
  public RNLReportButtonHandler getReportButtonHandler() {
    return mReportButtonHandler;
  }

  @Nullable
  public RNLHelpHandler getHelpHandler() {
    return mHelpHandler;
  }

  @Nullable
  public RNLBackHandler getBackHandler() {
    return mBackHandler;
  }
}
