/*
 * Gathers the helpers for an EAP-AKA style authentication flow. These cover hex and Base64
 * conversion, reading the IMSI, EID, ICCID, IMEI and MCC/MNC from the telephony services, and
 * running a USIM challenge. They also slice length-prefixed fields out of a response and compute
 * HMAC-SHA1, SHA-1 and a derived key. authenticateAkaChallenge rebuilds a RAND/AUTN payload from a
 * Base64 challenge and hands it to getIccAuthentication. stripHeader, extractAutnValue and
 * extractCkIk all read field lengths from single bytes, starting at byte 1. The object holds no
 * state, but the telephony readers carry RequiresApi levels and suppress permission lint, so
 * callers must meet those levels and hold the permissions.
 */
package com.valsaro.security.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import androidx.annotation.RequiresApi
import java.io.UnsupportedEncodingException
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.ExperimentalUnsignedTypes

object Utility : UtilityInterface{
    /**
     * Discards every message, so calls made through UtilityInterface.log produce no output.
     */
    override fun log(verbose: String, tag: String, msg: String) {
        // No-op
    }

    /**
     * The 0xF masks remove the sign extension from toInt(). For 0xAB (-85), -85 shr 4 = -6 and 0xF
     * gives 10, which is 'a', and -85 and 0xF gives 11, which is 'b'.
     */
    private fun byteToHex(b: Byte): String {
        val radix = 16
        val high = Character.forDigit(b.toInt() shr 4 and 0xF, radix)
        val low = Character.forDigit(b.toInt() and 0xF, radix)
        return String(charArrayOf(high, low))
    }

    /**
     * Produces lowercase hex, two characters per byte, with no separators; an empty array gives an
     * empty string.
     */
    override fun bytesToHex(byteArray: ByteArray): String {
        val ret = StringBuffer()
        for (i in byteArray) ret.append(byteToHex(i))
        return ret.toString()
    }

    override fun encodeBase64(bytes: ByteArray): String {
        // NO_WRAP keeps the output on one line with no trailing newline.
        val output = Base64.encodeToString(bytes, Base64.NO_WRAP)
        return output
    }

    override fun encodeStringBase64(anyString: String): String {
        // Encodes the UTF-8 bytes of the text, so a non-ASCII character contributes several bytes
        // before encoding.
        val bytes = anyString.toByteArray(Charset.forName("UTF-8"))
        val output = Base64.encodeToString(bytes, Base64.NO_WRAP)
        return output
    }

    override fun base64Decode(anyString: String): ByteArray {
        // Throws IllegalArgumentException on malformed input, which authenticateAkaChallenge
        // catches to reject a bad challenge.
        return Base64.decode(anyString, Base64.NO_WRAP)
    }

    /**
     * Returns the first non-loopback address of the requested family, in the order the interfaces
     * and their addresses enumerate, or "" when none matches.
     */
    override fun getLocalIpAddress(useIPv4: Boolean): String {
        val interfaces: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
        for (intf in interfaces) {
            val addrs: List<InetAddress> = Collections.list(intf.inetAddresses)
            for (addr in addrs) {
                if (!addr.isLoopbackAddress) {
                    val sAddr = addr.hostAddress
                    // An address counts as IPv6 exactly when its text contains a colon.
                    val isIPv4 = sAddr.indexOf(':') < 0
                    if (useIPv4) {
                        if (isIPv4) {
                            return sAddr
                        }
                    } else {
                        if (!isIPv4) {
                            val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                            // For example, "fe80::a1b2%wlan0" becomes "FE80::A1B2".
                            return if (delim < 0) sAddr.uppercase() else sAddr.substring(
                                0,
                                delim
                            ).uppercase()
                        }
                    }
                }
            }
        }
        return ""
    }

