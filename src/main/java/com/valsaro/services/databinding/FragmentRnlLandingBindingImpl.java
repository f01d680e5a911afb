/*
 * Connects a view model and four click handlers to the landing screen views. Setters and
 * observable callbacks only OR bits into mDirtyFlags under the object lock and request a rebind.
 * executeBindings later takes and clears those bits, re-reads just the affected view model fields,
 * re-registers for their changes, substitutes fallback text for nulls and writes the results to
 * the views. Clicks arrive through four OnClickListener instances that call back into
 * _internalCallbackOnClick with an id, and that method reads the current handler only when the
 * click happens.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.generated.callback.OnClickListener;
import com.valsaro.services.nameid.presentation.ui.rnl.RnlLandingViewModel;
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLBackHandler;
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLHelpHandler;
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLOverflowMenuHandler;
import com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLReportButtonHandler;

/**
 * Implements OnClickListener.Listener so the four listeners built in the constructor route every
 * click back to _internalCallbackOnClick together with their numeric id.
 */
public class FragmentRnlLandingBindingImpl extends FragmentRnlLandingBinding implements OnClickListener.Listener {

    /**
     * Null because the layout has no included layouts; it is handed to mapBindings unchanged.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the ids of untagged views to slots 12 to 26 of the 27-slot array that mapBindings
     * fills; slots 0 to 11 hold the tagged views this class writes to, with the root FrameLayout
     * in slot 0.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rnl_call_activity_rv, 26);
        sViewsWithIds.put(R.id.rnl_caller_details_card, 15);
        sViewsWithIds.put(R.id.rnl_caller_details_layout, 16);
        sViewsWithIds.put(R.id.rnl_empty_spacer_1, 25);
        sViewsWithIds.put(R.id.rnl_header_layout, 12);
        sViewsWithIds.put(R.id.rnl_caller_name_layout, 13);
        sViewsWithIds.put(R.id.rnl_caller_number_linear_layout, 14);
        sViewsWithIds.put(R.id.rnl_location_layout, 17);
        sViewsWithIds.put(R.id.textView7, 18);
        sViewsWithIds.put(R.id.rnl_carrier_layout, 19);
        sViewsWithIds.put(R.id.textView9, 20);
        sViewsWithIds.put(R.id.rnl_phone_type_layout, 21);
        sViewsWithIds.put(R.id.textView11, 22);
        sViewsWithIds.put(R.id.nameIDCardView, 23);
        sViewsWithIds.put(R.id.rnl_activity_title, 24);
    }
    // dirty flags
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final FrameLayout mboundView0;
    /**
     * Field names do not match callback ids. mCallback1 carries id 2 (back), mCallback2 id 1
     * (overflow menu), mCallback3 id 3 (report) and mCallback4 id 4 (help). _internalCallbackOnClick switches on
     * the id, so keep ids and case labels in step.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * mapBindings walks the view tree under root and fills a 27-element array, which the private
     * constructor then casts slot by slot.
     */
    public FragmentRnlLandingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    /**
     * 7 is the number of observable slots. It must cover the localFieldIds 0 to 6 used by
     * updateRegistration in executeBindings() and by onFieldChange.
     */
    private FragmentRnlLandingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must match both the view type found in that slot and the parameter order of
        // FragmentRnlLandingBinding's constructor; a wrong index could throw ClassCastException or
        // quietly bind the wrong view.
        super(bindingComponent, root, 7
            , (com.valsaro.services.nameid.ui.NameIDButton) bindings[9]
            , (com.valsaro.services.nameid.ui.NameIDCardView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (com.valsaro.services.nameid.ui.NameIDImageButton) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[26]
            , (android.widget.ImageView) bindings[4]
            , (com.valsaro.services.nameid.ui.NameIDCardView) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[5]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[19]
            , (android.view.View) bindings[25]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[6]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.TextView) bindings[10]
            , (com.valsaro.services.nameid.ui.NameIDImageButton) bindings[2]
            , (android.widget.TextView) bindings[8]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[20]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the tags that mapBindings used to locate these bound views.
        this.mboundView0.setTag(null);
        this.reportButton.setTag(null);
        this.overflowMenuButton.setTag(null);
        this.callerIcon.setTag(null);
        this.callerNameText.setTag(null);
        this.callerNumberText.setTag(null);
        this.locationText.setTag(null);
        this.helpButton.setTag(null);
        this.carrierText.setTag(null);
        this.phoneTypeText.setTag(null);
        this.backButton.setTag(null);
        this.callerTypeText.setTag(null);
        // Records this binding on the root view, so the binding for an already bound root can be
        // looked up from that view.
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        mCallback2 = new OnClickListener(this, 1);
        // Must come last, after every field is assigned: it replaces the initial -1 with 0x1000,
        // so the first pass reads every view model field and attaches the click listeners.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs. This replaces the initial -1 and any pending bits with 0x1000,
     * which every mask in executeBindings() includes, so the next pass reads every field and attaches the
     * listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        // Runs after the lock is released; the flag is already written, so whichever pass runs
        // next sees it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including a handler bit on its own, so a pass stays pending
            // until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each of these seven callbacks sets the single dirty bit for its slot, from 0x1 for the spam
     * state up to 0x40 for the line type, and returns true only when fieldId is 0; any other
     * fieldId leaves the flags untouched and returns false.
     */
    private boolean onChangeViewModelSpamState(androidx.databinding.ObservableBoolean ViewModelSpamState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 holds the ObservableBoolean returned by getHasContact; bit 0x2 makes the next pass
     * update callerIcon's visibility.
     */
    private boolean onChangeViewModelVisibleState(androidx.databinding.ObservableBoolean ViewModelVisibleState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2, bit 0x4: the next pass re-reads the carrier text and applies its fallback.
     */
    private boolean onChangeViewModelCarrierField(androidx.databinding.ObservableField<java.lang.String> ViewModelCarrierField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3, bit 0x8: the next pass re-reads the location text.
     */
    private boolean onChangeViewModelLocationField(androidx.databinding.ObservableField<java.lang.String> ViewModelLocationField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4 holds the field returned by getTitleField; bit 0x10 refreshes callerNameText.
     */
    private boolean onChangeViewModelCallerNameField(androidx.databinding.ObservableField<java.lang.String> ViewModelCallerNameField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5 holds the field returned by getNumberField; bit 0x20 refreshes callerNumberText.
     */
    private boolean onChangeViewModelCallerNumberField(androidx.databinding.ObservableField<java.lang.String> ViewModelCallerNumberField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 6 holds the field returned by getLineTypeField; bit 0x40 refreshes callerTypeText.
     */
    private boolean onChangeViewModelTypeField(androidx.databinding.ObservableField<java.lang.String> ViewModelTypeField, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * The four handler setters share one pattern: store the field, OR in a bit (back 0x80, help
     * 0x100, report 0x200, overflow 0x400), notify property observers and request a rebind. No
     * view update in executeBindings depends on these bits alone; a new handler takes effect
     * because the click path reads the field at click time.
     */
    @Override
    public void setBackHandler(@Nullable RNLBackHandler BackHandler) {
        this.mBackHandler = BackHandler;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.backHandler);
        super.requestRebind();
    }
    @Override
    public void setHelpHandler(@Nullable RNLHelpHandler HelpHandler) {
        this.mHelpHandler = HelpHandler;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.helpHandler);
        super.requestRebind();
    }
    @Override
    public void setOverflowMenuHandler(@Nullable RNLOverflowMenuHandler OverflowMenuHandler) {
        this.mOverflowMenuHandler = OverflowMenuHandler;
        synchronized(this) {
            // Overflow uses 0x400 while report uses 0x200, so the bit order does not follow the
            // order of these setters.
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.overflowHandler);
        super.requestRebind();
    }
    @Override
    public void setReportButtonHandler(@Nullable RNLReportButtonHandler ReportButtonHandler) {
        this.mReportButtonHandler = ReportButtonHandler;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.reportHandler);
        super.requestRebind();
    }
    /**
     * Bit 0x800 is part of every group mask from 0x1801 to 0x1840, so a new view model, or null,
     * makes the next pass re-read and re-register all seven observable fields.
     */
    @Override
    public void setViewModel(@Nullable RnlLandingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.viewmodel);
        super.requestRebind();
    }

    /**
     * Dispatches by variable id to the typed setter. A value of the wrong type for a matching id
     * throws ClassCastException, and an unknown id returns false with nothing changed.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.valsaro.services.BR.backHandler == variableId) {
            setBackHandler((com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLBackHandler) variable);
        } else if (com.valsaro.services.BR.helpHandler == variableId) {
            setHelpHandler((com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLHelpHandler) variable);
        } else if (com.valsaro.services.BR.overflowHandler == variableId) {
            setOverflowMenuHandler((com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLOverflowMenuHandler) variable);
        } else if (com.valsaro.services.BR.reportHandler == variableId) {
            setReportButtonHandler((com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLReportButtonHandler) variable);
        } else if (com.valsaro.services.BR.viewmodel == variableId) {
            setViewModel((com.valsaro.services.nameid.presentation.ui.rnl.RnlLandingViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration in executeBindings, so case
        // n must cast to the type registered in slot n: 0 and 1 are ObservableBoolean, 2 to 6 are
        // ObservableField of String. A true result tells the base class the change was handled,
        // and the base class then schedules a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSpamState((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelVisibleState((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelCarrierField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelLocationField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelCallerNameField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelCallerNumberField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelTypeField((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        // executeBindings registers only slots 0 to 6, so any other slot reports no change.
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLOverflowMenuHandler overflowMenuHandler = mOverflowMenuHandler;
                // overflowMenuHandler != null
                boolean overflowMenuHandlerJavaLangObjectNull = false;



                overflowMenuHandlerJavaLangObjectNull = (overflowMenuHandler) != (null);
                // A null handler turns the click into a no-op instead of a NullPointerException;
                // this holds for all four cases.
                if (overflowMenuHandlerJavaLangObjectNull) {



                    overflowMenuHandler.onOverflowMenu();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLBackHandler backHandler = mBackHandler;
                // backHandler != null
                boolean backHandlerJavaLangObjectNull = false;



                backHandlerJavaLangObjectNull = (backHandler) != (null);
                if (backHandlerJavaLangObjectNull) {



                    backHandler.onBack();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLReportButtonHandler reportButtonHandler = mReportButtonHandler;
                // reportButtonHandler != null
                boolean reportButtonHandlerJavaLangObjectNull = false;



                reportButtonHandlerJavaLangObjectNull = (reportButtonHandler) != (null);
                // Report clicks do nothing until setReportButtonHandler supplies a handler.
                if (reportButtonHandlerJavaLangObjectNull) {



                    reportButtonHandler.onReportButton();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                com.valsaro.services.nameid.presentation.ui.rnl.domain.RNLHelpHandler helpHandler = mHelpHandler;
                // helpHandler != null
                boolean helpHandlerJavaLangObjectNull = false;



                helpHandlerJavaLangObjectNull = (helpHandler) != (null);
                // Same pattern for help: the handler captured in the local is the one that is
                // called.
                if (helpHandlerJavaLangObjectNull) {



                    helpHandler.onHelp();
                }
                break;
            }
        }
    }

    /**
     * Works in two phases: it first computes values for every dirty group, then writes them to
     * views, and each view is touched only when its own group mask matches.
     */
    @Override
    protected void executeBindings() {
        // Bit layout: 0x1 to 0x40 are observable slots 0 to 6, 0x80 to 0x400 the four handlers,
        // 0x800 the view model and 0x1000 invalidate-all; bits from 0x2000 up are set only on this
        // local copy, to record which branch of a null or boolean test was taken.
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags in one locked step means a change arriving during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidxDatabindingViewDataBindingSafeUnboxSpamStateViewModelG = false;
        int viewModelSpamStateViewGONEViewVISIBLE = 0;
        boolean androidxDatabindingViewDataBindingSafeUnboxVisibleStateViewModelG = false;
        androidx.databinding.ObservableBoolean viewModelSpamState = null;
        int viewModelVisibleStateViewVISIBLEViewGONE = 0;
        androidx.databinding.ObservableBoolean viewModelVisibleState = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelCarrierField = null;
        boolean viewModelLocationFieldJavaLangObjectNull = false;
        androidx.databinding.ObservableField<java.lang.String> viewModelLocationField = null;
        java.lang.String viewModelLocationField1 = null;
        boolean viewModelCallerNameFieldJavaLangObjectNull = false;
        androidx.databinding.ObservableField<java.lang.String> viewModelCallerNameField = null;
        java.lang.String viewModelCallerNameField1 = null;
        boolean stringViewModelCallerNumberFieldStringEmpty = false;
        androidx.databinding.ObservableField<java.lang.String> viewModelCallerNumberField = null;
        java.lang.String viewModelCallerNumberField1 = null;
        boolean viewModelTypeFieldJavaLangObjectNull = false;
        androidx.databinding.ObservableField<java.lang.String> viewModelTypeField = null;
        java.lang.String viewModelTypeField1 = null;
        boolean viewModelCarrierFieldJavaLangObjectNull = false;
        java.lang.String viewModelCarrierField1 = null;
        // Read once into a local, so the whole pass works with the same view model even if
        // setViewModel runs meanwhile.
        com.valsaro.services.nameid.presentation.ui.rnl.RnlLandingViewModel viewModel = mViewModel;

        // 0x187f is the union of all seven group masks. Example: after setHelpHandler alone,
        // dirtyFlags is 0x100, and 0x100 & 0x187f is 0, so the whole read phase is skipped.
        if ((dirtyFlags & 0x187fL) != 0) {


            // Each group mask is its slot bit OR 0x800 OR 0x1000, so this block runs for a
            // spam-state change, a new view model or a full invalidate.
            if ((dirtyFlags & 0x1801L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.spamState
                        viewModelSpamState = viewModel.getSpamState();
                    }
                    // Registers the current observable in slot 0 in place of any earlier one, so
                    // later changes to it reach onFieldChange with localFieldId 0; this call runs
                    // even when viewModel is null.
                    updateRegistration(0, viewModelSpamState);


                    // A null observable leaves the boolean false, so phoneTypeText ends up
                    // VISIBLE.
                    if (viewModelSpamState != null) {
                        // read viewModel.spamState.get()
                        androidxDatabindingViewDataBindingSafeUnboxSpamStateViewModelG = viewModelSpamState.get();
                    }
                if((dirtyFlags & 0x1801L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxSpamStateViewModelG) {
                            dirtyFlags |= 0x1000000L;
                    }
                    else {
                            dirtyFlags |= 0x800000L;
                    }
                }


                    // viewModel.spamState.get() ? View.GONE : View.VISIBLE
                    viewModelSpamStateViewGONEViewVISIBLE = ((androidxDatabindingViewDataBindingSafeUnboxSpamStateViewModelG) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // getHasContact drives the caller icon: true shows it, while false or a missing
            // observable hides it with GONE.
            if ((dirtyFlags & 0x1802L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.visibleState
                        viewModelVisibleState = viewModel.getHasContact();
                    }
                    updateRegistration(1, viewModelVisibleState);


                    if (viewModelVisibleState != null) {
                        // read viewModel.visibleState.get()
                        androidxDatabindingViewDataBindingSafeUnboxVisibleStateViewModelG = viewModelVisibleState.get();
                    }
                if((dirtyFlags & 0x1802L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxVisibleStateViewModelG) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }


                    // viewModel.visibleState.get() ? View.VISIBLE : View.GONE
                    viewModelVisibleStateViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxVisibleStateViewModelG) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // A null carrier string is replaced later with the rnl_unavailable string.
            if ((dirtyFlags & 0x1804L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.carrierField
                        viewModelCarrierField = viewModel.getCarrierField();
                    }
                    updateRegistration(2, viewModelCarrierField);


                    if (viewModelCarrierField != null) {
                        // read viewModel.carrierField.get()
                        viewModelCarrierField1 = viewModelCarrierField.get();
                    }


                    // read viewModel.carrierField.get() != null
                    viewModelCarrierFieldJavaLangObjectNull = (viewModelCarrierField1) != (null);
                if((dirtyFlags & 0x1804L) != 0) {
                    if(viewModelCarrierFieldJavaLangObjectNull) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
            }
            // A null location string is likewise replaced later with rnl_unavailable.
            if ((dirtyFlags & 0x1808L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.locationField
                        viewModelLocationField = viewModel.getLocationField();
                    }
                    updateRegistration(3, viewModelLocationField);


                    if (viewModelLocationField != null) {
                        // read viewModel.locationField.get()
                        viewModelLocationField1 = viewModelLocationField.get();
                    }


                    // read viewModel.locationField.get() != null
                    viewModelLocationFieldJavaLangObjectNull = (viewModelLocationField1) != (null);
                if((dirtyFlags & 0x1808L) != 0) {
                    if(viewModelLocationFieldJavaLangObjectNull) {
                            dirtyFlags |= 0x4000000L;
                    }
                    else {
                            dirtyFlags |= 0x2000000L;
                    }
                }
            }
            // The caller name comes from getTitleField; null later becomes the
            // general_unknown_caller string.
            if ((dirtyFlags & 0x1810L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.callerNameField
                        viewModelCallerNameField = viewModel.getTitleField();
                    }
                    updateRegistration(4, viewModelCallerNameField);


                    if (viewModelCallerNameField != null) {
                        // read viewModel.callerNameField.get()
                        viewModelCallerNameField1 = viewModelCallerNameField.get();
                    }


                    // read viewModel.callerNameField.get() != null
                    viewModelCallerNameFieldJavaLangObjectNull = (viewModelCallerNameField1) != (null);
                if((dirtyFlags & 0x1810L) != 0) {
                    if(viewModelCallerNameFieldJavaLangObjectNull) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
            }
            // Unlike the other strings, the number is tested with == null, and null becomes an
            // empty string rather than a resource string.
            if ((dirtyFlags & 0x1820L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.callerNumberField
                        viewModelCallerNumberField = viewModel.getNumberField();
                    }
                    updateRegistration(5, viewModelCallerNumberField);


                    if (viewModelCallerNumberField != null) {
                        // read viewModel.callerNumberField.get()
                        viewModelCallerNumberField1 = viewModelCallerNumberField.get();
                    }


                    // read viewModel.callerNumberField.get() == null
                    stringViewModelCallerNumberFieldStringEmpty = (viewModelCallerNumberField1) == (null);
                if((dirtyFlags & 0x1820L) != 0) {
                    if(stringViewModelCallerNumberFieldStringEmpty) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }
            }
            // A null line type later becomes rnl_unavailable.
            if ((dirtyFlags & 0x1840L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.typeField
                        viewModelTypeField = viewModel.getLineTypeField();
                    }
                    updateRegistration(6, viewModelTypeField);


                    if (viewModelTypeField != null) {
                        // read viewModel.typeField.get()
                        viewModelTypeField1 = viewModelTypeField.get();
                    }


                    // read viewModel.typeField.get() != null
                    viewModelTypeFieldJavaLangObjectNull = (viewModelTypeField1) != (null);
                if((dirtyFlags & 0x1840L) != 0) {
                    if(viewModelTypeFieldJavaLangObjectNull) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
            }
        }
        // Fallbacks run after the read phase and before any setText, using each target view's
        // resources. They replace only null, so an empty string from the view model is shown as
        // empty.
        if ((dirtyFlags & 0x1810L) != 0) {

            if (!viewModelCallerNameFieldJavaLangObjectNull) {
                viewModelCallerNameField1 = this.callerNameText.getResources().getString(R.string.general_unknown_caller);
            }
        }
        if ((dirtyFlags & 0x1840L) != 0) {

            if (!viewModelTypeFieldJavaLangObjectNull) {
                viewModelTypeField1 = this.callerTypeText.getResources().getString(R.string.rnl_unavailable);
            }
        }
        if ((dirtyFlags & 0x1804L) != 0) {

            if (!viewModelCarrierFieldJavaLangObjectNull) {
                viewModelCarrierField1 = this.carrierText.getResources().getString(R.string.rnl_unavailable);
            }
        }
        if ((dirtyFlags & 0x1820L) != 0) {

            if (stringViewModelCallerNumberFieldStringEmpty) {
                viewModelCallerNumberField1 = "";
            }
        }
        if ((dirtyFlags & 0x1808L) != 0) {

            if (!viewModelLocationFieldJavaLangObjectNull) {
                viewModelLocationField1 = this.locationText.getResources().getString(R.string.rnl_unavailable);
            }
        }
        // Listeners are attached only on a full invalidate; the constructor triggers the first
        // one, and every later invalidateAll reattaches the same four final listener objects.
        if ((dirtyFlags & 0x1000L) != 0) {

            this.reportButton.setOnClickListener(mCallback3);
            this.overflowMenuButton.setOnClickListener(mCallback2);
            this.helpButton.setOnClickListener(mCallback4);
            this.backButton.setOnClickListener(mCallback1);
        }
        // Example: after setViewModel with a view model whose getHasContact().get() is true,
        // dirtyFlags is 0x800, 0x800 & 0x1802 is nonzero, and callerIcon becomes VISIBLE.
        if ((dirtyFlags & 0x1802L) != 0) {

            this.callerIcon.setVisibility(viewModelVisibleStateViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1810L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callerNameText, viewModelCallerNameField1);
        }
        if ((dirtyFlags & 0x1820L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callerNumberText, viewModelCallerNumberField1);
        }
        if ((dirtyFlags & 0x1808L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.locationText, viewModelLocationField1);
        }
        if ((dirtyFlags & 0x1804L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.carrierText, viewModelCarrierField1);
        }
        // phoneTypeText is driven by the spam state, not by the line type: true hides it with
        // GONE.
        if ((dirtyFlags & 0x1801L) != 0) {

            this.phoneTypeText.setVisibility(viewModelSpamStateViewGONEViewVISIBLE);
        }
        // callerTypeText shows the line type field, or rnl_unavailable when that field is null.
        if ((dirtyFlags & 0x1840L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.callerTypeText, viewModelTypeField1);
        }
    }
}
