/*
 * Maps the account state held in a StateFlow to subscription labels, and reads account flags from
 * the same state. A single static instance wraps the flow, and the static helpers delegate to it.
 * Each instance query reads the flow's current value at call time, so a flow swapped in with
 * setAccountStateFlow is seen by the next call. computeState derives a State from an AccountState
 * using SubscriptionStatus and SubscriptionType, then applies pending or pending-error variants.
 * toNonPendingState, isUsableState, isTrialState and isErrorState then classify those State
 * values.
 */
package com.valsaro.services.nameid.utility;

import androidx.annotation.NonNull;

import com.valsaro.services.nameid.MainApplication;
import com.valsaro.services.nameid.model.account.AccountInfo;
import com.valsaro.services.nameid.model.account.AccountState;
import com.valsaro.services.nameid.model.account.CustomerType;
import com.valsaro.services.nameid.model.account.PendingStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import kotlinx.coroutines.flow.StateFlow;

public class SubscriptionHelper {

    /**
     * Created eagerly during class initialization with MainApplication.v as its flow.
     * setAccountStateFlow can later replace that flow on this same instance, and getInstance and
     * getGlobalInstance both return it.
     */
    private static SubscriptionHelper instance = new SubscriptionHelper(MainApplication.v);

    private StateFlow<AccountState> accountStateFlow;

    private SubscriptionHelper(StateFlow<AccountState> accountStateFlow) {
        this.accountStateFlow = accountStateFlow;
    }

    public static boolean isNotPrimaryAccount() {
        return getInstance().isNotPrimaryAccountHolder();
    }

    /**
     * True for a Premium or Trial state whose pending status is Pending, and also whenever
     * isPendingError is true. Callers that need a plain Pending must therefore exclude the error
     * case, as computeState does. Any other state subclass, Basic included, gives false.
     */
    public static boolean isPending(AccountState state) {
        return (state instanceof AccountState.Premium && ((AccountState.Premium) state).getPendingStatus() == PendingStatus.Pending)
                || (state instanceof AccountState.Trial && ((AccountState.Trial) state).getPendingStatus() == PendingStatus.Pending)
                || isPendingError(state);
    }

    public static boolean isPendingError(AccountState state) {
        return (state instanceof AccountState.Premium && ((AccountState.Premium) state).getPendingStatus() == PendingStatus.PendingError)
                || (state instanceof AccountState.Trial && ((AccountState.Trial) state).getPendingStatus() == PendingStatus.PendingError);
    }

    public static boolean isCallerIdDisabled() {
        return getInstance().isCallerIdDisabledForAccount();
    }

    public static boolean isTrial() {
        return getInstance().isCurrentTrial();
    }

    /**
     * Treats normal, pending and failed trials alike: PENDING_TRIAL and ERROR_TRIAL both return
     * true.
     */
    public static boolean isTrialState(State state) {
        return state == State.TRIAL    || state == State.ERROR_TRIAL ||
                state == State.PENDING_TRIAL;
    }

    public static boolean isSprintXpCustomer() {
        return getInstance().isSprintXp();
    }

    /**
     * Replaces the flow on the shared instance, so all later instance reads, including those made
     * through the static helpers, use the new flow.
     */
    public static void setAccountStateFlow(StateFlow<AccountState> accountStateFlow) {
        getInstance().accountStateFlow = accountStateFlow;
    }

    public static SubscriptionHelper getInstance() {
        return instance;
    }

    public static SubscriptionHelper getGlobalInstance() { return instance; }

