/*
 * Abstract binding for the report dialog. It exposes the close image and the submit button and
 * declares three bindable variables: the view model, the submit handler and the close handler. The
 * concrete subclass implements their setters to store the value and schedule a rebind.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.report.CloseButtonHandler;
import com.valsaro.services.nameid.report.ReportSubmitHandler;
import com.valsaro.services.nameid.report.ReportViewModel;
import com.valsaro.services.nameid.ui.NameIDButton;

public abstract class FragmentReportDialogBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final NameIDButton submitButton;

  @Bindable
  protected ReportViewModel mViewModel;

  @Bindable
  protected ReportSubmitHandler mSubmitHandler;

  @Bindable
  protected CloseButtonHandler mCloseButtonHandler;

  protected FragmentReportDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView closeButton, TextView reportDescription,
      NameIDButton submitButton, TextView reportTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.submitButton = submitButton;
  }

  public abstract void setViewModel(@Nullable ReportViewModel viewModel);

  public abstract void setSubmitHandler(@Nullable ReportSubmitHandler submitHandler);

  public abstract void setCloseButtonHandler(@Nullable CloseButtonHandler closeButtonHandler);
}
