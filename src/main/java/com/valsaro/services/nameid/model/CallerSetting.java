/*
 * A Realm model of one number's list setting, keyed by the number. It implements UserPreference,
 * so stored settings and the server's preferences share one shape. Action maps the enum to the
 * integer codes held in the action field. copy() detaches a setting from Realm, and
 * addCallerForSetting links a setting to a Caller row by id, creating that row when it is missing.
 */
package com.valsaro.services.nameid.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The user's setting for one number (block, allow, voicemail), stored in Realm by number.
 */
public class CallerSetting extends RealmObject implements UserPreference {

    /** What happens to calls from the number; the values are the server's dispositions. */
    public enum Action {
        /**
         * NONE is the default for a setting with no action.
         */
        NONE(-1),
        APPROVED(0),
        BLOCKED(1),
        VOICEMAIL(3);

        private final int value;

        Action(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** An unknown value gives NONE. */
        public static Action fromValue(int value) {
            // Searches the four constants in order: fromValue(3) gives VOICEMAIL, while
            // fromValue(2) matches none of them and gives NONE.
            for (Action action : values()) {
                if (action.value == value) return action;
            }
            return NONE;
        }
    }

    /**
     * As the primary key, the number allows at most one stored setting per number.
     */
    @PrimaryKey
    private String e164Number = "";
    private String preferenceId;
    /**
     * Kept as the raw int; Action.fromValue turns it back into the enum.
     */
    private int action = Action.NONE.getValue();
    private int state;
    private boolean pending;
    /**
     * Holds the id of the linked Caller row, set by addCallerForSetting.
     */
    private String callerId;

    @Override
    public String getE164Number() {
        return e164Number;
    }

    @Override
    public void setE164Number(String e164Number) {
        this.e164Number = e164Number;
    }

    @Override
    public int getAction() {
        return action;
    }

    @Override
    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String getPreferenceId() {
        return preferenceId;
    }

    @Override
    public void setPreferenceId(String preferenceId) {
        this.preferenceId = preferenceId;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    /** An unmanaged copy, readable after its Realm is closed. */
    public CallerSetting copy() {
        // The copy is made field by field, so each field added to this class must also be copied
        // here.
        CallerSetting copy = new CallerSetting();
        copy.e164Number = e164Number;
        copy.preferenceId = preferenceId;
        copy.action = action;
        copy.state = state;
        copy.pending = pending;
        copy.callerId = callerId;
        return copy;
    }

    /**
     * Makes sure a Caller is stored for the number (inside the given write transaction) and links
     * this setting to it.
     */
    public void addCallerForSetting(String e164Number, Realm realm) {
        // Uses the number passed in, not this setting's own e164Number field.
        Caller caller = realm.where(Caller.class).equalTo("e164Number", e164Number).findFirst();
        if (caller == null) {
            caller = new Caller();
            caller.setE164Number(e164Number);
            caller.setNumberAsInput(e164Number);
            caller.setName("");
            caller.setDate(new java.util.Date());
            // copyToRealm needs an open write transaction. The managed object it returns is used,
            // so the id read below is the stored row's.
            caller = realm.copyToRealm(caller);
        }
        // Only the id is kept; the link holds as long as the Caller row for this number keeps that
        // id.
        callerId = caller.getId();
    }

    @Override
    public String toString() {
        return "CallerSetting{" + e164Number + ", action=" + action + ", id=" + preferenceId + ", pending=" + pending + "}";
    }
}
