/*
 * Declares the binding for the fragment_debug layout: it keeps final references to the screen's
 * radio groups, edit texts, check boxes and one text view, and two bindable properties, a
 * PaleotronConfig and a debug flag, whose setters the concrete subclass provides. Views arrive by
 * position through the protected constructor, which stores some of them under names that differ
 * from the parameters. Callers obtain an instance through inflate, which delegates to
 * inflateWithComponent with the default component.
 */
package com.valsaro.services.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zaltevo.focore.remote_paleotron.PaleotronConfig;
import com.valsaro.services.R;

public abstract class FragmentDebugBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned exactly once in the constructor; none can be replaced
   * afterwards.
   */
  @NonNull
  public final RadioGroup env3rdPartyRadio;

  @NonNull
  public final RadioGroup envCatManRadio6;

  @NonNull
  public final EditText etEndPoint;

  @NonNull
  public final EditText etInstanceId;

  @NonNull
  public final RadioGroup frontoEnvGroup;

  @NonNull
  public final EditText ignoredCallNumbersDeleteEditText;

  @NonNull
  public final EditText ignoredCallNumbersInsertEditText;

  @NonNull
  public final RadioGroup ldmEnvGroup;

  @NonNull
  public final CheckBox ninthFlagCheckBox;

  @NonNull
  public final CheckBox tenthFlagCheckBox;

  @NonNull
  public final CheckBox firstFlagCheckBox;

  @NonNull
  public final CheckBox secondFlagCheckBox;

  @NonNull
  public final CheckBox thirdFlagCheckBox;

  @NonNull
  public final CheckBox fourthFlagCheckBox;

  @NonNull
  public final CheckBox sixthFlagCheckBox;

  @NonNull
  public final CheckBox seventhFlagCheckBox;

  @NonNull
  public final CheckBox fifthFlagCheckBox;

  @NonNull
  public final CheckBox eighthFlagCheckBox;

  @NonNull
  public final EditText secondDebugEditText;

  @NonNull
  public final EditText firstDebugEditText;

  @NonNull
  public final TextView trueCallerExecutionFlow;

  @NonNull
  public final RadioGroup tspEnvGroup;

  /**
   * Set only through setPaleotronConfig; protected so subclasses can read it when binding.
   */
  @Bindable
  protected PaleotronConfig paleotronConfig;

  /**
   * A primitive, so it reads false until setDebugEnabled is called.
   */
  @Bindable
  protected boolean debugEnabled;

  /**
   * Several parameter names differ from the field they fill. For example, env3rdPartyRadio1 is
   * stored as env3rdPartyRadio, packageNameEditText as secondDebugEditText, and etInstanceId1 as
   * etInstanceId. Views are passed by position, so the argument order must stay fixed.
   */
  protected FragmentDebugBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout buttons, TextView env, EditText etEndPoint, RadioButton btnDebugLdm,
      RadioButton btnReleaseLdm, RadioButton btnReleaseProdLdm, RadioButton btnTquickLdm,
      RadioButton btnDebugFronto, RadioGroup frontoEnvGroup1, TextView fronto,
      RadioButton btnReleaseFronto1, RadioButton btnReleaseProdFronto1, RadioButton btnTquickFronto,
      RadioButton btnDebugEngage, RadioButton btnReleaseEngage, RadioButton btnReleaseProdEngage,
      RadioButton btnTQuickEngage, RadioButton btnDebugTsp, RadioButton btnReleaseTsp,
      RadioButton btnReleaseProdTsp, RadioButton btnTQuickTsp, RadioButton envTspRadio1,
      RadioButton envTspRadio2, RadioButton envLdmTimerRadio1, RadioGroup tspEnvGroup1,
      EditText packageNameEditText, EditText phoneNumberEditText1, TextView trueCallerExecutionFlow,
      EditText etInstanceId1, RadioButton env3RdPartyRadio11, RadioButton env3RdPartyRadio21,
      RadioButton env3RdPartyRadio3, RadioGroup env3rdPartyRadio1, TextView categories,
      CheckBox optInCheckBox, CheckBox optInCheckBox1, CheckBox optInCheckBox2,
      CheckBox optInCheckBox3, TextView debugFeatures, CheckBox optInCheckBox4,
      CheckBox optInCheckBox5, CheckBox optInCheckBox6, CheckBox optInCheckBox7,
      LinearLayout optInLayout, CheckBox optInCheckBox8, CheckBox optInCheckBox9,
      EditText ignoredCallNumbersInsertEditText1, RadioButton envCatManRadio1,
      RadioButton envCatManRadio2, RadioButton envCatManRadio3, RadioButton envCatManRadio4,
      RadioButton envCatManRadio5, RadioGroup envCatManRadio6, TextView labels,
      EditText ignoredCallNumbersDeleteEditText1, RadioButton btnQa, RadioButton btnQuickfix,
      RadioButton btnUat, RadioButton btnDev, RadioButton btnProd, RadioGroup ldmEnvGroup,
      TextView ldmServer) {
    // _localFieldCount is handed to ViewDataBinding unchanged.
    super(_bindingComponent, _root, _localFieldCount);
    // Only twenty-two of the views passed in are kept as fields: the five radio groups, six edit
    // texts, ten check boxes and the execution-flow text view; the buttons, radio buttons, labels
    // and the two LinearLayouts are accepted but not stored.
    this.env3rdPartyRadio = env3rdPartyRadio1;
    this.envCatManRadio6 = envCatManRadio6;
    this.etEndPoint = etEndPoint;
    this.etInstanceId = etInstanceId1;
    this.frontoEnvGroup = frontoEnvGroup1;
    this.ignoredCallNumbersDeleteEditText = ignoredCallNumbersDeleteEditText1;
    this.ignoredCallNumbersInsertEditText = ignoredCallNumbersInsertEditText1;
    this.ldmEnvGroup = ldmEnvGroup;
    // The ordinal in each check box field does not follow argument order: optInCheckBox2 becomes
    // firstFlagCheckBox, optInCheckBox8 becomes fifthFlagCheckBox and optInCheckBox becomes
    // ninthFlagCheckBox.
    this.ninthFlagCheckBox = optInCheckBox;
    this.tenthFlagCheckBox = optInCheckBox1;
    this.firstFlagCheckBox = optInCheckBox2;
    this.secondFlagCheckBox = optInCheckBox3;
    this.thirdFlagCheckBox = optInCheckBox4;
    this.fourthFlagCheckBox = optInCheckBox5;
    this.sixthFlagCheckBox = optInCheckBox6;
    this.seventhFlagCheckBox = optInCheckBox7;
    this.fifthFlagCheckBox = optInCheckBox8;
    this.eighthFlagCheckBox = optInCheckBox9;
    this.secondDebugEditText = packageNameEditText;
    this.firstDebugEditText = phoneNumberEditText1;
    this.trueCallerExecutionFlow = trueCallerExecutionFlow;
    this.tspEnvGroup = tspEnvGroup1;
  }

  /**
   * Left to the concrete subclass, since this class keeps no state beyond the fields declared
   * above.
   */
  public abstract void setPaleotronConfig(@Nullable PaleotronConfig paleotronConfig);

  public abstract void setDebugEnabled(boolean debugEnabled);

  @NonNull
  public static FragmentDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the app-wide default DataBindingComponent, which is null if none has been set.
    return inflateWithComponent( inflater, DataBindingUtil.getDefaultComponent() );
  }

  @Deprecated
  @NonNull
  public static FragmentDebugBinding inflateWithComponent(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // container itself; the cast assumes the layout's binding class extends this one.
    return (FragmentDebugBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_debug, null, false, component);
  }
}
