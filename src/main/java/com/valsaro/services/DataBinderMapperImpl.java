/*
 * Connects this app's layout resources to their binding classes for the Android data binding
 * library. A static SparseIntArray turns each R.layout id into a local constant from 1 to 22.
 * getDataBinder uses that constant to pick a case, checks that the root view's tag equals the
 * expected "layout/<name>_0" string, and only then constructs the binding. getLayoutId goes the
 * other way, from tag string to R.layout id, through InnerLayoutIdLookup, and convertBrIdToString
 * names binding variable ids through InnerBrLookup. collectDependencies hands the library's base
 * adapters mapper to the framework alongside this one.
 */
package com.valsaro.services;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.databinding.ActivityOnboardingOptionsBindingImpl;
import com.valsaro.services.databinding.CategoriesProtectionInfoBindingImpl;
import com.valsaro.services.databinding.CategorySwitchBindingImpl;
import com.valsaro.services.databinding.CustomSnackbarRnlContactBindingImpl;
import com.valsaro.services.databinding.DialogPhoneStatePermissionAskBindingImpl;
import com.valsaro.services.databinding.DialogPhoneStatePermissionSettingsBindingImpl;
import com.valsaro.services.databinding.FragmentActivityFilterBindingImpl;
import com.valsaro.services.databinding.FragmentAdditionalSecurityOptionsPageBindingImpl;
import com.valsaro.services.databinding.FragmentCatManBindingImpl;
import com.valsaro.services.databinding.FragmentDebugBindingImpl;
import com.valsaro.services.databinding.FragmentMyAccountBindingImpl;
import com.valsaro.services.databinding.FragmentMyAccountFeatureCardBindingImpl;
import com.valsaro.services.databinding.FragmentReportConfirmDialogBindingImpl;
import com.valsaro.services.databinding.FragmentReportDialogBindingImpl;
import com.valsaro.services.databinding.FragmentRnlLandingBindingImpl;
import com.valsaro.services.databinding.FragmentSettingsBindingImpl;
import com.valsaro.services.databinding.FragmentVbcBindingImpl;
import com.valsaro.services.databinding.QuickActionOverflowMenuBindingImpl;
import com.valsaro.services.databinding.RecentListItemBindingImpl;
import com.valsaro.services.databinding.ReportOptionBindingImpl;
import com.valsaro.services.databinding.RnlOverflowMenuBindingImpl;
import com.valsaro.services.databinding.SettingsListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; every lookup table is static and filled once during class
 * initialisation, so all instances share the same read-only mappings after that.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 rather than 0 because SparseIntArray.get returns 0 for a missing key, so
   * 0 has to stay free to mean that a layout id does not belong to this mapper. Each value must
   * match exactly one case in getDataHandler's switch below.
   */
  private static final int LAYOUT_ACTIVITYONBOARDINGOPTIONS = 1;

  private static final int LAYOUT_CATEGORIESPROTECTIONINFO = 2;

  private static final int LAYOUT_CATEGORYSWITCH = 3;

  private static final int LAYOUT_CUSTOMSNACKBARRNLCONTACT = 4;

  private static final int LAYOUT_DIALOGPHONESTATEPERMISSIONASK = 5;

  private static final int LAYOUT_DIALOGPHONESTATEPERMISSIONSETTINGS = 6;

  private static final int LAYOUT_FRAGMENTACTIVITYFILTER = 7;

  private static final int LAYOUT_FRAGMENTADDITIONALSECURITYOPTIONSPAGE = 8;

  private static final int LAYOUT_FRAGMENTCATMAN = 9;

  private static final int LAYOUT_FRAGMENTDEBUG = 10;

  private static final int LAYOUT_FRAGMENTMYACCOUNT = 11;

  private static final int LAYOUT_FRAGMENTMYACCOUNTFEATURECARD = 12;

  private static final int LAYOUT_FRAGMENTREPORTCONFIRMDIALOG = 13;

  private static final int LAYOUT_FRAGMENTREPORTDIALOG = 14;

  private static final int LAYOUT_FRAGMENTRNLLANDING = 15;

  private static final int LAYOUT_FRAGMENTSETTINGS = 16;

  private static final int LAYOUT_FRAGMENTVBC = 17;

  private static final int LAYOUT_QUICKACTIONOVERFLOWMENU = 18;

  private static final int LAYOUT_RECENTLISTITEM = 19;

  private static final int LAYOUT_REPORTOPTION = 20;

  private static final int LAYOUT_RNLOVERFLOWMENU = 21;

  private static final int LAYOUT_SETTINGSLISTITEM = 22;

  /**
   * Initial capacity 22 matches the 22 layout constants above. Keys are R.layout resource ids and
   * values are the local constants, so the switch can work on a small dense range instead of
   * resource ids.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Each put pairs a resource id with its local constant. For example, R.layout.fragment_debug
    // maps to 10, and a later getDataBinder call for that layout lands in the LAYOUT_FRAGMENTDEBUG
    // case. A layout added here also needs a switch case and an entry in InnerLayoutIdLookup, or
    // it will be resolved only partly.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding_options, LAYOUT_ACTIVITYONBOARDINGOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.categories_protection_info, LAYOUT_CATEGORIESPROTECTIONINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.category_switch, LAYOUT_CATEGORYSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.custom_snackbar_rnl_contact, LAYOUT_CUSTOMSNACKBARRNLCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_phone_state_permission_ask, LAYOUT_DIALOGPHONESTATEPERMISSIONASK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_phone_state_permission_settings, LAYOUT_DIALOGPHONESTATEPERMISSIONSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_activity_filter, LAYOUT_FRAGMENTACTIVITYFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_additional_security_options_page, LAYOUT_FRAGMENTADDITIONALSECURITYOPTIONSPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cat_man, LAYOUT_FRAGMENTCATMAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_debug, LAYOUT_FRAGMENTDEBUG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_account, LAYOUT_FRAGMENTMYACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_account_feature_card, LAYOUT_FRAGMENTMYACCOUNTFEATURECARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_report_confirm_dialog, LAYOUT_FRAGMENTREPORTCONFIRMDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_report_dialog, LAYOUT_FRAGMENTREPORTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_rnl_landing, LAYOUT_FRAGMENTRNLLANDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_settings, LAYOUT_FRAGMENTSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_vbc, LAYOUT_FRAGMENTVBC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quick_action_overflow_menu, LAYOUT_QUICKACTIONOVERFLOWMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recent_list_item, LAYOUT_RECENTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.report_option, LAYOUT_REPORTOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rnl_overflow_menu, LAYOUT_RNLOVERFLOWMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_list_item, LAYOUT_SETTINGSLISTITEM);
  }

  /**
   * Returns a one-element list holding the library's base adapters mapper, so the framework
   * consults that mapper as well as this one. The list is new on each call, and callers may change
   * it without touching any shared state.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 because exactly one dependency is added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a layout inflated as a single root view. The layout id is first
   * narrowed to a local constant, and then the view's tag is checked against that layout's tag
   * string. For example, R.layout.fragment_settings gives 16, and the tag must equal
   * "layout/fragment_settings_0" for a FragmentSettingsBindingImpl to be returned. Any other tag
   * throws IllegalArgumentException. A layout id missing from the lookup gives 0 and falls through
   * to the null return.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id absent from the lookup yields 0, which skips the whole block below.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read and null-checked once, before the switch, so every case can rely on it
      // being non-null. An untagged root view for a known layout fails here with a
      // RuntimeException instead of a per-layout message.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case has the same shape: compare the tag and construct the matching binding, or throw
      // with the layout name and the received tag in the message. No case falls through, because
      // each one ends in either a return or a throw.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYONBOARDINGOPTIONS: {
          // Calling equals on the string constant, not on the tag, means a tag of some other type
          // simply fails the comparison and reaches the exception, rather than throwing a
          // ClassCastException.
          if ("layout/activity_onboarding_options_0".equals(tag)) {
            return new ActivityOnboardingOptionsBindingImpl(component, view);
          }
          // The message includes the received tag, so a view inflated from a different layout, or
          // one whose tag has been overwritten, shows what was actually found.
          throw new IllegalArgumentException("The tag for activity_onboarding_options is invalid. Received: " + tag);
        }
        case  LAYOUT_CATEGORIESPROTECTIONINFO: {
          if ("layout/categories_protection_info_0".equals(tag)) {
            return new CategoriesProtectionInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for categories_protection_info is invalid. Received: " + tag);
        }
        case  LAYOUT_CATEGORYSWITCH: {
          if ("layout/category_switch_0".equals(tag)) {
            return new CategorySwitchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for category_switch is invalid. Received: " + tag);
        }
        case  LAYOUT_CUSTOMSNACKBARRNLCONTACT: {
          if ("layout/custom_snackbar_rnl_contact_0".equals(tag)) {
            return new CustomSnackbarRnlContactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_snackbar_rnl_contact is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPHONESTATEPERMISSIONASK: {
          if ("layout/dialog_phone_state_permission_ask_0".equals(tag)) {
            return new DialogPhoneStatePermissionAskBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_phone_state_permission_ask is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPHONESTATEPERMISSIONSETTINGS: {
          if ("layout/dialog_phone_state_permission_settings_0".equals(tag)) {
            return new DialogPhoneStatePermissionSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_phone_state_permission_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACTIVITYFILTER: {
          if ("layout/fragment_activity_filter_0".equals(tag)) {
            return new FragmentActivityFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_activity_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADDITIONALSECURITYOPTIONSPAGE: {
          if ("layout/fragment_additional_security_options_page_0".equals(tag)) {
            return new FragmentAdditionalSecurityOptionsPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_additional_security_options_page is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCATMAN: {
          if ("layout/fragment_cat_man_0".equals(tag)) {
            return new FragmentCatManBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_cat_man is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEBUG: {
          if ("layout/fragment_debug_0".equals(tag)) {
            return new FragmentDebugBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_debug is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMYACCOUNT: {
          if ("layout/fragment_my_account_0".equals(tag)) {
            return new FragmentMyAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_account is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMYACCOUNTFEATURECARD: {
          if ("layout/fragment_my_account_feature_card_0".equals(tag)) {
            return new FragmentMyAccountFeatureCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_my_account_feature_card is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREPORTCONFIRMDIALOG: {
          if ("layout/fragment_report_confirm_dialog_0".equals(tag)) {
            return new FragmentReportConfirmDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_report_confirm_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREPORTDIALOG: {
          if ("layout/fragment_report_dialog_0".equals(tag)) {
            return new FragmentReportDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_report_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRNLLANDING: {
          if ("layout/fragment_rnl_landing_0".equals(tag)) {
            return new FragmentRnlLandingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_rnl_landing is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGS: {
          if ("layout/fragment_settings_0".equals(tag)) {
            return new FragmentSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVBC: {
          if ("layout/fragment_vbc_0".equals(tag)) {
            return new FragmentVbcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_vbc is invalid. Received: " + tag);
        }
        case  LAYOUT_QUICKACTIONOVERFLOWMENU: {
          if ("layout/quick_action_overflow_menu_0".equals(tag)) {
            return new QuickActionOverflowMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_action_overflow_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_RECENTLISTITEM: {
          if ("layout/recent_list_item_0".equals(tag)) {
            return new RecentListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recent_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_REPORTOPTION: {
          if ("layout/report_option_0".equals(tag)) {
            return new ReportOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for report_option is invalid. Received: " + tag);
        }
        case  LAYOUT_RNLOVERFLOWMENU: {
          if ("layout/rnl_overflow_menu_0".equals(tag)) {
            return new RnlOverflowMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rnl_overflow_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSLISTITEM: {
          if ("layout/settings_list_item_0".equals(tag)) {
            return new SettingsListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP; null here tells the
    // framework that this mapper does not provide a binding for that layout.
    return null;
  }

  /**
   * Variant for layouts with several root views. A null or empty array returns null at once,
   * before views[0] is read, which would otherwise throw. For a known layout, only the first
   * view's tag is checked. There are no cases after that check, so this method returns null for
   * every input that does not throw.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The tag check still applies to known layouts, so an untagged first view throws here even
    // though no binding is built afterwards.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Turns a root view's tag string back into its R.layout id. It returns 0 for a null tag and for
   * any string not in the table. For example, "layout/report_option_0" gives
   * R.layout.report_option, and "layout/report_option_1" gives 0 because only the "_0" forms are
   * stored.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The result is held as an Integer and tested for null before returning, because unboxing a
    // missing entry directly would throw a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks up the variable name for a binding variable id. Ids outside 0 to 22 are absent from the
   * SparseArray, whose get returns null for a missing key, so callers get null rather than an
   * exception.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * The JVM initialises a nested class only on its first use, so this table is built the first
   * time getLayoutId is called, not when the outer class loads. Its keys must be the same strings
   * that getDataBinder compares against, or a tag that binds correctly would still map to 0 here.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 22, one entry per layout, matching INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(22);

    static {
      // Maps each tag string to the resource id, the reverse of the path getDataBinder takes. Tag
      // plus INTERNAL_LAYOUT_ID_LOOKUP leads back to the same local constant, so the two tables
      // have to be kept in step.
      sKeys.put("layout/activity_onboarding_options_0", R.layout.activity_onboarding_options);
      sKeys.put("layout/categories_protection_info_0", R.layout.categories_protection_info);
      sKeys.put("layout/category_switch_0", R.layout.category_switch);
      sKeys.put("layout/custom_snackbar_rnl_contact_0", R.layout.custom_snackbar_rnl_contact);
      sKeys.put("layout/dialog_phone_state_permission_ask_0", R.layout.dialog_phone_state_permission_ask);
      sKeys.put("layout/dialog_phone_state_permission_settings_0", R.layout.dialog_phone_state_permission_settings);
      sKeys.put("layout/fragment_activity_filter_0", R.layout.fragment_activity_filter);
      sKeys.put("layout/fragment_additional_security_options_page_0", R.layout.fragment_additional_security_options_page);
      sKeys.put("layout/fragment_cat_man_0", R.layout.fragment_cat_man);
      sKeys.put("layout/fragment_debug_0", R.layout.fragment_debug);
      sKeys.put("layout/fragment_my_account_0", R.layout.fragment_my_account);
      sKeys.put("layout/fragment_my_account_feature_card_0", R.layout.fragment_my_account_feature_card);
      sKeys.put("layout/fragment_report_confirm_dialog_0", R.layout.fragment_report_confirm_dialog);
      sKeys.put("layout/fragment_report_dialog_0", R.layout.fragment_report_dialog);
      sKeys.put("layout/fragment_rnl_landing_0", R.layout.fragment_rnl_landing);
      sKeys.put("layout/fragment_settings_0", R.layout.fragment_settings);
      sKeys.put("layout/fragment_vbc_0", R.layout.fragment_vbc);
      sKeys.put("layout/quick_action_overflow_menu_0", R.layout.quick_action_overflow_menu);
      sKeys.put("layout/recent_list_item_0", R.layout.recent_list_item);
      sKeys.put("layout/report_option_0", R.layout.report_option);
      sKeys.put("layout/rnl_overflow_menu_0", R.layout.rnl_overflow_menu);
      sKeys.put("layout/settings_list_item_0", R.layout.settings_list_item);
    }
  }

  /**
   * Gives binding variable ids from 0 to 22 their names, built lazily in the same way as
   * InnerLayoutIdLookup. Names are case-sensitive: "viewModel" (20) and "viewmodel" (21) are
   * separate variables with separate ids.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 23 covers the keys 0 through 22 inclusive.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(23);

    static {
      // Id 0 is named "_all" and sits apart from the named variables, which begin at 1 and run in
      // alphabetical order.
      sKeys.put(0, "_all");
      sKeys.put(1, "answerValue");
      sKeys.put(2, "backHandler");
      sKeys.put(3, "bucketId");
      sKeys.put(4, "catViewModel");
      sKeys.put(5, "closeHandler");
      sKeys.put(6, "config");
      sKeys.put(7, "description");
      sKeys.put(8, "helpHandler");
      sKeys.put(9, "index");
      sKeys.put(10, "isEmulator");
      sKeys.put(11, "isPremiumUser");
      sKeys.put(12, "label");
      sKeys.put(13, "linkHandler");
      sKeys.put(14, "listener");
      sKeys.put(15, "overflowHandler");
      sKeys.put(16, "reportHandler");
      sKeys.put(17, "submitHandler");
      sKeys.put(18, "switchHandler");
      sKeys.put(19, "title");
      sKeys.put(20, "viewModel");
      sKeys.put(21, "viewmodel");
      sKeys.put(22, "vm");
    }
  }
}
