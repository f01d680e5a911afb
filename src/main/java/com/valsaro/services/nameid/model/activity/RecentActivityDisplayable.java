package com.valsaro.services.nameid.model.activity;

import java.util.Date;

/**
 * One event with a number (a call or a text) in the number's recent activity.
 */
public interface RecentActivityDisplayable {
    String getE164Number();

    Date getDate();

    /** The kind of event, an ApiUtils.CommEventType value. */
    int getCommEventType();

    /** What became of the call (a CallType value). */
    int getDisposition();
}
