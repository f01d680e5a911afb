/*
 * Declares the binding fields for the category management fragment. These are seven included
 * category-switch bindings, a protection-info binding, a container layout and a scroll view. It
 * also holds three bindable variables for a view model, a link handler and a switch handler.
 * Subclasses implement the three setters, and the getters return the protected fields, which are
 * null until set.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.settings.catMan.CatManLinkHandler;
import com.valsaro.services.nameid.settings.catMan.CatManSwitchHandler;
import com.valsaro.services.nameid.settings.catMan.CatManViewModel;

public abstract class FragmentCatManBinding extends ViewDataBinding {
  /**
   * Each switch field holds the binding of an included layout rather than a view, so that layout's
   * own views are reached through it.
   */
  @NonNull
  public final CategorySwitchBinding categorySwitch1;

  @NonNull
  public final CategorySwitchBinding categorySwitch2;

  @NonNull
  public final CategorySwitchBinding categorySwitch3;

  @NonNull
  public final CategorySwitchBinding categorySwitch4;

  @NonNull
  public final CategorySwitchBinding categorySwitch5;

  @NonNull
  public final CategorySwitchBinding categorySwitch6;

  @NonNull
  public final CategorySwitchBinding categorySwitch7;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final CategoriesProtectionInfoBinding protectionInfo;

  @NonNull
  public final ScrollView scrollView;

  /**
   * The bindable fields are protected so the implementing subclass can write them from its
   * setters.
   */
  @Bindable
  protected CatManLinkHandler mLinkHandler;

  @Bindable
  protected CatManSwitchHandler mSwitchHandler;

  @Bindable
  protected CatManViewModel mViewModel;

  /**
   * switch1 to switch7 map one to one onto categorySwitch1 to categorySwitch7, and
   * categoryProtectionInfo becomes protectionInfo. A subclass must pass them in this parameter
   * order, since all seven switches share a type.
   */
  protected FragmentCatManBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CategoriesProtectionInfoBinding categoryProtectionInfo, LinearLayout containerLayout,
      ScrollView scrollView, CategorySwitchBinding switch1, CategorySwitchBinding switch2,
      CategorySwitchBinding switch3, CategorySwitchBinding switch4, CategorySwitchBinding switch5,
      CategorySwitchBinding switch6, CategorySwitchBinding switch7) {
    super(_bindingComponent, _root, _localFieldCount);
    this.categorySwitch1 = switch1;
    this.categorySwitch2 = switch2;
    this.categorySwitch3 = switch3;
    this.categorySwitch4 = switch4;
    this.categorySwitch5 = switch5;
    this.categorySwitch6 = switch6;
    this.categorySwitch7 = switch7;
    this.containerLayout = containerLayout;
    this.protectionInfo = categoryProtectionInfo;
    this.scrollView = scrollView;
  }

  public abstract void setViewModel(@Nullable CatManViewModel viewModel);

  public abstract void setLinkHandler(@Nullable CatManLinkHandler linkHandler);

  public abstract void setSwitchHandler(@Nullable CatManSwitchHandler switchHandler);

  @Nullable
  public CatManViewModel getViewModel() {
    return mViewModel;
  }

  @Nullable
  public CatManLinkHandler getLinkHandler() {
    return mLinkHandler;
  }

  @Nullable
  public CatManSwitchHandler getSwitchHandler() {
    return mSwitchHandler;
  }
}
