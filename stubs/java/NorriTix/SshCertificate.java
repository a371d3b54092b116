package NorriTix;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Enumeration;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;

/**
 * Stands in for the outside SSH component's certificate: the private key an SFTP client logs on
 * with, from a store of the given type (the SSHClientCertType values, by their index), handed on
 * to JSch. Key files and blobs (PEM, OpenSSH, PuTTY) go as they are; a PFX or JKS store gives its
 * first private key.
 */
public class SshCertificate {
  private final int storeType;
  private final String store;
  private final String password;
  private final String subject;

  public SshCertificate(int storeType, String store, String password, String subject) {
    this.storeType = storeType;
    this.store = store;
    this.password = password;
    this.subject = subject;
  }

  /**
   * Adds the key to the client; fails when the store cannot give one.
   */
  void addTo(JSch jsch) throws Exception {
    byte[] pw = StringUtils.isNullOrEmpty(password) ? null : password.getBytes(StandardCharsets.UTF_8);
    switch (storeType) {
      case 2: case 4:
        jsch.addIdentity("key", pem(loadStore(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(store)))), null, null);
        break;
      case 3: case 5:
        jsch.addIdentity("key", pem(loadStore(Base64.getDecoder().decode(store.trim()))), null, null);
        break;
      case 6: case 8: case 13: case 14:
        jsch.addIdentity(store, pw);
        break;
      case 7: case 9: case 10: case 15:
        jsch.addIdentity("key", store.getBytes(StandardCharsets.ISO_8859_1), null, pw);
        break;
      default:
        throw new JSchException("The SSHClientCertType of index " + storeType + " is not supported here.");
    }
  }

  private PrivateKey loadStore(byte[] data) throws Exception {
    char[] pw = StringUtils.defaultIfEmpty(password, "").toCharArray();
    KeyStore ks = KeyStore.getInstance(storeType == 4 || storeType == 5 ? "JKS" : "PKCS12");
    ks.load(new java.io.ByteArrayInputStream(data), pw);
    for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
      String alias = e.nextElement();
      if (subject == null || subject.equals("*") || alias.equalsIgnoreCase(subject)) {
        Key key = ks.getKey(alias, pw);
        if (key instanceof PrivateKey) {
          return (PrivateKey)key;
        }
      }
    }
    throw new JSchException("The certificate store holds no private key.");
  }

  private static byte[] pem(PrivateKey key) {
    String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(key.getEncoded());
    return ("-----BEGIN PRIVATE KEY-----\n" + body + "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII);
  }
}
