/*
 * Binds a settings row. The title and subtitle strings go to their text views, a click on the root
 * calls the blade listener with this row's item id, and the badge shows the count that the view
 * model's section-badge map holds for that id. setVariable routes five variable ids to setters,
 * each of which sets a dirty bit and requests a rebind. The badge LiveData is observed as local
 * field 0, so its updates come back through onFieldChange as bit 0x1. executeBindings snapshots
 * and clears the flags, then refreshes only the groups whose bits are set. Bits: 0x1 badge map,
 * 0x2 view model, 0x4 listener, 0x8 title, 0x10 item id, 0x20 subtitle, 0x40 full rebind.
 */
package com.valsaro.services.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.valsaro.services.generated.callback.OnClickListener;
import com.valsaro.services.nameid.settings.SettingsBladeClickListener;
import com.valsaro.services.nameid.settings.SettingsViewModel;

import java.util.Map;

public class SettingsListItemBindingImpl extends SettingsListItemBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    // Slots 5 to 10 are views that have ids but no bound data. Slots 0 to 4 hold the bound views,
    // whose tags the constructor clears.
    sViewsWithIds.put(com.valsaro.services.R.id.settings_list_linear_layout_1, 5);
    sViewsWithIds.put(com.valsaro.services.R.id.settings_list_linear_layout_2, 6);
    sViewsWithIds.put(com.valsaro.services.R.id.settings_list_notification_image_outer, 7);
    sViewsWithIds.put(com.valsaro.services.R.id.settings_list_notification_image_inner, 8);
    sViewsWithIds.put(com.valsaro.services.R.id.settings_list_image_right_arrow, 9);
    sViewsWithIds.put(com.valsaro.services.R.id.divider, 10);
  }

  // views
  @Nullable
  private final android.view.View.OnClickListener clickListener;

  private long mDirtyFlags = -1L;

  public SettingsListItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Eleven slots, 0 through 10.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private SettingsListItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field reserves slot 0 for the section-badge LiveData.
    super(bindingComponent, root, 1, (android.view.View) bindings[10],
        (android.widget.ImageView) bindings[9], (android.widget.LinearLayout) bindings[0],
        (android.widget.LinearLayout) bindings[5], (android.widget.LinearLayout) bindings[6],
        (android.widget.RelativeLayout) bindings[2],
        (android.widget.TextView) bindings[3], (android.widget.ImageView) bindings[8],
        (android.widget.ImageView) bindings[7], (android.widget.TextView) bindings[4],
        (android.widget.TextView) bindings[1]);
    this.rootLayout.setTag(null);
    this.badgeContainer.setTag(null);
    this.badgeText.setTag(null);
    this.titleText.setTag(null);
    this.subtitleText.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x40 is part of every mask that executeBindings tests, so a full rebind refreshes the
      // click listener, badge, title and subtitle.
      mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Note the pairing: BR.description feeds setTitle and BR.title feeds setSubtitle. A null value
    // for BR.index throws NullPointerException when it is unboxed.
    if (com.valsaro.services.BR.vm == variableId) {
      setViewModel((SettingsViewModel) variable);
    } else if (com.valsaro.services.BR.description == variableId) {
      setTitle((String) variable);
    } else if (com.valsaro.services.BR.index == variableId) {
      setItemId((Integer) variable);
    } else if (com.valsaro.services.BR.listener == variableId) {
      setBladeClickListener((SettingsBladeClickListener) variable);
    } else if (com.valsaro.services.BR.title == variableId) {
      setSubtitle((String) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    if (localFieldId != 0) {
      return false;
    }
    return onChangeMapData((androidx.lifecycle.LiveData<java.util.Map<java.lang.Integer, java.lang.Integer>>) variable, fieldId);
  }

  private boolean onChangeMapData(androidx.lifecycle.LiveData<java.util.Map<java.lang.Integer, java.lang.Integer>> MapData,
      int fieldId) {
    // Only a BR._all change sets the badge bit. Other field ids return false.
    if (fieldId == com.valsaro.services.BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable SettingsViewModel viewModel) {
    this.viewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.vm);
    super.requestRebind();
  }

  @Override
  public void setTitle(@Nullable String title) {
    this.title = title;
    synchronized (this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.description);
    super.requestRebind();
  }

  @Override
  public void setItemId(int itemId) {
    this.itemId = itemId;
    synchronized (this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.index);
    super.requestRebind();
  }

  @Override
  public void setBladeClickListener(@Nullable SettingsBladeClickListener bladeClickListener) {
    // Bit 0x4 is in no mask that executeBindings() checks. The listener is read at click time instead.
    this.bladeClickListener = bladeClickListener;
    synchronized (this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.listener);
    super.requestRebind();
  }

  @Override
  public void setSubtitle(@Nullable String subtitle) {
    this.subtitle = subtitle;
    synchronized (this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(com.valsaro.services.BR.title);
    super.requestRebind();
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
    boolean bladeClickListenerJavaLangObjectNull = false;
    SettingsBladeClickListener bladeClickListener = this.bladeClickListener;
    // Both values are read at click time, so a click uses the latest item id. A null listener
    // makes the click do nothing.
    int itemId = this.itemId;

    bladeClickListenerJavaLangObjectNull = (bladeClickListener) != (null);
    if (bladeClickListenerJavaLangObjectNull) {
      bladeClickListener.onBladeClicked(itemId);
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SettingsViewModel viewModel = this.viewModel;
    String title = this.title;
    int itemId = this.itemId;
    String subtitle = this.subtitle;
    String badgeCountText = null;
    int badgeVisibility = 0;

    // 0x53 covers the badge map, view model, item id and full-rebind bits, each of which can
    // change which count this row shows.
    if ((dirtyFlags & 0x53L) != 0) {
      LiveData<Map<Integer, Integer>> viewModelGetSectionBadges;
      if (viewModel != null) {
        viewModelGetSectionBadges = viewModel.getSectionBadges();
      } else {
        viewModelGetSectionBadges = null;
      }
      // Moves observation to the current view model's badge LiveData, or stops observing when that
      // LiveData is null.
      this.updateLiveDataRegistration(0, viewModelGetSectionBadges);

      Map<Integer, Integer> viewModelGetSectionBadgesGetValue;
      if (viewModelGetSectionBadges != null) {
        viewModelGetSectionBadgesGetValue = viewModelGetSectionBadges.getValue();
      } else {
        viewModelGetSectionBadgesGetValue = null;
      }
      Integer mapGetValue;
      if (viewModelGetSectionBadgesGetValue != null) {
        // itemId is autoboxed to an Integer key, and a missing key yields null.
        mapGetValue = viewModelGetSectionBadgesGetValue.get(itemId);
      } else {
        mapGetValue = null;
      }
      // Example: with the map {3: 5} and itemId 3, the count is 5, the text is "5" and the badge
      // stays visible. With itemId 4 the lookup returns null, safeUnbox gives 0, the text is null
      // and the container is hidden. A stored count of 0 or below still sets the text but hides
      // the container.
      int badgeCount = ViewDataBinding.safeUnbox(mapGetValue);
      if (mapGetValue != null) {
        badgeCountText = mapGetValue.toString();
      }
      // the badge is only shown while this section has a positive count
      boolean badgeVisible = badgeCount > 0;
      if ((dirtyFlags & 0x53L) != 0) {
        if (badgeVisible) {
          dirtyFlags |= 0x100L;
        } else {
          dirtyFlags |= 0x80L;
        }
      }
      // Otherwise badgeVisibility keeps its initial 0, which is View.VISIBLE.
      if (!badgeVisible) {
        badgeVisibility = android.view.View.GONE;
      }
    }
    // The listener object never changes, so it is attached only on a full rebind.
    if ((dirtyFlags & 0x40L) != 0) {
      this.rootLayout.setOnClickListener(clickListener);
    }
    if ((dirtyFlags & 0x53L) != 0) {
      this.badgeContainer.setVisibility(badgeVisibility);
      TextViewBindingAdapter.setText(this.badgeText, badgeCountText);
    }
    // 0x48 means the title changed or a full rebind was requested.
    if ((dirtyFlags & 0x48L) != 0) {
      TextViewBindingAdapter.setText(this.titleText, title);
    }
    // 0x60 means the subtitle changed or a full rebind was requested.
    if ((dirtyFlags & 0x60L) != 0) {
      TextViewBindingAdapter.setText(this.subtitleText, subtitle);
    }
  }
}
