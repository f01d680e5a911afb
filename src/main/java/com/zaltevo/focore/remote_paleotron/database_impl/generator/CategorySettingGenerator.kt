/*
 * Declares the integer codes for call categories (buckets) and for preferred dispositions, with
 * two ordered lists of the bucket codes. BucketId maps each category name to its stored integer,
 * and both lists hold those integers in declaration order, so a list position and a code are not
 * the same thing.
 */
package com.zaltevo.focore.remote_paleotron.database_impl.generator

object CategorySettingGenerator {

    /**
     * Holds the bucket codes in enum declaration order in a mutable list, so its contents can
     * change after start-up. Index 0 holds -1 (NONE), so index equals code + 1 up to PRISON (index
     * 11, code 10), but SCAM sits at index 12 with code 15.
     */
    private val bucketIdValues = mutableListOf(
        BucketId.NONE.value,
        BucketId.CALL_BLOCKING.value,
        BucketId.NUISANCE.value,
        BucketId.TELEMARKETING.value,
        BucketId.COLLECTION.value,
        BucketId.POLITICAL.value,
        BucketId.SURVEY.value,
        BucketId.CHARITY.value,
        BucketId.HEALTHCARE.value,
        BucketId.PUBLIC_SERVICE.value,
        BucketId.INFORMATIONAL.value,
        BucketId.PRISON.value,
        BucketId.SCAM.value
    )

    /**
     * Read-only list with the same codes in the same order as bucketIdValues.
     */
    private val bucketIdValueList = listOf(
        BucketId.NONE.value,
        BucketId.CALL_BLOCKING.value,
        BucketId.NUISANCE.value,
        BucketId.TELEMARKETING.value,
        BucketId.COLLECTION.value,
        BucketId.POLITICAL.value,
        BucketId.SURVEY.value,
        BucketId.CHARITY.value,
        BucketId.HEALTHCARE.value,
        BucketId.PUBLIC_SERVICE.value,
        BucketId.INFORMATIONAL.value,
        BucketId.PRISON.value,
        BucketId.SCAM.value
    )

    /**
     * The codes are not contiguous: they run from -1 to 10 and then jump to 15. Neither ordinal
     * nor list position can stand in for value.
     */
    enum class BucketId(val value: Int)
    {
        NONE(-1),
        CALL_BLOCKING(0),
        NUISANCE(1),
        TELEMARKETING(2),
        COLLECTION(3),
        POLITICAL(4),
        SURVEY(5),
        CHARITY(6),
        HEALTHCARE(7),
        PUBLIC_SERVICE(8),
        INFORMATIONAL(9),
        PRISON(10),
        SCAM(15)
    }

    /**
     * Disposition codes skip 2, so the integers must be matched by value rather than by ordinal.
     */
    private enum class PREF_DISP(val num: Int)
    {
        CONTINUE(0),
        RELEASE(1),
        SEND_TO_VOICEMAIL(3),
    }
}
