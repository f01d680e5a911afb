/*
 * Holds one logged call or text as a Realm record and answers the caller-detail and
 * recent-activity questions about it from its own fields. Line type and carrier come from the
 * stored Caller with the same e164Number, which getCaller looks up by opening and closing the
 * default Realm, so getLineType and getCarrierName each run their own query. buildCaller makes a
 * new Caller from this item's fields alone, without reading Realm. ActivityRealm marks, unmarks
 * and deletes these items by controlNumber through the deleteAfter field.
 */
package com.valsaro.services.nameid.model.activity;

import com.valsaro.services.nameid.domain.database.caller_setting.CallerSettingDaoRealmImpl;
import com.valsaro.services.nameid.model.Caller;
import com.valsaro.services.nameid.model.CallerDetailsData;
import com.valsaro.services.nameid.model.CallerSetting;
import com.valsaro.services.nameid.model.Contact;
import com.valsaro.services.nameid.utility.PhoneNumberHelper;
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting;

import java.util.Date;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One call (or text) of the user's call log, stored in Realm. The type is a CallType value and
 * bucketId a CategorySetting.BucketId value; deleteAfter is set while a deletion waits to be sent.
 */
public class ActivityItem extends RealmObject implements CallerDetailsData, RecentActivityDisplayable {

    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    /**
     * ActivityRealm selects items by this value when marking, unmarking and deleting them. It
     * isn't the primary key, so nothing here keeps it unique, and those queries act on every item
     * that matches.
     */
    private int controlNumber;
    /**
     * Defaults to the moment the object is made. The scam counts compare it with greaterThan, so
     * an item dated exactly at the cutoff isn't counted.
     */
    private Date date = new Date();
    /**
     * Returned as the disposition; the blocked scam count keeps only items whose type is
     * CallType.BLOCKED.
     */
    private int type = CallType.UNKNOWN.getValue();
    private String e164Number;
    /**
     * isScammer and isPrivate compare this value, and the scam counts query Realm on it.
     */
    private int bucketId = CategorySetting.BucketId.NONE.getValue();
    private String callerType;
    private String callerName;
    private Contact contact;
    private boolean reported;
    /**
     * Null means the item isn't marked; undoDeleteActivity sets it back to null.
     */
    private Date deleteAfter;
    private boolean callerVerified;
    private int commEventType = 1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getControlNumber() {
        return controlNumber;
    }

    public void setControlNumber(int controlNumber) {
        this.controlNumber = controlNumber;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getE164Number() {
        return e164Number;
    }

    public void setE164Number(String e164Number) {
        this.e164Number = e164Number;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getCallerType() {
        return callerType;
    }

    public void setCallerType(String callerType) {
        this.callerType = callerType;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    @Override
    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public Date getDeleteAfter() {
        return deleteAfter;
    }

    public void setDeleteAfter(Date deleteAfter) {
        this.deleteAfter = deleteAfter;
    }

    public boolean isCallerVerified() {
        return callerVerified;
    }

    public void setCallerVerified(boolean callerVerified) {
        this.callerVerified = callerVerified;
    }

    @Override
    public int getCommEventType() {
        return commEventType;
    }

    public void setCommEventType(int commEventType) {
        this.commEventType = commEventType;
    }

    /** The Caller stored for this number, as an unmanaged copy, or null. */
    @Override
    public Caller getCaller() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // findFirst takes the first match if several Callers share the number. The copy is
            // taken inside the try block because a managed Realm object can't be read once its
            // Realm is closed.
            Caller caller = realm.where(Caller.class).equalTo("e164Number", e164Number).findFirst();
            return caller == null ? null : caller.copy();
        }
    }

    @Override
    public Caller buildCaller() {
        Caller caller = new Caller();
        caller.setE164Number(e164Number);
        // The item keeps no other form of the number, so the input form is the E.164 number too.
        caller.setNumberAsInput(e164Number);
        // A missing name becomes an empty string, so the built Caller never has a null name.
        caller.setName(callerName == null ? "" : callerName);
        caller.setDate(date);
        caller.setContact(contact);
        caller.setBucketId(bucketId);
        caller.setCallerType(callerType);
        return caller;
    }

    @Override
    public CallerSetting getCallerSetting() {
        // A new DAO is made on each call, and the lookup uses only the number.
        return new CallerSettingDaoRealmImpl().getByNumber(e164Number);
    }

    @Override
    public String getLineType() {
        // Each call runs a fresh Realm query through getCaller, so reading both line type and
        // carrier opens the Realm twice.
        Caller caller = getCaller();
        return caller == null ? null : caller.getLineType();
    }

    @Override
    public String getCarrierName() {
        Caller caller = getCaller();
        return caller == null ? null : caller.getCarrierName();
    }

    @Override
    public String getLocation() {
        return PhoneNumberHelper.getLocation(e164Number);
    }

    @Override
    public String getDisplayName() {
        // The contact's name wins only when the contact and its name are both set; otherwise
        // callerName is returned, which may be null.
        return contact != null && contact.getName() != null ? contact.getName() : callerName;
    }

    @Override
    public boolean hasCallerName() {
        // A name made only of spaces, such as "  ", counts as no name once trimmed.
        return callerName != null && !callerName.trim().isEmpty();
    }

    @Override
    public boolean isScammer() {
        return bucketId == CategorySetting.BucketId.SCAM.getValue();
    }

    @Override
    public String getDisplayNumber(String defaultValue) {
        // A null or empty number gives defaultValue unchanged; any other number is formatted.
        return e164Number == null || e164Number.isEmpty() ? defaultValue : PhoneNumberHelper.formatNumber(e164Number);
    }

    @Override
    public int getDisposition() {
        // The disposition is the stored type, a CallType value.
        return type;
    }

    /** A call whose caller hid the number. */
    public boolean isPrivate() {
        return bucketId == CategorySetting.BucketId.PRIVATE.getValue();
    }

    /** An unmanaged copy, readable after its Realm is closed. */
    public ActivityItem copy() {
        ActivityItem copy = new ActivityItem();
        // Every field is copied one by one onto a new item made with the constructor, so the
        // result isn't tied to any Realm.
        copy.id = id;
        copy.controlNumber = controlNumber;
        copy.date = date;
        copy.type = type;
        copy.e164Number = e164Number;
        copy.bucketId = bucketId;
        copy.callerType = callerType;
        copy.callerName = callerName;
        copy.contact = contact;
        copy.reported = reported;
        copy.deleteAfter = deleteAfter;
        copy.callerVerified = callerVerified;
        copy.commEventType = commEventType;
        return copy;
    }

    @Override
    public String toString() {
        // The caller name and contact are left out; only the control number, number, type and date
        // are printed.
        return "ActivityItem{" + controlNumber + ", " + e164Number + ", type=" + type + ", date=" + date + "}";
    }
}
