/*
 * Concrete binding for the recent-list row. mapBindings fills an array using the static id table,
 * the private constructor casts its slots into the parent's fields, and an initial invalidateAll
 * schedules the first pass. The only bound value is expanded, which is set by setExpanded directly
 * or through setVariable with BR.isPremiumUser; each call sets a dirty bit, notifies listeners and
 * requests a rebind. executeBindings then snapshots the flags and sets the report icon's
 * visibility from the inverse of expanded. The instance lock guards mDirtyFlags across the
 * setters, hasPendingBindings and executeBindings.
 */
package com.valsaro.services.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.ui.BindingAdaptersKt;

/**
 * Dirty bits: 0x1 means expanded changed and 0x2 means a full rebind was requested. executeBindings() does work
 * when either bit is set.
 */
public class RecentListItemBindingImpl extends RecentListItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Each entry maps a view id to its slot in the array that mapBindings fills. Slots 0 and 1 are
    // absent from the table; they hold the two views whose tags the constructor clears.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(com.valsaro.services.R.id.recent_item_constraint_layout, 2);
    sViewsWithIds.put(com.valsaro.services.R.id.pnb_loaded_indicator, 3);
    sViewsWithIds.put(com.valsaro.services.R.id.image_recent_list_item_icon, 4);
    sViewsWithIds.put(com.valsaro.services.R.id.activity_list_initials_background, 5);
    sViewsWithIds.put(com.valsaro.services.R.id.activity_list_initials_text_view, 6);
    sViewsWithIds.put(com.valsaro.services.R.id.activity_reported_flag_container, 7);
    sViewsWithIds.put(com.valsaro.services.R.id.activity_name_horiz_layout, 8);
    sViewsWithIds.put(com.valsaro.services.R.id.text_view_recent_list_item_name, 9);
    sViewsWithIds.put(com.valsaro.services.R.id.image_recent_list_item_type, 10);
    sViewsWithIds.put(com.valsaro.services.R.id.text_view_recent_list_item_type, 11);
    sViewsWithIds.put(com.valsaro.services.R.id.text_view_recent_list_item_time, 12);
    sViewsWithIds.put(com.valsaro.services.R.id.recent_item_more_button, 13);
    sViewsWithIds.put(com.valsaro.services.R.id.recent_item_white_overlay, 14);
    sViewsWithIds.put(com.valsaro.services.R.id.expanded_quick_action_tray_separator, 15);
    sViewsWithIds.put(com.valsaro.services.R.id.expanded_quick_action_tray, 16);
    sViewsWithIds.put(com.valsaro.services.R.id.quick_action_block_button, 17);
    sViewsWithIds.put(com.valsaro.services.R.id.quick_action_block_icon, 18);
    sViewsWithIds.put(com.valsaro.services.R.id.quick_action_block_title, 19);
    sViewsWithIds.put(com.valsaro.services.R.id.quick_action_allow_button, 20);
    sViewsWithIds.put(com.valsaro.services.R.id.quick_action_allow_icon, 21);
    sViewsWithIds.put(com.valsaro.services.R.id.quick_action_allow_title, 22);
    sViewsWithIds.put(com.valsaro.services.R.id.quick_action_report_button, 23);
    sViewsWithIds.put(com.valsaro.services.R.id.quick_action_overflow_button, 24);
  }

  /**
   * Starting at -1 sets every bit, so hasPendingBindings reports pending work from construction
   * until the first executeBindings clears it.
   */
  private long mDirtyFlags = -1L;

  public RecentListItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 25 is the array size, covering slots 0 through 24.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
  }

  private RecentListItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (android.widget.ImageView) bindings[5],
        (android.widget.TextView) bindings[6], (android.widget.LinearLayout) bindings[8],
        (android.widget.FrameLayout) bindings[7], (android.widget.LinearLayout) bindings[16],
        (android.view.View) bindings[15], (de.hdodenhof.circleimageview.CircleImageView) bindings[4],
        (android.widget.ImageView) bindings[10], (android.view.View) bindings[3],
        (android.widget.LinearLayout) bindings[20], (android.widget.ImageView) bindings[21],
        (android.widget.TextView) bindings[22], (android.widget.LinearLayout) bindings[17],
        (android.widget.ImageView) bindings[18], (android.widget.ImageView) bindings[1],
        (android.widget.TextView) bindings[19], (android.widget.LinearLayout) bindings[24],
        (android.widget.LinearLayout) bindings[23],
        (androidx.constraintlayout.widget.ConstraintLayout) bindings[2],
        (android.widget.ImageButton) bindings[13], (com.valsaro.services.nameid.ui.NameIDCardView) bindings[0],
        (android.view.View) bindings[14], (android.widget.TextView) bindings[9],
        (android.widget.TextView) bindings[12], (android.widget.TextView) bindings[11]);
    this.quickActionReportIcon.setTag(null);
    this.nameIdCard.setTag(null);
    setRootTag(root);
    // Sets bit 0x2 so the first binding pass applies the visibility even if setExpanded is never
    // called. Because expanded is still false at that point, the report icon gets
    // bindVisibility(true).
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
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (com.valsaro.services.BR.isPremiumUser == variableId) {
      // The cast unboxes the Boolean, so a null value here throws NullPointerException. An unknown
      // id returns false instead.
      setExpanded((Boolean) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

  @Override
  public void setExpanded(boolean expanded) {
    // The field is written before the dirty bit, so the next executeBindings() reads the new value.
    this.expanded = expanded;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.isPremiumUser);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Reading and zeroing the flags under one lock means a setter that runs during this pass
      // leaves its bit set for the next pass, rather than having it wiped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    boolean expanded = this.expanded;
    boolean expandedInverse = false;
    // Example: after setExpanded(true) the flags are 0x1 and the masked value is nonzero, so
    // expandedInverse becomes false and the report icon gets bindVisibility(false). With flags 0,
    // nothing is touched.
    long dirtyFlagsAnd3 = dirtyFlags & 0x3L;
    if (dirtyFlagsAnd3 != 0) {
      expandedInverse = !expanded;
    }
    if (dirtyFlagsAnd3 != 0) {
      BindingAdaptersKt.bindVisibility(this.quickActionReportIcon, expandedInverse);
    }
  }
}
