/*
 * Computes an HMAC over a caller-supplied MessageDigest with a 64-byte block size. Callers pass
 * the key through normalizeKey first, because hmac reads exactly 64 key bytes and throws on a
 * shorter array.
 */
package NorriTix;

import java.security.MessageDigest;

class HmacUtil {
    private static final int BLOCK_SIZE = 64;
    private static final int IPAD = 54;
    private static final int OPAD = 92;

    // H((key ^ opad) || H((key ^ ipad) || message)); key must already be BLOCK_SIZE bytes long
    static byte[] hmac(MessageDigest digest, byte[] key, byte[] message) {
        byte[] ipad = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            ipad[i] = (byte) (key[i] ^ IPAD);
        }
        byte[] opad = new byte[BLOCK_SIZE];
        for (int i = 0; i < BLOCK_SIZE; i++) {
            opad[i] = (byte) (key[i] ^ OPAD);
        }
        byte[] inner = new byte[BLOCK_SIZE + message.length];
        System.arraycopy(ipad, 0, inner, 0, BLOCK_SIZE);
        System.arraycopy(message, 0, inner, BLOCK_SIZE, message.length);
        byte[] innerHash = digest.digest(inner);
        byte[] outer = new byte[BLOCK_SIZE + innerHash.length];
        System.arraycopy(opad, 0, outer, 0, BLOCK_SIZE);
        System.arraycopy(innerHash, 0, outer, BLOCK_SIZE, innerHash.length);
        return digest.digest(outer);
    }

    /**
     * Keys longer than the block are hashed first; the result, or a short key, is right-padded
     * with zeros to 64 bytes, so a 20-byte key becomes those 20 bytes followed by 44 zeros.
     */
    static byte[] normalizeKey(MessageDigest digest, byte[] key) throws ProcessingException {
        if (key.length > BLOCK_SIZE) {
            key = digest.digest(key);
        }
        byte[] normalized = new byte[BLOCK_SIZE];
        System.arraycopy(key, 0, normalized, 0, Math.min(BLOCK_SIZE, key.length));
        return normalized;
    }
}
