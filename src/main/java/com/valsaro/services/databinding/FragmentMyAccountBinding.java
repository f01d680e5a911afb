/*
 * Holds typed references to the views of the my-account layout for a binding subclass to use, and
 * inflates that layout. The constructor receives many views, passes the component, root and local
 * field count to ViewDataBinding and keeps some of them in public final fields. Both inflate
 * overloads go through ViewDataBinding.inflateInternal with R.layout.fragment_my_account, no
 * parent and no attachment, so the caller must add the returned root to its own hierarchy.
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.R;
import com.valsaro.services.nameid.ui.NameIDButton;
import com.valsaro.services.nameid.ui.NameIDFeatureIndicator;
import com.valsaro.services.nameid.ui.NameIDTextView;
import com.valsaro.services.nameid.ui.ScamShieldBulletTextView;
import com.valsaro.services.nameid.ui.carousel.NameIDCarouselIndicator;
import com.valsaro.services.nameid.ui.viewpager.SafeViewPager;

public abstract class FragmentMyAccountBinding extends ViewDataBinding {
    /**
     * Every field below is final and set once in the constructor, so each reference stays the same
     * for the life of the binding.
     */
    @NonNull
    public final TextView titleText;
    @NonNull
    public final NameIDCarouselIndicator carouselIndicator;
    @NonNull
    public final SafeViewPager viewPager;
    @NonNull
    public final LinearLayout firstLayout;
    @NonNull
    public final TextView firstLabel;
    @NonNull
    public final LinearLayout secondLayout;
    @NonNull
    public final LinearLayout thirdLayout;
    @NonNull
    public final TextView secondLabel;
    @NonNull
    public final LinearLayout fourthLayout;
    @NonNull
    public final TextView thirdLabel;
    @NonNull
    public final LinearLayout fifthLayout;
    @NonNull
    public final LinearLayout sixthLayout;
    @NonNull
    public final NameIDButton firstButton;
    @NonNull
    public final TextView fourthLabel;
    @NonNull
    public final TextView fifthLabel;
    @NonNull
    public final NameIDButton secondButton;
    @NonNull
    public final NameIDButton thirdButton;
    @NonNull
    public final LinearLayout seventhLayout;
    @NonNull
    public final NameIDTextView nameIdText;
    @NonNull
    public final TextView sixthLabel;
    @NonNull
    public final TextView seventhLabel;
    @NonNull
    public final TextView eighthLabel;
    @NonNull
    public final LinearLayout eighthLayout;
    @NonNull
    public final RelativeLayout relativeLayout;
    @NonNull
    public final NameIDFeatureIndicator featureIndicator;
    @NonNull
    public final ScamShieldBulletTextView scamShieldText;

    /**
     * Views arrive after the binding component, root and local field count; only the views named
     * by the fields above are stored, each by reference.
     */
    protected FragmentMyAccountBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, NameIDFeatureIndicator featureIndicator, NameIDCarouselIndicator carouselIndicator, SafeViewPager viewPager, TextView pagerLabel, View firstNumberIndicator, LinearLayout firstLayout, TextView firstLabel, TextView numberIndicatorLabel, View fifthNumberIndicator, View fourthNumberIndicator, View thirdNumberIndicator, View secondNumberIndicator, LinearLayout secondLayout, TextView guardedSuspectedSPAMCC, LinearLayout viewActedUponCCLayout, LinearLayout thirdLayout, TextView secondLabel, LinearLayout fourthLayout, View sixthNumberIndicator, View seventhNumberIndicator, TextView thirdLabel, View eighthNumberIndicator, LinearLayout fifthLayout, LinearLayout sixthLayout, ScrollView mainScrollView, NameIDButton firstButton, LinearLayout firstButtonLayout, TextView fourthLabel, TextView fifthLabel, NameIDButton secondButton, LinearLayout secondButtonLayout, NameIDButton thirdButton, LinearLayout seventhLayout, NameIDTextView nameIdText, TextView sixthLabel, TextView viewGuardedFirstPeopleText, TextView viewGuardedFirstPlacesText, TextView seventhLabel, TextView eighthLabel, LinearLayout eighthLayout, RelativeLayout relativeLayout, NameIDFeatureIndicator featureIndicatoreighthLayout, ScamShieldBulletTextView scamShieldText, ProgressBar progressBar) {
        // ViewDataBinding must be set up first; the local field count tells it how many observable
        // fields the subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.carouselIndicator = carouselIndicator;
        this.viewPager = viewPager;
        this.firstLayout = firstLayout;
        this.firstLabel = firstLabel;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.secondLabel = secondLabel;
        this.fourthLayout = fourthLayout;
        this.thirdLabel = thirdLabel;
        this.fifthLayout = fifthLayout;
        this.sixthLayout = sixthLayout;
        this.firstButton = firstButton;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.seventhLayout = seventhLayout;
        this.nameIdText = nameIdText;
        this.sixthLabel = sixthLabel;
        this.seventhLabel = seventhLabel;
        this.eighthLabel = eighthLabel;
        this.eighthLayout = eighthLayout;
        this.relativeLayout = relativeLayout;
        this.featureIndicator = featureIndicatoreighthLayout;
        this.scamShieldText = scamShieldText;
    }

    @NonNull
    public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes the app-wide default component from DataBindingUtil, which may be null, to the
        // two-argument overload.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated overload that takes the component as Object.
     */
    @Deprecated
    @NonNull
    public static FragmentMyAccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // A null parent with attachToParent false returns a detached root. The object returned is
        // the binding the library builds for this layout id, which is a concrete subclass, not
        // this abstract class.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_my_account, null, false, component);
    }
}
