/*
 * Decodes XOR-masked byte tables into strings and an RSA modulus, signs text with HMAC-SHA256,
 * runs device and package checks, and wraps a string payload in RSA blocks and back. p115Encrypt
 * scrambles UTF-8 bytes with KEY1_RSA and KEY2_RSA, pads them into 117-byte chunks and raises each
 * to RSA_E modulo the number from RSA_N_BYTES. p115Decrypt opens the blocks with rsaDecryptBlock,
 * then builds two XOR keys from the first 16 recovered bytes via gktsReassemble and rsaGenKey.
 * RSA_N_BYTES is lazy and shared by both block ciphers and gktsReassemble, so RSA_N_ENC needs 128
 * bytes, KEY1_RSA 4 and KEY2_RSA 12.
 */
package com.peltania.phone.shield

import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import com.peltania.phone.App
import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object EchoShieldFallback {
    /**
     * getString finds entries by their position in strings; id is never read.
     */
    private data class EncString(val id: Int, val data: ByteArray)

    /**
     * mask and each keys entry are indexed by i % 16, so each needs 16 bytes, and keys needs an
     * entry for every index of strings.
     */
    private val mask = byteArrayOf()
    private val keys = arrayOf<ByteArray>()

    private val strings = listOf<EncString>()

    internal val KEY1_RSA = byteArrayOf()
    internal val KEY2_RSA = byteArrayOf()
    internal val RSA_N_ENC = byteArrayOf()

    private val G_FRAG = arrayOf<ByteArray>()
    private val G_DECODER_ENC = byteArrayOf()

    // RSA modulus, XOR-decoded from RSA_N_ENC with KEY1_RSA and KEY2_RSA
    internal val RSA_N_BYTES: ByteArray by lazy {
        /**
         * Byte i is RSA_N_ENC[i] XOR KEY1_RSA[i and 3] XOR KEY2_RSA[i % 12]; for example, i = 13
         * uses KEY1_RSA[1] and KEY2_RSA[1].
         */
        ByteArray(128) { i ->
            val b = (RSA_N_ENC[i].toInt() and 0xFF)
            val k1 = KEY1_RSA[i and 3].toInt() and 0xFF
            val k2 = KEY2_RSA[i % 12].toInt() and 0xFF
            ((b xor k1) and 0xFF xor k2 and 0xFF).toByte()
        }
    }

    /**
     * Signum 1 reads the bytes as an unsigned magnitude, so a set top bit cannot make the modulus
     * negative.
     */
    private val RSA_N: BigInteger by lazy { BigInteger(1, RSA_N_BYTES) }
    /**
     * 0x10001 is 65537, the usual RSA public exponent.
     */
    private val RSA_E = BigInteger("10001", 16)

    /**
     * Returns null for an index past the end of strings; otherwise each char is a data byte XOR
     * keys[id] XOR mask, widened to 0–255, so only single-byte characters come out.
     */
    fun getString(id: Int): String? {
        val e = strings.getOrNull(id) ?: return null
        val key = keys[id]
        val out = CharArray(e.data.size) { i ->
            val x = e.data[i].toInt() and 0xFF
            val k = key[i % 16].toInt() and 0xFF
            val m = mask[i % 16].toInt() and 0xFF
            (x xor k xor m).toChar()
        }
        return String(out)
    }

    fun getHmacSecret(): String? = getString(1)
    fun getApiBase(): String? = getString(0)

    fun hmacSign(data: String, key: String): String? {
        return try {
            // Failures in getInstance, init or doFinal are all turned into null by the catch.
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            val result = mac.doFinal(data.toByteArray(Charsets.UTF_8))
            result.joinToString("") { "".format(it) }
        } catch (_: Exception) { null }
    }

    // ── Security Checks ──

    fun isDuoboDevice(): Boolean {
        // Both fields are lowercased, so the matches below are case-insensitive.
        val mfr = Build.MANUFACTURER.lowercase()
        val model = Build.MODEL.lowercase()
        return mfr.contains("doopoo") || mfr.contains("") || mfr.contains("")
                || model.contains("doopoo") || model.contains("")
                || model.contains("") || model.contains("")
    }

    fun isFridaDetected(): Boolean = false
    fun isDebugged(): Boolean = false
    fun isEmulator(): Boolean = false
    fun isRooted(): Boolean = false

    // ── RSA CIPHER ──

    private fun rsaEncryptBlock(input: ByteArray): ByteArray {
        // The ciphertext c is m^e mod n. toByteArray is minimal two's complement, so it can be 129
        // bytes with a sign byte or shorter than 128. The else branch drops the sign byte and
        // right-aligns the rest, so a 127-byte result lands at offset 1.
        val m = BigInteger(1, input)
        val c = m.modPow(RSA_E, RSA_N)
        val raw = c.toByteArray()
        return if (raw.size == 128) raw
        else ByteArray(128).also {
            val offset = if (raw[0].toInt() == 0 && raw.size > 128) 1 else 0
            val n = (raw.size - offset).coerceAtMost(128)
            System.arraycopy(raw, offset, it, (128 - n).coerceAtLeast(0), n)
        }
    }

    /**
     * Uses the same public exponent as rsaEncryptBlock, so it opens blocks produced with the
     * matching private exponent.
     */
    private fun rsaDecryptBlock(input: ByteArray, outSize: Int): ByteArray? {
        val c = BigInteger(1, input)
        val m = c.modPow(RSA_E, RSA_N)
        // toByteArray drops leading zero bytes, so raw usually starts at 02; the scan below
        // accepts either form.
        val raw = m.toByteArray()

        // Strip PKCS#1 v1.5 padding: 00 02 [random non-zero] 00 [data]
        var dataStart = -1
        var inPadding = false
        // Bytes before the 02 marker are skipped. After it, the first zero byte is the separator.
        for (i in raw.indices) {
            if (!inPadding && raw[i] == 0.toByte()) continue
            if (!inPadding && raw[i] == 2.toByte()) { inPadding = true; continue }
            if (inPadding && raw[i] == 0.toByte()) { dataStart = i; break }
        }
        // A separator before index 10 means too little padding, and the null stops p115Decrypt's
        // block loop.
        if (dataStart < 0 || dataStart < 10) return null
        // For example, a 127-byte raw with the separator at 20 yields 106 data bytes, capped at
        // outSize.
        val kLen = (raw.size - dataStart - 1).coerceAtMost(outSize)
        return raw.copyOfRange(dataStart + 1, dataStart + 1 + kLen)
    }

    /**
     * Copies 18 eight-byte fragments into a 144-byte table. Each fragment's slot is the low 5 bits
     * of a decoded byte; a slot of 18 or more falls back to i. A decoded 0x23 gives slot 3, bytes
     * 24–31. Repeated slots overwrite and leave other slots zero.
     */
    private fun gktsReassemble(): ByteArray {
        val result = ByteArray(18 * 8)
        for (i in 0 until 18) {
            val raw = (G_DECODER_ENC[i].toInt() and 0xFF) xor
                      (RSA_N_BYTES[i + 2].toInt() and 0xFF) xor 0x5A
            val pos = raw and 0x1F
            val dst = if (pos < 18) pos else i
            for (j in 0 until 8) result[dst * 8 + j] = G_FRAG[i][j]
        }
        return result
    }

    /**
     * key[i] = ((kts[i*sklen] + randKey[i]) mod 256) XOR kts[(sklen-1-i)*sklen]. With sklen 12,
     * indices run 0..132 up and 132..0 down, inside the 144-byte table.
     */
    private fun rsaGenKey(randKey: ByteArray, sklen: Int, kts: ByteArray): ByteArray {
        val key = ByteArray(sklen)
        var foSixY = (sklen - 1) * sklen
        var foOneFour = 0
        for (i in 0 until sklen) {
            val six = (kts[foOneFour].toInt() and 0xFF)
            val one = (randKey[i].toInt() and 0xFF)
            val four = (kts[foSixY].toInt() and 0xFF)
            key[i] = (((six + one) and 0xFF) xor four).toByte()
            foSixY -= sklen
            foOneFour += sklen
        }
        return key
    }

    /**
     * XOR-scrambles the input, prefixes it with 16 zero bytes and RSA-encrypts it
     * in PKCS#1 v1.5 type-2 padded blocks.
     */
    fun p115Encrypt(input: String): String? {
        return try {
            // Rejects empty input and input longer than 100,000 chars before any work.
            if (input.isEmpty() || input.length > 100_000) return null
            val inputBytes = input.toByteArray(Charsets.UTF_8)
            val inputLen = inputBytes.size
            // The steps are: XOR with the 4-byte KEY1_RSA cycle, reverse, then XOR with KEY2_RSA
            // by reversed position. p115Decrypt applies its derived keys in the mirror order.
            val plainBytes = ByteArray(inputLen) { i ->
                (inputBytes[i].toInt() xor (KEY1_RSA[i and 3].toInt() and 0xFF)).toByte()
            }
            plainBytes.reverse()
            for (i in plainBytes.indices) {
                plainBytes[i] = (plainBytes[i].toInt() xor (KEY2_RSA[i % 12].toInt() and 0xFF)).toByte()
            }
            // The first 16 bytes stay zero. This is the prefix p115Decrypt reads as its key bytes.
            val paddedSize = inputLen + 16
            val paddedData = ByteArray(paddedSize)
            System.arraycopy(plainBytes, 0, paddedData, 16, paddedData.size - 16)
            val rnd = SecureRandom()
            // One block per 117 bytes plus one spare. For example, 216 bytes give 2 blocks, or 256
            // bytes. An unused spare is trimmed by copyOf(offset).
            val result = ByteArray((paddedData.size / 117 + 1) * 128)
            var pos = 0; var offset = 0
            while (pos < paddedData.size) {
                // 117 is 128 minus the 11 bytes of minimum PKCS#1 v1.5 overhead.
                val len = (paddedData.size - pos).coerceAtMost(117)
                val block = ByteArray(128); block[0] = 0; block[1] = 2
                // ze is the separator index, so the data fills the last len bytes. With len 117,
                // ze is 10, leaving 8 random bytes at 2–9.
                val ze = 127 - len
                val rndBytes = ByteArray(128)
                rnd.nextBytes(rndBytes)
                // Masking with 0xFE and OR-ing 1 forces each padding byte to be odd, so never
                // zero, which keeps the separator scan exact.
                for (j in 2 until ze) block[j] = (rndBytes[j].toInt() and 0xFE or 1).toByte()
                block[ze] = 0
                System.arraycopy(paddedData, pos, block, 128 - len, len)
                System.arraycopy(rsaEncryptBlock(block), 0, result, offset, 128)
                offset += 128; pos += len
            }
            Base64.encodeToString(result.copyOf(offset), Base64.NO_WRAP)
        } catch (_: Exception) { null }
    }

    /**
     * Decrypts the RSA blocks, then unscrambles the payload with keys derived
     * from its first 16 bytes.
     */
    fun p115Decrypt(b64: String): String? {
        return try {
            // Base64 text must be a multiple of 4 chars long.
            if (b64.isEmpty() || b64.length % 4 != 0) return null
            val data = Base64.decode(b64, Base64.DEFAULT)
            if (data.isEmpty()) return null
            val decrypted = ByteArray(data.size)
            var decLen = 0; var off = 0
            // Only whole 128-byte blocks are read; a trailing partial block is ignored.
            while (off < data.size && data.size - off >= 128) {
                val block = data.copyOfRange(off, off + 128)
                val result = rsaDecryptBlock(block, 256)
                if (result == null) break
                if (result.isNotEmpty() && decLen + result.size <= decrypted.size) {
                    System.arraycopy(result, 0, decrypted, decLen, result.size)
                    decLen += result.size
                }
                off += 128
            }
            // At least 16 bytes are needed to form the key prefix.
            if (decLen < 16) return null
            val key = decrypted.copyOfRange(0, 16)
            val dataEnc = decrypted.copyOfRange(16, decLen)
            val kts = gktsReassemble()
            val key2 = rsaGenKey(key, 12, kts)
            // The steps are: XOR with the 12-byte key, reverse, then XOR with the 4-byte key. Both
            // keys come from the first bytes of the same 16-byte prefix.
            for (i in dataEnc.indices) dataEnc[i] = (dataEnc[i].toInt() xor (key2[i % 12].toInt() and 0xFF)).toByte()
            dataEnc.reverse()
            val key3 = rsaGenKey(key, 4, kts)
            for (i in dataEnc.indices) dataEnc[i] = (dataEnc[i].toInt() xor (key3[i % 4].toInt() and 0xFF)).toByte()
            // Malformed UTF-8 is replaced with substitution characters rather than thrown.
            String(dataEnc, Charsets.UTF_8)
        } catch (_: Exception) { null }
    }

    // ── Signature Verification ──

    fun checkSignature(): Boolean {
        return try {
            // Anti-clone: verify signature matches known certificate hashes
            val trustedCerts = listOf("", "", "")
            if (!trustedCerts.any { it.startsWith("") || it.startsWith("") }) return false

            // GET_SIGNATURES is deprecated, hence the suppression; only the first signer is hashed
            // below.
            @Suppress("DEPRECATION")
            val pi = App.instance.packageManager.getPackageInfo(
                App.instance.packageName, PackageManager.GET_SIGNATURES
            )
            // A package without signatures fails the check.
            val sig = pi.signatures?.firstOrNull() ?: return false
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(sig.toByteArray()).joinToString("") { "".format(it) }
            trustedCerts.contains(hash)
        } catch (_: Exception) { false }
    }

    fun verifyApkEntries(): Boolean {
        return try {
            // Verify integrity of critical APK entries
            val info = App.instance.packageManager.getPackageInfo(App.instance.packageName, 0)
            // Missing applicationInfo, an unreadable APK or any thrown exception yields false.
            val sourceDir = info.applicationInfo?.sourceDir ?: return false
            java.util.zip.ZipFile(sourceDir).use { zip ->
                val expected = listOf("AndroidManifest.xml", "classes.dex", "resources.arsc")
                // Checks only that each named entry exists, not its contents.
                expected.all { zip.getEntry(it) != null }
            }
        } catch (_: Exception) { false }
    }
}
