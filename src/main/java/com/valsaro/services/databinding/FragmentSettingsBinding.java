package com.valsaro.services.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.settings.SettingsBladeClickListener;
import com.valsaro.services.nameid.settings.SettingsViewModel;
import com.valsaro.services.nameid.ui.NameIDButton;
import com.valsaro.services.nameid.ui.NameIDTextView;

/**
 * Declared abstract, so callers work with a concrete instance through the public view fields and
 * the two setters.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView settingsTitle;

  @NonNull
  public final NameIDTextView firstItemText;

  @NonNull
  public final NameIDTextView secondItemText;

  @NonNull
  public final NameIDTextView thirdItemText;

  @NonNull
  public final NameIDButton actionButton;

  @NonNull
  public final NameIDTextView fourthItemText;

  @NonNull
  public final NameIDTextView fifthItemText;

  @NonNull
  public final NameIDTextView sixthItemText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final NameIDTextView seventhItemText;

  @NonNull
  public final NameIDTextView eighthItemText;

  @NonNull
  public final TextView footerText;

  /**
   * The eight rows are typed as SettingsListItemBinding rather than as views, so each row's own
   * views are reached through its binding object.
   */
  @NonNull
  public final SettingsListItemBinding firstListItem;

  @NonNull
  public final SettingsListItemBinding secondListItem;

  @NonNull
  public final SettingsListItemBinding thirdListItem;

  @NonNull
  public final SettingsListItemBinding fourthListItem;

  @NonNull
  public final SettingsListItemBinding fifthListItem;

  @NonNull
  public final SettingsListItemBinding sixthListItem;

  @NonNull
  public final SettingsListItemBinding seventhListItem;

  @NonNull
  public final SettingsListItemBinding eighthListItem;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final NameIDButton signOutButton;

  @NonNull
  public final LinearLayout accountLayout;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final LinearLayout supportLayout;

  @NonNull
  public final NameIDButton deleteButton;

  @Bindable
  protected SettingsViewModel mViewModel;

  /**
   * Same pattern as mViewModel: set through setBladeClickListener and read by subclasses.
   */
  @Bindable
  protected SettingsBladeClickListener mBladeClickListener;

  /**
   * Stores each named view in its same-named field. The caller's argument order must match
   * exactly, because many neighbouring parameters share a type (NameIDTextView, LinearLayout,
   * TextView, View), and a swap would compile yet bind the wrong view.
   */
  protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView settingsTitle, NameIDTextView firstItemText, NameIDTextView secondItemText,
      NameIDTextView thirdItemText, NameIDButton actionButton, NameIDTextView fourthItemText,
      NameIDTextView fifthItemText, NameIDTextView sixthItemText, LinearLayout contentLayout,
      NameIDTextView seventhItemText, NameIDTextView eighthItemText, TextView footerText,
      SettingsListItemBinding firstListItem, SettingsListItemBinding secondListItem,
      SettingsListItemBinding thirdListItem, SettingsListItemBinding fourthListItem,
      SettingsListItemBinding fifthListItem, SettingsListItemBinding sixthListItem,
      SettingsListItemBinding seventhListItem, SettingsListItemBinding eighthListItem,
      View dividerOne, TextView sectionTitleText, TextView versionText, TextView copyrightText,
      NameIDButton signOutButton, TextView subtitleText, View dividerTwo, View dividerThree,
      View dividerFour, View dividerFive, View dividerSix, View dividerSeven, View dividerEight,
      LinearLayout accountLayout, LinearLayout legalLayout, LinearLayout privacyLayout,
      LinearLayout aboutLayout, LinearLayout sectionLayout, TextView headerText,
      LinearLayout supportLayout, ScrollView scrollView, NameIDButton deleteButton,
      TextView bottomTitleText, RelativeLayout bottomLayout, TextView footerSubtitleText,
      ImageView topIcon, ImageView actionButtonIcon, TextView actionButtonText) {
    // _localFieldCount sizes the base class's table of observable registrations.
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsTitle = settingsTitle;
    this.firstItemText = firstItemText;
    this.secondItemText = secondItemText;
    this.thirdItemText = thirdItemText;
    this.actionButton = actionButton;
    this.fourthItemText = fourthItemText;
    this.fifthItemText = fifthItemText;
    this.sixthItemText = sixthItemText;
    this.contentLayout = contentLayout;
    this.seventhItemText = seventhItemText;
    this.eighthItemText = eighthItemText;
    this.footerText = footerText;
    // The row bindings are stored as received; this constructor does nothing else to them.
    this.firstListItem = firstListItem;
    this.secondListItem = secondListItem;
    this.thirdListItem = thirdListItem;
    this.fourthListItem = fourthListItem;
    this.fifthListItem = fifthListItem;
    this.sixthListItem = sixthListItem;
    this.seventhListItem = seventhListItem;
    this.eighthListItem = eighthListItem;
    this.versionText = versionText;
    this.copyrightText = copyrightText;
    this.signOutButton = signOutButton;
    this.accountLayout = accountLayout;
    this.headerText = headerText;
    this.supportLayout = supportLayout;
    this.deleteButton = deleteButton;
  }

  /**
   * Accepts null; what a new view model changes on screen depends on the implementing class.
   */
  public abstract void setViewModel(@Nullable SettingsViewModel viewModel);

  /**
   * Accepts null as well; the effect of a new listener is defined by the implementing class.
   */
  public abstract void setBladeClickListener(
      @Nullable SettingsBladeClickListener bladeClickListener);
}
