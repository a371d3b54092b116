package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

/**
 * PBKDF2 against RFC 6070 (HMAC-SHA1) and RFC 7914 (HMAC-SHA256), and PBKDF1, through
 * KeyDerivationSettings.
 */
class KeyDerivationTest {
  static KeyDerivationSettings kdf(String password, String salt, int iterations, int bits) {
    KeyDerivationSettings k = new KeyDerivationSettings();
    k.setPasswordString(password);
    k.setSaltString(salt);
    k.setIterationCount(iterations);
    k.setKeySize(bits);
    return k;
  }

  @Test
  void derivesKeys() throws Exception {
    assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", DigestsTest.hex(kdf("password", "salt", 2, 160).getKeyBytes()));
    assertEquals("4b007901b765489abead49d926f721d065a429c1", DigestsTest.hex(kdf("password", "salt", 4096, 160).getKeyBytes()));
    KeyDerivationSettings sha256 = kdf("", "salt", 1, 512);
    sha256.setHashAlgorithmName("HMACSHA256");
    assertEquals("55ac046e56e3089fec1691c22544b605f94185216dde0465e68b9d57c20dacbc49ca9cccf179b645991664b39d77ef317c71b845b1e30bd509112041d3a19783",
        sha256.deriveString("passwd"));
    // PBKDF1: SHA-1 of password and salt, then of itself, 3 times in all
    KeyDerivationSettings pbkdf1 = kdf("password", "salt", 3, 128);
    pbkdf1.setKdfName("PBKDF1");
    pbkdf1.setHashAlgorithmName("SHA1");
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    byte[] t = sha1.digest(sha1.digest(sha1.digest("passwordsalt".getBytes())));
    assertEquals(DigestsTest.hex(java.util.Arrays.copyOf(t, 16)), DigestsTest.hex(pbkdf1.getKeyBytes()));
    pbkdf1.setKeySize(256);
    assertThrows(ComponentRuntimeException.class, pbkdf1::getKeyBytes);
    assertEquals("The Enum string value 'SCRYPT' is invalid.", assertThrows(ComponentRuntimeException.class, () -> pbkdf1.setKdfName("SCRYPT")).getMessage());
  }
}
