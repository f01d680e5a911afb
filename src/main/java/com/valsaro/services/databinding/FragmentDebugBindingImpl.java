/*
 * Binds a debug screen's views to a PaleotronConfig and a debug-enabled boolean: ten checkboxes
 * show config flags and write user toggles back to the config, and two edit texts are enabled or
 * disabled by the boolean. The constructor maps the 63 views of the inflated layout into slots,
 * hands them to the base class and calls invalidateAll, which schedules a first full pass. The
 * setters and invalidateAll set bits in mDirtyFlags under the instance lock and request a rebind.
 * executeBindings later snapshots and clears those bits and updates only the views whose inputs
 * changed. User toggles flow the other way through the inverse listeners, which exist on the views
 * only after the first pass has attached them.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import com.zaltevo.focore.remote_paleotron.PaleotronConfig;
import com.valsaro.services.R;

public class FragmentDebugBindingImpl extends FragmentDebugBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings gets no include table.
        sIncludes = null;
        // Maps each view id to its slot in the bindings array, slots 13 to 62; slots 0 to 12 are
        // absent here, and those are exactly the views whose tags the constructor clears below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_url_title, 13);
        sViewsWithIds.put(R.id.activity_url_options, 14);
        sViewsWithIds.put(R.id.activity_url_option_prod, 15);
        sViewsWithIds.put(R.id.activity_url_option_mock, 16);
        sViewsWithIds.put(R.id.activity_url_option_debug, 17);
        sViewsWithIds.put(R.id.activity_url_option_test, 18);
        sViewsWithIds.put(R.id.activity_url_option_custom, 19);
        sViewsWithIds.put(R.id.activity_url_edit_text, 20);
        sViewsWithIds.put(R.id.neotron_url_title, 21);
        sViewsWithIds.put(R.id.neotron_url_options, 22);
        sViewsWithIds.put(R.id.neotron_url_option_prod, 23);
        sViewsWithIds.put(R.id.neotron_url_option_mock, 24);
        sViewsWithIds.put(R.id.neotron_url_option_debug, 25);
        sViewsWithIds.put(R.id.neotron_url_option_test, 26);
        sViewsWithIds.put(R.id.neotron_url_option_custom, 27);
        sViewsWithIds.put(R.id.neotron_url_edit_text, 28);
        sViewsWithIds.put(R.id.metro_url_title, 29);
        sViewsWithIds.put(R.id.metro_url_options, 30);
        sViewsWithIds.put(R.id.metro_url_option_prod, 31);
        sViewsWithIds.put(R.id.metro_url_option_test, 32);
        sViewsWithIds.put(R.id.metro_url_option_custom, 33);
        sViewsWithIds.put(R.id.metro_url_edit_text, 34);
        sViewsWithIds.put(R.id.tmo_url_title, 35);
        sViewsWithIds.put(R.id.tmo_url_options, 36);
        sViewsWithIds.put(R.id.tmo_url_option_prod, 37);
        sViewsWithIds.put(R.id.tmo_url_option_mock, 38);
        sViewsWithIds.put(R.id.tmo_url_option_lab, 39);
        sViewsWithIds.put(R.id.tmo_url_option_test, 40);
        sViewsWithIds.put(R.id.tmo_url_option_custom, 41);
        sViewsWithIds.put(R.id.tmo_url_edit_text, 42);
        sViewsWithIds.put(R.id.mock_flags_title, 43);
        sViewsWithIds.put(R.id.mock_state_flags, 44);
        sViewsWithIds.put(R.id.account_state_title, 45);
        sViewsWithIds.put(R.id.account_state_options, 46);
        sViewsWithIds.put(R.id.debug_account_state_radio_group, 47);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_prepaid, 48);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_trial_eligible, 49);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_active, 50);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_bundle_vvm, 51);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_vvm_only, 52);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_inactive_paid, 53);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_inactive_trial, 54);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_pending_paid, 55);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_pending_trial, 56);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_trial_30, 57);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_trial_10, 58);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_basic_non_pah, 59);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_premium_non_pah, 60);
        sViewsWithIds.put(R.id.debug_account_state_radio_button_custom, 61);
        sViewsWithIds.put(R.id.edit_realm_link, 62);
    }


    public FragmentDebugBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 63 is the slot count, one more than the highest slot 62; mapBindings returns the views
        // in an array indexed by those slots, which the private constructor then casts by
        // position.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 63, sIncludes, sViewsWithIds));
    }
    private FragmentDebugBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the local field count: no observable fields are tracked, which is why
        // onFieldChange always returns false. Each cast must match the view type in that slot, or
        // construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[46]
            , (TextView) bindings[45]
            , (EditText) bindings[20]
            , (RadioButton) bindings[19]
            , (RadioButton) bindings[17]
            , (RadioButton) bindings[16]
            , (RadioButton) bindings[15]
            , (RadioButton) bindings[18]
            , (RadioGroup) bindings[14]
            , (TextView) bindings[13]
            , (RadioButton) bindings[50]
            , (RadioButton) bindings[59]
            , (RadioButton) bindings[51]
            , (RadioButton) bindings[61]
            , (RadioButton) bindings[53]
            , (RadioButton) bindings[54]
            , (RadioButton) bindings[55]
            , (RadioButton) bindings[56]
            , (RadioButton) bindings[60]
            , (RadioButton) bindings[48]
            , (RadioButton) bindings[58]
            , (RadioButton) bindings[57]
            , (RadioButton) bindings[49]
            , (RadioButton) bindings[52]
            , (RadioGroup) bindings[47]
            , (EditText) bindings[12]
            , (EditText) bindings[11]
            , (TextView) bindings[62]
            , (EditText) bindings[34]
            , (RadioButton) bindings[33]
            , (RadioButton) bindings[31]
            , (RadioButton) bindings[32]
            , (RadioGroup) bindings[30]
            , (TextView) bindings[29]
            , (CheckBox) bindings[9]
            , (CheckBox) bindings[10]
            , (CheckBox) bindings[1]
            , (CheckBox) bindings[2]
            , (TextView) bindings[43]
            , (CheckBox) bindings[3]
            , (CheckBox) bindings[4]
            , (CheckBox) bindings[6]
            , (CheckBox) bindings[7]
            , (LinearLayout) bindings[44]
            , (CheckBox) bindings[5]
            , (CheckBox) bindings[8]
            , (EditText) bindings[28]
            , (RadioButton) bindings[27]
            , (RadioButton) bindings[25]
            , (RadioButton) bindings[24]
            , (RadioButton) bindings[23]
            , (RadioButton) bindings[26]
            , (RadioGroup) bindings[22]
            , (TextView) bindings[21]
            , (EditText) bindings[42]
            , (RadioButton) bindings[41]
            , (RadioButton) bindings[39]
            , (RadioButton) bindings[38]
            , (RadioButton) bindings[37]
            , (RadioButton) bindings[40]
            , (RadioGroup) bindings[36]
            , (TextView) bindings[35]
            );
        // Clears the view tags of the slot 0 to 12 views: the two edit texts at slots 11 and 12,
        // the root scroll view at slot 0 and the ten checkboxes at slots 1 to 10.
        this.firstDebugEditText.setTag(null);
        this.secondDebugEditText.setTag(null);
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.firstFlagCheckBox.setTag(null);
        this.secondFlagCheckBox.setTag(null);
        this.thirdFlagCheckBox.setTag(null);
        this.fourthFlagCheckBox.setTag(null);
        this.fifthFlagCheckBox.setTag(null);
        this.sixthFlagCheckBox.setTag(null);
        this.seventhFlagCheckBox.setTag(null);
        this.eighthFlagCheckBox.setTag(null);
        this.ninthFlagCheckBox.setTag(null);
        this.tenthFlagCheckBox.setTag(null);
        // Associates this binding with the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules the first pass; flag 0x4 makes it fill every view and attach the checkbox
        // listeners.
        invalidateAll();
    }

    /**
     * Replaces the flags with 0x4 rather than OR-ing it in; 0x4 is part of both the config mask
     * 0x5 and the debug mask 0x6, so a full pass still refreshes every view and reattaches the
     * listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True from any setter or invalidateAll until the next executeBindings clears the flags; there
     * are no included bindings to check.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
                if (mDirtyFlags != 0) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Routes by BR id. For isEmulator the value is cast to Boolean and unboxed, so it must be a
     * non-null Boolean; a wrong type throws ClassCastException. Returns false for any other id so
     * the caller knows this layout has no such variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.valsaro.services.BR.config == variableId) {
            setPaleotronConfig((PaleotronConfig) variable);
        } else if (com.valsaro.services.BR.isEmulator == variableId) {
            setDebugEnabled((Boolean) variable);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Always false, because no fields are observed: changing flags inside the config object does
     * not refresh the checkboxes, so callers must call setPaleotronConfig again to show new
     * values.
     */
    @Override
    protected boolean onFieldChange(int variableId
    , @Nullable Object var
    , int fieldId) {
        return false;
    }
    /**
     * Stores the reference as given, marks bit 0x1, notifies observers of BR.config and schedules
     * a rebind; the checkboxes change only when executeBindings runs, not inside this call. The
     * same object later receives the checkbox write-backs.
     */
    @Override
    public void setPaleotronConfig(@Nullable com.zaltevo.focore.remote_paleotron.PaleotronConfig PaleotronConfig) {
        this.paleotronConfig = PaleotronConfig;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.config);
        super.requestRebind();
    }
    /**
     * Marks bit 0x2, so the next pass refreshes only the two edit texts and leaves the checkboxes
     * alone. The property notified is BR.isEmulator, the same id setVariable routes here.
     */
    @Override
    public void setDebugEnabled(boolean DebugEnabled) {
        this.debugEnabled = DebugEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.isEmulator);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears the flags under the lock, so a setter that runs while views are
        // being updated sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads both fields once into locals so every view in this pass sees the same inputs.
        PaleotronConfig paleotronConfig = this.paleotronConfig;
        boolean debugEnabled = this.debugEnabled;
        // also used for the fourth checkbox, which shows the same config value
        boolean firstFlagChecked = false;
        // All defaults are false, so a null config leaves every checkbox unchecked.
        boolean secondFlagChecked = false;
        boolean thirdFlagChecked = false;
        boolean fifthFlagChecked = false;
        boolean sixthFlagChecked = false;
        boolean seventhFlagChecked = false;
        boolean eighthFlagChecked = false;
        boolean ninthFlagChecked = false;
        boolean tenthFlagChecked = false;

        // 0x5 matches a config change (0x1) or the initial pass (0x4). Example: after
        // setDebugEnabled alone the flags are 0x2, and 0x2 & 0x5 is 0, so reading the config and
        // updating the checkboxes are both skipped.
        if ((dirtyFlags & 0x5L) != 0) {
                if (paleotronConfig != null) {
                    secondFlagChecked = paleotronConfig.getMockCallLogItemsEnabled();
                    sixthFlagChecked = paleotronConfig.getShouldMockFeedbackService();
                    eighthFlagChecked = paleotronConfig.getShouldMockMetroService();
                    fifthFlagChecked = paleotronConfig.getShouldMockMessageTracking();
                    seventhFlagChecked = paleotronConfig.getShouldMockRegistrationService();
                    firstFlagChecked = paleotronConfig.getShouldMockUserPreference();
                    ninthFlagChecked = paleotronConfig.getShouldMockTmoService();
                    thirdFlagChecked = paleotronConfig.getShouldMockLookupItems();
                    tenthFlagChecked = paleotronConfig.getShouldMockFeatureState();
                }
        }
        // 0x6 matches a debug-enabled change (0x2) or the initial pass (0x4); with flags 0x2, 0x2
        // & 0x6 is 0x2, so both edit texts follow the new value.
        if ((dirtyFlags & 0x6L) != 0) {
            this.firstDebugEditText.setEnabled(debugEnabled);
            this.secondDebugEditText.setEnabled(debugEnabled);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // CompoundButtonBindingAdapter.setChecked skips a box already in the wanted state, so
            // a refresh with unchanged values fires no change callback.
            CompoundButtonBindingAdapter.setChecked(this.firstFlagCheckBox, firstFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.secondFlagCheckBox, secondFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.thirdFlagCheckBox, thirdFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.fourthFlagCheckBox, firstFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.fifthFlagCheckBox, fifthFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.sixthFlagCheckBox, sixthFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.seventhFlagCheckBox, seventhFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.eighthFlagCheckBox, eighthFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.ninthFlagCheckBox, ninthFlagChecked);
            CompoundButtonBindingAdapter.setChecked(this.tenthFlagCheckBox, tenthFlagChecked);
        }
        // Only bit 0x4 attaches the listeners, so they are set on the first pass and again after
        // each invalidateAll; before the first pass no toggle reaches the config. The null plain
        // listener leaves the inverse listener as the only callback on a toggle.
        if ((dirtyFlags & 0x4L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.firstFlagCheckBox, null, checkedXListener);
            CompoundButtonBindingAdapter.setListeners(this.secondFlagCheckBox, null, checkedNListener);
            CompoundButtonBindingAdapter.setListeners(this.thirdFlagCheckBox, null, checkedTListener);
            CompoundButtonBindingAdapter.setListeners(this.fourthFlagCheckBox, null, checkedXAltListener);
            CompoundButtonBindingAdapter.setListeners(this.fifthFlagCheckBox, null, checkedWListener);
            CompoundButtonBindingAdapter.setListeners(this.sixthFlagCheckBox, null, checkedDListener);
            CompoundButtonBindingAdapter.setListeners(this.seventhFlagCheckBox, null, checkedILListener);
            CompoundButtonBindingAdapter.setListeners(this.eighthFlagCheckBox, null, checkedPListener);
            CompoundButtonBindingAdapter.setListeners(this.ninthFlagCheckBox, null, checkedLListener);
            CompoundButtonBindingAdapter.setListeners(this.tenthFlagCheckBox, null, checkedLAltListener);
        }
    }
    // inverse listeners: write each checkbox state back to the config
    private InverseBindingListener checkedXListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the box's state at callback time, after the toggle has been applied.
            boolean callbackArg_0 = firstFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                // Writes straight to the config without setting dirty bits or requesting a rebind,
                // since the box already shows the value. With no config set, the toggle changes
                // only the box and is lost on the next pass.
                paleotronConfig.setShouldMockUserPreference(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern as checkedXListener for the second box, writing the mock call-log-items flag.
     */
    private InverseBindingListener checkedNListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = secondFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setMockCallLogItemsEnabled(((boolean) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener checkedTListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = thirdFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setShouldMockLookupItems(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Writes the same user-preference property as checkedXListener, so a toggle of either box sets
     * that one flag.
     */
    private InverseBindingListener checkedXAltListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = fourthFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setShouldMockUserPreference(((boolean) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener checkedWListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = fifthFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setShouldMockMessageTracking(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for the sixth box, writing the mock feedback-service flag.
     */
    private InverseBindingListener checkedDListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = sixthFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setShouldMockFeedbackService(((boolean) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener checkedILListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = seventhFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setShouldMockRegistrationService(((boolean) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener checkedPListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = eighthFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setShouldMockMetroService(((boolean) (callbackArg_0)));
            }
        }
    };
    private InverseBindingListener checkedLListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = ninthFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setShouldMockTmoService(((boolean) (callbackArg_0)));
            }
        }
    };
    /**
     * Same pattern for the tenth box, writing the mock feature-state flag.
     */
    private InverseBindingListener checkedLAltListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean callbackArg_0 = tenthFlagCheckBox.isChecked();
            PaleotronConfig paleotronConfig = FragmentDebugBindingImpl.this.paleotronConfig;
            boolean paleotronConfigJavaLangObjectNull = (paleotronConfig) != (null);
            if (paleotronConfigJavaLangObjectNull) {
                paleotronConfig.setShouldMockFeatureState(((boolean) (callbackArg_0)));
            }
        }
    };
    // dirty flags: 0x1 config, 0x2 debug enabled, 0x4 initial binding
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Held only by this class; assigned from slot 0, the layout root.
     */
    @NonNull
    private final ScrollView rootScrollView;
}
