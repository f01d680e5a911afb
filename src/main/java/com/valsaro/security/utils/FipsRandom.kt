package com.valsaro.security.utils

/**
 * The pseudo-random function of FIPS 186-2 (change notice 1, with XSEED = 0) that EAP-AKA
 * (RFC 4187, section 7) uses to expand the master key MK into K_encr, K_aut, MSK and EMSK.
 */
class FipsRandom private constructor() {

    /**
     * The first 20 bytes of xKey are the seed key XKEY; returns the 160-byte key block
     * K_encr (16) | K_aut (16) | MSK (64) | EMSK (64).
     */
    fun generateKeyBlock(xKey: ByteArray): ByteArray {
        var key = xKey.copyOf(KEY_LENGTH)
        val block = ByteArray(8 * KEY_LENGTH)
        for (n in 0 until 8) {
            val w = g(key)
            w.copyInto(block, n * KEY_LENGTH)
            key = addPlusOne(key, w)
        }
        return block
    }

    /** (1 + a + b) mod 2^160, both big-endian. */
    private fun addPlusOne(a: ByteArray, b: ByteArray): ByteArray {
        val sum = ByteArray(KEY_LENGTH)
        var carry = 1
        for (i in KEY_LENGTH - 1 downTo 0) {
            val s = (a[i].toInt() and 0xFF) + (b[i].toInt() and 0xFF) + carry
            sum[i] = s.toByte()
            carry = s shr 8
        }
        return sum
    }

    /** G(t, c): one SHA-1 compression of c, zero-padded to 64 bytes, from SHA-1's initial state. */
    private fun g(c: ByteArray): ByteArray {
        val m = c.copyOf(64)
        val w = IntArray(80)
        for (i in 0 until 16) {
            w[i] = ((m[4 * i].toInt() and 0xFF) shl 24) or ((m[4 * i + 1].toInt() and 0xFF) shl 16) or
                    ((m[4 * i + 2].toInt() and 0xFF) shl 8) or (m[4 * i + 3].toInt() and 0xFF)
        }
        for (i in 16 until 80) w[i] = Integer.rotateLeft(w[i - 3] xor w[i - 8] xor w[i - 14] xor w[i - 16], 1)
        val h = intArrayOf(0x67452301, 0xEFCDAB89.toInt(), 0x98BADCFE.toInt(), 0x10325476, 0xC3D2E1F0.toInt())
        var a = h[0]
        var b = h[1]
        var cc = h[2]
        var d = h[3]
        var e = h[4]
        for (i in 0 until 80) {
            val f = when {
                i < 20 -> ((b and cc) or (b.inv() and d)) + 0x5A827999
                i < 40 -> (b xor cc xor d) + 0x6ED9EBA1
                i < 60 -> ((b and cc) or (b and d) or (cc and d)) + 0x8F1BBCDC.toInt()
                else -> (b xor cc xor d) + 0xCA62C1D6.toInt()
            }
            val temp = Integer.rotateLeft(a, 5) + f + e + w[i]
            e = d
            d = cc
            cc = Integer.rotateLeft(b, 30)
            b = a
            a = temp
        }
        val out = ByteArray(KEY_LENGTH)
        intArrayOf(h[0] + a, h[1] + b, h[2] + cc, h[3] + d, h[4] + e).forEachIndexed { i, v ->
            for (j in 0 until 4) out[4 * i + j] = (v ushr (24 - 8 * j)).toByte()
        }
        return out
    }

    companion object {
        private const val KEY_LENGTH = 20

        val instance = FipsRandom()
    }
}