    /**
     * Builds the State in three passes: a base state from status and type, then a pending overlay,
     * then an error overlay. Example: a Premium with zero days left, not bundled, status Pending
     * gives ACTIVE and PREMIUM_STANDALONE, so PREMIUM, then PENDING_PREMIUM. A Premium with days
     * left and PendingError maps to FREE, so TRIAL, then ERROR_TRIAL.
     */
    public static State computeState(@NonNull AccountState state) {

        // Because isPending already includes the error case, both flags are true for a pending
        // error; the overlay checks below rely on that.
        boolean pending      = isPending(state);
        boolean errorPending = isPendingError(state);
        State   retState     = State.NONE;
        // Any status other than ACTIVE, such as a Basic state's NOT_FOUND or INACTIVE, leaves
        // retState at NONE, which neither overlay switch changes.
        SubscriptionType subType = SubscriptionType.fromAccountState(state);
        SubscriptionStatus subStatus = SubscriptionStatus.fromAccountState(state);

        // Active, then normal states.
        if (subStatus == SubscriptionStatus.ACTIVE) {

            if (subType == SubscriptionType.PREMIUM_STANDALONE || subType == SubscriptionType.PREMIUM_BUNDLED) {
                // Only premium types reach this check; a bundled Premium with VMTT on becomes
                // VVM_BUNDLE instead of PREMIUM.
                if (isVmttBundle(state)) {
                    retState = State.VVM_BUNDLE;
                } else {
                    retState = State.PREMIUM;
                }
            } else if (subType == SubscriptionType.REDUCED_BUNDLED || subType == SubscriptionType.REDUCED_STANDALONE) {
                retState = State.REDUCED;
            } else if (subType == SubscriptionType.FREE) {
                retState = State.TRIAL;
            }
        }

        // If subscription is pending, then this supersedes non-error states.
        if (pending && !errorPending) {
            // Runs only for a plain Pending status. Values with no case here, such as NONE, pass
            // through the switch unchanged.
            switch (retState) {
                case PREMIUM:
                    retState = State.PENDING_PREMIUM;
                    break;
                case VVM_BUNDLE:
                    retState = State.PENDING_VVM_BUNDLE;
                    break;
                case REDUCED:
                    retState = State.PENDING_REDUCED;
                    break;
                case TRIAL:
                    retState = State.PENDING_TRIAL;
                    break;
            }
        }

        // Pending error supersedes all other states.
        if (errorPending) {
            // Applied last so a pending error always wins. It maps from the base state, which the
            // pending block left as it was because that block skips error cases.
            switch (retState) {
                case PREMIUM:
                    retState = State.ERROR_PREMIUM;
                    break;
                case VVM_BUNDLE:
                    retState = State.ERROR_VVM_BUNDLE;
                    break;
                case REDUCED:
                    retState = State.ERROR_REDUCED;
                    break;
                case TRIAL:
                    retState = State.ERROR_TRIAL;
                    break;
            }
        }

        return retState;
    }

    public static State getDisplayState() { return getInstance().getMappedDisplayState(); }

    /**
     * Both conditions must hold: the state is a bundled Premium or Trial, and the account info has
     * VMTT switched on.
     */
    private static boolean isVmttBundle(@NonNull AccountState state) {
         boolean isVmttBundle = ((state instanceof AccountState.Premium && ((AccountState.Premium) state).isBundled()) ||
                 (state instanceof AccountState.Trial && ((AccountState.Trial) state).isBundled()));

         return isVmttBundle && state.getInfo().getVmttOn();
    }

    /**
     * Removes only the pending marker: each PENDING_ value maps to its base, and null gives NONE.
     * Error states and all other values come back as given.
     */
    public static State toNonPendingState(@Nullable State state) {

        if (state == null)
            return State.NONE;

        switch (state) {
            case PENDING_PREMIUM:
                return State.PREMIUM;
            case PENDING_VVM_BUNDLE:
                return State.VVM_BUNDLE;
            case PENDING_REDUCED:
                return State.REDUCED;
            case PENDING_TRIAL:
                return State.TRIAL;
            case PENDING_REDUCED_METRO:
                return State.REDUCED_METRO;
            default:
                return state;
        }
    }

    public static boolean isCurrentUsble() {
        return getInstance().isCurrentStateUsable();
    }

    public static boolean isStateUsable(State state) {
        return getInstance().isUsableState(state);
    }

    public static boolean isCallerIdUpdatable() {
        return getInstance().isCallerIdUpdatableOnAccount();
    }

    public static boolean isCallerIdOn() {
        return getInstance().isCallerIdOnForAccount();
    }

    public static boolean isCallerIdUpdatableNow() {
        return getInstance().isCallerIdUpdatableForAccount();
    }

