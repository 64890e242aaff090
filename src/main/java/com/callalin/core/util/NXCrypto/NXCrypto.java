/*
 * Turns an encrypted response body back into plaintext and computes hex HMAC-SHA256 digests.
 * decrypt derives key and IV anew on every call from the key's digits, so no cipher state is kept
 * between calls. A failure in either method surfaces as IllegalStateException.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts Toy server responses. For AES the SHA-256 of the key's decimal text gives the
 * AES-128 key (its first 16 bytes) and the IV (its last 16 bytes).
 */
public class NXCrypto {

    public byte[] decrypt(byte[] data, NXToyCryptoType cryptoType, long key) {
        // NONE hands back the same array, with no copy.
        if (cryptoType == NXToyCryptoType.NONE) {
            return data;
        }
        try {
            // For key 42 the digest input is the two bytes "42"; a negative key keeps its minus
            // sign in that text.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(Long.toString(key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
            // A padding failure from a wrong key or damaged data is a GeneralSecurityException,
            // rethrown below.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Decrypt fail : " + e.getMessage(), e);
        }
    }

    /** HMAC-SHA256 of data under key, as lowercase hex. */
    public static String encodeHmacSha256ToHexString(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte, so a 32-byte MAC gives 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
