/*
 * Binds the report confirmation dialog: the close image and the confirm button both get click
 * listeners that funnel into _internalCallbackOnClick, which calls the stored handler's onClose.
 * setCloseButtonHandler, or setVariable with BR.closeHandler, stores that handler. The listeners
 * are attached in executeBindings only on a full invalidation, which the constructor requests.
 * Because the handler is read at click time, replacing it takes effect on the next click without
 * any view work.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.generated.callback.OnClickListener;
import com.valsaro.services.nameid.report.CloseButtonHandler;
import com.valsaro.services.nameid.ui.NameIDButton;

/**
 * Both button clicks go through _internalCallbackOnClick, told apart by the source id each listener was built with.
 */
public class FragmentReportConfirmDialogBindingImpl extends FragmentReportConfirmDialogBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only slots 3 to 5 are found by id. Slots 1 and 2 hold the close and confirm views, which
        // carry click expressions and are found through their layout binding tags.
        sViewsWithIds.put(R.id.report_confirm_title, 3);
        sViewsWithIds.put(R.id.report_confirm_description, 4);
        sViewsWithIds.put(R.id.report_conf_dont_show_again_checkbox, 5);
    }
    @NonNull
    private final ConstraintLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    private long mDirtyFlags = -1L;

    public FragmentReportConfirmDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private FragmentReportConfirmDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (CheckBox) bindings[5]
                , (ImageView) bindings[1]
                , (TextView) bindings[4]
                , (NameIDButton) bindings[2]
                , (TextView) bindings[3]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.closeButton.setTag(null);
        this.confirmButton.setTag(null);
        setRootTag(root);
        // Source id 1 belongs to the close button and 2 to the confirm button, despite the field
        // names. _internalCallbackOnClick treats both ids the same way.
        mCallback2 = new OnClickListener(this, 1);
        mCallback1 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-rebind bit, the one executeBindings acts on to attach the
            // listeners.
            mDirtyFlags = 0x2L;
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
        // BR.closeHandler is the only variable here; any other id returns false so the caller
        // knows it was not applied.
        if (com.valsaro.services.BR.closeHandler == variableId) {
            setCloseButtonHandler((CloseButtonHandler) variable);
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
    public void setCloseButtonHandler(@Nullable CloseButtonHandler CloseButtonHandler) {
        this.mCloseButtonHandler = CloseButtonHandler;
        synchronized (this) {
            // Sets only the handler bit. executeBindings does nothing for it because the click
            // callbacks read mCloseButtonHandler directly.
            mDirtyFlags |= 0x1L;
        }
        // Notifies anything observing BR.closeHandler on this binding.
        notifyPropertyChanged(com.valsaro.services.BR.closeHandler);
        super.requestRebind();
    }

    /* flag mapping
           *   flag 0 (0x1L): closeButtonHandler
           *   flag 1 (0x2L): invalidate all
           * flag mapping end*/
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and clears the flags under the lock, so a setter running during the pass
            // marks work for the next pass instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Listeners are attached only on a full rebind; a pass caused by a handler change alone
        // (0x1) skips this block, and the listeners already attached keep working.
        if ((dirtyFlags & 0x2L) != 0) {
            this.closeButton.setOnClickListener(mCallback2);
            this.confirmButton.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Both ids lead to onClose, so either button closes the dialog the same way; a click
        // before any handler is set does nothing.
        switch (sourceId) {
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
            case 2: {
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
}
