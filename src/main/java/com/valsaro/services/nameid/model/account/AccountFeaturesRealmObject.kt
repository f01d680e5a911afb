/*
 * Stores a snapshot of a user's account status as a Realm object. The feature list is kept as a
 * JSON string in a plain String field. fromUserStatus builds a snapshot from a remote UserStatus
 * plus local pending and forced-basic flags. toMataUserStatus rebuilds a MataUserStatus from a
 * stored snapshot by parsing that JSON back into MataFeature objects.
 */
package com.valsaro.services.nameid.model.account

import com.zaltevo.focore.remote_neotron.model.mata.MataFeature
import com.zaltevo.focore.remote_neotron.model.mata.UserStatus
import com.google.gson.Gson
import io.realm.RealmObject
import java.util.Date

open class AccountFeaturesRealmObject : RealmObject {

    var lastUpdated: Date = Date()

    var customerType: Int = -1
    var customerStatus: String = ""
    var isPAH: Boolean = false
    var upgradeEligible: Boolean = false
    var isPending: Boolean = false
    var isPendingError: Boolean = false
    var forceBasicUser: Boolean = false
    var features: String = ""

    /**
     * Realm creates managed objects through this no-argument constructor, so it must stay even
     * though every field already has a default.
     */
    constructor()

    constructor(
        lastUpdated: Date = Date(),
        customerType: Int = -1,
        customerStatus: String = "",
        isPAH: Boolean = false,
        upgradeEligible: Boolean = false,
        isPending: Boolean = false,
        isPendingError: Boolean = false,
        forceBasicUser: Boolean = false,
        features: String = ""
    ) {
        this.lastUpdated = lastUpdated
        this.customerType = customerType
        this.customerStatus = customerStatus
        this.isPAH = isPAH
        this.upgradeEligible = upgradeEligible
        this.isPending = isPending
        this.isPendingError = isPendingError
        this.forceBasicUser = forceBasicUser
        this.features = features
    }

    companion object {
        /**
         * The given date is stored as lastUpdated as passed, not as the current time. The three
         * local flags default to false, and the remaining status fields are copied from
         * userStatus.
         */
        fun fromUserStatus(
            userStatus: UserStatus,
            date: Date,
            isPending: Boolean = false,
            isPendingError: Boolean = false,
            forceBasicUser: Boolean = false
        ) =
            AccountFeaturesRealmObject(
                lastUpdated = date,
                customerType = userStatus.customerType,
                customerStatus = userStatus.customerStatus,
                isPAH = userStatus.isPAH,
                upgradeEligible = userStatus.upgradeEligible,
                isPending = isPending,
                isPendingError = isPendingError,
                forceBasicUser = forceBasicUser,
                features = Gson().toJson(userStatus.features)
            )
    }

    /**
     * The arguments are positional, so their order must match MataUserStatus's constructor. The
     * features field is read as an array of MataFeature and passed on as a list.
     */
    fun toMataUserStatus(): MataUserStatus =
        MataUserStatus(
            customerType,
            customerStatus,
            isPAH,
            upgradeEligible,
            isPending,
            isPendingError,
            forceBasicUser,
            Gson().fromJson(this.features, Array<MataFeature>::class.java).toList()
        )
}
