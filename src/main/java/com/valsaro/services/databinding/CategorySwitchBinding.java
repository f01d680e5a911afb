/*
 * Declares the bindable state of a category row with a toggle switch: the view model, the switch
 * handler, title and subtitle strings and an integer category id, plus the seven views the
 * generated subclass binds. The subclass uses the category id as the key to read this row's
 * expanded and checked flags from the view model's maps. It also passes the id as the argument of
 * both click callbacks.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.settings.catMan.CatManSwitchHandler;
import com.valsaro.services.nameid.settings.catMan.CatManViewModel;
import com.valsaro.services.nameid.ui.NameIDSwitchNormal;
import com.valsaro.services.nameid.ui.NameIDTextView;

public abstract class CategorySwitchBinding extends ViewDataBinding {

    @Bindable protected CatManViewModel viewModel;
    @Bindable protected CatManSwitchHandler switchHandler;
    @Bindable protected String subtitleText;
    @Bindable protected String titleText;
    /**
     * This field is a primitive, so an unset id reads as 0 and is used as a map key and click
     * argument like any other value.
     */
    @Bindable protected int categoryId;

    @NonNull
    public final NameIDTextView titleView;

    @NonNull
    public final ImageView arrowIcon;

    @NonNull
    public final RelativeLayout rowLayout;

    @NonNull
    public final FrameLayout switchFrame;

    @NonNull
    public final NameIDSwitchNormal toggleSwitch;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * The barrier and guideline are accepted so the constructor matches the mapped views, but they
     * are not kept in fields.
     */
    protected CategorySwitchBinding(Object _bindingComponent, View _root, int _localFieldCount, Barrier barrierMiddle, NameIDTextView titleView, ImageView arrowIcon, RelativeLayout rowLayout, Guideline guidelineTopMargin, FrameLayout switchFrame, NameIDSwitchNormal toggleSwitch, TextView subtitleView, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.arrowIcon = arrowIcon;
        this.rowLayout = rowLayout;
        this.switchFrame = switchFrame;
        this.toggleSwitch = toggleSwitch;
        this.subtitleView = subtitleView;
        this.rootLayout = rootLayout;
    }

    public abstract void setSubtitleText(@Nullable String subtitleText);

    public abstract void setTitleText(@Nullable String titleText);

    /**
     * Takes a primitive int, so the subclass's setVariable unboxes an Integer before calling it.
     */
    public abstract void setCategoryId(int categoryId);

    public abstract void setSwitchHandler(@Nullable CatManSwitchHandler switchHandler);

    public abstract void setViewModel(@Nullable CatManViewModel viewModel);

}
