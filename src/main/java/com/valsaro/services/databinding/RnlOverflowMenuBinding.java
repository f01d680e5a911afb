/*
 * Abstract binding for the overflow menu layout that exposes its allow, block, collapse, report
 * and voicemail views as public fields and holds no bound data. inflate passes the default binding
 * component to inflateWithComponent.
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;

public abstract class RnlOverflowMenuBinding extends ViewDataBinding {

  @NonNull
  public final TextView allowButton;

  @NonNull
  public final TextView blockButton;

  @NonNull
  public final View collapseButton;

  @NonNull
  public final TextView reportButton;

  @NonNull
  public final TextView voicemailButton;

  /**
   * The implementation passes slot 1 as allow, 2 as block, 5 as collapse, 4 as report and 3 as
   * voicemail, so this parameter order must stay matched to it.
   */
  protected RnlOverflowMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView overflowAllowButton, TextView overflowBlockButton, View overflowCollapseButton,
      TextView overflowReportButton, TextView overflowVoicemailButton) {
    super(_bindingComponent, _root, _localFieldCount);
    allowButton = overflowAllowButton;
    blockButton = overflowBlockButton;
    collapseButton = overflowCollapseButton;
    reportButton = overflowReportButton;
    voicemailButton = overflowVoicemailButton;
  }

  @NonNull
  public static RnlOverflowMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RnlOverflowMenuBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is inflated without a parent, so the caller attaches the returned root.
    return (RnlOverflowMenuBinding) ViewDataBinding.inflateInternal(inflater, R.layout.rnl_overflow_menu, null, false, component);
  }
}
