/*
 * Builds the overflow menu binding by mapping six views from the id table into the parent's fields
 * and a private root layout, then calls invalidateAll. setVariable and onFieldChange accept
 * nothing, so invalidateAll is the only call that sets a bit, and executeBindings only clears it.
 */
package com.valsaro.services.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Nothing here is bound to data. The dirty flag only records a rebind request until executeBindings() clears it.
 */
public class RnlOverflowMenuBindingImpl extends RnlOverflowMenuBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    // Slots 1 to 5 hold the menu's buttons. Slot 0 is the root layout, whose tag the constructor
    // clears.
    sViewsWithIds.put(com.valsaro.services.R.id.overflow_allow_button, 1);
    sViewsWithIds.put(com.valsaro.services.R.id.overflow_block_button, 2);
    sViewsWithIds.put(com.valsaro.services.R.id.overflow_voicemail_button, 3);
    sViewsWithIds.put(com.valsaro.services.R.id.overflow_report_button, 4);
    sViewsWithIds.put(com.valsaro.services.R.id.overflow_collapse_button, 5);
  }

  // views
  @NonNull
  private final android.widget.LinearLayout rootLayout;

  private long mDirtyFlags = -1L;

  public RnlOverflowMenuBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Six slots: the root plus the five buttons.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private RnlOverflowMenuBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slots 4 and 3 are passed in report-then-voicemail order to match the parent's parameters,
    // which differs from the slot order in the id table.
    super(bindingComponent, root, 0, (android.widget.TextView) bindings[1],
        (android.widget.TextView) bindings[2], (android.view.View) bindings[5],
        (android.widget.TextView) bindings[4], (android.widget.TextView) bindings[3]);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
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
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Every variable id is rejected, so a caller that sets a variable on this binding gets false.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // There are no values to apply. Clearing the flags makes hasPendingBindings() report no pending work.
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