    /**
     * Exactly the five ERROR_ values count as errors; pending states do not.
     */
    public static boolean isErrorState(State state) {

        return state == State.ERROR_PREMIUM                     ||
                state == State.ERROR_VVM_BUNDLE                 ||
                state == State.ERROR_TRIAL                      ||
                state == State.ERROR_REDUCED                    ||
                state == State.ERROR_REDUCED_METRO;
    }

    //region Enumerator
    public enum SubscriptionType {

        FREE("F"),
        PREMIUM_STANDALONE("P"),
        PREMIUM_BUNDLED("B"),
        REDUCED_STANDALONE("C-unused"),
        REDUCED_BUNDLED("D-unused"),
        UNKNOWN("???");

        //region Internal Member Variables
        private final String typeLetter;
        //endregion

        //region Construction
        SubscriptionType(String typeLetter) {
            this.typeLetter = typeLetter;
        }
        //endregion

        //region Public Static Methods

        public static SubscriptionType fromAccountState(AccountState state) {
            // Order matters here: the Premium check with days left comes before the plain Premium
            // branch. A Premium with, say, 5 days left is therefore reported as FREE, never as
            // PREMIUM_BUNDLED or PREMIUM_STANDALONE.
            if (state instanceof AccountState.Basic)
                return UNKNOWN;
            else if (state instanceof AccountState.Trial)
                return FREE;
            else if (state instanceof AccountState.Premium && ((AccountState.Premium) state).getDaysLeft() > 0)
                return FREE;
            else if (state instanceof AccountState.Premium)
                return ((AccountState.Premium) state).isBundled() ? PREMIUM_BUNDLED : PREMIUM_STANDALONE;
            else
                return UNKNOWN;
        }

        @Nonnull
        public static SubscriptionType fromTypeLetter(@Nullable String typeLetter) {

            // Null input and any letter that matches no constant both give UNKNOWN. Matching is an
            // exact, case-sensitive string comparison over values() in declaration order.
            if (typeLetter == null)
                return UNKNOWN;

            for (SubscriptionType type : SubscriptionType.values()) {
                if (type.getTypeLetter().equals(typeLetter)) {
                    return type;
                }
            }

            return UNKNOWN;
        }
        //endregion

        //region Public Methods
        @Nonnull
        public String getTypeLetter() {
            return typeLetter;
        }

        //endregion
    }

    public enum SubscriptionStatus {

        ACTIVE("ACTIVE"),
        NOT_FOUND("USER_NOT_EXIST"),
        FREE_TRIAL_EXPIRED("FREE_TRIAL_EXPIRED"),
        INACTIVE("INACTIVE"),
        MULTILINE("MULTILINE"),
        MULTILINE_NON_PRIMARY_ACCT("NON_PAH"),
        UNKNOWN("???");

        //region Internal Member Variables
        private final String statusText;
        //endregion

        //region Construction
        SubscriptionStatus(String statusText) {
            this.statusText = statusText;
        }
        //endregion

        //region Public Static Methods
        public static SubscriptionStatus fromAccountState(AccountState state) {
            // A Basic state that can still add a trial reports NOT_FOUND, and otherwise INACTIVE.
            // Trial and Premium are always ACTIVE, and any other subclass is UNKNOWN.
            if (state instanceof AccountState.Basic)
                return ((AccountState.Basic) state).getCanAddTrial() ? NOT_FOUND : INACTIVE;
            else if (state instanceof AccountState.Trial)
                return ACTIVE;
            else if (state instanceof AccountState.Premium)
                return ACTIVE;
            else
                return UNKNOWN;
        }
        
        //endregion

        //region Public Methods
        @Nonnull
        public String getTypeString() {
            return statusText;
        }
        //endregion
    }

    /**
     * Values produced by computeState and read by the classifiers. Each PENDING_ and ERROR_ value
     * pairs with one base value, and toNonPendingState relies on that pairing.
     */
    public enum State {

        PREMIUM,       // Has an active premium subscription.
        VVM_BUNDLE,    // Has active premium subscription via a "bundle".
        REDUCED,       // Has an active reduced feature set subscription.
        TRIAL,         // On a free trial of premium features.
        REDUCED_METRO,
        // The pending states have one to one mapping with other states.
        PENDING_REDUCED_METRO, // REDUCED_METRO ==> pending
        PENDING_PREMIUM,       // PREMIUM ==> pending
        PENDING_VVM_BUNDLE,    // VVM_BUNDLE ==> pending
        PENDING_REDUCED,       // REDUCED ==> pending
        PENDING_TRIAL,         // TRIAL ==> pending

