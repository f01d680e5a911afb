package com.valsaro.services.nameid.utility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * A class and utility to operate with the Permission handling on the app.
 */
public class PermissionChecker {
    // Singleton
    private static PermissionChecker INSTANCE;

    // instance fields
    public Activity activity;
    public String permission;
    public int requestCode;
    public boolean askAllContacts;

    //<editor-fold desc="#<Contacts permission handling>">

    /**
     * checks whether we may ask for contacts permissions
     *
     * @param activity reference to activity
     * @return whether or not we should ask for permissions
     */
    public static boolean shouldAskForContacts(@NonNull Activity activity) {
        // Runs on the singleton, whose activity, permission and requestCode are never set, so only
        // methods that take their Activity or Context as a parameter may be called through
        // INSTANCE.
        return INSTANCE.canAskForContacts(activity);
    }

    /**
     * a helper to build an instance quickly for contact permissions checking
     */
    private static int getStateForContacts(Activity activity) {
        // Uses request code 2, the same code requestContactsPermissions passes to the system, so
        // the analytics entry and the request share one code.
        return new PermissionChecker(activity, Manifest.permission.READ_CONTACTS, 2).getPermissionState();
    }

    /**
     * simply requests the permission from the user through a popup
     */
    public static void requestContactsPermissions(Activity activity) {
        LogUtil.info("PermissionChecker#", "asking for permissions");
        // The state is logged before the popup, so it records what the user had before answering.
        AnalyticsWrapper.logPermissionRequest(2, getStateForContacts(activity));
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                2);
    }
    //</editor-fold">

    static {
        INSTANCE = new PermissionChecker();
    }

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Leaves every instance field null, 0 or false. Instance methods that read permission or
     * activity (getPermissionState, requestPermission, etc.) need an instance from a public
     * constructor instead.
     */
    private PermissionChecker() {
    }

    public static boolean checkCarrierPrivileges(Context context) {
        return INSTANCE.hasCarrierPrivileges(context);
    }

    public static boolean checkContactsGranted(Context context) {
        return INSTANCE.areContactsGrantedAndSave(context);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkDeniedContacts() {
        return INSTANCE.hasDeniedContacts();
    }

    /**
     * simply checks to see if the user has permanently denied permissions for the given contact permissions
     * does this by shouldShowRequestRationale, and if it returns false and permission is denied
     * then the user has "never" allowed it
     */
    public static boolean checkContactsPermanentlyDenied(Activity activity) {
        return INSTANCE.isContactsPermanentlyDenied(activity);
    }

    public static boolean checkShouldShowContactsRationale(Activity activity) {
        return INSTANCE.shouldShowContactsRationale(activity);
    }

    @VisibleForTesting
    public boolean canAskForContacts(Activity activity) {
        boolean shouldShowRequestRationale = checkShouldShowContactsRationale(activity);
        boolean hasPreviouslyDeniedContacts = PreferenceUtils.getBoolean("PREF_USER_HAS_DENIED_CONTACTS", false);

        // Asking is allowed unless the user denied before and the system no longer offers a
        // rationale, which is the permanently denied case.
        return shouldShowRequestRationale || !hasPreviouslyDeniedContacts;
    }

    /**
     * Checks if the app has carrier privileges on the saved authenticated subscription ID if present,
     * or on the default subscription if not.
     */
    @VisibleForTesting
    @TargetApi(Build.VERSION_CODES.P)
    public boolean hasCarrierPrivileges(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Boolean carrierPrivilegeResponse;

        // The default subscription's answer is used unless a subscription ID was saved. The
        // default of -1 means none is stored.
        carrierPrivilegeResponse = tm.hasCarrierPrivileges();

        LogUtil.debug("PermissionChecker#_hasCarrierPrivileges", "Default subscription: " + carrierPrivilegeResponse);

        int subID = PreferenceUtils.getInt("PREF_AUTH_SUBSCRIPTION_ID", -1);

        if (subID >= 0) {
            // The saved subscription's answer replaces the default one instead of being combined
            // with it.
            carrierPrivilegeResponse = tm.createForSubscriptionId(subID).hasCarrierPrivileges();
            LogUtil.debug("PermissionChecker#_hasCarrierPrivileges", "Authenticated Subscription ID " + subID + ": " + carrierPrivilegeResponse);
        }

        LogUtil.debug("PermissionChecker#_hasCarrierPrivileges", "Returning carrier privileges: " + carrierPrivilegeResponse);

        // Never null, because both assignments come from primitive boolean results.
        return carrierPrivilegeResponse;
    }

    @VisibleForTesting
    public boolean areContactsGrantedAndSave(Context context) {
        boolean areContactsGranted = hasContactsPermissions(context);
        if (areContactsGranted) {
            // The flag is only ever set to true here, never cleared, so it means "was granted at
            // some point".
            PreferenceUtils.putBoolean("PREF_CONTACT_PERMISSION_PREV_ALLOWED", true);
        }
        return areContactsGranted;
    }

    @VisibleForTesting
    public boolean hasDeniedContacts() {
        return PreferenceUtils.getBoolean("PREF_USER_HAS_DENIED_CONTACTS", false);
    }

    @VisibleForTesting
    public boolean isContactsPermanentlyDenied(Activity activity) {
        // Only READ_CONTACTS is checked for a rationale here, while shouldShowContactsRationale
        // also checks WRITE_CONTACTS. checkContactsGranted also stores the previously allowed flag
        // as a side effect.
        return !activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                && !checkContactsGranted(activity);
    }

    @VisibleForTesting
    public boolean shouldShowContactsRationale(Activity activity) {
        return activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                || activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * the state of the permission, used for analytics
     *
     * @return 1 if granted, -1 if permanently denied, 0 if denied
     */
    @VisibleForTesting
    public int getPermissionState() {
        // Granted wins over everything. For example, no rationale, stored denial and not granted
        // gives -1, while a rationale with a stored denial gives 0.
        boolean isPermanentlyDenied = !shouldShowRationale() && isDeniedPermission();
        return isPermissionGranted() ? 1 :
                isPermanentlyDenied ? -1 :
                        0;
    }

    /**
     * check to see if the passed in permission is granted by the user
     *
     * @return if the permission was granted or not
     */
    @VisibleForTesting
    public boolean isPermissionGranted() {
        // Contact permissions count as granted only when both READ and WRITE are held, and a grant
        // is also saved to preferences.
        boolean isContactPermission = permission.equals(Manifest.permission.READ_CONTACTS)
                || permission.equals(Manifest.permission.WRITE_CONTACTS);
        return isContactPermission ? areContactsGrantedAndSave(activity)
                : (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * checks if the permission is denied by reading from preferences
     */
    @VisibleForTesting
    public boolean isDeniedPermission() {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return PreferenceUtils.getBoolean("PREF_USER_HAS_DENIED_PHONE_STATE", false);
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                return PreferenceUtils.getBoolean("PREF_USER_HAS_DENIED_CONTACTS", false);
        }
        // Permissions other than phone state and contacts never report a stored denial.
        return false;

    }

    @VisibleForTesting
    public boolean shouldPromptPermission() {
        boolean shouldShowRationale = shouldShowRationale();
        boolean hasPreviouslyDeniedPermission = isDeniedPermission();

        return shouldShowRationale || !hasPreviouslyDeniedPermission;
    }

    /**
     * simply requests the permission from the user through a popup
     */
    @VisibleForTesting
    public void requestPermission() {
        // With askAllContacts set, both contact permissions are requested under code 2, and the
        // requestCode field is ignored.
        if (askAllContacts
                && (permission.equals(Manifest.permission.READ_CONTACTS)
                || permission.equals(Manifest.permission.WRITE_CONTACTS))) {
            requestContactsPermissions(activity);
        } else {
            LogUtil.info("PermissionsHandling#" + permission, "asking for permissions");
            AnalyticsWrapper.logPermissionRequest(requestCode, getPermissionState());
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * simply checks the permission and based on Android OS tells you
     * if the Permission will need a `request` or not
     */
    @VisibleForTesting
    public boolean needsRuntimeRequest() {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                // READ_PHONE_STATE is treated as needing a runtime request only on SDK 27 and
                // below. Unlisted permissions return false, which also makes isPermissionLocked
                // and shouldShowRationale false for them.
                return Build.VERSION.SDK_INT <= 27;
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                return true;
        }
        return false;
    }

    /**
     * based on the rationale if the rationale is available we can determine
     * if the permission was previously "Permanently denied" or not
     */
    @VisibleForTesting
    public boolean isPermissionLocked() {
        // A permission that needs no runtime request is never reported as locked.
        return needsRuntimeRequest()
                && !shouldShowRationale()
                && !isPermissionGranted();
    }

    /**
     * check to see if we should show the rationale in our permission
     * request so we can display our custom UI
     *
     * @return whether or not the rationale should be shown
     */
    @VisibleForTesting
    public boolean shouldShowRationale() {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return needsRuntimeRequest() &&
                        (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE));
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                return needsRuntimeRequest() &&
                        (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                                || activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS));
            default:
                return false;
        }
    }

    private boolean hasContactsPermissions(Context context) {
        boolean hasReadContacts = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        boolean hasWriteContacts = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        return hasReadContacts && hasWriteContacts;
    }

    /**
     * Constructor to instantiate the PermissionChecker.
     *
     * @param activity    to operate the permission on
     * @param permission  the Manifest [permission] to file
     * @param requestCode the requestCode to the Runtime request
     */
    public PermissionChecker(Activity activity, String permission, int requestCode, boolean askAllContacts) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
        this.askAllContacts = askAllContacts;
    }

    // a helper to build an instance quickly for other permissions
    public PermissionChecker(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
        // Short form for single-permission requests, so contacts are asked individually.
        this.askAllContacts = false;
    }
}