    @RequiresApi(Build.VERSION_CODES.O)
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class, InvalidKeyException::class)
    override fun computeMac(
        kAut: ByteArray,
        res: ByteArray,
        zerosMac: ByteArray,
        value: Byte
    ): ByteArray {
        // The message is res followed directly by zerosMac, since the empty arrays add no bytes.
        val message = byteArrayOf() + res + byteArrayOf() + zerosMac

        println("result:${bytesToHex(message)}")
        val macAlgorithm = "HmacSHA1"
        val signingKey = SecretKeySpec(kAut, macAlgorithm)
        val mac = Mac.getInstance(macAlgorithm)
        mac.init(signingKey)
        val sign = mac.doFinal(message)
        // HMAC-SHA1 yields 20 bytes, and only the first 16 are returned.
        val value = sign.copyOf(16)
        Log.i("security_module", "hmac-sha1: mac:${bytesToHex(value)}")
        return value;

    }

    @SuppressLint("MissingPermission", "HardwareIds")
    @RequiresApi(Build.VERSION_CODES.P)
    override fun getImsi(context: Context, subID: Int?): String {
        // With a subscription id the query goes to that subscription's TelephonyManager, otherwise
        // to the default one; a null subscriberId becomes "".
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return if (subID != null) {
            val imsi = telephonyManager.createForSubscriptionId(subID.toInt()).subscriberId
            imsi ?: ""
        } else {
            val imsi = telephonyManager.subscriberId
            imsi ?: ""
        }
    }


    @SuppressLint("MissingPermission", "HardwareIds")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun getEid(context: Context, slotId: Int?): String {
        val mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var embeddedCardID : String =""
        // Without a slotId no card is inspected and "" is returned; otherwise the first eUICC
        // card's EID wins, with a null EID mapped to "".
        if (slotId != null) {
            for (item in mTelephonyManager.createForSubscriptionId(slotId).uiccCardsInfo){
                if(item.isEuicc){
                    embeddedCardID = item.eid ?: ""
                    break
                }
            }
        }

        return embeddedCardID
    }

    override fun buildNai(imsi: String, imsiDomain: String): String {
        return "0$imsi@$imsiDomain"
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    @RequiresApi(Build.VERSION_CODES.O)
    override fun getIccId(context: Context): String {
        val mSubscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // Returns the ICCID of the first active embedded subscription; physical SIMs are skipped,
        // and a null list or no embedded entry gives "".
        for (item in mSubscriptionManager.activeSubscriptionInfoList.orEmpty()) {
            if (item.isEmbedded){
                return item.iccId
            }
        }
        return ""
    }


    override fun concatBytes(resBytes: ByteArray, macBytes: ByteArray): ByteArray {
        return byteArrayOf() + resBytes + byteArrayOf() + macBytes
    }

    override fun concatMccMnc(mccmncValues: MutableList<String>): String {
        // Puts element 1 before element 0, so ["310", "260"] from getMccMnc becomes "260310". The
        // list needs at least two entries, and an empty list throws IndexOutOfBoundsException.
        return "" + mccmncValues[1] + "" + mccmncValues[0] + ""
    }
    /**
     * Expects an even number of hex digits, two per output byte, so "10ab" gives [0x10, 0xAB];
     * with an odd length, hexString[i + 1] runs past the end.
     */
    fun hexToBytes(hexString: String): ByteArray {
        val length = hexString.length
        val bytes = ByteArray(length / 2)
        for (i in 0 until length step 2) {
            bytes[i / 2] = ((Character.digit(hexString[i], 16) shl 4) + Character.digit(hexString[i + 1], 16)).toByte()
        }
        return bytes
    }

    @SuppressLint("MissingPermission", "HardwareIds")
    @RequiresApi(Build.VERSION_CODES.O)
    fun getIccAuthentication(context: Context, akaChallenge: String, subId: Int?): String? {
        var response: String? = ""
        val hasCarrierPrivileges: Boolean
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The privilege check and the later authentication call use the same subscription scope,
        // so the check applies to the SIM that answers.
        hasCarrierPrivileges = if (subId != null) {
            val tm = telephonyManager.createForSubscriptionId(subId.toInt())
            tm.hasCarrierPrivileges();
        } else {
            telephonyManager.hasCarrierPrivileges()
        }

        Log.i("security_module" , "security_module argument 'aka-challenge' passed to getIccAuthentication is: $akaChallenge");
        Log.i("security_module", "security_module hasCarrierPrivileges = $hasCarrierPrivileges")
        if (hasCarrierPrivileges == true) {
            response = if(subId != null){
                val tm = telephonyManager.createForSubscriptionId(subId.toInt())
                tm.getIccAuthentication(TelephonyManager.APPTYPE_USIM, TelephonyManager.AUTHTYPE_EAP_AKA, akaChallenge)
            } else {
                telephonyManager.getIccAuthentication(TelephonyManager.APPTYPE_USIM, TelephonyManager.AUTHTYPE_EAP_AKA, akaChallenge)
            }
            // The response carries session keys, so only its presence is logged
            Log.i("security_module" , "getAkaChallengeRsp, return from getICCAuthentication received: ${response != null}");
            return response
        }
        Log.i("security_module" , "getAkaChallengeRsp, return null when hasCarrierPrivileges() return $hasCarrierPrivileges");

        return null
    }

    /**
     * Decodes the Base64 challenge and takes two 16-byte fields from fixed offsets, prefixing each
     * with a 0x10 length byte. It then submits the Base64 of that 34-byte payload to
     * getIccAuthentication. The result is null for invalid Base64, a challenge under 48 bytes, or
     * missing carrier privileges.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun authenticateAkaChallenge(context: Context, akaChallenge: String, subId: Int?): String? {
        Log.i("security_module", "aka-challenge to be decoded: $akaChallenge")
        val base64Decoded: ByteArray = try {
            base64Decode(akaChallenge)
        } catch (e: IllegalArgumentException) {
            Log.i("security_module", "aka-challenge is not valid base64")
            return null
        }
        Log.i("security_module", "${base64Decoded.toString(Charset.forName("UTF-8"))}")
        //convert base64 decoded bytes to hex string
        val hexChallenge = bytesToHex(base64Decoded)
        Log.i("security_module", "hexChallenge:${hexChallenge}")
        // 96 hex characters are 48 bytes, the end of the AUTN slice. Hex 24..56 is bytes 12 to 27
        // (RAND) and hex 64..96 is bytes 32 to 47 (AUTN); bytes 0 to 11, 28 to 31 and anything
        // past 47 are ignored.
        if (hexChallenge.length < 96) {
            Log.i("security_module", "aka-challenge too short: ${base64Decoded.size} bytes")
            return null
        }
        //Extract RAND from hex string
        val rand = hexChallenge.substring(24, 56)
        //Extract AUTN from hex string
        val autn = hexChallenge.substring(64, 96)
        // Concatenate Rand Autn hex string
        val AutnRand = "10$rand" + "10$autn"
        //debug log the values
        Log.i("security_module", "rand:$rand autn:$autn, autnRand:$AutnRand")
        //Hex-decode the Autn+Rand combination
        val hexDecoded = hexToBytes(AutnRand)
        Log.i("security_module", "hexDecoded autnRand:$hexDecoded")
        val base64EncodedAutnRand = encodeBase64(hexDecoded)
        Log.i("security_module", "base64EncodedAutnRand:$base64EncodedAutnRand")

        // The payload sent is 0x10, the 16 RAND bytes, 0x10 and the 16 AUTN bytes, in that order.
        return getIccAuthentication(context,base64EncodedAutnRand, subId)
    }

    /**
     * Reads the byte as an unsigned length from 0 to 255, so 0x80 counts as 128 rather than -128;
     * returns null when the index lies outside the array.
     */
    private fun lengthAt(bytes: ByteArray, index: Int): Int? {
        return if (index in bytes.indices) bytes[index].toInt() and 0xFF else null
    }

    /**
     * Byte 1 is the RAND length, RAND starts at byte 2, the next byte is the AUTN length and AUTN
     * follows it. With a 16-byte RAND, the AUTN length sits at byte 18 and AUTN starts at byte 19.
     * A missing length byte, or a field that runs past the end, gives an empty array.
     */
    override fun  extractAutnValue(autheticationRspBytes:ByteArray): ByteArray {
        // extract AUTN
        val rand_len = lengthAt(autheticationRspBytes, 1) ?: return ByteArray(0)
        val autn_len = lengthAt(autheticationRspBytes, rand_len + 2) ?: return ByteArray(0)
        if (rand_len + 3 + autn_len > autheticationRspBytes.size) return ByteArray(0)
        return autheticationRspBytes.copyOfRange ( rand_len+3, rand_len +3 +autn_len)
    }

    /**
     * Follows the same layout one field further: the CK length byte sits at rand_len + autn_len +
     * 3, and CK starts right after it. With 16-byte RAND and AUTN, the length is byte 35 and CK
     * starts at byte 36. Only the CK span is returned, and out-of-range lengths give an empty
     * array.
     */
    override fun extractCkIk(autheticationRspBytes:ByteArray):ByteArray {
        val rand_len = lengthAt(autheticationRspBytes, 1) ?: return ByteArray(0)
        val autn_len = lengthAt(autheticationRspBytes, rand_len + 2) ?: return ByteArray(0)
        val ck_len = lengthAt(autheticationRspBytes, rand_len + autn_len + 3) ?: return ByteArray(0)
        println("ckLen:${autn_len}")
        println("ikLen:${autn_len}")
        if ((rand_len + autn_len + 3) + 1 + ck_len > autheticationRspBytes.size) return ByteArray(0)
        // extract CK -> StartIndex = (IndexOf CK len)+1, length=CKlen
        return autheticationRspBytes.copyOfRange ( (rand_len + autn_len + 3)+1, (rand_len + autn_len + 3)+1 + ck_len)
    }

    /**
     * Drops the two-byte header and keeps as many bytes as byte 1 states. For example, [0xDB,
     * 0x03, a, b, c, d] returns [a, b, c]; a length past the end gives an empty array.
     */
    override fun stripHeader(autheticationRspBytes: ByteArray): ByteArray{
        val len = lengthAt(autheticationRspBytes, 1) ?: return ByteArray(0)
        if (len + 2 > autheticationRspBytes.size) return ByteArray(0)
        return autheticationRspBytes.copyOfRange ( 2, len+2)
    }


    /**
     * Hashes imsiEAP, ik and ck concatenated in that order into a 20-byte SHA-1 value, so swapping
     * ik and ck changes the result.
     */
    override fun sha1Digest(imsiEAP: ByteArray, ik: ByteArray, ck: ByteArray): ByteArray {
        val digest = MessageDigest.getInstance("SHA-1")
        digest.reset()
        digest.update(imsiEAP + ik + ck)
        return digest.digest()
    }

    /**
     * Appends 64 zero bytes to mkBytes, passes the result to FipsRandom.instance.generateKeyBlock
     * and returns bytes 16 to 31 of the block. The block must hold at least 32 bytes or
     * copyOfRange throws.
     */
    @ExperimentalUnsignedTypes
    override fun generateFipsKey(mkBytes: ByteArray): ByteArray {
        val xKey = mkBytes + ByteArray(64)
        val fipsRandom = FipsRandom.instance
        val cKeyBlock = fipsRandom.generateKeyBlock(xKey)
        val rand_K = cKeyBlock.copyOfRange(16, 32)
        return rand_K
    }

    /**
     * Splits simOperator after its third character, so "310260" gives ["310", "260"]; when the SIM
     * is not ready the list is empty.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    override fun getMccMnc(context: Context): MutableList<String> {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return if(telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            val telephonyOperator = telephonyManager.simOperator
            val mmc = telephonyOperator.substring(0, 3)
            val mn: String = telephonyOperator.substring(3,telephonyOperator.length)
            return arrayListOf (mmc, mn)
        } else {
            ArrayList()
        }
    }

    /**
     * On API 28 and up, it keeps the slot index of the last embedded and of the last physical
     * active subscription seen, each 0 when none matches. It then reads the IMEI of the slot
     * chosen by isEsim. Older versions read deviceId instead, and a null result becomes "".
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    override fun getImei(context: Context, isEsim: Boolean): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val mSubscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        var pSimSlotIndex: Int = 0
        var eSimSlotIndex: Int = 0
        var imei: String?
        if (Build.VERSION.SDK_INT >= 28) {
            for (item in mSubscriptionManager.activeSubscriptionInfoList.orEmpty()){
                if(item.isEmbedded){
                    eSimSlotIndex = item.getSimSlotIndex()
                } else {
                    pSimSlotIndex = item.getSimSlotIndex()
                }
            }
            imei = if(isEsim) {
                Log.i("security_module", "slot for eSIM:${eSimSlotIndex}")
                tm.getImei(eSimSlotIndex!!.toInt())
            } else {
                Log.i("security_module", "slot for pSIM:${pSimSlotIndex}")
                tm.getImei((pSimSlotIndex.toInt()))
            }

        } else {
            imei = tm.deviceId
        }
        Log.i("security_module", "imei:$imei")
        return imei ?: ""
    }

    /**
     * Only a 15-character IMEI is converted, split 8-6-1, so "490154203237518" gives
     * "urn:gsma:imei:49015420-323751-8"; any other length returns "".
     */
    override fun imeiToUrn(imei: String): String {
        var urn = ""
        if (imei.length == 15) {
            urn = "urn:gsma:imei:${imei.substring(0, 8)}-${imei.substring(8, 8 + 6)}-${imei[14]}"
        }
        return urn
    }


}
