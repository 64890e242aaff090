package com.callalin.core.requestpostman.constants;

/**
 * How a bolt response body is encrypted.
 */
public enum NXToyCryptoType {
    /** Plain text. */
    NONE,
    /** AES/CBC/PKCS5Padding, its key and IV derived from the long crypto key (see NXCrypto). */
    AES
}
