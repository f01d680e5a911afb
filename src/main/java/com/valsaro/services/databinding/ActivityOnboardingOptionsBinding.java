/*
 * Holds the typed view references for the onboarding options layout and exposes only the
 * begin-trial and skip buttons to callers.
 */
package com.valsaro.services.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.valsaro.services.nameid.ui.NameIDButton;
import com.valsaro.services.nameid.ui.NameIDTextView;

public abstract class ActivityOnboardingOptionsBinding extends ViewDataBinding {

    @NonNull
    public final NameIDButton beginTrialButton;

    @NonNull
    public final NameIDButton skipButton;

    /**
     * The outer LinearLayout and the NameIDTextView are accepted but not kept. The generated
     * subclass supplies all four after it maps the inflated views.
     */
    protected ActivityOnboardingOptionsBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout activityOnboardingOptions, NameIDButton beginTrialButton, NameIDButton skipButton, NameIDTextView visualVoicemailDownloadRequirement) {
        super(_bindingComponent, _root, _localFieldCount);
        this.beginTrialButton = beginTrialButton;
        this.skipButton = skipButton;
    }
}
