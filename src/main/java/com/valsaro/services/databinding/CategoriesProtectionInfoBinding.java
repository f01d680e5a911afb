/*
 * Declares the bindable view model and link handler and the title, message and root views of the
 * categories protection info layout. The generated subclass implements the two setters and does
 * the binding.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.settings.catMan.CatManLinkHandler;
import com.valsaro.services.nameid.settings.catMan.CatManViewModel;
import com.valsaro.services.nameid.ui.NameIDTextView;

public abstract class CategoriesProtectionInfoBinding extends ViewDataBinding {

    /**
     * The subclass setters write these fields, set a dirty bit and request a rebind. Writing a
     * field directly skips that, so the views stay as they are until the next pass.
     */
    @Bindable protected CatManViewModel viewModel;
    @Bindable protected CatManLinkHandler linkHandler;

    @NonNull
    public final NameIDTextView titleView;

    @NonNull
    public final TextView messageView;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * The categories protection title view is passed in but not stored in any field.
     */
    protected CategoriesProtectionInfoBinding(Object _bindingComponent, View _root, int _localFieldCount, NameIDTextView titleView, TextView messageView, ConstraintLayout rootLayout, TextView categoriesProtectionTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.messageView = messageView;
        this.rootLayout = rootLayout;
    }

    public abstract void setViewModel(@Nullable CatManViewModel viewModel);

    public abstract void setLinkHandler(@Nullable CatManLinkHandler linkHandler);

}
