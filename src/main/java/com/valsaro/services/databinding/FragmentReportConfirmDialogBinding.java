/*
 * Abstract binding for the report confirmation dialog. It exposes the don't-show-again checkbox,
 * the close image and the confirm button, plus a bindable close handler whose setter the concrete
 * subclass implements.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.report.CloseButtonHandler;
import com.valsaro.services.nameid.ui.NameIDButton;

public abstract class FragmentReportConfirmDialogBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox dontShowAgainCheckBox;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final NameIDButton confirmButton;

  @Bindable
  protected CloseButtonHandler mCloseButtonHandler;

  protected FragmentReportConfirmDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CheckBox dontShowAgainCheckBox, ImageView closeButton,
      TextView reportConfirmDescription, NameIDButton confirmButton,
      TextView reportConfirmTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dontShowAgainCheckBox = dontShowAgainCheckBox;
    this.closeButton = closeButton;
    this.confirmButton = confirmButton;
  }

  /**
   * Implementations store the handler and request a rebind.
   */
  public abstract void setCloseButtonHandler(@Nullable CloseButtonHandler closeButtonHandler);
}
