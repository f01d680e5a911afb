/*
 * Binds the my-account fragment layout to typed view references and nothing more: it declares no
 * variables and observes no fields, so a binding pass only clears its dirty flag. The public
 * constructor has mapBindings walk the inflated tree into a 45-slot array, and the private
 * constructor casts each slot and hands it to the base class. Construction ends with
 * invalidateAll, which schedules the first pass. The static table decides which slot each view
 * lands in, and the base constructor's parameter order decides which field each slot fills, so the
 * two must change together.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDButton;
import com.valsaro.services.nameid.ui.NameIDFeatureIndicator;
import com.valsaro.services.nameid.ui.NameIDTextView;
import com.valsaro.services.nameid.ui.ScamShieldBulletTextView;
import com.valsaro.services.nameid.ui.carousel.NameIDCarouselIndicator;
import com.valsaro.services.nameid.ui.viewpager.SafeViewPager;

public class FragmentMyAccountBindingImpl extends FragmentMyAccountBinding {

    /**
     * Null because the layout includes no layouts that need their own child bindings.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to the slot mapBindings stores that view in; for example
     * my_account_scroll_view lands in slot 2 and is later cast to ScrollView. Slot 0 is absent
     * because mapBindings always puts the root view there.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.my_account_horizontal_rule_1, 1);
        sViewsWithIds.put(R.id.my_account_scroll_view, 2);
        sViewsWithIds.put(R.id.my_account_linear_layout, 3);
        sViewsWithIds.put(R.id.my_account_status_header, 4);
        sViewsWithIds.put(R.id.my_account_account_type_text_view, 5);
        sViewsWithIds.put(R.id.my_account_status_header_status, 6);
        sViewsWithIds.put(R.id.my_account_status_header_last_updated, 7);
        sViewsWithIds.put(R.id.my_account_ineligible_header, 8);
        sViewsWithIds.put(R.id.my_account_horizontal_rule_2, 9);
        sViewsWithIds.put(R.id.my_account_ineligible_header_text, 10);
        sViewsWithIds.put(R.id.my_account_error_header, 11);
        sViewsWithIds.put(R.id.my_account_horizontal_rule_3, 12);
        sViewsWithIds.put(R.id.my_account_error_header_text, 13);
        sViewsWithIds.put(R.id.my_account_horizontal_rule_4, 14);
        sViewsWithIds.put(R.id.my_account_pending_layout, 15);
        sViewsWithIds.put(R.id.my_account_pending_space1, 16);
        sViewsWithIds.put(R.id.progress_dialog_progress_bar, 17);
        sViewsWithIds.put(R.id.my_account_pending_title, 18);
        sViewsWithIds.put(R.id.my_account_pending_desc, 19);
        sViewsWithIds.put(R.id.my_account_pending_space2, 20);
        sViewsWithIds.put(R.id.my_account_summary_layout, 21);
        sViewsWithIds.put(R.id.my_account_summary_title_tv, 22);
        sViewsWithIds.put(R.id.my_account_free_features_tv, 23);
        sViewsWithIds.put(R.id.my_account_premium_features_horiz_rule, 24);
        sViewsWithIds.put(R.id.premium_feature_display_indicator, 25);
        sViewsWithIds.put(R.id.premium_feature_cards, 26);
        sViewsWithIds.put(R.id.feature_card_view_pager, 27);
        sViewsWithIds.put(R.id.feature_card_carousel_indicator, 28);
        sViewsWithIds.put(R.id.premium_features_bullet_text_view, 29);
        sViewsWithIds.put(R.id.my_account_basic_features_horiz_rule, 30);
        sViewsWithIds.put(R.id.basic_feature_display_indicator, 31);
        sViewsWithIds.put(R.id.my_account_summary_button_container, 32);
        sViewsWithIds.put(R.id.my_account_summary_deactivate_button, 33);
        sViewsWithIds.put(R.id.my_account_summary_activate_button, 34);
        sViewsWithIds.put(R.id.account_vvm_footnote_tv, 35);
        sViewsWithIds.put(R.id.my_account_premium_nonpah_banner, 36);
        sViewsWithIds.put(R.id.my_account_trial_view, 37);
        sViewsWithIds.put(R.id.my_account_trial_title, 38);
        sViewsWithIds.put(R.id.my_account_trial_subtitle, 39);
        sViewsWithIds.put(R.id.my_account_start_trial_tv, 40);
        sViewsWithIds.put(R.id.my_account_no_trial_view, 41);
        sViewsWithIds.put(R.id.my_account_summary_learn_more_tv, 42);
        sViewsWithIds.put(R.id.my_account_summary_warning_tv, 43);
        sViewsWithIds.put(R.id.my_account_summary_trial_tv, 44);
    }
    /**
     * Bit 0x1 means a full rebind is pending; the all-ones start value is overwritten by
     * invalidateAll before the constructor returns.
     */
    private long mDirtyFlags = -1L;

    public FragmentMyAccountBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 45 is the slot count: the root at 0 plus the 44 ids in the table, so adding an id at
        // slot 45 needs this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }

    private FragmentMyAccountBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields. Each cast must match the real view type in the layout or
        // construction throws ClassCastException. The order follows the base constructor's
        // parameters, not slot order: slot 35 comes first, and slot 0, the root, is passed as a
        // LinearLayout partway down.
        super(bindingComponent, root, 0
                , (TextView) bindings[35]
                , (NameIDFeatureIndicator) bindings[31]
                , (NameIDCarouselIndicator) bindings[28]
                , (SafeViewPager) bindings[27]
                , (TextView) bindings[5]
                , (View) bindings[30]
                , (LinearLayout) bindings[11]
                , (TextView) bindings[13]
                , (TextView) bindings[23]
                , (View) bindings[1]
                , (View) bindings[9]
                , (View) bindings[12]
                , (View) bindings[14]
                , (LinearLayout) bindings[8]
                , (TextView) bindings[10]
                , (LinearLayout) bindings[3]
                , (LinearLayout) bindings[41]
                , (TextView) bindings[19]
                , (LinearLayout) bindings[15]
                , (View) bindings[16]
                , (View) bindings[20]
                , (TextView) bindings[18]
                , (View) bindings[24]
                , (LinearLayout) bindings[36]
                , (LinearLayout) bindings[0]
                , (ScrollView) bindings[2]
                , (NameIDButton) bindings[40]
                , (LinearLayout) bindings[4]
                , (TextView) bindings[7]
                , (TextView) bindings[6]
                , (NameIDButton) bindings[34]
                , (LinearLayout) bindings[32]
                , (NameIDButton) bindings[33]
                , (LinearLayout) bindings[21]
                , (NameIDTextView) bindings[42]
                , (TextView) bindings[22]
                , (TextView) bindings[44]
                , (TextView) bindings[43]
                , (TextView) bindings[39]
                , (TextView) bindings[38]
                , (LinearLayout) bindings[37]
                , (RelativeLayout) bindings[26]
                , (NameIDFeatureIndicator) bindings[25]
                , (ScamShieldBulletTextView) bindings[29]
                , (ProgressBar) bindings[17]
        );
        // Clears the layout-assigned tag on this view now that it has been located.
        this.sixthLayout.setTag(null);
        // Records this binding on the root view so DataBindingUtil.getBinding(root) can return it
        // later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write consistent with the read and clear done in executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction or invalidateAll until executeBindings clears the flag.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is reported as not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields were registered (the base got a count of zero), so no change ever calls for a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, a pass only resets the flag, after which
        // hasPendingBindings returns false.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
