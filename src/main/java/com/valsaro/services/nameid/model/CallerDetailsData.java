package com.valsaro.services.nameid.model;

/**
 * What the screens show of one number: a looked-up Caller or an activity item of the call log.
 */
public interface CallerDetailsData {
    String getE164Number();

    /** The device contact with this number, when there is one. */
    Contact getContact();

    /** The Caller stored for this number, or null. */
    Caller getCaller();

    /** A new (unstored) Caller holding what this item knows of the number. */
    Caller buildCaller();

    /** The user's block/allow/voicemail setting for this number, or null. */
    CallerSetting getCallerSetting();

    String getLineType();

    String getCarrierName();

    /** The country of the number, or "" when it is not known. */
    String getLocation();

    /** The contact's name, else the caller-ID name. */
    String getDisplayName();

    boolean hasCallerName();

    /** The number's category is scam. */
    boolean isScammer();

    /** The number formatted for display, or defaultValue when there is none. */
    String getDisplayNumber(String defaultValue);

    /** The number's call category (a CategorySetting.BucketId value). */
    int getBucketId();

    /** The label of the number's category, or "" when it has none. */
    default String getDisplayCategory(android.content.Context context) {
        return getBucketId() > 0 ? context.getString(Caller.bucketIdToStringRes(getBucketId())) : "";
    }

    /** The control number of the call this is, -1 when it is no call. */
    default int getControlNumber() {
        return -1;
    }
}
