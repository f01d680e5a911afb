/*
 * Declares the operations that Utility implements: encoding helpers, telephony identifier readers,
 * the SIM challenge round trip, response field slicing, and MAC, digest and key derivation. Code
 * that depends on this type instead of the object can take any implementation.
 */
package com.valsaro.security.utils

import android.content.Context
import kotlin.ExperimentalUnsignedTypes

interface UtilityInterface {
    fun encodeBase64(bytes: ByteArray): String
    fun getLocalIpAddress(useIPv4: Boolean): String
    fun computeMac(
        kAut: ByteArray,
        res: ByteArray,
        zerosMac: ByteArray,
        value: Byte
    ): ByteArray
    fun getImsi(context: Context, subID: Int?): String
    fun getEid(context: Context, slotId: Int?): String
    fun buildNai(imsi: String, imsiDomain: String): String
    fun getIccId(context: Context): String
    fun concatBytes(resBytes: ByteArray, macBytes: ByteArray): ByteArray
    fun concatMccMnc(mccmncValues: MutableList<String>): String
    /**
     * In Utility, returns null when the challenge is not valid Base64, is shorter than 48 bytes,
     * or lacks carrier privileges.
     */
    fun authenticateAkaChallenge(context: Context, akaChallenge: String, subId: Int?): String?
    fun  extractAutnValue(autheticationRspBytes: ByteArray): ByteArray
    fun extractCkIk(autheticationRspBytes: ByteArray): ByteArray
    fun sha1Digest(imsiEAP: ByteArray, ik: ByteArray, ck: ByteArray): ByteArray
    @ExperimentalUnsignedTypes
    fun generateFipsKey(mkBytes: ByteArray): ByteArray
    fun getMccMnc(context: Context): MutableList<String>
    fun getImei(context: Context, isEsim: Boolean): String
    fun imeiToUrn(imei: String): String
    /**
     * Byte 1 gives the length of the body after the two-byte header.
     */
    fun stripHeader(autheticationRspBytes: ByteArray): ByteArray
    fun bytesToHex(byteArray: ByteArray): String
    fun encodeStringBase64(anyString: String): String
    fun base64Decode(anyString: String): ByteArray
    /**
     * Utility's version discards every message.
     */
    fun log(verbose: String, tag: String, msg: String)

}
