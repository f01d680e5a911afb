/*
 * Maps the additional security options page layout onto its binding fields; the page binds no
 * variables and no expressions. Seven slots are filled, the root at 0 and six children by ID, and
 * the constructor then invalidates once. With its single flag, 0x1, the rebind cycle reduces to
 * setting the flag, reporting it as pending and clearing it in executeBindings.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDTextView;

public class FragmentAdditionalSecurityOptionsPageBindingImpl extends FragmentAdditionalSecurityOptionsPageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Numbers here index the bindings array. The constructor passes slots 5, 6, 3, 4, 2, 1 in
        // that order to match the base constructor's parameters, not this numbering.
        sViewsWithIds.put(R.id.top_divider, 1);
        sViewsWithIds.put(R.id.additional_security_options_page_title, 2);
        sViewsWithIds.put(R.id.additional_security_options_page_body, 3);
        sViewsWithIds.put(R.id.additional_security_options_page_button, 4);
        sViewsWithIds.put(R.id.additional_security_optional_find_a_store, 5);
        sViewsWithIds.put(R.id.additional_security_optional_page_legal, 6);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentAdditionalSecurityOptionsPageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root plus the six IDs above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentAdditionalSecurityOptionsPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (NameIDTextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            , (Button) bindings[4]
            , (TextView) bindings[2]
            , (View) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only flag 0x1 exists here, so this marks the whole binding dirty.
                mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variable, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing to apply; clearing the flag ends the pending state.
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits are set until the constructor's invalidateAll narrows it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
