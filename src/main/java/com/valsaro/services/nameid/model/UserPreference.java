package com.valsaro.services.nameid.model;

/**
 * One number on the user's block, allow or voicemail list, as the server keeps it: the action
 * (a CallerSetting.Action value), the server's id once it has stored the entry, and whether the
 * change waits for a pending account.
 */
public interface UserPreference {
    String getE164Number();

    void setE164Number(String e164Number);

    int getAction();

    void setAction(int action);

    String getPreferenceId();

    void setPreferenceId(String preferenceId);

    boolean isPending();

    void setPending(boolean pending);

    int getState();

    void setState(int state);
}
