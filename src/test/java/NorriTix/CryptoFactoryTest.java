package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Ciphers, digests and MACs as their users take them from CipherFactory (MessageDigester,
 * Pbkdf2Generator, the archives' AES), against published vectors; FIPS mode as
 * RestDriverInfo.enableFipsCompliance applies it.
 */
class CryptoFactoryTest {
  @AfterEach
  void fipsOff() {
    CryptoSettings.fipsMode = false;
  }

  @Test
  void digestsThroughMessageDigester() throws Exception {
    byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
    assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestsTest.hex(MessageDigester.sha1Digest(abc)));
    assertEquals("4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa", DigestsTest.hex(MessageDigester.digest("sha512/224", abc)));
    MessageDigester shake = new MessageDigester("SHAKE256");
    shake.update("a".getBytes());
    shake.updateRange("xbcx".getBytes(), 1, 2);
    assertEquals("483366601360a8771c6863080cc4114d8db44530f8f1e1ee4f94ea37e78b5739d5a15bef186a5386c75744c0527e1faa9f8726e462a12a4feb06bd8801e751e4", DigestsTest.hex(shake.digestFinal()));
    assertEquals(null, MessageDigester.digest("", abc));
    assertEquals(0, MessageDigester.sha1Digest(null).length);
  }

  @Test
  void pbkdf2AndAesThroughTheFactory() throws Exception {
    // RFC 6070 case 2
    assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0d8de8957", DigestsTest.hex(new Pbkdf2Generator("password".getBytes(), "salt".getBytes(), 2).derive(20)));
    // FIPS-197 appendix C.1 and C.3
    byte[] key = StreamCiphersTest.unhex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
    byte[] plain = StreamCiphersTest.unhex("00112233445566778899aabbccddeeff");
    for (int len : new int[] { 16, 32 }) {
      BlockCipher aes = CipherFactory.getCipher("aes");
      CipherFactory.setMode(aes, 2);
      CipherFactory.setPadding(aes, 3);
      CipherFactory.setKey(aes, java.util.Arrays.copyOf(key, len));
      byte[] out = aes.createEncryptor().doFinal(plain, 0, 16);
      assertEquals(len == 16 ? "69c4e0d86a7b0430d8cdb78070b4c55a" : "8ea2b7ca516745bfeafc49904b496089", DigestsTest.hex(out));
    }
  }

  @Test
  void fipsModeRefusesMdDigestsAndOtherKeyProviders() throws Exception {
    RestDriverInfo.enableFipsCompliance();
    assertEquals(true, CryptoSettings.fipsMode);
    assertEquals("Hash algorithm \"MD5\" is not supported in FIPS compliance mode.",
        assertThrows(OperationException.class, () -> MessageDigester.digest("md5", new byte[0])).getMessage());
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", DigestsTest.hex(MessageDigester.digest("SHA256", "abc".getBytes())));
    // DSA keys are made by the BCFIPS provider only, which is not installed here
    rssbus.RSBException dsa = assertThrows(rssbus.RSBException.class, () -> CertificateBuilderTest.load("PEMKEY_FILE", CertificateBuilderTest.path("dsa1.pem"), ""));
    assertEquals("280", dsa.getCode());
    assertTrue(dsa.getMessage().endsWith("Could not validate DSA key data."), dsa.getMessage());
  }
}
