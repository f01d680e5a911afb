/*
 * Abstract binding for one report option. It holds three bindable values (the option's numeric
 * value, the report view model and the label text), which implementations set through the abstract
 * setters and then bind into the option's view.
 */
package com.valsaro.services.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.report.ReportViewModel;

public abstract class ReportOptionBinding extends ViewDataBinding {
  @Bindable
  protected int optionValue;

  @Bindable
  protected ReportViewModel viewModel;

  @Bindable
  protected String text;

  protected ReportOptionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setAnswerId(int optionValue);

  public abstract void setAnswerText(@Nullable String text);

  public abstract void setViewModel(@Nullable ReportViewModel viewModel);
}
