/*
 * Binds one category row: the switch shows whether the category is on, the title expands or
 * collapses with a rotating arrow, and both texts come from bindable strings. Setters and two
 * LiveData observers set bits in dirtyFlags and request a rebind. executeBindings copies and
 * clears those bits and updates each view only when a bit in its mask is set; 0x80 from
 * invalidateAll matches every mask. Both flags are looked up by categoryId in the view model's
 * maps, so changing the id alone refreshes both.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.valsaro.services.R;
import com.valsaro.services.generated.callback.OnClickListener;
import com.valsaro.services.nameid.settings.catMan.CatManSwitchHandler;
import com.valsaro.services.nameid.settings.catMan.CatManViewModel;
import com.valsaro.services.nameid.settings.catMan.CategoryBindingAdaptersKt;
import com.valsaro.services.nameid.ui.NameIDSwitchNormal;
import com.valsaro.services.nameid.ui.NameIDTextView;

import java.util.Map;

/**
 * Row clicks go to the view model and switch-frame clicks go to the switch handler, both routed
 * through _internalCallbackOnClick by source id.
 */
public class CategorySwitchBindingImpl extends CategorySwitchBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These two views go into slots 7 and 8. Slots 0 to 6 come from binding tags in the
        // layout.
        sViewsWithIds.put(R.id.guideline_top_margin, 7);
        sViewsWithIds.put(R.id.barrier_middle, 8);
    }


    /**
     * Starts with all bits set. The constructor's invalidateAll replaces it with 0x80.
     */
    private long dirtyFlags = -1;

    /**
     * executeBindings attaches callback2 to the row layout and callback1 to the switch frame.
     * Their source ids, 2 and 1, select the branch in _internalCallbackOnClick.
     */
    @Nullable
    private final View.OnClickListener callback2;

    @Nullable
    private final View.OnClickListener callback1;

    public CategorySwitchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, includedLayouts, sViewsWithIds));
    }

    /**
     * Reached through onFieldChange slot 0 when the expanded-state map changes. Bit 0x1 falls only
     * in the 0x8d masks, so only the expansion views are redone.
     */
    private boolean onChangeExpandedState(LiveData<Map<Integer, Boolean>> data, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    /**
     * Slot 1 holds the checked-state map. Bit 0x2 falls only in mask 0x8e, so only the switch is
     * reset.
     */
    private boolean onChangeCheckedState(LiveData<Map<Integer, Boolean>> data, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        return true;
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
            // 0x80 falls in every mask that executeBindings tests, so the first pass binds every
            // view and attaches both click listeners.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The BR ids do not match the setter names: label sets the subtitle, description sets the
        // title, and bucketId sets the category id. A null bucketId throws when the Integer is
        // unboxed.
        if (com.valsaro.services.BR.label == variableId) {
            setSubtitleText((String) variable);
        } else if (com.valsaro.services.BR.description == variableId) {
            setTitleText((String) variable);
        } else if (com.valsaro.services.BR.bucketId == variableId) {
            setCategoryId((Integer) variable);
        } else if (com.valsaro.services.BR.switchHandler == variableId) {
            setSwitchHandler((CatManSwitchHandler) variable);
        } else if (com.valsaro.services.BR.vm == variableId) {
            setViewModel((CatManViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateLiveDataRegistration calls in executeBindings. An unknown
        // slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeExpandedState((LiveData<Map<Integer, Boolean>>) object, fieldId);
            case 1 :
                return onChangeCheckedState((LiveData<Map<Integer, Boolean>>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setSubtitleText(@Nullable String subtitleText) {
        this.subtitleText = subtitleText;
        synchronized(this) {
            // 0x40 reaches only mask 0xc0, so only the subtitle text is reset.
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.label);
        super.requestRebind();
    }

    @Override
    public void setTitleText(@Nullable String titleText) {
        this.titleText = titleText;
        synchronized(this) {
            // 0x10 reaches only mask 0x90, so only the title text is reset.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.description);
        super.requestRebind();
    }

    @Override
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        synchronized(this) {
            // 0x4 falls in masks 0x8d, 0x8e and 0x84. A new id therefore re-reads both map entries
            // and redoes the height, arrow, switch and bucket description, but leaves both texts
            // untouched.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.bucketId);
        super.requestRebind();
    }

    @Override
    public void setSwitchHandler(@Nullable CatManSwitchHandler switchHandler) {
        this.switchHandler = switchHandler;
        synchronized(this) {
            // 0x20 is in no mask, so a new handler alone rebinds nothing. _internalCallbackOnClick reads the field
            // when the click happens.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.switchHandler);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable CatManViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x8 falls in masks 0x8d and 0x8e, so both LiveData registrations move to the new
            // view model's maps.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.vm);
        super.requestRebind();
    }


    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                int categoryId = this.categoryId;
                CatManSwitchHandler switchHandler = this.switchHandler;
                // switchHandler != null
                boolean switchHandlerJavaLangObjectNull = (switchHandler) != (null);

                if (switchHandlerJavaLangObjectNull) {

                    // The id sent is the one current when the click happens, not the one from the
                    // last binding pass.
                    switchHandler.onCategoryClicked(categoryId);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                int categoryId = this.categoryId;
                CatManViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = (viewModel) != (null);

                if (viewModelJavaLangObjectNull) {

                    // The row is redrawn from the expanded-state map, so its look changes only
                    // when that LiveData emits.
                    viewModel.toggleExpanded(categoryId);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int categoryId = this.categoryId;
        CatManViewModel viewModel = this.viewModel;
        String titleText = this.titleText;
        String subtitleText = this.subtitleText;
        boolean expanded = false;
        float arrowRotation = 0f;
        boolean checked = false;

        // Mask 0x8f is the union of the two inner masks, so this block is skipped when only a text
        // or the handler changed.
        if ((dirtyFlags & 0x8fL) != 0) {
            if ((dirtyFlags & 0x8dL) != 0) {
                LiveData<Map<Integer, Boolean>> viewModelExpandedState = null;
                if (viewModel != null) {
                    // read viewModel.expandedState
                    viewModelExpandedState = viewModel.getExpandedStates();
                }
                // Registering null when there is no view model drops any earlier expanded-state
                // observer.
                updateLiveDataRegistration(0, viewModelExpandedState);

                Map<Integer, Boolean> expandedStateValue = null;
                if (viewModelExpandedState != null) {
                    expandedStateValue = viewModelExpandedState.getValue();
                }

                // safeUnbox turns a missing map, a missing key or a null entry into false. For
                // example, with the map {3=true} and categoryId 5 the lookup gives null, so
                // expanded is false and arrowRotation becomes 180.
                expanded = ViewDataBinding.safeUnbox(expandedStateValue != null ? expandedStateValue.get(categoryId) : null);
                if ((dirtyFlags & 0x8dL) != 0) {
                    if (expanded) {
                        dirtyFlags |= 0x200L;
                    }
                    else {
                        dirtyFlags |= 0x100L;
                    }
                }

                // arrow points up when expanded
                arrowRotation = expanded ? 0.0f : 180.0f;
            }
            if ((dirtyFlags & 0x8eL) != 0) {
                LiveData<Map<Integer, Boolean>> viewModelCheckedState = null;
                if (viewModel != null) {
                    // read viewModel.checkedState
                    viewModelCheckedState = viewModel.getBucketStates();
                }
                // The slot 1 registration works the same way: a null view model drops any earlier
                // checked-state observer.
                updateLiveDataRegistration(1, viewModelCheckedState);

                Map<Integer, Boolean> checkedStateValue = null;
                if (viewModelCheckedState != null) {
                    checkedStateValue = viewModelCheckedState.getValue();
                }

                checked = ViewDataBinding.safeUnbox(checkedStateValue != null ? checkedStateValue.get(categoryId) : null);
            }
        }
        // This test is the same 0x8d test as the inner block above, so expanded and arrowRotation
        // always hold freshly computed values when these views are updated.
        if ((dirtyFlags & 0x8dL) != 0) {

            CategoryBindingAdaptersKt.bindExpandedHeight(this.titleView, expanded);
            CategoryBindingAdaptersKt.bindMoreInfoDescription(this.rowLayout, expanded, categoryId);
            // setRotation exists only from API 11, so on older builds the arrow keeps the rotation
            // from its layout.
            if (ViewDataBinding.getBuildSdkInt() >= 11) {
                this.arrowIcon.setRotation(arrowRotation);
            }
        }
        if ((dirtyFlags & 0x90L) != 0) {

            TextViewBindingAdapter.setText(this.titleView, titleText);
        }
        // Only a full invalidation sets 0x80, so the accessibility action and both click listeners
        // are attached once per invalidateAll, not on every data change.
        if ((dirtyFlags & 0x80L) != 0) {

            CategoryBindingAdaptersKt.bindAccessibilityAction(this.rowLayout, rowLayout.getResources().getString(R.string.con_desc_toggle));
            this.rowLayout.setOnClickListener(callback2);
            this.switchFrame.setOnClickListener(callback1);
        }
        // A change to the checked map, the view model or the category id resets the switch. A
        // change to the expanded map alone does not.
        if ((dirtyFlags & 0x8eL) != 0) {

            CompoundButtonBindingAdapter.setChecked(this.toggleSwitch, checked);
        }
        // Mask 0x84 means only a new category id or a full invalidation updates the switch
        // description.
        if ((dirtyFlags & 0x84L) != 0) {

            CategoryBindingAdaptersKt.bindBucketDescription(this.toggleSwitch, categoryId);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleView, subtitleText);
        }

    }

    private CategorySwitchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 provides observer slots 0 and 1 for the two maps.
        super(bindingComponent, root, 2
                , (Barrier) bindings[8]
                , (NameIDTextView) bindings[6]
                , (ImageView) bindings[5]
                , (RelativeLayout) bindings[3]
                , (Guideline) bindings[7]
                , (FrameLayout) bindings[1]
                , (NameIDSwitchNormal) bindings[2]
                , (TextView) bindings[4]
                , (ConstraintLayout) bindings[0]
        );
        this.titleView.setTag(null);
        this.arrowIcon.setTag(null);
        this.rowLayout.setTag(null);
        this.switchFrame.setTag(null);
        this.toggleSwitch.setTag(null);
        this.subtitleView.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Ids 1 and 2 are the case labels in _internalCallbackOnClick. Swapping them would send
        // switch-frame clicks to toggleExpanded.
        callback1 = new OnClickListener(this, 1);
        callback2 = new OnClickListener(this, 2);
        invalidateAll();
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.expandedState
        flag 1 (0x2L): viewModel.checkedState
        flag 2 (0x4L): categoryId
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): titleText
        flag 5 (0x20L): switchHandler
        flag 6 (0x40L): subtitleText
        flag 7 (0x80L): null
        flag 8 (0x100L): expanded state false
        flag 9 (0x200L): expanded state true
    flag mapping end*/
}
