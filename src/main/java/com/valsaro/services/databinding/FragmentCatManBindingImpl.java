/*
 * Binds the category management screen: a ScrollView (slot 0) and a LinearLayout (slot 1) into
 * which one protection-info layout and seven category_switch layouts are included, and passes the
 * screen's view model, link handler and switch handler down to them. Setters and invalidateAll
 * record pending work as bits in mDirtyFlags and request a rebind. executeBindings later takes and
 * clears those bits, pushes only the affected values into the included bindings, then runs each
 * child's own pending bindings. A change reported by an included binding arrives through
 * onFieldChange and sets a per-child bit. The fixed titles, subtitles and category ids of the
 * seven switches are set only on a full rebind.
 */
package com.valsaro.services.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.valsaro.services.R;
import com.valsaro.services.nameid.settings.catMan.CatManLinkHandler;
import com.valsaro.services.nameid.settings.catMan.CatManSwitchHandler;
import com.valsaro.services.nameid.settings.catMan.CatManViewModel;

public class FragmentCatManBindingImpl extends FragmentCatManBinding  {

    /**
     * Ten bound view slots in all: slot 1, the LinearLayout, hosts eight included layouts in slots
     * 2 to 9, the first being categories_protection_info and the other seven category_switch; the
     * three arrays are matched by position.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Null because no further views are looked up by id.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1, new String[]{"categories_protection_info", "category_switch", "category_switch", "category_switch", "category_switch", "category_switch", "category_switch", "category_switch"},
                new int[]{2, 3, 4, 5, 6, 7, 8, 9},
                new int[]{R.layout.categories_protection_info, R.layout.category_switch, R.layout.category_switch, R.layout.category_switch, R.layout.category_switch, R.layout.category_switch, R.layout.category_switch, R.layout.category_switch});
        sViewsWithIds = null;
    }
    /**
     * Starts with every bit set, so the binding counts as pending from the moment it exists; the
     * constructor then replaces this with 0x800 via invalidateAll. Bits 0x1 to 0x80 stand for the
     * eight included bindings, 0x100 the view model, 0x200 the link handler, 0x400 the switch
     * handler and 0x800 a full rebind.
     */
    private long mDirtyFlags = -1L;

