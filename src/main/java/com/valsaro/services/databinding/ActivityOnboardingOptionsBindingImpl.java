/*
 * Binds the onboarding options layout, which declares no variables, so binding only locates views
 * and clears one dirty flag. The public constructor maps the inflated root into a thirteen-slot
 * array. The private constructor then takes the scroll view and eight table rows from that array,
 * hands the id-located views to the parent and calls invalidateAll. That schedules one
 * executeBindings pass, which only resets dirtyFlags, and after it hasPendingBindings reports
 * false.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;

public class ActivityOnboardingOptionsBindingImpl extends ActivityOnboardingOptionsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views found by id go into slots 9 to 12 of the bindings array. Slots 0 to 8 are filled
        // from the layout's binding tags.
        sViewsWithIds.put(R.id.activity_onboarding_options, 9);
        sViewsWithIds.put(R.id.onboarding_options_begin_trial_button, 10);
        sViewsWithIds.put(R.id.onboarding_options_skip_button, 11);
        sViewsWithIds.put(R.id.visual_voicemail_download_requirement, 12);
    }


    /**
     * Starts with every bit set. The constructor's invalidateAll replaces it with 0x1 before any
     * rebind runs.
     */
    private long dirtyFlags = -1;

    @NonNull
    private final ScrollView scrollView;

    @NonNull
    private final TableRow tableRow1;

    @NonNull
    private final TableRow tableRow2;

    @NonNull
    private final TableRow tableRow3;

    @NonNull
    private final TableRow tableRow4;

    @NonNull
    private final TableRow tableRow5;

    @NonNull
    private final TableRow tableRow6;

    @NonNull
    private final TableRow tableRow7;

    @NonNull
    private final TableRow tableRow8;

    public ActivityOnboardingOptionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 13 here must cover the highest slot used, 12, or the casts in the private
        // constructor would index past the end of the array.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, includedLayouts, sViewsWithIds));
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
        // The layout has no variables, so every variable id is reported as unhandled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound to the views, so a pass only clears the bit that invalidateAll set.
            this.dirtyFlags = 0;
        }
    }

    private ActivityOnboardingOptionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.LinearLayout) bindings[9]
                , (com.valsaro.services.nameid.ui.NameIDButton) bindings[10]
                , (com.valsaro.services.nameid.ui.NameIDButton) bindings[11]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[12]
        );
        this.scrollView = (android.widget.ScrollView) bindings[0];
        // Each tag cleared here is the binding marker mapBindings used to locate the view.
        // setRootTag then ties the root view back to this binding.
        this.scrollView.setTag(null);
        this.tableRow1 = (android.widget.TableRow) bindings[1];
        this.tableRow1.setTag(null);
        this.tableRow2 = (android.widget.TableRow) bindings[2];
        this.tableRow2.setTag(null);
        this.tableRow3 = (android.widget.TableRow) bindings[3];
        this.tableRow3.setTag(null);
        this.tableRow4 = (android.widget.TableRow) bindings[4];
        this.tableRow4.setTag(null);
        this.tableRow5 = (android.widget.TableRow) bindings[5];
        this.tableRow5.setTag(null);
        this.tableRow6 = (android.widget.TableRow) bindings[6];
        this.tableRow6.setTag(null);
        this.tableRow7 = (android.widget.TableRow) bindings[7];
        this.tableRow7.setTag(null);
        this.tableRow8 = (android.widget.TableRow) bindings[8];
        this.tableRow8.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
