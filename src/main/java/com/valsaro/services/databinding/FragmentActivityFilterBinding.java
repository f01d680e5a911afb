/*
 * Declares the view fields of the activity filter fragment's binding: a header text view, a
 * RecyclerView and two SwipeRefreshLayouts. The constructor receives every mapped view but stores
 * only those four.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valsaro.services.nameid.activity.ActivityFilterViewModel;
import com.valsaro.services.nameid.ui.NameIDTextView;

public abstract class FragmentActivityFilterBinding extends ViewDataBinding {
  @NonNull
  public final SwipeRefreshLayout emptyRefreshLayout;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final NameIDTextView titleText;

  /**
   * Parameters arrive in a fixed order supplied by the implementing subclass. Several share a
   * type, so reordering them without matching that call would silently assign the wrong views.
   */
  protected FragmentActivityFilterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView activityEmptyListImage, View activityExtraSpace,
      View view, View activityFilterHeaderBorder, NameIDTextView activityFilterTypeHeader,
      SwipeRefreshLayout activityPullToRefresh, SwipeRefreshLayout activityPullToRefreshEmpty,
      LinearLayout noItemsContainer, RecyclerView recyclerViewActivity,
      TextView textViewNoItemsActivityList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = activityFilterTypeHeader;
    this.refreshLayout = activityPullToRefresh;
    this.emptyRefreshLayout = activityPullToRefreshEmpty;
    this.recyclerView = recyclerViewActivity;
  }

  /**
   * Each implementing subclass decides what setting the view model does.
   */
  public abstract void setViewModel(@Nullable ActivityFilterViewModel viewModel);
}
