/*
 * Concrete binding for fragment_vbc with no variables and no observed fields. It locates five
 * views by id, passes them to the base constructor, and its rebind cycle only clears the dirty
 * flag.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDSwitchNormal;

public class FragmentVbcBindingImpl extends FragmentVbcBinding {
    /**
     * Null because the layout has no included layouts.
     */
    private static final IncludedLayouts includedLayouts = null;

    private static final SparseIntArray viewIdMap;
    static {
        // Slots 1 to 5. Slot 0 is the root ConstraintLayout, which gives the 6 passed to mapBindings.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.vbc_horizontal_top_divider, 1);
        viewIdMap.put(R.id.vbc_toggle_label, 2);
        viewIdMap.put(R.id.vbc_toggle, 3);
        viewIdMap.put(R.id.barrier, 4);
        viewIdMap.put(R.id.vbc_description, 5);
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Starts non-zero, so the binding reports pending work until the first pass. invalidateAll()
     * sets it to 1 and executeBindings() zeroes it.
     */
    private long dirtyFlags = -1L;

    public FragmentVbcBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIdMap));
    }

    private FragmentVbcBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0, which is why onFieldChange() always returns false.
        super(bindingComponent, root, 0
                , (Barrier) bindings[4]
                , (TextView) bindings[5]
                , (View) bindings[1]
                , (NameIDSwitchNormal) bindings[3]
                , (TextView) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value makes hasPendingBindings() return true until the next pass.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // False for every id because no variable is declared here, and nothing is stored.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Nothing is bound to the views, so a pass only clears the flag, after which
     * hasPendingBindings() returns false.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
