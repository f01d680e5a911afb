/*
 * A Realm model of a looked-up number, which also implements CallerDetailsData so screens can
 * treat it like other detail sources. storeInRealm keeps one row per number by reusing the stored
 * id before an upsert. copy() and buildCaller give detached copies. The display getters derive the
 * name, number, location and category label from the fields. Two static checks gate showing the
 * category and the name on the subscription state.
 */
package com.valsaro.services.nameid.model;

import com.valsaro.services.nameid.domain.database.caller_setting.CallerSettingDaoRealmImpl;
import com.valsaro.services.nameid.utility.PhoneNumberHelper;
import com.valsaro.services.nameid.utility.SubscriptionHelper;
import com.zaltevo.focore.remote_neotron.model.settings.CategorySetting;

import java.util.Date;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * What the lookup service told of one number (caller-ID name, category, line), stored in Realm,
 * one per number.
 */
public class Caller extends RealmObject implements CallerDetailsData {

    /**
     * Each new instance gets a random UUID; storeInRealm swaps it for the stored id when the
     * number is already known.
     */
    @PrimaryKey
    private String id = UUID.randomUUID().toString();
    /**
     * Defaults to an empty string, so getDisplayNumber returns its default for a caller whose
     * number is never set.
     */
    private String e164Number = "";
    private String numberAsInput = "";
    private String name = "";
    private Date date = new Date();
    private Contact contact;
    private int bucketId = CategorySetting.BucketId.NONE.getValue();
    private String callerType;
    private String lineType;
    private String carrierName;
    private int spamScore;

    /**
     * Stores the caller inside the given write transaction. A number that is already stored keeps
     * its id, so settings linked to it stay linked. Returns the stored id.
     */
    public static String storeInRealm(Caller caller, Realm realm) {
        // The lookup is by number, not by id. A fresh Caller has a random id, so without this step
        // copyToRealmOrUpdate would insert a second row for the same number.
        Caller stored = realm.where(Caller.class).equalTo("e164Number", caller.e164Number).findFirst();
        if (stored != null) caller.id = stored.id;
        // Realm throws IllegalStateException outside a write transaction. The stored row's fields
        // are all replaced with this caller's.
        realm.copyToRealmOrUpdate(caller);
        return caller.id;
    }

    /** Categories are shown only while the subscription is usable. */
    public static boolean shouldSuppressCategory() {
        return !SubscriptionHelper.getInstance().isCurrentStateUsable();
    }

    /** Caller-ID names are shown only while the account has caller ID on. */
    public static boolean shouldSuppressName() {
        return !SubscriptionHelper.isCallerIdOn();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getE164Number() {
        return e164Number;
    }

    public void setE164Number(String e164Number) {
        this.e164Number = e164Number;
    }

    public String getNumberAsInput() {
        return numberAsInput;
    }

    public void setNumberAsInput(String numberAsInput) {
        this.numberAsInput = numberAsInput;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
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

    @Override
    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    @Override
    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public int getSpamScore() {
        return spamScore;
    }

    public void setSpamScore(int spamScore) {
        this.spamScore = spamScore;
    }

    @Override
    public Caller getCaller() {
        return this;
    }

    @Override
    public Caller buildCaller() {
        // Returns a detached copy, so the receiver can change or store it without touching this
        // object.
        return copy();
    }

    @Override
    public CallerSetting getCallerSetting() {
        // A fresh DAO is used on each call, and the setting is looked up by number every time;
        // nothing is cached.
        return new CallerSettingDaoRealmImpl().getByNumber(e164Number);
    }

    @Override
    public String getLocation() {
        return PhoneNumberHelper.getLocation(e164Number);
    }

    @Override
    public String getDisplayName() {
        // The contact's name wins only when both the contact and its name are non-null. A contact
        // with a null name falls back to the caller-ID name.
        return contact != null && contact.getName() != null ? contact.getName() : name;
    }

    @Override
    public boolean hasCallerName() {
        String shown = getDisplayName();
        // A name made only of whitespace counts as no name.
        return shown != null && !shown.trim().isEmpty();
    }

    @Override
    public boolean isScammer() {
        return bucketId == CategorySetting.BucketId.SCAM.getValue();
    }

    @Override
    public String getDisplayNumber(String defaultValue) {
        // A null or empty number gives defaultValue, for example when a caller's number was never
        // set.
        return e164Number == null || e164Number.isEmpty() ? defaultValue : PhoneNumberHelper.formatNumber(e164Number);
    }

    /** An unmanaged copy, readable after its Realm is closed. */
    public Caller copy() {
        Caller copy = new Caller();
        // Keeping the id makes the copy map to the same row. date and contact are shared
        // references, not cloned.
        copy.id = id;
        copy.e164Number = e164Number;
        copy.numberAsInput = numberAsInput;
        copy.name = name;
        copy.date = date;
        copy.contact = contact;
        copy.bucketId = bucketId;
        copy.callerType = callerType;
        copy.lineType = lineType;
        copy.carrierName = carrierName;
        copy.spamScore = spamScore;
        return copy;
    }

    @Override
    public String toString() {
        return "Caller{" + e164Number + ", name=" + name + ", bucketId=" + bucketId + ", id=" + id + "}";
    }

    /** The label of a call category (bucket), as notifications name the caller. */
    public static int bucketIdToStringRes(int bucketId) {
        // Buckets not listed here, including NONE, fall to the "other" label; getDisplayCategory
        // only calls this for bucket ids above zero.
        switch (CategorySetting.BucketId.fromValue(bucketId)) {
            case NUISANCE: return com.valsaro.services.R.string.category_label_nuisance_likely;
            case TELEMARKETING: return com.valsaro.services.R.string.category_label_telemarketing;
            case POLITICAL: return com.valsaro.services.R.string.category_label_political_call;
            case SURVEY: return com.valsaro.services.R.string.category_label_survey_call;
            case CHARITY: return com.valsaro.services.R.string.category_label_charity_call;
            case PRISON: return com.valsaro.services.R.string.category_label_prison_jail;
            case PRIVATE: return com.valsaro.services.R.string.category_label_private;
            case SCAM: return com.valsaro.services.R.string.category_name_scam_likely;
            default: return com.valsaro.services.R.string.category_label_other;
        }
    }
}
