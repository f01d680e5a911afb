package com.zaltevo.focore.remote_neotron.model.settings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * How calls of one category (bucket) are handled. Also stored in the app's Realm, one per bucketId.
 */
open class CategorySetting(
    @PrimaryKey
    @Expose
    @SerializedName("bucketId")
    var bucketId: Int = BucketId.NONE.value,
    @Expose
    @SerializedName("blocked")
    var blocked: Boolean = false,
    @Expose
    @SerializedName("commEventType")
    var eventType: Int = 0,
    @Expose
    @SerializedName("preferenceDisposition")
    var disposition: Int = 0,
    @Expose
    @SerializedName("pending")
    var pending: Boolean = false
) : RealmObject() {

    /**
     * The stored values are not contiguous: NONE is -1 and SCAM is 15.
     */
    enum class BucketId(val value: Int, val searchableName: String) {
        NONE(-1, ""),
        CALL_BLOCKING(0, "Call blocking"),
        NUISANCE(1, "Nuisance"),
        TELEMARKETING(2, "Telemarketing"),
        COLLECTION(3, "Collection"),
        POLITICAL(4, "Political"),
        SURVEY(5, "Survey"),
        CHARITY(6, "Charity"),
        HEALTHCARE(7, "Healthcare"),
        PUBLIC_SERVICE(8, "Public service"),
        INFORMATIONAL(9, "Informational"),
        PRISON(10, "Prison"),
        PRIVATE(11, "Private"),
        SCAM(15, "Scam");

        companion object {
            /** An unknown value gives NONE. */
            @JvmStatic
            fun fromValue(value: Int): BucketId = values().firstOrNull { it.value == value } ?: NONE
        }
    }
}
