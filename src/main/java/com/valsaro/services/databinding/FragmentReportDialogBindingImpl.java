/*
 * Binds the report dialog: a close image, a submit button and five included report_option rows,
 * each with its own ReportOptionBinding. The view model's selected-answer LiveData is the one
 * observed field; when it changes, onFieldChange sets flag 0x1 and the next executeBindings
 * recolors the submit button and enables or disables it. A full rebind gives each row fixed text
 * and an answer id and attaches the click listeners, a new view model is passed to all five rows,
 * and every pass ends by running the rows' pending bindings. Clicks go through
 * _internalCallbackOnClick to whichever submit or close handler is stored at click time.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.valsaro.services.R;
import com.valsaro.services.generated.callback.OnClickListener;
import com.valsaro.services.nameid.report.CloseButtonHandler;
import com.valsaro.services.nameid.report.ReportSubmitHandler;
import com.valsaro.services.nameid.report.ReportViewModel;
import com.valsaro.services.nameid.ui.NameIDButton;

public class FragmentReportDialogBindingImpl extends FragmentReportDialogBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Eleven slots in all: slot 2, the LinearLayout container, includes five copies of
        // report_option in slots 4 to 8, and mapBindings turns each copy into a
        // ReportOptionBinding.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(2,
                new String[]{"report_option", "report_option", "report_option", "report_option", "report_option"},
                new int[]{4, 5, 6, 7, 8},
                new int[]{R.layout.report_option, R.layout.report_option, R.layout.report_option, R.layout.report_option, R.layout.report_option});
        sViewsWithIds = new SparseIntArray();
        // Only the title and description are looked up by id; the close button, container and
        // submit button in slots 1 to 3 are found through their binding tags.
        sViewsWithIds.put(R.id.report_title, 9);
        sViewsWithIds.put(R.id.report_description, 10);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView2;
    @Nullable
    private final ReportOptionBinding mboundView4;
    @Nullable
    private final ReportOptionBinding mboundView5;
    @Nullable
    private final ReportOptionBinding mboundView6;
    @Nullable
    private final ReportOptionBinding mboundView7;
    @Nullable
    private final ReportOptionBinding mboundView8;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    private long mDirtyFlags = -1L;

    public FragmentReportDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private FragmentReportDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field: slot 0, the selected-answer LiveData registered in executeBindings.
        super(bindingComponent, root, 1
                , (ImageView) bindings[1]
                , (TextView) bindings[10]
                , (NameIDButton) bindings[3]
                , (TextView) bindings[9]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (ReportOptionBinding) bindings[4];
        // Makes this the row's containing binding, so a rebind the row requests is scheduled
        // through this parent.
        setContainedBinding(this.mboundView4);
        this.mboundView5 = (ReportOptionBinding) bindings[5];
        setContainedBinding(this.mboundView5);
        this.mboundView6 = (ReportOptionBinding) bindings[6];
        setContainedBinding(this.mboundView6);
        this.mboundView7 = (ReportOptionBinding) bindings[7];
        setContainedBinding(this.mboundView7);
        this.mboundView8 = (ReportOptionBinding) bindings[8];
        setContainedBinding(this.mboundView8);
        this.closeButton.setTag(null);
        this.submitButton.setTag(null);
        setRootTag(root);
        // The submit listener carries source id 2 and the close listener carries 1;
        // _internalCallbackOnClick dispatches on those ids.
        mCallback4 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-rebind bit here and invalidates each included row as well, so
            // every row fully rebinds too.
            mDirtyFlags = 0x10L;
        }
        mboundView4.invalidateAll();
        mboundView5.invalidateAll();
        mboundView6.invalidateAll();
        mboundView7.invalidateAll();
        mboundView8.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending work in this binding or in any of the five rows counts; the rows are checked
            // after the lock is released.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView4.hasPendingBindings()) {
            return true;
        }
        if (mboundView5.hasPendingBindings()) {
            return true;
        }
        if (mboundView6.hasPendingBindings()) {
            return true;
        }
        if (mboundView7.hasPendingBindings()) {
            return true;
        }
        if (mboundView8.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.valsaro.services.BR.closeHandler == variableId) {
            setCloseButtonHandler((CloseButtonHandler) variable);
        } else if (com.valsaro.services.BR.submitHandler == variableId) {
            setSubmitHandler((ReportSubmitHandler) variable);
        } else if (com.valsaro.services.BR.vm == variableId) {
            setViewModel((ReportViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Slot 0 is the only registered field, so a change here means the selected answer
                // moved.
                return onChangeViewModelData((LiveData<Integer>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelData(LiveData<Integer> ViewModelData, int fieldId) {
        switch (fieldId) {
            // Field id 0 is the whole-value change a LiveData reports; setting 0x1 and returning
            // true has the base class schedule a pass that recomputes the submit button.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The rows get the same owner, because without one data binding does not observe LiveData,
        // and each row needs it for any LiveData it binds.
        super.setLifecycleOwner(lifecycleOwner);
        mboundView4.setLifecycleOwner(lifecycleOwner);
        mboundView5.setLifecycleOwner(lifecycleOwner);
        mboundView6.setLifecycleOwner(lifecycleOwner);
        mboundView7.setLifecycleOwner(lifecycleOwner);
        mboundView8.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void setCloseButtonHandler(@Nullable CloseButtonHandler CloseButtonHandler) {
        this.mCloseButtonHandler = CloseButtonHandler;
        synchronized (this) {
            // The handler is read at click time, so this bit triggers no view work in
            // executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.closeHandler);
        super.requestRebind();
    }

    @Override
    public void setSubmitHandler(@Nullable ReportSubmitHandler ReportSubmitHandler) {
        this.mSubmitHandler = ReportSubmitHandler;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.submitHandler);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable ReportViewModel ReportViewModel) {
        this.mViewModel = ReportViewModel;
        synchronized (this) {
            // Flag 0x8 both re-reads the selected answer from the new model and passes the model
            // on to the five rows.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.vm);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Source 2 is the submit button and 1 the close button; either click does nothing while
        // its handler is null.
        switch (sourceId) {
            case 2: {
                // localize variables for thread safety
                ReportSubmitHandler submitHandler = mSubmitHandler;
                // submitHandler != null
                boolean submitHandlerJavaLangObjectNull = false;



                submitHandlerJavaLangObjectNull = (submitHandler) != (null);
                if (submitHandlerJavaLangObjectNull) {





                    submitHandler.handleSubmit();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                CloseButtonHandler closeButtonHandler = mCloseButtonHandler;
                // closeButtonHandler != null
                boolean closeButtonHandlerJavaLangObjectNull = false;



                closeButtonHandlerJavaLangObjectNull = (closeButtonHandler) != (null);
                if (closeButtonHandlerJavaLangObjectNull) {





                    closeButtonHandler.onClose();
                }
                break;
            }
        }
    }

    /* flag mapping
           *   flag 0 (0x1L): viewModel selected option
           *   flag 1 (0x2L): closeButtonHandler
           *   flag 2 (0x4L): submitHandler
           *   flag 3 (0x8L): viewModel
           *   flag 4 (0x10L): invalidate all
           * flag mapping end*/
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ReportViewModel viewModel = mViewModel;
        LiveData<Integer> viewModelData = null;
        // index of the selected option, -1 while nothing is selected
        int selectedOption = 0;
        boolean nothingSelected = false;
        boolean submitEnabled = false;
        int submitButtonColor = 0;

        // 0x19 covers a selected-answer change, a new view model and a full rebind (0x1 | 0x8 |
        // 0x10), any of which can change the selection.
        if ((dirtyFlags & 0x19L) != 0) {
            viewModelData = viewModel != null ? viewModel.getSelectedAnswer() : null;
            // Re-registers slot 0 against the current model's LiveData, dropping the observer on
            // any earlier one, or clearing it when there is no model.
            updateLiveDataRegistration(0, viewModelData);

            // safeUnbox turns a null value, or a missing model, into 0, and only -1 counts as
            // nothing selected. For example, 3 gives an enabled accent-colored button, while -1
            // gives a disabled grey one.
            selectedOption = safeUnbox(viewModelData != null ? viewModelData.getValue() : null);
            nothingSelected = selectedOption == -1;
            submitEnabled = selectedOption != -1;
            if ((dirtyFlags & 0x19L) != 0) {
                if (nothingSelected) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

            // Resolves the color against the submit button's context: grey_12 while nothing is
            // selected, colorAccent otherwise.
            submitButtonColor = getColorFromResource(submitButton, nothingSelected ? R.color.grey_12 : R.color.colorAccent);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Rows in slots 4 to 8 get answer ids 2, 3, 4, 5 and 1 with the matching report_answer
            // strings; these are fixed and set only on a full rebind.
            this.mboundView4.setAnswerText(getRoot().getResources().getString(R.string.report_answer_2));
            this.mboundView4.setAnswerId(2);
            this.mboundView5.setAnswerText(getRoot().getResources().getString(R.string.report_answer_3));
            this.mboundView5.setAnswerId(3);
            this.mboundView6.setAnswerText(getRoot().getResources().getString(R.string.report_answer_4));
            this.mboundView6.setAnswerId(4);
            this.mboundView7.setAnswerText(getRoot().getResources().getString(R.string.report_answer_5));
            this.mboundView7.setAnswerId(5);
            this.mboundView8.setAnswerText(getRoot().getResources().getString(R.string.report_answer_1));
            this.mboundView8.setAnswerId(1);
            this.closeButton.setOnClickListener(mCallback3);
            this.submitButton.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // 0x18 is a new view model or a full rebind; all five rows get the same model
            // instance.
            this.mboundView4.setViewModel(viewModel);
            this.mboundView5.setViewModel(viewModel);
            this.mboundView6.setViewModel(viewModel);
            this.mboundView7.setViewModel(viewModel);
            this.mboundView8.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // The color goes on as a background drawable and, from API 21, also as a background
            // tint; enabled follows the same check against -1.
            ViewBindingAdapter.setBackground(this.submitButton, Converters.convertColorToDrawable(submitButtonColor));
            this.submitButton.setEnabled(submitEnabled);
            if (getBuildSdkInt() >= 21) {
                this.submitButton.setBackgroundTintList(Converters.convertColorToColorStateList(submitButtonColor));
            }

        }
        // Runs each row's pending bindings now, after its text, id and model were set above, so
        // the rows update in this same pass.
        executeBindingsOn(this.mboundView4);
        executeBindingsOn(this.mboundView5);
        executeBindingsOn(this.mboundView6);
        executeBindingsOn(this.mboundView7);
        executeBindingsOn(this.mboundView8);
    }
}
