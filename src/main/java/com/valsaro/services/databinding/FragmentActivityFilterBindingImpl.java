/*
 * Connects the activity filter fragment layout to its binding fields and runs the rebind cycle
 * without any bound data. Eleven views are mapped: ten by ID, plus the root as slot 0. They are
 * passed in the base constructor's parameter order. The dirty flags go through invalidate, pending
 * check and clearing, but executeBindings only clears them, so no view is changed after inflation.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valsaro.services.R;
import com.valsaro.services.nameid.activity.ActivityFilterViewModel;
import com.valsaro.services.nameid.ui.NameIDTextView;

public class FragmentActivityFilterBindingImpl extends FragmentActivityFilterBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The value is each view's slot in the bindings array; ten IDs plus the root give the
        // eleven slots requested below.
        sViewsWithIds.put(R.id.activity_filter_type_header, 1);
        sViewsWithIds.put(R.id.activity_filter_header_border, 2);
        sViewsWithIds.put(R.id.activity_pull_to_refresh, 3);
        sViewsWithIds.put(R.id.recycler_view_activity, 4);
        sViewsWithIds.put(R.id.activity_pull_to_refresh_empty, 5);
        sViewsWithIds.put(R.id.no_items_container, 6);
        sViewsWithIds.put(R.id.activity_extra_space, 7);
        sViewsWithIds.put(R.id.activity_empty_list_image, 8);
        sViewsWithIds.put(R.id.text_view_no_items_activity_list, 9);
        sViewsWithIds.put(R.id.activity_extra_space_2, 10);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentActivityFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: index 0 for the root and 1 to 10 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentActivityFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot numbers. For example,
        // slot 10 is the third argument.
        super(bindingComponent, root, 0
            , (ImageView) bindings[8]
            , (View) bindings[7]
            , (View) bindings[10]
            , (View) bindings[2]
            , (NameIDTextView) bindings[1]
            , (SwipeRefreshLayout) bindings[3]
            , (SwipeRefreshLayout) bindings[5]
            , (LinearLayout) bindings[6]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[9]
            );
        // The root is kept here rather than in the base class, and its tag is cleared once mapping
        // is done.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the flag this binding raises when invalidating.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable ActivityFilterViewModel viewModel) {
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for the viewModel id after routing it to setViewModel, and false for any
        // other id.
        if (com.valsaro.services.BR.viewModel == variableId) {
            setViewModel((ActivityFilterViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole pass, which makes hasPendingBindings false until the
        // next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
