/*
 * Binds the contact snackbar layout, which has no variables, so binding only locates its five
 * views and clears a single dirty flag. The constructor maps the root into five slots, gives them
 * to the parent, tags the root and calls invalidateAll, whose pass only resets dirtyFlags.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;

public class CustomSnackbarRnlContactBindingImpl extends CustomSnackbarRnlContactBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 4 are found by id. Slot 0, the card view root, comes from its binding tag,
        // which is why only cardView has its tag cleared.
        sViewsWithIds.put(R.id.click_area, 1);
        sViewsWithIds.put(R.id.call_deleted_icon, 2);
        sViewsWithIds.put(R.id.text, 3);
        sViewsWithIds.put(R.id.close_button, 4);
    }


    /**
     * Starts with all bits set. The constructor's invalidateAll replaces it with 0x1.
     */
    private long dirtyFlags = -1;

    public CustomSnackbarRnlContactBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, sViewsWithIds));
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
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist here, so every id is reported as unhandled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The pass has nothing to bind, so it only clears the bit that invalidateAll set.
            this.dirtyFlags = 0;
        }
    }

    private CustomSnackbarRnlContactBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (androidx.cardview.widget.CardView) bindings[0]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
                , (com.valsaro.services.nameid.ui.NameIDImageButton) bindings[4]
                , (android.widget.TextView) bindings[3]
        );
        this.cardView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