        NONE,          // No active subscription.

        // There is a one to one mapping for the following error states to other states.
        ERROR_PREMIUM,         // PREMIUM ==> error
        ERROR_VVM_BUNDLE,      // VVM_BUNDLE ==> error
        ERROR_REDUCED,         // REDUCED ==> error
        ERROR_TRIAL,           // TRIAL ==> error
        ERROR_REDUCED_METRO,   // REDUCED_METRO ==> error
    }
    //endregion

    //region Interface to Internal AccountInfo

    public State getCurrentState() {
        // Recomputed from the flow's current value on every call, with nothing cached.
        return computeState(accountStateFlow.getValue());
    }

    public CustomerType getCustomerType2() {
        return accountStateFlow.getValue().getInfo().getCustomerType();
    }

    public boolean isCurrentPending() {
        return isPending(accountStateFlow.getValue());
    }

    /**
     * Uses the same test that makes SubscriptionType.fromAccountState treat a Premium state as
     * FREE.
     */
    public boolean hasPremiumDaysLeft() {
        AccountState state = accountStateFlow.getValue();
        return state instanceof AccountState.Premium && ((AccountState.Premium) state).getDaysLeft() > 0;
    }

    /**
     * Pending states collapse to their base, but error states are kept, so a failed subscription
     * still shows as an error.
     */
    public State getMappedDisplayState() {
        return toNonPendingState(getCurrentState());
    }

    public boolean isCurrentStateUsable() {
        return isUsableState(getCurrentState());
    }

    /**
     * Pending states count as usable; only NONE and the five ERROR_ values are rejected. For
     * example, PENDING_TRIAL is usable while ERROR_TRIAL is not.
     */
    public boolean isUsableState(State state) {

        return state != State.NONE              &&
                state != State.ERROR_PREMIUM     &&
                state != State.ERROR_VVM_BUNDLE  &&
                state != State.ERROR_TRIAL       &&
                state != State.ERROR_REDUCED     &&
                state != State.ERROR_REDUCED_METRO;
    }

    public boolean hasLegacyVvm() {
        return accountStateFlow.getValue().getInfo().getHasLegacyVvm();
    }

    public boolean isCallerIdUpdatableOnAccount() {
        return accountStateFlow.getValue().getInfo().getCallerIdUpdatable();
    }

    public boolean isCallerIdOnForAccount() {
        return accountStateFlow.getValue().getInfo().getCallerIdOn();
    }

    /**
     * Reads the same getCallerIdUpdatable flag as isCallerIdUpdatableOnAccount, so the two always
     * agree.
     */
    public boolean isCallerIdUpdatableForAccount() {
        return accountStateFlow.getValue().getInfo().getCallerIdUpdatable();
    }

    public boolean isNotPrimaryAccountHolder() {
        return !accountStateFlow.getValue().getInfo().isPrimaryAccountHolder();
    }

    public boolean isScamBlockOn() {
        return accountStateFlow.getValue().getInfo().getScamBlockOn();
    }

    /**
     * Returns true only when caller ID is both off and not updatable; if either flag is true, this
     * returns false.
     */
    public boolean isCallerIdDisabledForAccount() {
        AccountInfo info = accountStateFlow.getValue().getInfo();
        return !info.getCallerIdOn() && !info.getCallerIdUpdatable();
    }

    public boolean isCurrentTrial() {
        return isTrialState(getCurrentState());
    }

    /**
     * Only a Basic state can add a trial; Trial and Premium states give false whatever their other
     * data.
     */
    public boolean canAddTrial() {
        AccountState state = accountStateFlow.getValue();
        return (state instanceof AccountState.Basic) && ((AccountState.Basic) state).getCanAddTrial();
    }

    public boolean isSprintXp() {
        return accountStateFlow.getValue().getInfo().getCustomerType() == CustomerType.SprintXP;
    }
    //endregion


}
