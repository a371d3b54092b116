package NorriTix;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keys of WinZip AES: PBKDF2 with HMAC-SHA1 and 1000 iterations over the password and the
 * salt gives the encryption key, the authentication key and a 2-byte password verifier.
 */
class KeyDerivation {
  private byte[] encryptionKey;
  private byte[] authenticationKey;
  private byte[] passwordVerifier;

  void derive(byte[] password, byte[] salt, AesParameters params) throws OperationException {
    int n = params.getKeyLength();
    byte[] out = new byte[2 * n + 2];
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA1"));
      for (int block = 1, done = 0; done < out.length; block++) {
        mac.update(salt);
        byte[] u = mac.doFinal(new byte[] { (byte) (block >> 24), (byte) (block >> 16), (byte) (block >> 8), (byte) block });
        byte[] t = u.clone();
        for (int i = 1; i < 1000; i++) {
          u = mac.doFinal(u);
          for (int j = 0; j < t.length; j++) {
            t[j] ^= u[j];
          }
        }
        int len = Math.min(t.length, out.length - done);
        System.arraycopy(t, 0, out, done, len);
        done += len;
      }
    } catch (GeneralSecurityException e) {
      throw new OperationException(StringUtils.describe(e));
    }
    encryptionKey = java.util.Arrays.copyOfRange(out, 0, n);
    authenticationKey = java.util.Arrays.copyOfRange(out, n, 2 * n);
    passwordVerifier = java.util.Arrays.copyOfRange(out, 2 * n, 2 * n + 2);
  }

  byte[] getEncryptionKey() {
    return encryptionKey;
  }

  byte[] getAuthenticationKey() {
    return authenticationKey;
  }

  byte[] getPasswordVerifier() {
    return passwordVerifier;
  }
}
