/*
 * Binds a view model's account-state LiveData to the title and message text of the categories
 * protection card and turns title clicks into a link-handler call. setViewModel and setLinkHandler
 * store their value, set a dirty bit and request a rebind, while the LiveData observer in slot 0
 * sets bit 0x1 through onFieldChange. executeBindings takes and clears the bits under the lock,
 * re-registers the observer and passes the LiveData to the two text adapters. It attaches the
 * click listener only on the full pass that invalidateAll requests.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.valsaro.services.R;
import com.valsaro.services.generated.callback.OnClickListener;
import com.valsaro.services.nameid.model.account.AccountState;
import com.valsaro.services.nameid.settings.catMan.CatManLinkHandler;
import com.valsaro.services.nameid.settings.catMan.CatManViewModel;
import com.valsaro.services.nameid.settings.catMan.CategoryBindingAdaptersKt;
import com.valsaro.services.nameid.ui.NameIDTextView;

/**
 * Implements the listener so a title click comes back through _internalCallbackOnClick with source id 1.
 */
public class CategoriesProtectionInfoBindingImpl extends CategoriesProtectionInfoBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The title found by this id goes into slot 3. Slots 0 to 2 come from binding tags.
        sViewsWithIds.put(R.id.categories_protection_title, 3);
    }


    /**
     * Guarded by this object's monitor. The meaning of each bit is listed in the flag mapping at
     * the end of the class.
     */
    private long dirtyFlags = -1;

    @Nullable
    private final View.OnClickListener callback;

    public CategoriesProtectionInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includedLayouts, sViewsWithIds));
    }

    /**
     * Runs when the observed account-state LiveData changes. A fieldId of 0 sets 0x1, and
     * returning true lets the base class schedule the rebind; any other id returns false and
     * triggers nothing.
     */
    private boolean onChangeAccountState(LiveData<AccountState> data, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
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
            // No other code sets 0x8, so only this full invalidation attaches the click listener.
            // 0x8 also falls in mask 0xd, so the text is rebound too.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The vm id routes to setViewModel. Any id other than linkHandler or vm returns false, so
        // the caller can tell the variable was not taken.
        if (com.valsaro.services.BR.linkHandler == variableId) {
            setLinkHandler((CatManLinkHandler) variable);
        } else if (com.valsaro.services.BR.vm == variableId) {
            setViewModel((CatManViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only observed field, which matches the local field count of 1 given to the
        // parent constructor.
        switch (localFieldId) {
            case 0 :
                return onChangeAccountState((LiveData<AccountState>) object, fieldId);
        }
        return false;
    }

    @Override
    public void setLinkHandler(@Nullable CatManLinkHandler linkHandler) {
        this.linkHandler = linkHandler;
        synchronized(this) {
            // 0x2 is in no mask used by executeBindings, so a new handler alone rebinds nothing.
            // _internalCallbackOnClick reads the field at click time.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.linkHandler);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable CatManViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.vm);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        CatManLinkHandler linkHandler = this.linkHandler;
        // With no handler set, a title click does nothing.
        boolean linkHandlerJavaLangObjectNull = (linkHandler) != (null);
        if (linkHandlerJavaLangObjectNull) {
            linkHandler.onLearnMoreClicked();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a setter that runs during this pass sets
            // bits for the next pass instead of losing them.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.valsaro.services.nameid.settings.catMan.CatManViewModel viewModel = this.viewModel;
        androidx.lifecycle.LiveData<com.valsaro.services.nameid.model.account.AccountState> viewModelAccountState = null;
        com.valsaro.services.nameid.model.account.AccountState androidxLifecycleLiveDataTComTmobileServicesNameidModelAccountAccountStateGetValue = null;

        // Mask 0xd is 0x1, 0x4 and 0x8: an account-state change, a new view model or a full
        // invalidation. For example, setViewModel alone gives 0x4, which passes this test but
        // fails the 0x8 test below, so the text is rebound and the click listener stays as it was.
        if ((dirtyFlags & 0xdL) != 0) {



                if (viewModel != null) {
                    viewModelAccountState = viewModel.getAccountState();
                }
                // Registering null when there is no view model drops any earlier observer, so the
                // LiveData of a replaced view model no longer triggers rebinds.
                updateLiveDataRegistration(0, viewModelAccountState);


                if (viewModelAccountState != null) {
                    androidxLifecycleLiveDataTComTmobileServicesNameidModelAccountAccountStateGetValue = viewModelAccountState.getValue();
                }
        }
        if ((dirtyFlags & 0x8L) != 0) {

            this.titleView.setOnClickListener(callback);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The adapters receive the LiveData itself, which may be null, not its current value.
            CategoryBindingAdaptersKt.bindUpgradeText(this.titleView, viewModelAccountState);
            CategoryBindingAdaptersKt.bindDescriptionText(this.messageView, viewModelAccountState);
        }

    }

    private CategoriesProtectionInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves the single observer slot used for account state. Slot 3
        // goes to the parent, which does not keep it.
        super(bindingComponent, root, 1
                , (NameIDTextView) bindings[2]
                , (TextView) bindings[1]
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[3]
        );
        // Clearing these tags removes the binding markers mapBindings matched on. setRootTag then
        // ties the root view back to this binding.
        this.titleView.setTag(null);
        this.messageView.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        // There is only one click source, so _internalCallbackOnClick ignores the id 1 given here.
        callback = new OnClickListener(this, 1);
        invalidateAll();
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.accountState
        flag 1 (0x2L): linkHandler
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
    flag mapping end*/
}
