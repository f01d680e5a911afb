package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;

/**
 * Drives the visibility of the two icons from menuVisible; no other view is bound.
 */
public class QuickActionOverflowMenuBindingImpl extends QuickActionOverflowMenuBinding  {
    private static final ViewDataBinding.IncludedLayouts includedLayouts
            = null;

    /**
     * Slots 3 to 9. Slot 0 is the root ScrollView, and slots 1 and 2 are the icons, which are
     * bound but not in this map; that gives the 10 passed to mapBindings.
     */
    private static final SparseIntArray viewIdMap;
    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.overflow_voicemail_button, 3);
        viewIdMap.put(R.id.overflow_voicemail_button_text, 4);
        viewIdMap.put(R.id.overflow_detail_button, 5);
        viewIdMap.put(R.id.overflow_lookup_button, 6);
        viewIdMap.put(R.id.overflow_lookup_button_text, 7);
        viewIdMap.put(R.id.overflow_delete_button, 8);
        viewIdMap.put(R.id.overflow_collapse_button, 9);
    }

    // views
    @NonNull
    private final ScrollView rootScrollView;

    /**
     * Bits: 0x1 means menuVisible changed and 0x2 means full rebind. The value starts as all ones
     * until invalidateAll() replaces it with 0x2.
     */
    private long dirtyFlags = -1L;

    public QuickActionOverflowMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewIdMap));
    }

    private QuickActionOverflowMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[1]
                    , (android.view.View) bindings[9]
                    , (android.widget.TextView) bindings[8]
                    , (android.widget.TextView) bindings[5]
                    , (android.widget.LinearLayout) bindings[6]
                    , (android.widget.TextView) bindings[7]
                    , (android.widget.LinearLayout) bindings[3]
                    , (android.widget.TextView) bindings[4]
            );
        this.firstIcon.setTag(null);
        this.secondIcon.setTag(null);
        this.rootScrollView = (android.widget.ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

@Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the full-rebind bit is set. The 0x3 mask in executeBindings() still covers it, so the
                // icons are bound on the first pass.
                dirtyFlags = 0x2L;
        }
        requestRebind();
    }

@Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setMenuVisible(boolean MenuVisible) {
        // The field is written before the bit is raised, so the next pass reads the new value.
        this.menuVisible = MenuVisible;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.isPremiumUser);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.valsaro.services.BR.isPremiumUser == variableId) {
            setMenuVisible((Boolean) variable);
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
        // Copy and clear under the lock, then bind outside it, so a concurrent setMenuVisible
        // marks the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean menuVisible = this.menuVisible;
        // The icons follow the inverse: menuVisible true passes false to bindVisibility for both
        // icons, and false passes true.
        boolean menuInvisible = !menuVisible;

        // 0x3 covers the menuVisible bit or the full rebind.
        if ((dirtyFlags & 0x3L) != 0) {
            com.valsaro.services.nameid.ui.BindingAdaptersKt.bindVisibility(this.firstIcon, menuInvisible);
            com.valsaro.services.nameid.ui.BindingAdaptersKt.bindVisibility(this.secondIcon, menuInvisible);
        }
    }

    /* flag mapping
        flag 0 (0x1L): menuVisible
        flag 1 (0x2L): null
    flag mapping end*/
}
