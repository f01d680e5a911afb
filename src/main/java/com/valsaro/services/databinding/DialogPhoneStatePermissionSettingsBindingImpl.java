/*
 * Binds the phone-state permission settings dialog to a PermissionViewModel and forwards clicks on
 * its action button and body text to the model. The constructor maps nine views, builds two
 * callbacks, and invalidates so the first executeBindings attaches them. setViewModel stores the
 * model under a flag that triggers no view work, since the click handler reads the model only when
 * a click arrives. The setters, invalidateAll and executeBindings share the dirty-flag word and
 * touch it only inside synchronized blocks.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.generated.callback.OnClickListener;
import com.valsaro.services.nameid.startupflow.permissions.PermissionViewModel;
import com.valsaro.services.nameid.ui.NameIDButton;
import com.valsaro.services.nameid.ui.NameIDTextView;

public class DialogPhoneStatePermissionSettingsBindingImpl extends DialogPhoneStatePermissionSettingsBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 3 to 8 are filled by ID. Slots 1 and 2 are the tagged button and body text, and
        // slot 0 is the root.
        sViewsWithIds.put(R.id.linearLayout3, 3);
        sViewsWithIds.put(R.id.phone_state_permission_app_logo, 4);
        sViewsWithIds.put(R.id.phone_state_permission_title, 5);
        sViewsWithIds.put(R.id.permission_desc, 6);
        sViewsWithIds.put(R.id.spacer, 7);
        sViewsWithIds.put(R.id.linearLayout4, 8);
    }
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;

    public DialogPhoneStatePermissionSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, one for each index 0 through 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DialogPhoneStatePermissionSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[8]
            , (TextView) bindings[6]
            , (ImageView) bindings[4]
            , (NameIDButton) bindings[1]
            , (NameIDTextView) bindings[2]
            , (TextView) bindings[5]
            , (Space) bindings[7]
            );
        this.actionButton.setTag(null);
        this.bodyText.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field names and source ids cross here: mCallback1 carries id 2 and mCallback2 carries id
        // 1. Each assignment in executeBindings must pair a view with the callback whose id
        // selects the wanted action.
        mCallback1 = new OnClickListener(this, 2);
        mCallback2 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs, so a pending 0x1 is discarded; that flag drives no
                // view work.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PermissionViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Raising 0x1 alone makes hasPendingBindings true, but executeBindings then attaches
            // nothing.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.valsaro.services.BR.viewModel == variableId) {
            setViewModel((PermissionViewModel) variable);
        } else {
            // Unknown variable ids are reported as not handled.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so flags raised while views are being updated
            // wait for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // Trace: actionButton gets mCallback2 with id 1, which opens the app settings.
            // bodyText gets mCallback1 with id 2, which calls goToLink.
            this.actionButton.setOnClickListener(mCallback2);
            this.bodyText.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                PermissionViewModel viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;

                // A click that arrives before any view model is set, or after it is set to null,
                // does nothing.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.goToLink();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                boolean viewModelJavaLangObjectNull = false;
                PermissionViewModel viewModel = this.viewModel;

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {

                    viewModel.openAppSettings();
                }
                break;
            }
        }
    }
    /**
     * All bits are set at construction; invalidateAll in the constructor body replaces this with
     * 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
