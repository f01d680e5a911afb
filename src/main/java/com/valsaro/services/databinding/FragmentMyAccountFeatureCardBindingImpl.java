/*
 * Concrete binding for the feature card. mapBindings fills a four-slot array with the root card
 * view at slot 0 and the icon, title and subtitle at slots 1 to 3. The constructor hands the three
 * child views to the base class. The binding has no variables, so each pass only clears the dirty
 * flag.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDCardView;

public class FragmentMyAccountFeatureCardBindingImpl extends FragmentMyAccountFeatureCardBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.feature_card_icon, 1);
        sViewsWithIds.put(R.id.feature_card_title, 2);
        sViewsWithIds.put(R.id.feature_card_subtitle, 3);
    }
    /**
     * The root card view from slot 0, typed as the card view; the base class holds only the three
     * child views.
     */
    @NonNull
    private final NameIDCardView mboundView0;
    private long mDirtyFlags = -1L;

    public FragmentMyAccountFeatureCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentMyAccountFeatureCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base parameter order is icon, subtitle, title, so slot 3 is passed before slot 2.
        super(bindingComponent, root, 0
                , (AppCompatImageView) bindings[1]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
        );
        this.mboundView0 = (NameIDCardView) bindings[0];
        // Clears the root's layout-assigned tag once it has been located; setRootTag then records
        // this binding on the root so DataBindingUtil.getBinding can find it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // This layout has no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
