package NorriTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import rssbus.RSBException;

/**
 * Keys and certificates made with openssl and ssh-keygen (src/test/resources/certs, password "secret") loaded the
 * way the *CertType settings name them; each key signs what its certificate's key verifies.
 */
class CertificateBuilderTest {
  static String path(String name) {
    return new File("src/test/resources/certs", name).getPath();
  }

  /** The files' text, one after another. */
  static String read(String... names) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (String name : names) {
      sb.append(new String(Files.readAllBytes(new File(path(name)).toPath())));
    }
    return sb.toString();
  }

  static CertificateBuilder load(String type, String store, String password) throws RSBException {
    CertificateBuilder cb = new CertificateBuilder();
    cb.load(StringUtils.parseCertStoreType(type), store, password, "*");
    return cb;
  }

  static void assertPair(PrivateKey key, PublicKey pub, String alg) throws Exception {
    Signature s = Signature.getInstance(alg);
    s.initSign(key);
    s.update("signed".getBytes());
    byte[] sig = s.sign();
    s.initVerify(pub);
    s.update("signed".getBytes());
    assertTrue(s.verify(sig), alg);
  }

  @Test
  void loadsPemPfxAndBlobs() throws Exception {
    PublicKey rsa = load("PEMKEY_FILE", path("rsacert.pem"), "").getPublicKey();
    // PBES2 (PBKDF2 with HMAC-SHA256, triple DES), OpenSSL's Proc-Type with AES-256, PKCS#12
    assertPair(load("PEMKEY_FILE", path("rsa8enc.pem"), "secret").getPrivateKey(), rsa, "SHA256withRSA");
    assertPair(load("PEMKEY_FILE", path("rsa1enc.pem"), "secret").getPrivateKey(), rsa, "SHA256withRSA");
    CertificateBuilder pfx = load("PFXFILE", path("rsa.pfx"), "secret");
    assertEquals("CN=rsa client", pfx.getCertificateChain()[0].getSubjectX500Principal().getName());
    assertPair(pfx.getPrivateKey(), rsa, "SHA256withRSA");
    String b64 = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(path("rsa.pfx")).toPath()));
    assertPair(load("PFXBLOB", b64, "secret").getPrivateKey(), rsa, "SHA256withRSA");
    // SEC1 EC, PBES2 with AES-256, OpenSSL DSA; a blob holding the key and the certificate
    PublicKey ec = load("PEMKEY_FILE", path("eccert.pem"), "").getPublicKey();
    assertPair(load("PEMKEY_FILE", path("ec1.pem"), "").getPrivateKey(), ec, "SHA256withECDSA");
    assertPair(load("PEMKEY_FILE", path("ec8aes.pem"), "secret").getPrivateKey(), ec, "SHA256withECDSA");
    CertificateBuilder dsa = load("PEMKEY_BLOB", read("dsa1.pem", "dsacert.pem"), "");
    assertPair(dsa.getPrivateKey(), dsa.getPublicKey(), "SHA256withDSA");
    // a DER PKCS#7 bundle of a chain (intermediate, end entity, root), ordered from the end entity
    X509Certificate[] p7b = load("P7BFILE", path("chain.p7b"), "").getCertificateChain();
    assertEquals("O=Test,CN=test leaf O=Test,CN=test intermediate O=Test,CN=test root", p7b[0].getSubjectX500Principal().getName()
        + " " + p7b[1].getSubjectX500Principal().getName() + " " + p7b[2].getSubjectX500Principal().getName());
    // OpenSSH keys of ssh-keygen, as SSHClientCert names them
    assertPair(load("PEMKEY_FILE", path("id_ecdsa"), "").getPrivateKey(), load("SSHPUBLIC_KEY_FILE", path("id_ecdsa.pub"), "").getPublicKey(), "SHA256withECDSA");
    assertPair(load("PEMKEY_FILE", path("id_ed25519"), "").getPrivateKey(), load("SSHPUBLIC_KEY_FILE", path("id_ed25519.pub"), "").getPublicKey(), "Ed25519");
  }

  @Test
  void wrongPasswordsAndStoresAreErrors() {
    RSBException pem = assertThrows(RSBException.class, () -> load("PEMKEY_FILE", path("rsa8enc.pem"), "wrong"));
    assertEquals("280", pem.getCode());
    assertTrue(pem.getMessage().contains("password was incorrect"), pem.getMessage());
    assertEquals("280", assertThrows(RSBException.class, () -> load("PEMKEY_FILE", path("rsa1enc.pem"), "wrong")).getCode());
    assertEquals("280", assertThrows(RSBException.class, () -> load("PFXFILE", path("rsa.pfx"), "wrong")).getCode());
    assertEquals("280", assertThrows(RSBException.class, () -> load("PEMKEY_BLOB", "not a key", "")).getCode());
    assertEquals("280", assertThrows(RSBException.class, () -> load("XMLFILE", path("rsacert.pem"), "")).getCode());
    assertEquals("The store holds a private key but no certificate for it.",
        assertThrows(RSBException.class, () -> load("PEMKEY_FILE", path("ec1.pem"), "").toKeyStore(new char[0])).getMessage());
  }
}
