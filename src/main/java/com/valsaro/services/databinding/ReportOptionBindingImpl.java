/*
 * Binds one report option whose root view is a check box. The label text goes on the box, a click
 * passes this option's value to the view model's selectAnswer, and the box is checked with an end
 * drawable when the view model's selected-answer LiveData equals that value. setVariable routes
 * three variable ids to the setters, each of which sets a dirty bit and requests a rebind. The
 * LiveData is observed as local field 0, so its updates come back through onFieldChange as bit 0x1
 * and trigger another pass. Bits: 0x1 LiveData, 0x2 text, 0x4 view model, 0x8 option value, 0x10
 * full rebind.
 */
package com.valsaro.services.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.valsaro.services.R;
import com.valsaro.services.generated.callback.OnClickListener;
import com.valsaro.services.nameid.report.ReportViewModel;

public class ReportOptionBindingImpl extends ReportOptionBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = null;
  }

  // views
  @NonNull
  private final android.widget.CheckBox optionCheckBox;

  @Nullable
  private final android.view.View.OnClickListener clickListener;

  private long mDirtyFlags = -1L;

  public ReportOptionBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private ReportOptionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field reserves slot 0 for observing the selected-answer LiveData.
    super(bindingComponent, root, 1);
    this.optionCheckBox = (android.widget.CheckBox) bindings[0];
    this.optionCheckBox.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (com.valsaro.services.BR.answerValue == variableId) {
      // Unboxing a null Integer here throws NullPointerException.
      setAnswerId((Integer) variable);
    } else if (com.valsaro.services.BR.label == variableId) {
      setAnswerText((String) variable);
    } else if (com.valsaro.services.BR.vm == variableId) {
      setViewModel((ReportViewModel) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    if (localFieldId != 0) {
      return false;
    }
    return onChangeLiveData((androidx.lifecycle.LiveData<java.lang.Integer>) variable, fieldId);
  }

  private boolean onChangeLiveData(androidx.lifecycle.LiveData<java.lang.Integer> LiveData,
      int fieldId) {
    // Only a change reported as BR._all sets the LiveData bit. Any other field id is ignored and
    // returns false.
    if (fieldId == com.valsaro.services.BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setAnswerId(int optionValue) {
    this.optionValue = optionValue;
    synchronized (this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.answerValue);
    super.requestRebind();
  }

  @Override
  public void setAnswerText(@Nullable String text) {
    this.text = text;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.label);
    super.requestRebind();
  }

  @Override
  public void setViewModel(@Nullable ReportViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.vm);
    super.requestRebind();
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
    // The fields are read at click time, so a click sends the latest option value even before a
    // rebind. With no view model, the click does nothing.
    ReportViewModel viewModel = this.viewModel;
    int optionValue = this.optionValue;
    boolean viewModelJavaLangObjectNull = false;

    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {
      viewModel.selectAnswer(optionValue);
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean selected = false;
    android.graphics.drawable.Drawable selectedDrawable = null;
    androidx.lifecycle.LiveData<java.lang.Integer> viewModelSelectedAnswer = null;
    com.valsaro.services.nameid.report.ReportViewModel viewModel = this.viewModel;
    int optionValue = this.optionValue;
    String text = this.text;

    // 0x1d covers the LiveData, view model, option value and full-rebind bits, which is everything
    // that can change whether this option is selected. A change to the text alone skips this
    // block.
    if ((dirtyFlags & 0x1dL) != 0) {
      if (viewModel != null) {
        viewModelSelectedAnswer = viewModel.getSelectedAnswer();
      }
      // Moves observation to the current view model's LiveData. A null view model passes null,
      // which stops observing.
      this.updateLiveDataRegistration(0, viewModelSelectedAnswer);

      // the option is selected when it matches the currently selected answer
      selected = ViewDataBinding.safeUnbox(viewModelSelectedAnswer != null ? viewModelSelectedAnswer.getValue() : null) == optionValue;
      if ((dirtyFlags & 0x1dL) != 0) {
        if (selected) {
          dirtyFlags |= 0x40L;
        } else {
          dirtyFlags |= 0x20L;
        }
      }
      // safeUnbox turns a null value into 0, so with no view model or no answer yet, an option
      // whose value is 0 counts as selected. A selected value of 3 leaves option 2 unchecked with
      // a null end drawable.
      if (selected) {
        selectedDrawable = AppCompatResources.getDrawable(optionCheckBox.getContext(), R.drawable.ic_check_black);
      }
    }
    if ((dirtyFlags & 0x1dL) != 0) {
      TextViewBindingAdapter.setDrawableEnd(this.optionCheckBox, selectedDrawable);
      CompoundButtonBindingAdapter.setChecked(this.optionCheckBox, selected);
    }
    // The listener never changes, so it is attached only on a full rebind.
    if ((dirtyFlags & 0x10L) != 0) {
      this.optionCheckBox.setOnClickListener(clickListener);
    }
    if ((dirtyFlags & 0x12L) != 0) {
      TextViewBindingAdapter.setText(this.optionCheckBox, text);
    }
  }
}
