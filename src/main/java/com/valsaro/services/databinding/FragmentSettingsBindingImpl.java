/*
 * Binds the settings screen: mapBindings() collects 49 slots from the inflated layout, and the
 * constructor casts them into the view fields and eight included settings_list_item rows, each a
 * SettingsListItemBinding registered as a child of this one. setViewModel() and
 * setBladeClickListener() store a value, set a dirty bit and request a rebind, while row changes
 * arrive through onFieldChange() as one bit per local field. executeBindings() takes and clears
 * the bits under the lock and hands the view model and listener to every row. It then shows or
 * hides two rows from the view model, fills in titles, subtitles and item ids on a full rebind,
 * and finally runs each row's own pending bindings.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.valsaro.services.R;
import com.valsaro.services.nameid.settings.SettingsBladeClickListener;
import com.valsaro.services.nameid.settings.SettingsViewModel;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding {
    /**
     * 49 binding slots. Slot 0 is the root layout, slot 1 holds the includes, slots 2 to 9 are the
     * eight rows, and slots 10 to 48 are the ids in viewIdMap. The count passed to mapBindings in the
     * constructor must stay equal to this.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts
            = new ViewDataBinding.IncludedLayouts(49);

    /**
     * Maps a resource id to a slot index. mapBindings() puts the view carrying each id at that
     * index of the bindings array, and the constructor's casts read those same indexes, so a slot
     * number changed here must also be changed in the cast list.
     */
    private static final SparseIntArray viewIdMap;

    static {
        // Slot 1 is the container view that holds the includes. The three parallel arrays give,
        // for each of the eight rows, its layout name, its slot (2 to 9) and its layout resource,
        // so position k in every array describes the same row and the arrays must stay the same
        // length.
        includedLayouts.setIncludes(
                1, new String[]{"settings_list_item",
                "settings_list_item",
                "settings_list_item",
                "settings_list_item",
                "settings_list_item",
                "settings_list_item",
                "settings_list_item",
                "settings_list_item"},
                new int[]{2, 3, 4, 5,
                        6, 7, 8, 9},
                new int[]{R.layout.settings_list_item,
                        R.layout.settings_list_item,
                        R.layout.settings_list_item,
                        R.layout.settings_list_item,
                        R.layout.settings_list_item,
                        R.layout.settings_list_item,
                        R.layout.settings_list_item,
                        R.layout.settings_list_item});
        // Numbering starts at 10 so it does not overlap the root (0), the container (1) or the
        // rows (2 to 9).
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.settings_root_scroll_view, 10);
        viewIdMap.put(R.id.settings_phone_number_layout, 11);
        viewIdMap.put(R.id.textView2, 12);
        viewIdMap.put(R.id.settings_phone_number_label, 13);
        viewIdMap.put(R.id.settings_extra_space_8, 14);
        viewIdMap.put(R.id.settings_extra_space_2, 15);
        viewIdMap.put(R.id.separator, 16);
        viewIdMap.put(R.id.settings_linear_layout_2, 17);
        viewIdMap.put(R.id.settings_additional_security_options_title, 18);
        viewIdMap.put(R.id.settings_additional_security_body, 19);
        viewIdMap.put(R.id.settings_additional_security_options_link, 20);
        viewIdMap.put(R.id.settings_linear_layout_3, 21);
        viewIdMap.put(R.id.about_app_features_button, 22);
        viewIdMap.put(R.id.about_spam_sms_report_button, 23);
        viewIdMap.put(R.id.about_spam_sms_report_link, 24);
        viewIdMap.put(R.id.spam_sms_notification_container, 25);
        viewIdMap.put(R.id.spam_sms_notification_image_outer, 26);
        viewIdMap.put(R.id.spam_sms_notification_image_inner, 27);
        viewIdMap.put(R.id.spam_sms_notification_count, 28);
        viewIdMap.put(R.id.about_faq_button, 29);
        viewIdMap.put(R.id.about_support_button, 30);
        viewIdMap.put(R.id.about_rate_button, 31);
        viewIdMap.put(R.id.settings_extra_space_3, 32);
        viewIdMap.put(R.id.settings_extra_space_4, 33);
        viewIdMap.put(R.id.settings_linear_layout_4, 34);
        viewIdMap.put(R.id.about_privacy_policy_button, 35);
        viewIdMap.put(R.id.about_privacy_center_button, 36);
        viewIdMap.put(R.id.about_do_not_sell_button, 37);
        viewIdMap.put(R.id.about_legal_button, 38);
        viewIdMap.put(R.id.settings_extra_space_5, 39);
        viewIdMap.put(R.id.settings_extra_space_6, 40);
        viewIdMap.put(R.id.settings_linear_layout_5, 41);
        viewIdMap.put(R.id.settings_version_text_view, 42);
        viewIdMap.put(R.id.about_apk_version_value, 43);
        viewIdMap.put(R.id.settings_device_id_text_view, 44);
        viewIdMap.put(R.id.device_id_value, 45);
        viewIdMap.put(R.id.settings_extra_space_7, 46);
        viewIdMap.put(R.id.settings_share_log, 47);
        viewIdMap.put(R.id.settings_clear_data, 48);
    }

    // views
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Dirty bits: 0x1 to 0x80 are one per row (local fields 0 to 7), 0x100 is the view model,
     * 0x200 the click listener and 0x400 a full rebind. 0x800/0x1000 and 0x2000/0x4000 are the
     * false/true branches of the debug and proxy-by-digits visibility. The value starts as all
     * ones until invalidateAll() replaces it with 0x400.
     */
    private long dirtyFlags = -1L;

    /**
     * The root, the view at each mapped id and the row bindings are collected into one Object
     * array of 49 entries, which the private constructor then unpacks. Slots 2 to 9 hold
     * SettingsListItemBinding objects rather than views.
     */
    public FragmentSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 49, includedLayouts, viewIdMap));
    }

    /**
     * The local field count of 8 equals the number of included rows and the cases in onFieldChange(). Each
     * cast must match the view type at that slot, or it throws when the screen inflates.
     */
    private FragmentSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass constructor's parameter list, not slot order: the first
        // view argument comes from slot 43 and the last from slot 12. Inserting or removing one
        // argument shifts every parameter after it.
        super(bindingComponent, root, 8
                , (android.widget.TextView) bindings[43]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[22]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[37]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[29]
                , (com.valsaro.services.nameid.ui.NameIDButton) bindings[38]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[36]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[35]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[31]
                , (android.widget.LinearLayout) bindings[23]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[24]
                , (com.valsaro.services.nameid.ui.NameIDTextView) bindings[30]
                , (android.widget.TextView) bindings[45]
                , (com.valsaro.services.databinding.SettingsListItemBinding) bindings[4]
                , (com.valsaro.services.databinding.SettingsListItemBinding) bindings[3]
                , (com.valsaro.services.databinding.SettingsListItemBinding) bindings[7]
                , (com.valsaro.services.databinding.SettingsListItemBinding) bindings[2]
                , (com.valsaro.services.databinding.SettingsListItemBinding) bindings[6]
                , (com.valsaro.services.databinding.SettingsListItemBinding) bindings[9]
                , (com.valsaro.services.databinding.SettingsListItemBinding) bindings[8]
                , (com.valsaro.services.databinding.SettingsListItemBinding) bindings[5]
                , (android.view.View) bindings[16]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[20]
                , (android.widget.TextView) bindings[18]
                , (com.valsaro.services.nameid.ui.NameIDButton) bindings[48]
                , (android.widget.TextView) bindings[44]
                , (android.view.View) bindings[15]
                , (android.view.View) bindings[32]
                , (android.view.View) bindings[33]
                , (android.view.View) bindings[39]
                , (android.view.View) bindings[40]
                , (android.view.View) bindings[46]
                , (android.view.View) bindings[14]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.LinearLayout) bindings[17]
                , (android.widget.LinearLayout) bindings[21]
                , (android.widget.LinearLayout) bindings[34]
                , (android.widget.LinearLayout) bindings[41]
                , (android.widget.TextView) bindings[13]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.ScrollView) bindings[10]
                , (com.valsaro.services.nameid.ui.NameIDButton) bindings[47]
                , (android.widget.TextView) bindings[42]
                , (android.widget.RelativeLayout) bindings[25]
                , (android.widget.TextView) bindings[28]
                , (android.widget.ImageView) bindings[27]
                , (android.widget.ImageView) bindings[26]
                , (android.widget.TextView) bindings[12]
        );
        // Each row becomes a contained binding of this one, so a rebind request from a row is
        // passed up here instead of being scheduled by the row alone. This is done before
        // invalidateAll() below, so the row requests raised there already go through this binding.
        setContainedBinding(this.firstListItem);
        setContainedBinding(this.secondListItem);
        setContainedBinding(this.thirdListItem);
        setContainedBinding(this.fourthListItem);
        setContainedBinding(this.fifthListItem);
        setContainedBinding(this.sixthListItem);
        setContainedBinding(this.seventhListItem);
        setContainedBinding(this.eighthListItem);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag removes the marker that the layout placed on the view for mapBindings()
        // to find it. accountLayout's tag is cleared the same way on the next line.
        this.rootLayout.setTag(null);
        this.accountLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from the view later, for
        // example by DataBindingUtil.getBinding().
        setRootTag(root);
        // Called last, once all fields are assigned and the rows are contained, because it calls
        // methods on every row.
        invalidateAll();
    }

    /**
     * Requests a full rebind. Only 0x400 is set, but through the 0x500 and 0x600 masks in executeBindings() it
     * also reruns the view-model and listener steps. Each row is asked to rebind as well before
     * requestRebind() runs.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning instead of OR-ing drops the starting all-ones value and any row or setter
            // bits that are already pending.
            dirtyFlags = 0x400L;
        }
        // Rows are visited in item-id order: fourth is 0, second 1, first 2, eighth 3, fifth 4,
        // third 5, seventh 6, sixth 7. hasPendingBindings(), setLifecycleOwner() and the end of executeBindings() use the same order.
        fourthListItem.invalidateAll();
        secondListItem.invalidateAll();
        firstListItem.invalidateAll();
        eighthListItem.invalidateAll();
        fifthListItem.invalidateAll();
        thirdListItem.invalidateAll();
        seventhListItem.invalidateAll();
        sixthListItem.invalidateAll();
        // Called after the rows are invalidated, so the pass it schedules finds them pending too.
        requestRebind();
    }

    /**
     * Checks its own bits first, then each row in turn, and returns at the first row that has
     * work. The row checks run outside the lock.
     */
    @Override
    public boolean hasPendingBindings() {
        // Own flags are read under the same lock that the setters and executeBindings() use.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (fourthListItem.hasPendingBindings()) {
            return true;
        }
        if (secondListItem.hasPendingBindings()) {
            return true;
        }
        if (firstListItem.hasPendingBindings()) {
            return true;
        }
        if (eighthListItem.hasPendingBindings()) {
            return true;
        }
        if (fifthListItem.hasPendingBindings()) {
            return true;
        }
        if (thirdListItem.hasPendingBindings()) {
            return true;
        }
        if (seventhListItem.hasPendingBindings()) {
            return true;
        }
        if (sixthListItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The superclass records the owner first. Each row then gets the same owner, so the rows
        // follow the same lifecycle as the screen.
        super.setLifecycleOwner(lifecycleOwner);
        fourthListItem.setLifecycleOwner(lifecycleOwner);
        secondListItem.setLifecycleOwner(lifecycleOwner);
        firstListItem.setLifecycleOwner(lifecycleOwner);
        eighthListItem.setLifecycleOwner(lifecycleOwner);
        fifthListItem.setLifecycleOwner(lifecycleOwner);
        thirdListItem.setLifecycleOwner(lifecycleOwner);
        seventhListItem.setLifecycleOwner(lifecycleOwner);
        sixthListItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setBladeClickListener(@Nullable SettingsBladeClickListener bladeClickListener) {
        // The field is written before the bit is set, so a pass started by requestRebind() reads
        // the new listener. The 0x200 bit reaches the rows through the 0x600 mask in
        // executeBindings().
        this.mBladeClickListener = bladeClickListener;
        synchronized (this) {
            dirtyFlags |= 0x200L;
        }
        // Tells any observer of this binding's listener property that it changed, before the
        // rebind is scheduled.
        notifyPropertyChanged(com.valsaro.services.BR.listener);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable SettingsViewModel viewModel) {
        // The 0x100 bit is picked up by the 0x500 mask: the rows get the new model and the debug
        // and proxy-by-digits rows have their visibility recomputed, but titles are not reloaded.
        this.mViewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.vm);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ids are BR constants for the layout's variables. The cast throws ClassCastException if a
        // value of another type is passed for a known id, while null is accepted and stored.
        if (com.valsaro.services.BR.listener == variableId) {
            setBladeClickListener((com.valsaro.services.nameid.settings.SettingsBladeClickListener) variable);
        } else if (com.valsaro.services.BR.vm == variableId) {
            setViewModel((com.valsaro.services.nameid.settings.SettingsViewModel) variable);
        } else {
            // False tells the caller that this layout has no variable with that id, and nothing is
            // stored.
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The handler names do not follow the case numbers, but the bits do: local field n sets
        // bit 1 << n. So case 3 (onChangeListItem4) sets 0x8 and case 6 (onChangeListItem3) sets
        // 0x40. Returning true records the change and asks for a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeListItem((com.valsaro.services.databinding.SettingsListItemBinding) object, fieldId);
            case 1:
                return onChangeListItem1((com.valsaro.services.databinding.SettingsListItemBinding) object, fieldId);
            case 2:
                return onChangeListItem2((com.valsaro.services.databinding.SettingsListItemBinding) object, fieldId);
            case 3:
                return onChangeListItem4((com.valsaro.services.databinding.SettingsListItemBinding) object, fieldId);
            case 4:
                return onChangeListItem5((com.valsaro.services.databinding.SettingsListItemBinding) object, fieldId);
            case 5:
                return onChangeListItem6((com.valsaro.services.databinding.SettingsListItemBinding) object, fieldId);
            case 6:
                return onChangeListItem3((com.valsaro.services.databinding.SettingsListItemBinding) object, fieldId);
            case 7:
                return onChangeListItem7((com.valsaro.services.databinding.SettingsListItemBinding) object, fieldId);
        }
        // Unknown local field ids leave the flags unchanged.
        return false;
    }

    private boolean onChangeListItem(com.valsaro.services.databinding.SettingsListItemBinding ListItem, int fieldId) {
        // Only field id 0, the id for a change to the whole object, marks the row. A change to a
        // single property returns false and sets no bit. None of the masks in executeBindings()
        // tests the row bits, so the pass they cause reaches the rows only through the
        // executeBindingsOn() calls at its end.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListItem1(com.valsaro.services.databinding.SettingsListItemBinding ListItem1, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListItem2(com.valsaro.services.databinding.SettingsListItemBinding ListItem2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListItem4(com.valsaro.services.databinding.SettingsListItemBinding ListItem4, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListItem5(com.valsaro.services.databinding.SettingsListItemBinding ListItem5, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListItem6(com.valsaro.services.databinding.SettingsListItemBinding ListItem6, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListItem3(com.valsaro.services.databinding.SettingsListItemBinding ListItem3, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeListItem7(com.valsaro.services.databinding.SettingsListItemBinding ListItem7, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed in one locked step, so a setter that runs during this
        // pass sets fresh bits for the next pass instead of being lost. The local copy hides the
        // field for the rest of the method.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Both values are read once, after the flags, so every row in this pass sees the same
        // model and listener.
        com.valsaro.services.nameid.settings.SettingsViewModel viewModel = this.mViewModel;
        com.valsaro.services.nameid.settings.SettingsBladeClickListener listener = this.mBladeClickListener;
        // Whenever the 0x500 step below uses these, the branch above has already assigned them, so
        // the starting 0 (View.VISIBLE) is never applied.
        int debugItemVisibility = 0;
        int proxyByDigitsItemVisibility = 0;
        boolean showDebugSetting = false;
        boolean showProxyByDigitsSetting = false;
        // 0x500 covers a new view model (0x100) or a full rebind (0x400). Example: after only
        // setViewModel() the flags are 0x100. Then 0x100 & 0x500 is non-zero, so this block runs,
        // while 0x100 & 0x600 and 0x100 & 0x400 are zero, so listeners and titles are left alone.
        if ((dirtyFlags & 0x500L) != 0) {
            // With a null model both values stay false, so the debug and proxy-by-digits rows end
            // up GONE.
            if (viewModel != null) {
                showDebugSetting = viewModel.isDeveloperBuild();
                showProxyByDigitsSetting = viewModel.isNonMetroUser();
            }
            if ((dirtyFlags & 0x500L) != 0) {
                if (showDebugSetting) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
            if ((dirtyFlags & 0x500L) != 0) {
                if (showProxyByDigitsSetting) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }

            // GONE rather than INVISIBLE, so a hidden row takes no space in the list.
            debugItemVisibility = showDebugSetting ? android.view.View.VISIBLE : android.view.View.GONE;
            proxyByDigitsItemVisibility = showProxyByDigitsSetting ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // This method changes the visibility of only the third row (debug) and the seventh row
        // (proxy by digits), setting it on the root view of each included row.
        if ((dirtyFlags & 0x500L) != 0) {
            this.firstListItem.setViewModel(viewModel);
            this.secondListItem.setViewModel(viewModel);
            this.thirdListItem.setViewModel(viewModel);
            this.thirdListItem.getRoot().setVisibility(debugItemVisibility);
            this.fourthListItem.setViewModel(viewModel);
            this.fifthListItem.setViewModel(viewModel);
            this.sixthListItem.setViewModel(viewModel);
            this.seventhListItem.setViewModel(viewModel);
            this.seventhListItem.getRoot().setVisibility(proxyByDigitsItemVisibility);
            this.eighthListItem.setViewModel(viewModel);
        }
        // 0x600 covers a new listener (0x200) or a full rebind (0x400). Every row gets the same
        // listener, null included.
        if ((dirtyFlags & 0x600L) != 0) {
            this.firstListItem.setBladeClickListener(listener);
            this.secondListItem.setBladeClickListener(listener);
            this.thirdListItem.setBladeClickListener(listener);
            this.fourthListItem.setBladeClickListener(listener);
            this.fifthListItem.setBladeClickListener(listener);
            this.sixthListItem.setBladeClickListener(listener);
            this.seventhListItem.setBladeClickListener(listener);
            this.eighthListItem.setBladeClickListener(listener);
        }
        // Titles, subtitles and item ids are constant, so they are set only on a full rebind, with
        // strings taken from the root view's resources. Item ids run from 0 to 7 and each is used
        // once: for example, the first row gets 2 and the sixth gets 7.
        if ((dirtyFlags & 0x400L) != 0) {
            this.firstListItem.setTitle(getRoot().getResources().getString(R.string.setting_caller_id_prefs_title));
            this.firstListItem.setSubtitle(getRoot().getResources().getString(R.string.setting_caller_id_prefs_subtext));
            this.firstListItem.setItemId(2);
            this.secondListItem.setTitle(getRoot().getResources().getString(R.string.setting_category_manager_title));
            this.secondListItem.setSubtitle(getRoot().getResources().getString(R.string.setting_category_maanger_subtext));
            this.secondListItem.setItemId(1);
            this.thirdListItem.setTitle(getRoot().getResources().getString(R.string.setting_debug_title));
            this.thirdListItem.setSubtitle(getRoot().getResources().getString(R.string.setting_debug_subtext));
            this.thirdListItem.setItemId(5);
            this.fourthListItem.setTitle(getRoot().getResources().getString(R.string.setting_my_account_title));
            this.fourthListItem.setSubtitle(getRoot().getResources().getString(R.string.setting_my_account_subtext));
            this.fourthListItem.setItemId(0);
            this.fifthListItem.setTitle(getRoot().getResources().getString(R.string.setting_notifications_title));
            this.fifthListItem.setSubtitle(getRoot().getResources().getString(R.string.setting_notifications_subtext));
            this.fifthListItem.setItemId(4);
            this.sixthListItem.setTitle(getRoot().getResources().getString(R.string.settings_number_change_title));
            this.sixthListItem.setSubtitle(getRoot().getResources().getString(R.string.settings_number_change_subtitle));
            this.sixthListItem.setItemId(7);
            this.seventhListItem.setTitle(getRoot().getResources().getString(R.string.settings_proxy_by_digits_title));
            this.seventhListItem.setSubtitle(getRoot().getResources().getString(R.string.settings_proxy_by_digits_subtitle));
            this.seventhListItem.setItemId(6);
            this.eighthListItem.setTitle(getRoot().getResources().getString(R.string.setting_vbc_title));
            this.eighthListItem.setSubtitle(getRoot().getResources().getString(R.string.setting_vbc_subtext));
            this.eighthListItem.setItemId(3);
        }
        // Each row's pending bindings run now, inside this pass, so the values set above reach the
        // row's views before this method returns. The order matches the item-id order used in
        // invalidateAll().
        ViewDataBinding.executeBindingsOn(fourthListItem);
        ViewDataBinding.executeBindingsOn(secondListItem);
        ViewDataBinding.executeBindingsOn(firstListItem);
        ViewDataBinding.executeBindingsOn(eighthListItem);
        ViewDataBinding.executeBindingsOn(fifthListItem);
        ViewDataBinding.executeBindingsOn(thirdListItem);
        ViewDataBinding.executeBindingsOn(seventhListItem);
        ViewDataBinding.executeBindingsOn(sixthListItem);
    }
}
