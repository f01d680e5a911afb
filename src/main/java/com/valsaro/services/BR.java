package com.valsaro.services;

/**
 * Ids of the bindable variables and properties that the data bindings notify, in the order of
 * DataBinderMapperImpl.InnerBrLookup. Id 0, _all, means every property changed.
 */
public class BR {
  public static final int _all = 0;

  public static final int answerValue = 1;

  public static final int backHandler = 2;

  public static final int bucketId = 3;

  public static final int catViewModel = 4;

  public static final int closeHandler = 5;

  public static final int config = 6;

  public static final int description = 7;

  public static final int helpHandler = 8;

  public static final int index = 9;

  public static final int isEmulator = 10;

  public static final int isPremiumUser = 11;

  public static final int label = 12;

  public static final int linkHandler = 13;

  public static final int listener = 14;

  public static final int overflowHandler = 15;

  public static final int reportHandler = 16;

  public static final int submitHandler = 17;

  public static final int switchHandler = 18;

  public static final int title = 19;

  public static final int viewModel = 20;

  public static final int viewmodel = 21;

  public static final int vm = 22;
}