    public FragmentCatManBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns an array of ten slots laid out as in
        // sIncludes, which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentCatManBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of local fields, one per included binding, matching cases 0 to 7 of
        // onFieldChange. Arguments are taken by position from the slot array, and the switch
        // arguments use slots 7, 3, 8, 9, 5, 6, 4 in that order, so this order must match the
        // superclass constructor's parameter list.
        super(bindingComponent, root, 8
                , (CategoriesProtectionInfoBinding) bindings[2]
                , (android.widget.LinearLayout) bindings[1]
                , (android.widget.ScrollView) bindings[0]
                , (CategorySwitchBinding) bindings[7]
                , (CategorySwitchBinding) bindings[3]
                , (CategorySwitchBinding) bindings[8]
                , (CategorySwitchBinding) bindings[9]
                , (CategorySwitchBinding) bindings[5]
                , (CategorySwitchBinding) bindings[6]
                , (CategorySwitchBinding) bindings[4]
                );
        // Each included binding is registered with this one as its containing binding; the
        // container and scroll view only have their tags cleared.
        setContainedBinding(this.protectionInfo);
        this.containerLayout.setTag(null);
        this.scrollView.setTag(null);
        setContainedBinding(this.categorySwitch1);
        setContainedBinding(this.categorySwitch2);
        setContainedBinding(this.categorySwitch3);
        setContainedBinding(this.categorySwitch4);
        setContainedBinding(this.categorySwitch5);
        setContainedBinding(this.categorySwitch6);
        setContainedBinding(this.categorySwitch7);
        setRootTag(root);
        // Must come last, because invalidateAll calls invalidateAll on every child field and needs
        // them all assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than ORed, so earlier bits are dropped; 0x800 alone still
                // reaches every branch of executeBindings, because each test mask there includes
                // it.
                mDirtyFlags = 2048L;
        }
        protectionInfo.invalidateAll();
        categorySwitch2.invalidateAll();
        categorySwitch7.invalidateAll();
        categorySwitch5.invalidateAll();
        categorySwitch6.invalidateAll();
        categorySwitch1.invalidateAll();
        categorySwitch3.invalidateAll();
        categorySwitch4.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks this binding's own bits first, then each child in turn, returning at the
            // first with pending work; false only when this binding and all eight children are
            // clean.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (protectionInfo.hasPendingBindings()) {
            return true;
        }
        if (categorySwitch2.hasPendingBindings()) {
            return true;
        }
        if (categorySwitch7.hasPendingBindings()) {
            return true;
        }
        if (categorySwitch5.hasPendingBindings()) {
            return true;
        }
        if (categorySwitch6.hasPendingBindings()) {
            return true;
        }
        if (categorySwitch1.hasPendingBindings()) {
            return true;
        }
        if (categorySwitch3.hasPendingBindings()) {
            return true;
        }
        if (categorySwitch4.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false so the caller knows the variable is not part of this layout; a
        // value of the wrong type for a known id fails at the cast.
        if (com.valsaro.services.BR.catViewModel == variableId) {
            setViewModel((CatManViewModel) variable);
        } else if (com.valsaro.services.BR.linkHandler == variableId) {
            setLinkHandler((CatManLinkHandler) variable);
        } else if (com.valsaro.services.BR.switchHandler == variableId) {
            setSwitchHandler((CatManSwitchHandler) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each local field id from 0 to 7 maps to one handler and one dirty bit, 0x1 shifted left
        // by the id, for example id 3 sets 0x8; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeProtectionInfo((CategoriesProtectionInfoBinding) object, fieldId);
            case 1 :
                return onChangeSwitchOne((CategorySwitchBinding) object, fieldId);
            case 2 :
                return onChangeSwitchTwo((CategorySwitchBinding) object, fieldId);
            case 3 :
                return onChangeSwitchThree((CategorySwitchBinding) object, fieldId);
            case 4 :
                return onChangeSwitchFour((CategorySwitchBinding) object, fieldId);
            case 5 :
                return onChangeSwitchFive((CategorySwitchBinding) object, fieldId);
            case 6 :
                return onChangeSwitchSix((CategorySwitchBinding) object, fieldId);
            case 7 :
                return onChangeSwitchSeven((CategorySwitchBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeProtectionInfo(CategoriesProtectionInfoBinding ProtectionInfo, int fieldId) {
        // Only fieldId 0 counts as a change, and returning true tells ViewDataBinding a rebind is
        // needed; the bit keeps hasPendingBindings true until the next executeBindings clears it.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as onChangeProtectionInfo, with each switch handler owning one bit from 0x2 up to
     * 0x80.
     */
    private boolean onChangeSwitchOne(CategorySwitchBinding SwitchOne, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchTwo(CategorySwitchBinding SwitchTwo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchThree(CategorySwitchBinding SwitchThree, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchFour(CategorySwitchBinding SwitchFour, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchFive(CategorySwitchBinding SwitchFive, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchSix(CategorySwitchBinding SwitchSix, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchSeven(CategorySwitchBinding SwitchSeven, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarded to all eight included bindings so each observes with the same owner as this
        // one.
        super.setLifecycleOwner(lifecycleOwner);
        protectionInfo.setLifecycleOwner(lifecycleOwner);
        categorySwitch2.setLifecycleOwner(lifecycleOwner);
        categorySwitch7.setLifecycleOwner(lifecycleOwner);
        categorySwitch5.setLifecycleOwner(lifecycleOwner);
        categorySwitch6.setLifecycleOwner(lifecycleOwner);
        categorySwitch1.setLifecycleOwner(lifecycleOwner);
        categorySwitch3.setLifecycleOwner(lifecycleOwner);
        categorySwitch4.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public void setViewModel(@Nullable CatManViewModel ViewModel) {
        // The field is stored before the bit is set, so executeBindings, which reads mViewModel
        // after clearing the flags, sees the new value; the view model goes to the protection info
        // and all seven switches.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.catViewModel);
        super.requestRebind();
    }
    @Override
    public void setLinkHandler(@Nullable CatManLinkHandler LinkHandler) {
        // Only the protection info receives the link handler.
        this.mLinkHandler = LinkHandler;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.linkHandler);
        super.requestRebind();
    }
    @Override
    public void setSwitchHandler(@Nullable CatManSwitchHandler SwitchHandler) {
        // Passed to the seven switches only, never to the protection info.
        this.mSwitchHandler = SwitchHandler;
        synchronized(this) {
            mDirtyFlags |= 0x400L;
        }
        notifyPropertyChanged(com.valsaro.services.BR.switchHandler);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so a setter called while binding runs sets
        // its bit again and is handled by the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals so every child in this pass gets the same instance.
        CatManViewModel viewModel = mViewModel;
        CatManLinkHandler linkHandler = mLinkHandler;
        CatManSwitchHandler switchHandler = mSwitchHandler;

        // Each mask pairs one setter bit with 0x800. Example: after only setLinkHandler,
        // dirtyFlags is 0x200, so dirtyFlagsPartial1 is 0x200, dirtyFlagsPartial2 is 0 and only
        // the link handler branch runs; after invalidateAll, 0x800 makes all four branches run.
        long dirtyFlagsPartial1 = dirtyFlags & 0xa00L;
        long dirtyFlagsPartial2 = dirtyFlags & 0xc00L;

        if ((dirtyFlags & 0x900L) != 0) {
            this.protectionInfo.setViewModel(viewModel);
            this.categorySwitch1.setViewModel(viewModel);
            this.categorySwitch2.setViewModel(viewModel);
            this.categorySwitch3.setViewModel(viewModel);
            this.categorySwitch4.setViewModel(viewModel);
            this.categorySwitch5.setViewModel(viewModel);
            this.categorySwitch6.setViewModel(viewModel);
            this.categorySwitch7.setViewModel(viewModel);
        }
        // dirtyFlagsPartial1 is already a subset of dirtyFlags, so this test is the same as
        // dirtyFlagsPartial1 != 0.
        if ((dirtyFlagsPartial1 & dirtyFlags) != 0) {
            this.protectionInfo.setLinkHandler(linkHandler);
        }
        if ((dirtyFlagsPartial2 & dirtyFlags) != 0) {
            this.categorySwitch1.setSwitchHandler(switchHandler);
            this.categorySwitch2.setSwitchHandler(switchHandler);
            this.categorySwitch3.setSwitchHandler(switchHandler);
            this.categorySwitch4.setSwitchHandler(switchHandler);
            this.categorySwitch5.setSwitchHandler(switchHandler);
            this.categorySwitch6.setSwitchHandler(switchHandler);
            this.categorySwitch7.setSwitchHandler(switchHandler);
        }
        // 0x800 is only set by invalidateAll, so the fixed texts and ids are applied once per full rebind
        if ((dirtyFlags & 0x800L) != 0) {
            // Strings are read from the root view's resources at bind time; each switch gets a
            // subtitle, a title and a numeric category id, which stay fixed until the next full
            // rebind.
            this.categorySwitch1.setSubtitleText(getRoot().getResources().getString(R.string.category_label_charity_call));
            this.categorySwitch1.setTitleText(getRoot().getResources().getString(R.string.category_desc_charity));
            this.categorySwitch1.setCategoryId(6);
            this.categorySwitch2.setSubtitleText(getRoot().getResources().getString(R.string.category_label_nuisance_likely));
            this.categorySwitch2.setTitleText(getRoot().getResources().getString(R.string.category_desc_nuisance));
            this.categorySwitch2.setCategoryId(1);
            this.categorySwitch3.setSubtitleText(getRoot().getResources().getString(R.string.category_label_political_call));
            this.categorySwitch3.setTitleText(getRoot().getResources().getString(R.string.category_desc_political));
            this.categorySwitch3.setCategoryId(4);
            this.categorySwitch4.setSubtitleText(getRoot().getResources().getString(R.string.category_label_prison_jail));
            this.categorySwitch4.setTitleText(getRoot().getResources().getString(R.string.category_desc_prison));
            this.categorySwitch4.setCategoryId(10);
            this.categorySwitch5.setSubtitleText(getRoot().getResources().getString(R.string.category_label_private));
            this.categorySwitch5.setTitleText(getRoot().getResources().getString(R.string.category_desc_private));
            this.categorySwitch5.setCategoryId(11);
            this.categorySwitch6.setSubtitleText(getRoot().getResources().getString(R.string.category_label_survey_call));
            this.categorySwitch6.setTitleText(getRoot().getResources().getString(R.string.category_desc_survey));
            this.categorySwitch6.setCategoryId(5);
            this.categorySwitch7.setSubtitleText(getRoot().getResources().getString(R.string.category_label_telemarketing));
            this.categorySwitch7.setTitleText(getRoot().getResources().getString(R.string.category_desc_telemarketing));
            this.categorySwitch7.setCategoryId(2);
        }
        // Runs on every pass, whichever bits were set, so each child applies the values pushed
        // above and any of its own pending changes before this method returns.
        ViewDataBinding.executeBindingsOn(
                this.protectionInfo);
        ViewDataBinding.executeBindingsOn(
                this.categorySwitch2);
        ViewDataBinding.executeBindingsOn(
                this.categorySwitch7);
        ViewDataBinding.executeBindingsOn(
                this.categorySwitch5);
        ViewDataBinding.executeBindingsOn(
                this.categorySwitch6);
        ViewDataBinding.executeBindingsOn(
                this.categorySwitch1);
        ViewDataBinding.executeBindingsOn(
                this.categorySwitch3);
        ViewDataBinding.executeBindingsOn(
                this.categorySwitch4);
    }
}
